/*
 * Mutable holder for a topic page parsed from JSON: a title, a banner image read from "topad", and
 * rule fields read from "rule_states", "rule_name" and "rules".
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;

public class TopicInfo {
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored value as is, without the URL building that other beans apply to images.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getRuleStates() {
		return ruleStates;
	}

	public void setRuleStates(int ruleStates) {
		this.ruleStates = ruleStates;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	private String title;
	@SerializedName("topad")
	private String image;
	@SerializedName("rule_states")
	private int ruleStates;
	@SerializedName("rule_name")
	private String ruleName;
	private String rules;

}
