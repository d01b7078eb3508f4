package com.fenrito.platform.wordreport.common.model;

/**
 * @ClassName: WordReportBaseVO
 */
public class WordReportBaseVO {

	/**
	 * <p>
	 * Title: 默认构造函数
	 * </p>
	 */
	public WordReportBaseVO() {
	}

}
