/*
 * Builds an HTML table cell for a form field that holds an EasyUI combotree, fed with a department
 * tree or a department-and-user tree. The tree comes from the JDBC users cache: getTree flattens
 * departments, and for the user variant their valid users, into TreeNode rows, and
 * getChildrenUsers turns those rows back into a nested JavaScript-style literal. render writes
 * that literal into the data-options attribute. fetchElement builds an element from a definition
 * bean. fetchFormDataItem reads the submitted values back into the bound column.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.tree.TreeNode;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

public class TreeSelectElement extends AbstractElement {

    /**
     * "1" selects the department-and-user tree and "2" the department-only tree; any other value
     * leaves out the data option entirely.
     */
    private String type;
    private boolean must;
    private boolean multiple;
    private String onchange;
    /**
     * Used only when submitted values are joined in fetchFormDataItem; it is not passed to the
     * client widget.
     */
    private String separator = ",";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean isMust() {
        return must;
    }

    @Override
    public void setMust(boolean must) {
        this.must = must;
    }

    public boolean isMultiple() {
        return multiple;
    }
    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public String getOnchange() {
        return onchange;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public String getSeparator() {
        return separator;
    }
    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * 获得下级树节点
     */
    public StringBuffer getChildrenUsers(List<TreeNode> treeNodeList, String pId) {
        // Scans the whole flat list for nodes whose pid equals pId and recurses into each one
        // flagged hc "true", so the cost grows with list size times tree depth. A department D1
        // with one user U1 yields
        // {'id':'D1','text':'...','state':'closed','children':[{'id':'U1','text':'...'}]}.
        StringBuffer stringBuffer = new StringBuffer();
        // Counts siblings already written, so a comma goes only between objects and never before
        // the first.
        int flag = 0;
        for (TreeNode treeNode : treeNodeList) {
            if (pId.equals(treeNode.getPid())) {
                if (flag != 0) {// 逗号分隔子节点
                    stringBuffer.append(",");
                }
                flag++;// 逗号分隔子节点
                stringBuffer.append("{'id':'").append(treeNode.getId()).append("','text':'").append(escapeTreeText(treeNode.getName())).append("'");
                // A node flagged hc "true" that has no matching children still gets an empty
                // children array.
                if (Boolean.parseBoolean(treeNode.getHc())) {
                    stringBuffer.append(",'state':'closed','children':[");
                    stringBuffer.append(getChildrenUsers(treeNodeList, treeNode.getId()));
                    stringBuffer.append("]");
                }
                stringBuffer.append("}");
            }
        }
        return stringBuffer;
    }

    /**
     * 生成树对象
     */
    private String getTree(boolean isDept) {
        // Every department and user becomes one flat TreeNode whose pid links it to its parent;
        // nesting happens later in getChildrenUsers.
        Map<String, IDepartment> depts = JDBCUsersCache.getInstance().getAllDepartments();
        List<TreeNode> treeList = new ArrayList<TreeNode>();
        for (String key : depts.keySet()) {
            IDepartment dept = depts.get(key);
            // Inactive departments are left out of the list, but their users are still collected
            // by the block below.
            if(dept.active()){
               // 将部门数据添加至中间对象
                TreeNode model = new TreeNode();
                model.setId(dept.getDeptId());
                model.setName(dept.getDeptShortName());
                model.setPid(dept.getParentId());
                // In department mode only departments that have sub-departments are expandable. In
                // user mode every department is flagged expandable because users may hang beneath
                // it.
                if(isDept){
                    if(dept.getChildrens() != null && dept.getChildrens().size()>0){
                        model.setHc("true");
                    }else{
                        model.setHc("false");
                    }
                }else{
                    model.setHc("true");
                }
                model.setTarget("");
                model.setUrl("");
                treeList.add(model);
            }
            if(!isDept){
                List<IUser> users = dept.getAllUsers();
                if(users != null && users.size()>0){
                    for(IUser user : users){
                        if(user.isValid()){
                            TreeNode model = new TreeNode();
                            model.setId(user.getUserId());
                            model.setName(user.getUserName());
                            // A user's pid is its department id, so getChildrenUsers places the
                            // user under that department.
                            model.setPid(user.getDepartment());
                            model.setHc("false");
                            model.setTarget("");
                            model.setUrl("");
                            treeList.add(model);
                        }
                    }
                }
            }
        }
        
        StringBuffer stringBuffer = new StringBuffer();
        // The cache must hold a department with id "ROOT"; its short name labels the single top
        // node, and departments whose parent id is "ROOT" become its children.
        String rootName = JDBCUsersCache.getInstance().getDepartment("ROOT").getDeptShortName();
        stringBuffer.append("[{'id':'ROOT','text':'").append(escapeTreeText(rootName)).append("','children':[");
        stringBuffer.append(getChildrenUsers(treeList, "ROOT"));
        stringBuffer.append("]}]");
        return stringBuffer.toString();
    }

    @Override
    public String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("<td class='datagrid-lable'>");
        if (must) {
            buffer.append("<font style='color:red'>*</font>");
        }
        buffer.append(getName()+"：");
        buffer.append("</td>\r\n");
        buffer.append("<td class='datagrid-text'>");
        buffer.append("<input id='tt' ");
        buffer.append(" name='").append(getId());
        buffer.append("' class='easyui-combotree' ");
        buffer.append("data-options=\"");
        // onlyChildrenCheck is false for the user tree and true for the department tree.
        if("1".equals(type)){// 部门人员树
            buffer.append(
                "data: "+getTree(false)+",onlyChildrenCheck:false," 
            );
        }else if("2".equals(type)){// 部门树
            buffer.append(
                "data: "+getTree(true)+",onlyChildrenCheck:true," 
            );
        }
        buffer.append("editable:false,animate:true,lines:true,width:'100%'"); 
        if(multiple){
            buffer.append(",multiple:true");
        }
        buffer.append("\" ");
        buffer.append(renderFieldAttribute(dataItem));
        if(must){
            buffer.append(" required='required' ");
        }
        buffer.append(renderScript());
        // A value attribute is written only when a column is bound and its entity value is
        // non-empty, and it is HTML-escaped so quotes cannot end the attribute.
        if (dataItem != null&&getColumn()!=null) {
            if(!StringUtils.isEmpty(dataItem.getEntity().getString(getColumn().getName()))){
                buffer.append(" value='");
                buffer.append(escapeAttribute(String.valueOf(dataItem.getEntity().get(getColumn().getName()))));
                buffer.append("'");
            }
        }
        buffer.append("/>");
        buffer.append("</td>");
        return buffer.toString();
    }

    @Override
    public IElement fetchElement(DynaBean bean) {
        TreeSelectElement element = new TreeSelectElement();
        element.setId(BeanUtils.getString(bean, "YSBH"));
        element.setName(BeanUtils.getString(bean, "YSMC"));
        element.setColumnId(BeanUtils.getString(bean, "ZDXH"));
        element.setDescription(BeanUtils.getString(bean, "MS"));
        // Any value other than exactly "0", including a missing one, makes the field required.
        element.setMust(!"0".equals(BeanUtils.getString(bean, "SFBT")));
        element.setStyle(BeanUtils.getString(bean, "YS"));
        element.setType(BeanUtils.getString(bean, "LX"));
        // As with SFBT, only "0" turns multiple selection off.
        element.setMultiple(!"0".equals(BeanUtils.getString(bean, "SFKDX")));
        element.setElementType(ElementType.TREE_SELECT_ELEMENT);
        return element;
    }

    @Override
    public String renderDesign() {
        StringBuffer resultBuffer = new StringBuffer();
        // Design view shows a placeholder span carrying the element id, type, column and required
        // flag as attributes, with an empty select in place of the tree.
        resultBuffer.append("<span style='float: left; width: 100%;' class='assigned' ")
                .append("ysbh='"+getId()+"' yslx='"+getElementType()+"' zdxh='"+getColumnId()+"' must='"+isMust()+"'>")
                .append("<span class='label' title='"+getName()+"' style='overflow: hidden;white-space: nowrap;text-overflow: ellipsis;'>");
                resultBuffer.append(getName()+"：</span>")
                .append("<span class='field' ><select style='width:82%'></select></span></span>");
        return resultBuffer.toString();
    
    }

    @Override
    public TextType getTextType() {
        return null;
    }

    private static String escapeTreeText(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. O'Neil becomes O\'Neil, then O\&#39;Neil; the browser decodes &#39;
        // inside data-options, and the literal sees \'.
        return escapeAttribute(text.replace("\\", "\\\\").replace("'", "\\'"));
    }

    private static String escapeAttribute(String text) {
        // Replaces the five HTML-significant characters with entities and copies everything else
        // unchanged.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void fetchFormDataItem(HttpServletRequest request, FormDataItem item) {
        String[] values = request.getParameterValues(getId());
        // Values ["A","B"] with separator "," give "A,B". No submitted values give "", which is
        // still written to the column below.
        String value="";
        if (values != null && values.length > 0) {
            for(int i=0;i<values.length;i++){
                value+=values[i];
                if(i!=values.length-1){
                    value+=separator;
                }
            }
        }
        if (getColumn() != null) {
            String name = getColumn().getName();
            item.getEntity().put(name, value);
        }
    }
    
}
