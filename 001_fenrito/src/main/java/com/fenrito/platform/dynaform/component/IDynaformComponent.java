package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

/**
 * 组件接口
 */
public interface IDynaformComponent {
	
	//get and set
	
	/**  set ID  */	
	public void setId(String id);
	/**  get ID  */	
	public String getId();
	
	/**  set 组件描述  */	
	public void setDescription(String description);
	/**  get 组件描述  */
	public String getDescription();
	
	/**  set 名称  */	
	public void setTitle(String title);
	/**  get 名称  */	
	public String getTitle();
	
	/** set 参数（如日期组件的格式等）  */
	public void setParameter(String parameter);
	/** get 参数（如日期组件的格式等）  */	
	public String getParameter();
	
	/** set 支持的数据类型代码（逗号分隔） */
	public void setStrSupportTypes(String strSupportTypes);
	/** get 支持的数据类型代码（逗号分隔）  */	
	public String getStrSupportTypes();
	
	/** set 支持的数据类型列表 */	
	public void setSupportTypes(List<DataType> supportTypes);
	/** get 支持的数据类型列表 */	
	public List<DataType> getSupportTypes();
	
	/**
	 * set数据格式, format
	 * 数字类型，使用#0.00
	 * 日期类型，使用yyyy-MM-dd hh:mm:ss（pattern）
	 * @param format
	 */
	public void setFormat(String format);
	/**
	 * get数据格式, format
	 * 数字类型，使用#0.00
	 * 日期类型，使用yyyy-MM-dd hh:mm:ss（pattern）
	 * @return
	 */
	public String getFormat();
	
	/** set 排序定义  */
	public void setOrder(int order);
	/** get 排序定义  */	
	public int getOrder();
	
	/** 是否有效  */	
	public void setValid(boolean valid);
	/** 是否有效  */
	public boolean isValid();
	
	/** 是否是单值组件（否表示多值） */
	public boolean isSingleValue();
	
	/**
	 * 是否表单组件，此类组件将可以转换到表单定义中
	 * @return
	 */
	public boolean isFormComponent();
	
	/*******************************************************/
	
	/**
	 * 显示组件，字段方式
	 * @param field
	 * @param request
	 * @return
	 */
	public String display(DynaformField field, HttpServletRequest request);
	
	/**
	 * 处理返回，返回值类型，字段方式
	 * @param field
	 * @param cls
	 * @param request
	 * @return
	 */
	public <T> T process(DynaformField field, Class<T> cls, HttpServletRequest request);
	
	/**
	 * 处理返回，返回值类型，支持BETWEEN，字段方式
	 * @param field
	 * @param cls
	 * @param request
	 * @return
	 */
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request);
	
	/**
	 * 处理返回，返回值类型，字段方式
	 * @param field
	 * @param cls
	 * @param request
	 * @param defaultValue
	 * @return
	 */
	public <T> T process(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue);
	
	/**
	 * 处理返回，返回值类型，支持BETWEEN，字段方式
	 * @param field
	 * @param cls
	 * @param request
	 * @param defaultValue
	 * @return
	 */
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue);
	
	/**
	 * 获取字符串值，单值时为默认值，字段方式
	 * @param field
	 * @param request
	 * @return
	 */
	public String getStrValue(DynaformField field, HttpServletRequest request);
	
	/**
	 * 获取列表值
	 * @param field
	 * @param request
	 * @return
	 */
	public List<String> getListValue(DynaformField field, HttpServletRequest request);
	
	/**
	 * 表单方式展示
	 * @param field
	 * @param request
	 * @param bean
	 * @return
	 */
	public String show(DynaformField field, HttpServletRequest request, DynaBean bean);
	
	/**
	 * 获取表单方式的值
	 * @param field
	 * @param request
	 * @param bean
	 * @return
	 */
	public String getFormStrValue(DynaformField field, HttpServletRequest request, DynaBean bean);

	
}
