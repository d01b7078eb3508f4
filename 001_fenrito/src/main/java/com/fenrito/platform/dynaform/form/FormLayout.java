/*
 * Models one row of a dynamic form layout and turns it into markup. queryAll (or queryByFormId)
 * reads layout rows ordered by PXH and maps each one through fetchLayout, which fills in only the
 * ids, the type and the order. The element and nested-form references stay null until the caller
 * sets them, and until then render, renderDesign and renderPrint emit nothing for those slots.
 * render builds a table row for filling in or viewing a form, renderDesign builds a list item with
 * droppable slots for the designer, and renderPrint gathers the elements' print values into one
 * map. All three branch on type: FIRST_TYPE uses one slot and every other type uses two.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dynaform.element.IElement;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * @ClassName: FormLayout
 * @Description: 表单布局
 */
public class FormLayout {

    private IForm form; // 基础表单布局专用
    private IElement firstElement; // 基础表单、子表单复杂布局专用
    private IElement secondElement; // 基础表单、子表单复杂布局专用
    private IForm targetForm; // 表格表单嵌套专用
    private String id; // 唯一标识
    private LayoutType type; // 类型
    private String formId; // 所属表单id
    private String firstElementId; // 第一个元素Id
    private String secondElementId; // 第二个元素Id
    /**
     * Read from PXH as text; queryAll and queryByFormId leave the sorting to the database and
     * never compare this field.
     */
    private String order; // 布局顺序
    private String width; // 宽度
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public LayoutType getType() {
        return type;
    }
    
    public void setType(LayoutType type) {
        this.type = type;
    }
    
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
    
    public String getFirstElementId() {
        return firstElementId;
    }

    public void setFirstElementId(String firstElementId) {
        this.firstElementId = firstElementId;
    }

    public String getSecondElementId() {
        return secondElementId;
    }

    public void setSecondElementId(String secondElementId) {
        this.secondElementId = secondElementId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
    
    public IForm getForm() {
        return form;
    }

    public void setForm(IForm form) {
        this.form = form;
    }

    public IElement getFirstElement() {
        return firstElement;
    }

    public void setFirstElement(IElement firstElement) {
        this.firstElement = firstElement;
    }

    public IElement getSecondElement() {
        return secondElement;
    }

    public void setSecondElement(IElement secondElement) {
        this.secondElement = secondElement;
    }

    public IForm getTargetForm() {
        return targetForm;
    }

    public void setTargetForm(IForm targetForm) {
        this.targetForm = targetForm;
    }
    
    /**
     * 此布局类是否是一个新表单（子表单、选项卡表单）
     */
    public boolean isForm() {
        // Delegates to the type, so it throws NullPointerException if no type has been set;
        // layouts built by fetchLayout always have one.
        return this.type.isForm();
    }
    
    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
    
    /**
     * 渲染表单明细
     * 
     * @param data 表单数据
     * @param isView 判断是否是查看
     * @param workflowFormInfo 流程表单信息
     * @return String html
     */
    public String render(FormData data, boolean isView, WorkflowFormInfo workflowFormInfo) {
        // Each layout reads its own form's item from the shared FormData, keyed by formId.
        FormDataItem item = data.findItem(this.getFormId()); // 指定表单的数据
        StringBuffer buffer = new StringBuffer();
        // The row class comes from the type's style. Types declared without a style return null,
        // which StringBuffer writes as the text "null".
        buffer.append("<tr class=\"").append(this.type.getStyle()).append("\">\r\n");
        // Single-slot row: a nested form renders itself from the whole FormData, while an ordinary
        // element renders only from this form's item.
        if (this.type == LayoutType.FIRST_TYPE) { // 1个元素
            if (this.getType().isForm()) { // 是表单明细
                if (this.targetForm != null) { // 嵌套的targetForm
                    buffer.append(targetForm.render(data, isView, workflowFormInfo));
                }
            } else if (this.firstElement != null) {
                buffer.append(firstElement.render(item, isView, workflowFormInfo)).append("\r\n");
            }
        } else { // 2个元素
            // Every type other than FIRST_TYPE takes this two-slot path, including THIRD_TYPE and
            // FOURTH_TYPE, and only the first and second elements are drawn.
            if (this.firstElement != null) {
                buffer.append(firstElement.render(item, isView, workflowFormInfo)).append("\r\n");
            } else {
                // An empty slot becomes a blank cell with colspan 2 so the row keeps its column
                // count. For example, a row that has only a second element still gets a blank half
                // on the left.
                buffer.append("<td colspan='2' class='datagrid-50'>&nbsp;</td>");
            }
            if (this.secondElement != null) {
                buffer.append(this.secondElement.render(item, isView, workflowFormInfo)).append("\r\n");
            } else {
                // Same placeholder for a missing second element, so a row with no elements at all
                // still produces two blank halves.
                buffer.append("<td colspan='2' class='datagrid-50'>&nbsp;</td>");
            }
        }
        buffer.append("</tr>\r\n");
        return buffer.toString();
    }
    
    /**
     * 查询所有表单布局
     */
    public static List<FormLayout> queryAll(String formVersionId) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_DTBD_BDBJ";
        // A null or empty formVersionId drops the WHERE clause, so the layouts of every form come
        // back, still ordered by PXH.
        if (!StringUtils.isEmpty(formVersionId)) {
            sql += " WHERE BDXH = ? ";
        }
        sql += " ORDER BY PXH ";
        QueryHelper query = new QueryHelper(sql);
        // The parameter is bound under the same test that added the placeholder, which keeps the
        // placeholder count and the parameter count equal.
        if (!StringUtils.isEmpty(formVersionId)) {
            query.addParameter(Types.VARCHAR, formVersionId);
        }
        List<DynaBean> list = dao.getListValue(null, query);
        List<FormLayout> layouts = new ArrayList<FormLayout>();
        // A null or empty result gives an empty list, never null.
        if (list != null && list.size() > 0) {
            for (DynaBean bean : list) {
                FormLayout layout = fetchLayout(bean);
                layouts.add(layout);
            }
        }
        return layouts;
    }
    
