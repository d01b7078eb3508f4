/*
 * Serializable bean holding how a list column renders its cells: a display type, content whose
 * meaning depends on that type, alignment, CSS class and inline style.
 */
package com.fenrito.platform.common.component.queryservice.model;

import java.io.Serializable;

/**
 * 列表列的显示配置
 */
public class ColumnDisplayConfigVO implements Serializable
{

	private static final long serialVersionUID = 5208475046330915463L;
	/**
	 * 显示类型（USER、DEPT、COMMON_CODE、CUSTOM_CODE、OPERATE_BTN 等）
	 */
	private String type;
	/**
	 * 显示内容（按类型为代码配置 JSON、按钮 JSON 等）
	 */
	private String content;
	/**
	 * 对齐方式
	 */
	private String align;
	/**
	 * 样式类
	 */
	private String className;
	/**
	 * 样式
	 */
	private String style;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * content is kept as plain text; any JSON inside it is interpreted elsewhere according to
	 * type, not by this bean.
	 */
	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getAlign()
	{
		return align;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}


}
