/*
 * Joiners placed between SQL conditions; None supplies an empty string, meaning no joiner.
 */
package com.fenrito.platform.util;

/**
 * SQL条件连接符
 */
public enum ConnectSymbol {
	And("AND"), Or("OR"), None("");

	private String symbol;

	private ConnectSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