    /**
     * Maps one database row onto a layout; the element, nested-form and width fields stay unset.
     */
    private static FormLayout fetchLayout(DynaBean bean) {
        FormLayout layout = new FormLayout();
        layout.setId(BeanUtils.getString(bean, "XH"));
        layout.setFormId(BeanUtils.getString(bean, "BDXH"));
        // A blank LX falls back to FIRST_TYPE. A non-blank value must match a LayoutType constant
        // name exactly, or Enum.valueOf throws IllegalArgumentException and the whole query fails.
        if(!StringUtils.isEmpty(BeanUtils.getString(bean, "LX"))){
            layout.setType(LayoutType.valueOf(BeanUtils.getString(bean, "LX")));
        }
        else{
            layout.setType(LayoutType.FIRST_TYPE);
        }
        layout.setFirstElementId(BeanUtils.getString(bean, "YSBH1"));
        layout.setSecondElementId(BeanUtils.getString(bean, "YSBH2"));
        layout.setOrder(BeanUtils.getString(bean, "PXH"));
        return layout;
    }
    
    /**
     * 渲染表单设计
     * 
     * @return String html
     */
    public String renderDesign() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<li class=\"").append(this.type.getStyle()).append("\" id=\"").append(this.getId()).append("\">\r\n");
        // The indicator div is written before the slots for every type.
        buffer.append("<div class=\"indicator droppable\"></div>"); // 空的div
        if (this.type == LayoutType.FIRST_TYPE) { // 1个元素
            // Unlike render, slots are written as droppable divs even when empty, so the two-slot
            // branch always outputs exactly two divs.
            buffer.append("<div class=\"layout-design-item droppable\">");
            if (this.getType().isForm()) { // 是表单明细
                if (this.targetForm != null) { // 嵌套的targetForm
                    buffer.append(targetForm.renderDesign());
                }
            } else if (this.firstElement != null) {
                buffer.append(firstElement.renderDesign()).append("\r\n");
            }
            buffer.append("</div>");
        } else { // 2个元素
            buffer.append("<div class=\"layout-design-item droppable\">");
            if (this.firstElement != null) {
                buffer.append(firstElement.renderDesign()).append("\r\n");
            }
            buffer.append("</div>");
            buffer.append("<div class=\"layout-design-item droppable\">");
            if (this.secondElement != null) {
                buffer.append(this.secondElement.renderDesign()).append("\r\n");
            }
            buffer.append("</div>");
        }
        buffer.append("</li>\r\n");
        return buffer.toString();
    }

    /**
     * 查询布局设计<br>(根据表单id)
     * 
     * @param formId 指定表单Id
     * @return List<FormLayout> 布局列表
     * 
     * @see {@link com.fenrito.platform.dynaform.form.FormLayout#queryAll(String)}
     */
    public List<FormLayout> queryByFormId(String formId) {
        // Runs the same query and mapping as queryAll but needs an instance to call; a blank
        // formId likewise returns every layout.
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_DTBD_BDBJ ";
        if (!StringUtils.isEmpty(formId)) sql += " WHERE BDXH = ? ";
        sql += " ORDER BY PXH ";
        QueryHelper query = new QueryHelper(sql);
        if (!StringUtils.isEmpty(formId)) query.addParameter(Types.VARCHAR, formId);
        List<DynaBean> list = dao.getListValue(null, query);
        List<FormLayout> layouts = new ArrayList<FormLayout>();
        if (list != null && list.size() > 0) {
            for (DynaBean bean : list) {
                FormLayout layout = fetchLayout(bean);
                layouts.add(layout);
            }
        }
        return layouts;
    }

    /**
     * 根据FormData渲染打印数据
     * @param data 表单数据
     * @return Map<String, String> 打印数据
     */
    public Map<String, String> renderPrint(FormData data) {
        FormDataItem item = data.findItem(this.getFormId()); // 指定表单的数据
        Map<String,String> map = new HashMap<String,String>();
        // A single-slot row prints only its first element; the nested-form case adds nothing to
        // the map.
        if (this.type == LayoutType.FIRST_TYPE) { // 1个元素
            if (!this.getType().isForm()) { // 不是表单明细
                // If there is no item for this form, nothing is printed and the returned map stays
                // empty rather than null.
                if (this.firstElement != null && item != null) {
                   Map<String,String> m = firstElement.renderPrint(item);
                    if(m != null && m.size()>0)
                        map.putAll(m);
                   
                }
            } 
        } else { // 2个元素
            if (this.firstElement != null && item != null ) {
                Map<String,String> m = firstElement.renderPrint(item);
                if(m != null && m.size()>0)
                    map.putAll(m);
            } 
            // The maps are merged with putAll, so if both elements return the same key, the second
            // element's value replaces the first.
            if (this.secondElement != null && item != null ) {
                Map<String,String> m = this.secondElement.renderPrint(item);
                if(m != null && m.size()>0)
                    map.putAll(m);
            } 
        }
        return map;
    }

}
