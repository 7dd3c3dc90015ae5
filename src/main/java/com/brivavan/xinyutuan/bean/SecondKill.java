/*
 * Wraps a parsed response holding the list under the JSON key "team" and a state code, where
 * isValid treats only 1 as valid.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SecondKill {
	public int getState() {
		return state;
	}

	public boolean isValid()
	{
		return state == 1;
	}
	
	public List<SecondTeam> getSecondTeams() {
		return secondTeams;
	}

	@SerializedName("team")
	private List<SecondTeam> secondTeams;
	private int state;
}
