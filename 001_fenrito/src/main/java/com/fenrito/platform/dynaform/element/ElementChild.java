/*
 * Holds one option row of a multi-choice form element, read from T_XTGL_DTBD_YSZB, and loads such
 * rows grouped by the element they belong to. queryAll builds the SQL and runs it through JdbcDAO.
 * It turns each row into an ElementChild with fetchChild and collects the results into lists keyed
 * by parent element id.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 从表元素 
 * 元素内容来源表：T_XTGL_DTBD_YSZB
 */
public class ElementChild {

  /**元素ID*/
  private String id;
  /**元素父ID*/
  private String elementId;
  /**显示值*/
  private String displayedValue;
  /**元素值*/
  private String elementValue;
  /**顺序*/
  private int order;
  /**是否为默认值*/
  private boolean defaultValue; 
  
  public ElementChild(){
    
  }
  
  /**id*/
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
  /**元素ID*/
  public String getElementId() {
    return elementId;
  }
  public void setElementId(String elementId) {
    this.elementId = elementId;
  }
  /**顺序*/
  public int getOrder() {
    return order;
  }
  public void setOrder(int order) {
    this.order = order;
  }
  /**显示值*/
  public String getDisplayedValue() {
    return displayedValue;
  }
  public void setDisplayedValue(String displayedValue) {
    this.displayedValue = displayedValue;
  }
  /**元素值*/
  public String getElementValue() {
    return elementValue;
  }
  public void setElementValue(String elementValue) {
    this.elementValue = elementValue;
  }
  /**是否为默认值*/
  public boolean isDefaultValue() {
    return defaultValue;
  }
  public void setDefaultValue(boolean defaultValue) {
    this.defaultValue = defaultValue;
  }
  
  /**
   * 查询所有元素值
   * @param elementId 元素ID
   * @return
   */
  public static Map<String, List<ElementChild>> queryAll(String elementId) {
    JdbcDAO dao = new JdbcDAO();
    String sql = "SELECT ZBBH,YSBH,XSZ,YSZ,SFMRZ,PXH FROM T_XTGL_DTBD_YSZB ";
    // Without an element id, the WHERE clause is left out and every row of the table is loaded.
    // The same test guards addParameter below, so the placeholder count always matches the
    // parameters.
    if(!StringUtils.isEmpty(elementId)){
    	sql += " WHERE YSBH = ?";
    }
    // Sorting by PXH here is what orders each list, since rows are appended in result order.
    sql += "  ORDER BY PXH ";
    QueryHelper query = new QueryHelper(sql);
    if (!StringUtils.isEmpty(elementId)) {
      query.addParameter(Types.VARCHAR, elementId);
    }
    List<DynaBean> list = dao.getListValue(null, query);
    // LinkedHashMap keeps keys in the order each parent id first appears in the sorted rows. For
    // example, rows A with PXH 1, B with 2 and A with 3 give {A=[1,3], B=[2]}. A null or empty
    // result returns an empty map, never null.
    Map<String, List<ElementChild>> childsMap 
      = new LinkedHashMap<String, List<ElementChild>>();
    if(list != null && list.size() > 0){
      for(DynaBean bean : list){
        ElementChild child = fetchChild(bean);
        if(!childsMap.containsKey(child.getElementId())){
          List<ElementChild> childs = new ArrayList<ElementChild>();
          childs.add(child);
          childsMap.put(child.getElementId(), childs);
        } else {
          childsMap.get(child.getElementId()).add(child);
        }
      }
    }
    return childsMap;
  }

  /**
   * 获取ElementChild 对象（数据库DynaBean中获取）
   * @param bean
   * @return
   */
  private static ElementChild fetchChild(DynaBean bean) {
    ElementChild child = new ElementChild();
    child.setId(BeanUtils.getString(bean, "ZBBH"));
    child.setElementId(BeanUtils.getString(bean, "YSBH"));
    child.setDisplayedValue(BeanUtils.getString(bean, "XSZ"));
    child.setElementValue(BeanUtils.getString(bean, "YSZ"));
    // Only the exact text "1" marks a default; null or any other value reads as false.
    child.setDefaultValue("1".equals(BeanUtils.getString(bean, "SFMRZ")));
    child.setOrder(BeanUtils.getIntValue(bean, "PXH"));
    return child;
  }

}
