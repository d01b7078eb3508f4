/*
 * Curly, square and round brackets, left and right, plus NONE with empty text; setBracket changes
 * a shared constant for all users.
 */
package com.fenrito.platform.util;

public enum BracketType {
	
	BIG_LEFT("{"),
	BIG_RIGHT("}"),
	MIDDLE_LEFT("["),
	MIDDLE_RIGHT("]"),
	SMALL_LEFT("("),
	SMALL_RIGHT(")"),
	NONE("");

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
