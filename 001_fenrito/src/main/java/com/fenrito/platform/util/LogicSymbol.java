/*
 * Gives each comparison kind its SQL operator text through getSymbol.
 */
package com.fenrito.platform.util;

/**
 * SQL比较运算符
 */
public enum LogicSymbol {
	/**
	 * Like, LeftLike and RightLike all give LIKE, so getSymbol alone cannot tell them apart.
	 */
	Like("LIKE"), LeftLike("LIKE"), RightLike("LIKE"), Equals("="), Greater(">"), Lesser("<"), GreaterOrEquals(">="),
	LesserOrEquals("<="), IsNull("IS NULL"), IsNotNull("IS NOT NULL"), NotEquals("<>"), In("IN");

	private String symbol;

	private LogicSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
