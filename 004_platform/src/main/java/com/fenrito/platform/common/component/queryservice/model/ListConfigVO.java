/*
 * Holds the settings of one list view: where its data comes from (a data type, a target and a map
 * of query SQL), the paging and title switches, the id and name fields, and its column and button
 * configurations. Column and button lists are always stored as CopyOnWriteArrayList, because the
 * setters copy any other list type. deepClone copies the whole object graph by writing it to a
 * byte array with Java serialization and reading it back.
 */
package com.fenrito.platform.common.component.queryservice.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListConfigVO implements Serializable
{
	
	/**
	 * Fixed stream version id; reading data written with a different id fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 8448280223824379433L;
	/**
	 * targe数据类型
	 */
	private String targeDatatType;
	/**
	 * 目标数据
	 */
	private String targetData;
	/**
	 * 目标数据查询SQL
	 */
	private Map<String, String> targetDataSQL;
	/**
	 * 是否分页
	 */
	private boolean isPageable = true;
	/**
	 * 是否显示标题
	 */
	private boolean isShowTitle = true;
	/**
	 * 其他字段
	 */
	private String otherItem;
	/**
	 * 标题名称
	 */
	private String titleName;
	/**
	 * id字段
	 */
	private String idField = "XH";
	/**
	 * 名称字段
	 */
	private String nameField = "nameField";
	/**
	 * 分页大小
	 */
	private int pageSize = 10;
	/**
	 * 列配置列表
	 */
	private List<ColumnConfigVO> columns;
	/**
	 * 按钮列表
	 */
	private List<ButtonConfigVO> buttons;
	/**
	 * 自定义查询服务实现类ID
	 */
	private String customQueryServiceId;
	
	/**
	 * gridDrop表格配置时绑定的组件是否显示
	 */
	private String gridDropCompColumnIsShow;

	public String getTargeDatatType()
	{
		return targeDatatType;
	}

	public void setTargeDatatType(String targeDatatType)
	{
		this.targeDatatType = targeDatatType;
	}

	public String getTargetData()
	{
		return targetData;
	}

	public void setTargetData(String targetData)
	{
		this.targetData = targetData;
	}

	/**
	 * Defaults to true, and pageSize then defaults to 10.
	 */
	public boolean getIsPageable()
	{
		return isPageable;
	}

	public void setIsPageable(boolean isPageable)
	{
		this.isPageable = isPageable;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	/**
	 * When no columns were set, each call returns a new empty list that is not stored in the
	 * field, so adding to it leaves this object unchanged.
	 */
	public List<ColumnConfigVO> getColumns()
	{
		if (null == columns)
		{
			return new CopyOnWriteArrayList<ColumnConfigVO>();
		}
		return columns;
	}

	public void setColumns(List<ColumnConfigVO> columns)
	{
		// A CopyOnWriteArrayList is kept by reference, so the caller's later changes show here;
		// any other list is copied, so they do not. A null argument reaches the copy constructor
		// and throws NullPointerException.
		if (columns instanceof CopyOnWriteArrayList)
		{
			this.columns = columns;
		}
		else
		{
			this.columns = new CopyOnWriteArrayList<ColumnConfigVO>(columns);
		}
	}

	/**
	 * Same null rule as getColumns.
	 */
	public List<ButtonConfigVO> getButtons()
	{
		if (null == buttons)
		{
			return new CopyOnWriteArrayList<ButtonConfigVO>();
		}
		return buttons;
	}

	/**
	 * Same storing rule as setColumns, including NullPointerException on null.
	 */
	public void setButtons(List<ButtonConfigVO> buttons)
	{
		if (buttons instanceof CopyOnWriteArrayList)
		{
			this.buttons = buttons;
		}
		else
		{
			this.buttons = new CopyOnWriteArrayList<ButtonConfigVO>(buttons);
		}
	}

	/**
	 * Returns the stored map itself, which may be null and must be serializable for deepClone.
	 */
	public Map<String, String> getTargetDataSQL()
	{
		return targetDataSQL;
	}

	public void setTargetDataSQL(Map<String, String> targetDataSQL)
	{
		this.targetDataSQL = targetDataSQL;
	}

	public boolean getIsShowTitle()
	{
		return isShowTitle;
	}

	public void setIsShowTitle(boolean isShowTitle)
	{
		this.isShowTitle = isShowTitle;
	}

	public String getTitleName()
	{
		return titleName;
	}

	public void setTitleName(String titleName)
	{
		this.titleName = titleName;
	}

	public String getOtherItem()
	{
		return otherItem;
	}

	public void setOtherItem(String otherItem)
	{
		this.otherItem = otherItem;
	}

	public String getIdField()
	{
		return idField;
	}

	public void setIdField(String idField)
	{
		this.idField = idField;
	}

	public String getNameField()
	{
		return nameField;
	}

	public void setNameField(String nameField)
	{
		this.nameField = nameField;
	}

	public String getCustomQueryServiceId()
	{
		return customQueryServiceId;
	}

	public void setCustomQueryServiceId(String customQueryServiceId)
	{
		this.customQueryServiceId = customQueryServiceId;
	}

	/**
	 * @return the gridDropCompColumnIsShow
	 */
	public String getGridDropCompColumnIsShow()
	{
		return gridDropCompColumnIsShow;
	}

	/**
	 * @param gridDropCompColumnIsShow the gridDropCompColumnIsShow to set
	 */
	public void setGridDropCompColumnIsShow(String gridDropCompColumnIsShow)
	{
		this.gridDropCompColumnIsShow = gridDropCompColumnIsShow;
	}
	
	/**
	 * 深Clone方法
	 * 
	 * @return 属性相同的 ListConfigVO
	 */
	public ListConfigVO deepClone() throws Exception {
		// 将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Serializes this object and all it references; a non-serializable column, button or map
		// makes writeObject throw NotSerializableException, which deepClone passes to its caller.
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		// 将流序列化成新的对象
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		bis.close();
		ois.close();
		oos.close();
		bos.close();
		// The cast holds because the bytes hold exactly the one ListConfigVO written above, now
		// rebuilt without sharing objects with this one.
		return (ListConfigVO) ois.readObject();
	}
	
}
