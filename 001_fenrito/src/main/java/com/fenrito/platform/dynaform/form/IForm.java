/*
 * Contract for a dynamic form that owns layouts, operate buttons, a table structure and a
 * definition, and turns that model into HTML strings for display, design, print, messages and
 * parameters. Request data enters through fetchFormData or processDisplayData as form data items,
 * is written with saveData or removed with deleteData, and the connection-based hooks give
 * implementations points before and after each insert, update, save and delete. Versioning is
 * handled by submitVersion and upgradeVersion, and check reports design-rule errors as a list of
 * messages.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaform.element.IElement;
import com.fenrito.platform.util.struts.TokenProcessor;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Every field declared here is implicitly public, static and final, so each constant and the token
 * processor below are shared by all implementations rather than held per form.
 */
public interface IForm {
  /**
   * The values of INIT and the eight before/after names below equal, character for character, the
   * names of the init method and the hook methods declared further down.
   */
  public static final String INIT = "init";
  public static final String BEFORE_INSERT = "beforeInsert";
  public static final String BEFORE_UPDATE = "beforeUpdate";
  public static final String BEFORE_SAVE = "beforeSave";
  public static final String BEFORE_DELETE = "beforeDelete";
  public static final String AFTER_INSERT = "afterInsert";
  public static final String AFTER_UPDATE = "afterUpdate";
  public static final String AFTER_SAVE = "afterSave";
  public static final String AFTER_DELETE = "afterDelete";
  /**
   * These two message keys use their own constant names, in upper case, as their values, unlike
   * the lower-camel hook names above.
   */
  public static final String SHOW_MESSAGE = "SHOW_MESSAGE";
  public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
  /**
   * Obtained once, when the interface is initialised, and then shared by every form
   * implementation.
   */
  static final TokenProcessor token = TokenProcessor.getInstance();

  public static final String ASSIGN = "assign";
  public static final String GENERATE = "generate";
  public static final String DEFINED = "defined";

  /**表单版本ID*/
  public static final String FORM_VERSION_ID = "FORM_VERSION_ID";
  /**
   * 获得表单信息
   */
  public FormInfo getFormInfo();

  /**
   * 获得所有布局
   */
  public List<FormLayout> getLayouts();

  /**
   * 获得布局主键对应Map
   */
  public Map<String, FormLayout> getLayoutsMap();

  /**
   * 添加布局
   */
  public void addLayout(FormLayout layout);

  /**
   * 获得表单对应表结构
   */
  public FormTable getTable();

  /**
   * 设置表单对应表结构
   */
  public void setTable(FormTable table);

  /**
   * 获得表单类型
   */
  public FormType getFormType();

  /**
   * 获得表单定义
   */
  public FormDefinition getDefinition();

  /**
   * 设置表单定义
   */
  public void setDefinition(FormDefinition definition);

  /***************************************************************************
   * 渲染动态表单并返回渲染后的字符串，便于显示
   *
   ***************************************************************************/
  public String render(FormData data, boolean view, WorkflowFormInfo formInfo);

  /**
   * 将DTS数据实体内容处理到需要显示的表单数据容器
   *
   * @param request
   * @param entity
   * @return
   */
  public FormData processDisplayData(HttpServletRequest request, Entity entity);

  /**
   * 将请求数据转换成表单可解析数据对象
   * @param request
   * @return 可解析的表单数据对象
   */
  public List<FormDataItem> fetchFormData(HttpServletRequest request);

  /**
   * 从数据库中加载表数据
   *
   * @param data
   * @return 从数据库中查询出来的表数据
   */
  public List<FormDataItem> loadFromDatabase(FormData data);

  /***************************************************************************
   * 表单多版本提交方法
   *
   * @return
   */
  public int submitVersion();

  /**
   * 删除表单
   */
  public boolean delete();

  /**
   * 更新表名
   */
  public void updateTable(String tableName);

  /***************************************************************************
   * 保存表单数据
   *
   * @param data
   */
  public void saveData(FormData data);

  /***************************************************************************
   * 删除表单数据
   *
   * @param data
   */
  public void deleteData(FormData data);

  /**
   * Each hook receives a JDBC Connection and the single item being written, so an implementation
   * can run its own SQL for that item. The before hooks return a boolean, while the after hooks
   * return nothing.
   */
  public boolean beforeInsert(Connection conn, FormDataItem item);
  public boolean beforeUpdate(Connection conn, FormDataItem item);
  public boolean beforeSave(Connection conn, FormDataItem item);
  public boolean beforeDelete(Connection conn, FormDataItem item);
  /**
   * The after hooks mirror the four before hooks one for one but return no value.
   */
  public void afterInsert(Connection conn, FormDataItem item);
  public void afterUpdate(Connection conn, FormDataItem item);
  public void afterSave(Connection conn, FormDataItem item);
  public void afterDelete(Connection conn, FormDataItem item);

  /**
   * 表单升版
   */
  public boolean upgradeVersion();

  /**
   * 取表单中包含的所有表单项
   *
   * @return 所有包含的表单项
   */
  public List<IElement> getContainsElementList();

  /***************************************************************************
   * 设计区域渲染方法
   *
   * @return
   */
  public String renderDesign();

  /**
   * 初始化表单数据设置
   * @param target 传入数据
   */
  public void init(FormDataItem target);

  /**
   * 渲染出表单所有配置的消息提示信息<br>
   * 汇总渲染
   * @return
   */
  public String renderMessage();

  /**
   * Returns the same WorkflowFormInfo type that render takes as its third argument.
   */
  public WorkflowFormInfo fetchWorkflowFormInfo();

  /**
   * 检查该设计表单是否符合设计规则
   * @return 错误信息
   */
  public List<String> check();

  /**
   * 添加操作按钮
   * @param operate 表单操作按钮定义
   */
  public void addOperate(FormOperate operate);

  /**
   * 清空所有操作按钮
   */
  public void clearOperates();

  /**
   * 获得表单上配置的所有操作按钮
   */
  public List<FormOperate> getOperates();

  /**
   * 获得操作按钮主键对应Map
   */
  public Map<String, FormOperate> getOperatesMap();

  /**
   * 使用配置的表单操作按钮。。将它渲染出来<br>
   * 放到字符串中。。。便于显示<br>
   * @param data 表单数据
   * @return 渲染后返回的字符串
   */
  public String renderOperate(FormData data);

  /**
   * 打印渲染
   * @return 渲染后返回的字符串
   */
  public String renderPrint(String type, String opid);

  /**
   * 渲染表单参数
   * @param data 表单数据
   * @return 渲染后返回的字符串
   */
  public String renderParameter(FormData data);
}
