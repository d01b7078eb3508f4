package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.form.FormColumn;
import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

/**
 * 
 * Title: IElement.java
 * Description: 表单元素接口类
 */
public interface IElement
{
  /**
   * 
   * Description: 根据FormDataItem渲染出表单控件的HTML
   * @param dataItem 表单数据项
   * @param view 是否只读
   * @param formInfo 工作流表单定义
   * @return html字符串
   */
  String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo);

  /**
   * 
   * Description: 获取全部元素
   * @param formId 表单主键
   * @return 元素集合
   */
  List<IElement> queryAll(String formId);

  /**
   * 
   * Description: 根据dyna bean获取元素
   * @param bean bean
   * @return 元素
   */
  IElement fetchElement(DynaBean bean);

  /**
   * 
   * Description: 获取元素主键
   * @return 元素主键
   */
  String getId();

  /**
   * 
   * Description: 设置元素主键
   * @param id 元素主键
   */
  void setId(String id);

  /**
   * 
   * Description: 获取元素名称
   * @return 元素名称
   */
  String getName();

  /**
   * 
   * Description: 设置元素名称
   * @param name 元素名称
   */
  void setName(String name);

  /**
   * 
   * Description: 获取元素描述
   * @return 元素描述
   */
  String getDescription();

  /**
   * 
   * Description: 设置元素描述
   * @param description 元素描述
   */
  void setDescription(String description);

  /**
   * 
   * Description: 获取元素类型，参见ElementType
   * @return 元素类型
   */
  ElementType getElementType();

  /**
   * 
   * Description: 设置元素类型 ，参见ElementType
   * @param elementType 元素类型
   */
  void setElementType(ElementType elementType);

  /**
   * 
   * Description: 获取元素的样式
   * @return 元素的样式
   */
  String getStyle();

  /**
   * 
   * Description: 设置元素样式
   * @param style 元素样式
   */
  void setStyle(String style);

  /**
   * 
   * Description: 获取字段id
   * @return 字段id
   */
  String getColumnId();

  /**
   * 
   * Description: 设置字段id
   * @param columnId 字段id
   */
  void setColumnId(String columnId);

  /**
   * 
   * Description: 获取字段
   * @return 字段
   */
  FormColumn getColumn();

  /**
   * 
   * Description: 设置字段
   * @param column 字段
   */
  void setColumn(FormColumn column);

  /**
   * 
   * Description: 获取元素的子项
   * @return 元素的子项
   */
  List<ElementChild> getChildsList();

  /**
   * 
   * Description: 设置元素的子项
   * @param childsList 元素的子项
   */
  void setChildsList(List<ElementChild> childsList);

  /**
   * 
   * Description: 渲染设计下的预览
   * @return html字符串
   */
  String renderDesign();

  /**
   * 
   * Description: 表单自动获取值封装
   * @param request 当前的请求
   * @param dataItem 表单数据项
   */
  void fetchFormDataItem(HttpServletRequest request, FormDataItem dataItem);

  /**
   * 
   * Description: 获取文本类型
   * @return 文本类型
   */
  TextType getTextType();

  /**
   * 
   * Description: 设置元素初始值
   * @param request 当前请求
   * @return 初始值
   */
  String processInitValue(HttpServletRequest request);

  /**
   * 
   * Description: 获取数据源
   * @return 数据源
   */
  String getDataSource();

  /**
   * 
   * Description: 设置数据源
   * @param dataSource 数据源
   */
  void setDataSource(String dataSource);

  /**
   * 
   * Description: 获取主题
   * @return 主题
   */
  String getSubject();

  /**
   * 
   * Description: 设置主题
   * @param subject 主题
   */
  void setSubject(String subject);

  /**
   * 
   * Description: 获取JNDI
   * @return JNDI
   */
  String getJndi();

  /**
   * 
   * Description: 设置JNDI
   * @param jndi JNDI
   */
  void setJndi(String jndi);

  /**
   * 
   * Description: 获取Sql语句
   * @return Sql语句
   */
  String getSql();

  /**
   * 
   * Description: 设置Sql语句
   * @param sql Sql语句
   */
  void setSql(String sql);

  /**
   * 
   * Description: 获取是否必填
   * @return 是否必填
   */
  boolean isMust();

  /**
   * 
   * Description: 设置是否必填
   * @param must 是否必填
   */
  void setMust(boolean must);

  /**
   * 
   * Description: 渲染打印模板
   * @param dataItem 表单数据项
   * @return 打印模板对应的map
   */
  Map<String, String> renderPrint(FormDataItem dataItem);

}
