/*
 * Serializable bean for one list column: field name, header text, type, sort and data positions,
 * cell spans, width, sortable flag, grouping field, a map from event name to handler code, and a
 * nested display configuration.
 */
package com.fenrito.platform.common.component.queryservice.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 列表列配置
 */
public class ColumnConfigVO implements Serializable
{

	private static final long serialVersionUID = -8106474553180880063L;
	/**
	 * 字段名
	 */
	private String name;
	/**
	 * 列头显示名称
	 */
	private String displayName;
	/**
	 * 列类型
	 */
	private String type;
	/**
	 * 排序号
	 */
	private int index;
	/**
	 * 数据加载的位置索引
	 */
	private int dataIndex;
	/**
	 * 跨列数
	 */
	private int colspan = 1;
	/**
	 * 跨行数
	 */
	private int rowspan = 1;
	/**
	 * 列宽
	 */
	private String width;
	/**
	 * 是否可排序
	 */
	private boolean isOrder;
	/**
	 * 分组字段
	 */
	private String groupBy;
	/**
	 * 列事件（事件名 - 处理代码）
	 */
	private Map<String, String> events;
	/**
	 * 显示配置
	 */
	private ColumnDisplayConfigVO display;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getDataIndex()
	{
		return dataIndex;
	}

	public void setDataIndex(int dataIndex)
	{
		this.dataIndex = dataIndex;
	}

	/**
	 * colspan and rowspan start at 1, so a column that never sets them spans one cell; an explicit
	 * 0 or a negative value is stored unchanged.
	 */
	public int getColspan()
	{
		return colspan;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public int getRowspan()
	{
		return rowspan;
	}

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * Named getIsOrder and setIsOrder, this pair exposes a bean property called isOrder rather
	 * than order to introspection-based tools.
	 */
	public boolean getIsOrder()
	{
		return isOrder;
	}

	public void setIsOrder(boolean isOrder)
	{
		this.isOrder = isOrder;
	}

	public String getGroupBy()
	{
		return groupBy;
	}

	public void setGroupBy(String groupBy)
	{
		this.groupBy = groupBy;
	}

	/**
	 * Returns the stored map itself, so a caller that changes it also changes this column's
	 * events; the result is null when the map was never set.
	 */
	public Map<String, String> getEvents()
	{
		return events;
	}

	public void setEvents(Map<String, String> events)
	{
		this.events = events;
	}

	/**
	 * display is null until it is set, so readers must check it before using its type or content.
	 */
	public ColumnDisplayConfigVO getDisplay()
	{
		return display;
	}

	public void setDisplay(ColumnDisplayConfigVO display)
	{
		this.display = display;
	}


}
