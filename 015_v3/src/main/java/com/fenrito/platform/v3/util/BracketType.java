/*
 * Each constant pairs a brace, square or round bracket side with its literal text, which
 * getBracket returns and setBracket replaces.
 */
package com.fenrito.platform.v3.util;

/**
 * 定义括号格式枚举
 */
public enum BracketType {

	BIG_LEFT("{"),
	BIG_RIGHT("}"),
	MIDDLE_LEFT("["),
	MIDDLE_RIGHT("]"),
	SMALL_LEFT("("),
	SMALL_RIGHT(")"),
	NONE("")
	;
	
	/** 表示实际的括号 */
	private String bracket;
	
	private BracketType(String bracket) {
		this.bracket = bracket;
	}
	
	public String getBracket() {
		return bracket;
	}

	public void setBracket(String bracket) {
		this.bracket = bracket;
	}

}
