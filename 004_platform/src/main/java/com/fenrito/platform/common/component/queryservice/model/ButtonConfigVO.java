/*
 * Serializable bean describing one list button: its permission ID, key, label, kind, the function
 * called on click, sort position, CSS class and style, and two condition strings that hide or
 * disable it.
 */
package com.fenrito.platform.common.component.queryservice.model;

import java.io.Serializable;

/**
 * 列表按钮配置
 */
public class ButtonConfigVO implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = -3319052386713240721L;
	/**
	 * 按钮权限ID
	 */
	private String btnId;
	/**
	 * 按钮标识
	 */
	private String key;
	/**
	 * 显示名称
	 */
	private String displayName;
	/**
	 * 按钮类型（normal 普通按钮，drop 下拉按钮）
	 */
	private String type;
	/**
	 * 点击时调用的函数
	 */
	private String function;
	/**
	 * 排序号
	 */
	private int index;
	/**
	 * 样式类
	 */
	private String className;
	/**
	 * 样式
	 */
	private String style;
	/**
	 * 隐藏条件
	 */
	private String nghide;
	/**
	 * 禁用条件
	 */
	private String ngdisabled;

	public String getBtnId()
	{
		return btnId;
	}

	public void setBtnId(String btnId)
	{
		this.btnId = btnId;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getFunction()
	{
		return function;
	}

	public void setFunction(String function)
	{
		this.function = function;
	}

	/**
	 * index is a primitive int, so a button never given a position reports 0 and sorts together
	 * with the other unset ones.
	 */
	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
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

	/**
	 * nghide and ngdisabled hold their conditions as raw text; this class stores them without
	 * parsing or checking them.
	 */
	public String getNghide()
	{
		return nghide;
	}

	public void setNghide(String nghide)
	{
		this.nghide = nghide;
	}

	public String getNgdisabled()
	{
		return ngdisabled;
	}

	public void setNgdisabled(String ngdisabled)
	{
		this.ngdisabled = ngdisabled;
	}


}
