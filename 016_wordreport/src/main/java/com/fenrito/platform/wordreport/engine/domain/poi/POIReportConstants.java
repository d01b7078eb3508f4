/*
 * Holds the enums that POI report generation uses to format runs: a font family name and a font
 * size in points, each read through getKey.
 */
package com.fenrito.platform.wordreport.engine.domain.poi;

/**
 * POI报表生成用到的常量
 */
public class POIReportConstants {

	/**
	 * 字体
	 */
	public enum FontType {
		/** 宋体 */
		ST("宋体");

		private String key;

		private FontType(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * 字号（磅）
	 */
	public enum FontSize {
		/** 四号 */
		SH(14);

		private int key;

		private FontSize(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}
	}
}
