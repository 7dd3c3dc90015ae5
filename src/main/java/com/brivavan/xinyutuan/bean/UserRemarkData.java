/*
 * Holds one user comment on a deal as parsed from JSON, where most fields come from keys with a
 * "comment_" prefix. It adds two checks that report whether images and a reply exist.
 */
package com.brivavan.xinyutuan.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserRemarkData {
	public String getUserName() {
		return userName;
	}

	public String getTitle() {
		return title;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getContent() {
		return content;
	}

	public String getReplay() {
		return replay;
	}

	public String getAnyone() {
		return anyone;
	}

	public String getDisplay() {
		return display;
	}

	public String getCommentScore() {
		return commentScore;
	}

	public float getUserScore() {
		return userScore;
	}

	public String getGrade() {
		return grade;
	}

	public String getWantmore() {
		return wantmore;
	}

	public long getCommitTime() {
		return commitTime;
	}

	public long getReplayTime() {
		return replayTime;
	}

	public String getState() {
		return state;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * False both for a missing image list and for an empty one.
	 */
	public boolean hasImages() {
		return images != null && images.size() != 0;
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so a missing reply and an empty one both count
	 * as no reply.
	 */
	public boolean hasReplay() {
		return !TextUtils.isEmpty(replay);
	}

	@SerializedName("username")
	private String userName;
	private String title;
	@SerializedName("team_id")
	private String teamId;
	@SerializedName("comment_content")
	private String content;
	@SerializedName("comment_replay")
	private String replay;
	@SerializedName("comment_anyone")
	public String anyone;
	@SerializedName("comment_display")
	private String display;
	@SerializedName("comment_score")
	private String commentScore;
	/**
	 * A numeric score read from "c_score", kept apart from the textual commentScore.
	 */
	@SerializedName("c_score")
	private float userScore;
	@SerializedName("comment_grade")
	private String grade;
	@SerializedName("comment_wantmore")
	private String wantmore;
	/**
	 * Read from "comment_time"; replayTime below comes from "replay_time", which has no prefix.
	 */
	@SerializedName("comment_time")
	private long commitTime;
	@SerializedName("replay_time")
	private long replayTime;
	@SerializedName("state")
	private String state;
	private List<String> images;
	
	boolean willDispaly;

}
