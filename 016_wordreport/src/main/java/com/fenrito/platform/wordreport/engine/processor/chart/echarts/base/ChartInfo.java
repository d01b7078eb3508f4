/*
 * Plain mutable bean that carries a chart's render settings between callers. Every field starts at
 * its Java default, so an unset width or height reads as 0 and an unset string as null.
 */
package com.fenrito.platform.wordreport.engine.processor.chart.echarts.base;

/**
 * echarts图表的生成信息：标题、图片宽高（像素，0 为渲染器默认）、主题及option数据文件路径
 */
public class ChartInfo {

	private String title;

	private int width;

	private int height;

	private String theme;

	private String optionsFile;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getOptionsFile() {
		return optionsFile;
	}

	public void setOptionsFile(String optionsFile) {
		this.optionsFile = optionsFile;
	}

}
