package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;

import java.util.Set;

import org.apache.commons.beanutils.DynaBean;

/**
 * 动态查询展示内容渲染
 * 
 */
public interface IDynaQueryRender {
	
	
	/**
	 * 设置渲染器ID
	 * @param id
	 */
	public void setId(String id);

	/**
	 * 设置渲染器名称
	 * @param title
	 */
	public void setTitle(String title);
	
	/**
	 * 设置渲染器描述
	 * @param description
	 */
	public void setDescription(String description);
	
	/**
	 * 设置渲染器优先级
	 * @param order
	 */
	public void setOrder(int order);
	
	/**
	 * 设置渲染器默认渲染参数
	 * @param defaultRenderParameter
	 */
	public void setDefaultRenderParameter(String defaultRenderParameter);
	
	/**  
	 * 设置此渲染器是否有效 
	 **/
	public void setValid(boolean valid);
	
	public boolean isValid();
	
	public String getId();
	
	public String getTitle();
	
	public String getDescription();
	
	public int getOrder();
	
	public String getDefaultRenderParameter();
	
	/**
	 * 此渲染器能够支持的类型
	 * @return 返回的内容示例
	 * BigDecimal#String 表示只能支持数字、文本
	 */
	public String getSupport();
	
	/**
	 * 渲染器支持的数据类型集合
	 * @return
	 */
	public Set<DataType> supportTypes();
	
	/**
	 * 渲染器能否支持该数据类型
	 * @param type
	 * @return
	 */
	public boolean support(DataType type);
	
	/**
	 * 将动态查询结果进行定制显示
	 * @param value 
	 * @param item 选中行数据
	 * @param field 
	 * @return
	 */
	public String render(Object value, DynaQueryField field, DynaBean item);
	
	/**渲染导出到报表中的值*/
	public String renderReport(Object value, DynaQueryField field, DynaBean item);
	
	/**
	 * 将动态查询结果进行定制显示
	 * @param value 
	 * @param item 选中行数据
	 * @param field 
	 * @return
	 */
	public String render(Object value, DynaformField field, DynaBean item);
}
