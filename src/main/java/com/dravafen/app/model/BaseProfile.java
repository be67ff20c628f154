/*
 * An abstract holder of the personal and body fields common to profiles. It offers read access, a
 * setter only for the avatar URL, and a gender check.
 */
package com.dravafen.app.model;

public abstract   class BaseProfile {
	protected String nick;
	protected String gender;//性别,m为男
	protected String avatar_url;
	protected int height;
	protected int weight;
	protected String h_unit;//身高单位
	protected String w_unit;//体重单位
	/**
	 * Language codes offered to callers; nothing in this class reads them.
	 */
	public static final String DEFAULT_LANG="cn";
	public static final String EN_LANG="en";
	
	@Override
	public String toString() {
		return "BaseProfile [nick=" + nick + ", gender=" + gender
				+ ", avatar_url=" + avatar_url + ", height=" + height
				+ ", weight=" + weight + ", h_unit=" + h_unit + ", w_unit="
				+ w_unit + "]";
	}

	public String getNick() {
		return nick;
	}
	public String getGender() {
		return gender;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public int getHeight() {
		return height;
	}
	public int getWeight() {
		return weight;
	}
	public String getH_unit() {
		return h_unit;
	}
	public String getW_unit() {
		return w_unit;
	}
	
	/**
	 * Only the exact lowercase "m" counts, so null or any other value gives false.
	 */
	public boolean isMale(){
		return "m".equals(gender);
	}
}
