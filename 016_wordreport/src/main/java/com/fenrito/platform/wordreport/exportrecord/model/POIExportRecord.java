/*
 * Adds three nullable Integer counters to the base export record, for data extraction, template
 * parsing and data handling, each set and read through plain accessors.
 */
package com.fenrito.platform.wordreport.exportrecord.model;

public class POIExportRecord extends BaseExportRecord {

	/**
	 * Separate serial version, independent of the one in BaseExportRecord.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer extractDatasTimes;
	private Integer parseTemplateTimes;
	private Integer dealDataTimes;
	
	public Integer getExtractDatasTimes() {
		return extractDatasTimes;
	}
	public void setExtractDatasTimes(Integer extractDatasTimes) {
		this.extractDatasTimes = extractDatasTimes;
	}
	public Integer getParseTemplateTimes() {
		return parseTemplateTimes;
	}
	public void setParseTemplateTimes(Integer parseTemplateTimes) {
		this.parseTemplateTimes = parseTemplateTimes;
	}
	public Integer getDealDataTimes() {
		return dealDataTimes;
	}
	public void setDealDataTimes(Integer dealDataTimes) {
		this.dealDataTimes = dealDataTimes;
	}

}
