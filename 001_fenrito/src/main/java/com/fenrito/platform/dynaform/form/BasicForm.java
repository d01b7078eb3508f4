/*
 * Keeps a table-backed dynamic form as an ordered list of layouts and works with its stored
 * definition rows, its data and its HTML. Data comes in through processDisplayData, which takes an
 * entity, a database row or element initial values, and goes out through fetchFormData, which
 * reads the request through each element and recurses into nested forms. saveData and deleteData
 * consume the page token, then write all items on one connection and commit once, with the form's
 * before and after scripts run around each row. submitVersion, upgradeVersion and delete manage
 * versions across the definition, layout, element, operation and print-template tables, each in
 * one transaction. The rendering methods turn the same layouts into page HTML, designer markup,
 * operation buttons and print XML.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaform.element.ElementType;
import com.fenrito.platform.dynaform.element.IElement;
import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.service.PrintService;
import com.fenrito.platform.print.service.PrintUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DBUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;
import com.fenrito.platform.workflow.definition.WorkflowFormType;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * A form bound to at most one database table; most data methods return early or do nothing when no
 * FormTable has been set.
 */
public class BasicForm extends AbstractForm {

    /**
     * Layouts in insertion order. render, fetchFormData and every element query walk this list, so
     * this order is the order on screen and in collected data.
     */
    protected final List<FormLayout> layouts = new ArrayList<FormLayout>();

    /**
     * Index of the same layouts by getId(). A second layout with an existing id replaces the map
     * entry, but both stay in the list.
     */
    protected final Map<String, FormLayout> layoutsMap = new HashMap<String, FormLayout>();

    /**
     * When null, loadFromDatabase returns null, saveData returns without writing and
     * getUnContainsPkList returns an empty list.
     */
    protected FormTable table;

    /**
     * Held apart from table and only read or written through its own accessors; fetchForm stores
     * the BDYXH value on FormInfo, not here.
     */
    private String tableId;

    @Override
    public List<FormLayout> getLayouts() {
        return layouts;
    }

    @Override
    public Map<String, FormLayout> getLayoutsMap() {
        return layoutsMap;
    }

    @Override
    public void addLayout(FormLayout layout) {
        // Both collections are updated together so that list order and lookup by id stay
        // consistent; adding to only one of the fields directly would split them.
        this.layouts.add(layout);
        this.layoutsMap.put(layout.getId(), layout);
    }

    /**
     * Empties both collections together; updateTable calls this after the stored layouts are
     * deleted, so the in-memory form has no layouts either.
     */
    public void clear() {
        this.layouts.clear();
        this.layoutsMap.clear();
    }

    @Override
    public FormTable getTable() {
        return table;
    }

    @Override
    public void setTable(FormTable table) {
        this.table = table;
    }

    @Override
    public FormType getFormType() {
        return FormType.BASIC_FORM;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * 功能描述：加载所有的表单（形如搜索框）添加表单查询条件formVersionId过滤某个表单
     *
     * @param formVersionId
     * @return
     * @throws
     */
    public static List<BasicForm> queryAll(String formVersionId) {
        // The WHERE clause and its bound parameter are added under the same emptiness test, so
        // placeholders and parameters always match; an empty or null id selects every row of the
        // table.
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_DTBD_BDDY";
        if(!StringUtils.isEmpty(formVersionId)){
            sql += " WHERE XH = ? ";
        }
        QueryHelper query = new QueryHelper(sql);
        if(!StringUtils.isEmpty(formVersionId)){
            query.addParameter(Types.VARCHAR,formVersionId);
        }
        List<DynaBean> list = dao.getListValue(null,query);
        List<BasicForm> forms = new ArrayList<BasicForm>();
        // A null or empty result gives an empty list, never null.
        if (list != null && list.size() > 0) {
            for (DynaBean bean : list) {
                // Each row becomes a form that carries only FormInfo; layouts, table and
                // operations are not attached here.
                BasicForm form = fetchForm(bean);
                forms.add(form);
            }
        }
        return forms;
    }

    /**
     * 功能描述：从数据表中提取出表单
     *
     * @param bean
     * @return
     * @throws
     */
    public static BasicForm fetchForm(DynaBean bean) {
        // Copies the columns of one row into a new FormInfo, one setter per column, and wraps it
        // in a bare BasicForm.
        FormInfo info = new FormInfo();
        info.setFormVersionId(BeanUtils.getString(bean, "XH"));
        info.setTableId(BeanUtils.getString(bean, "BDYXH"));
        info.setFormId(BeanUtils.getString(bean, "BBXH"));
        info.setVersionNumber(BeanUtils.getInteger(bean, "BBH"));
        info.setVersionDesc(BeanUtils.getString(bean, "BBSM"));
        info.setTitle(BeanUtils.getString(bean, "BT"));
        info.setDescription(BeanUtils.getString(bean, "MS"));
        info.setOrder(BeanUtils.getInteger(bean, "PXH"));
        // Any value other than the string 0, including a missing value, marks the form as valid.
        info.setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
        info.setDesigner(BeanUtils.getString(bean, "SJR"));
        info.setDesignTime(BeanUtils.getDateValue(bean, "SJSJ"));
        info.setHeaderScript(BeanUtils.getString(bean, "KSJB"));
        info.setFooterScript(BeanUtils.getString(bean, "JSJB"));
        info.setPkGeneratePolicy(BeanUtils.getString(bean, "ZJSCCL"));
        info.setPkGenerateParameter(BeanUtils.getString(bean, "ZJSCCS"));
        info.setCjr(BeanUtils.getString(bean, "CJR"));
        info.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
        info.setXgr(BeanUtils.getString(bean, "XGR"));
        info.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
        info.setAlias(BeanUtils.getString(bean, "BDBM"));
        info.setInit(BeanUtils.getString(bean, "CSHJB"));
        info.setBeforeInsert(BeanUtils.getString(bean, "XZQZXJB"));
        info.setBeforeUpdate(BeanUtils.getString(bean, "GXQZXJB"));
        info.setBeforeSave(BeanUtils.getString(bean, "BCQZXJB"));
        info.setBeforeDelete(BeanUtils.getString(bean, "SCQZXJB"));
        info.setAfterInsert(BeanUtils.getString(bean, "XZHZXJB"));
        info.setAfterUpdate(BeanUtils.getString(bean, "GXHZXJB"));
        info.setAfterSave(BeanUtils.getString(bean, "BCHZXJB"));
        info.setAfterDelete(BeanUtils.getString(bean, "SCHZXJB"));
        info.setRefFile(BeanUtils.getString(bean, "YYWBWJ"));
        info.setFetchHistoryColumn(BeanUtils.getString(bean, "TQSJTJZD"));
        BasicForm form = new BasicForm();
        form.setFormInfo(info);
        return form;
    }

    /**
     * Deletes this version and everything hanging off it in one transaction: layouts, the version
     * bookkeeping row, the definition row, bound print templates, extension records and operation
     * rows. Any exception rolls everything back and yields false without rethrowing.
     */
    @Override
    public boolean delete() {
        boolean flag = false;
        Connection connection = null;
        try {
            JdbcDAO dao =new JdbcDAO();
            connection = dao.getConnection();
            // With auto-commit off, every statement below commits or rolls back together.
            connection.setAutoCommit(false);
            String formVersionId = getFormInfo().getFormVersionId();	//版本信息ID
            String formId = getFormInfo().getFormId();	//表单ID
            // deleteLayout gets the shared connection, so the layout removal belongs to the same
            // transaction as the rest.
            deleteLayout(connection, true);
            String bbglSql = "SELECT ZXBBH FROM T_XTGL_DTBD_BBGL WHERE XH = ? ";
            String dySql = "SELECT BBH FROM T_XTGL_DTBD_BDDY WHERE XH = ? ";
            QueryHelper bbhq = new QueryHelper(bbglSql);
            bbhq.addParameter(Types.VARCHAR, formId);
            QueryHelper dyhq = new QueryHelper(dySql);
            dyhq.addParameter(Types.VARCHAR, formVersionId);
            // Both version numbers are read before the definition row is deleted further down,
            // because the checks below need the BBH of that row.
            DynaBean bbdb = dao.getDynaBean(connection, bbhq);
            DynaBean dydb = dao.getDynaBean(connection, dyhq);
            if(bbdb != null){
                String bbh = BeanUtils.getString(dydb, "BBH");	//当前版本号
                String zxbbh = BeanUtils.getString(bbdb, "ZXBBH");	//版本管理中的最新版本号
                if(bbh.equals("1") && zxbbh.equals("1")){	//如果当前版本号只有1版，且表单管理中的最新版本号也是1，则删除
                    String delBbSql = "DELETE FROM T_XTGL_DTBD_BBGL WHERE XH = ?";
                    QueryHelper bbhelper = new QueryHelper(delBbSql);
                    bbhelper.addParameter(Types.VARCHAR, formId);
                    dao.executeSQL(connection, bbhelper);
                }else if(Integer.parseInt(bbh) > 1 && bbh.equals(zxbbh)){	//如果当前表单版本大于1且和表单管理中的最新版本号一致则最新版本号减去1
                    // Worked example: deleting version 3 while the latest is 3 lowers the latest
                    // to 2; deleting version 2 while the latest is 3 leaves it at 3.
                    String upBbSql = "UPDATE T_XTGL_DTBD_BBGL SET ZXBBH = ZXBBH-1 WHERE XH = ?";
                    QueryHelper uphelper = new QueryHelper(upBbSql);
                    uphelper.addParameter(Types.VARCHAR, formId);
                    dao.executeSQL(connection, uphelper);
                }
            }
            // Deleted only after its BBH was read above.
            String delBddySql = "DELETE FROM T_XTGL_DTBD_BDDY WHERE XH = ?";
            QueryHelper helper = new QueryHelper(delBddySql);
            helper.addParameter(Types.VARCHAR, formVersionId);
            dao.executeSQL(connection, helper);

            /**
             * 根据表单版本号查询出当前表单绑定的word模板号，然后删除该模板号对应的打印方案
             */
            QueryHelper mbbHelper = new QueryHelper();
            // Print template ids must be collected before the operation rows are deleted at the
            // end, since those rows are what link this version to its templates.
            mbbHelper.setHql("SELECT DYMBXH FROM T_XTGL_DTBD_BDCZDY  WHERE DYMBXH IS NOT NULL AND BDXH=? ");
            mbbHelper.addParameter(Types.VARCHAR, formVersionId);
            List<DynaBean> mbbList = dao.getListValue(connection,mbbHelper);
            if(mbbList != null && mbbList.size() > 0){
                PrintService printService = new PrintService();
                for(DynaBean mbbBean : mbbList){
                    // Each template is removed through PrintService on the same connection, so an
                    // exception there rolls back the whole delete.
                    printService.delDymb(dao,connection,BeanUtils.getString(mbbBean, "DYMBXH"));
                }
            }

            /**
             * 根据表单版本号查询出当前表单绑定的全局变量号，然后删除该全局变量号
             */
            QueryHelper jbHelper = new QueryHelper();
            // The subquery still finds the CZJBBH values only because the operation rows are
            // deleted in the next statement; swapping the two statements would leave these
            // extension records behind.
            jbHelper.setHql("DELETE FROM T_COMN_ZDYJBXX WHERE JBBH IN( "
            		+ " SELECT CZDY.CZJBBH FROM T_XTGL_DTBD_BDCZDY CZDY " 
            		+ "  WHERE CZDY.CZJBBH IS NOT NULL AND CZDY.BDXH=? "
            		+ " )");
            jbHelper.addParameter(Types.VARCHAR, formVersionId);
            dao.executeSQL(connection,jbHelper);
            /**
             * 根据formVersionId删除表单绑定的操作项
             */
            QueryHelper czdyHelper = new QueryHelper();
            czdyHelper.setHql("DELETE FROM T_XTGL_DTBD_BDCZDY WHERE BDXH=? ");
            czdyHelper.addParameter(Types.VARCHAR, formVersionId);
            dao.executeSQL(connection,czdyHelper);
            connection.commit();
            flag = true;
        } catch (Exception e) {
            // Any failure undoes all the steps above and the method reports false; the exception
            // is not passed on.
            JdbcDAO.rollback(connection);
            flag = false;
        } finally {
            CloseUtils.close(connection);
        }
        return flag;
    }

    /**
     * Marks this version and its form as formal by setting SFZSBB to 1, adds hidden elements for
     * key columns the layouts lack, makes sure the table has a FORM_VERSION_ID column, then clears
     * this version from the FormFactory cache. It returns the number of rows updated in
     * T_XTGL_DTBD_BBGL, or 0 on failure.
     */
    @Override
    public int submitVersion() {
        int row = 0;
        Connection connection = null;
        try {
            JdbcDAO dao = new JdbcDAO();
            connection = dao.getConnection();
            connection.setAutoCommit(false);
            String formVersionId = getFormInfo().getFormVersionId();	//版本信息ID
            String formId = getFormInfo().getFormId();	//表单ID
            String sql = "UPDATE T_XTGL_DTBD_BDDY SET BBSM = ?,SFZSBB = 1 WHERE XH = ?";
            QueryHelper qh = new QueryHelper(sql);
            qh.addParameter(Types.VARCHAR, getFormInfo().getVersionDesc());
            qh.addParameter(Types.VARCHAR, formVersionId);
            dao.executeSQL(connection, qh);
            String sql1 = "UPDATE T_XTGL_DTBD_BBGL SET SFZSBB = 1 WHERE XH = ?";
            QueryHelper qh1 = new QueryHelper(sql1);
            qh1.addParameter(Types.VARCHAR, formId);
            // Only this second update's count is returned, so a result of 0 can also mean that no
            // row matched the form id.
            row = dao.executeSQL(connection, qh1);

            //为表单中未包含的主键字段插入隐藏元素及其布局
            String type =  LayoutType.FIRST_TYPE.toString();
            // Each key column not bound to any element of this form gets a hidden element and a
            // layout, giving fetchFormData an element through which that key can be read from the
            // request.
            List<FormColumn> list = getUnContainsPkList();
            FormBeanDAO formdao = new FormBeanDAO();
            if(list.size() > 0){
                for(int i = 0; i < list.size(); i++){
                    FormColumn column = list.get(i);
                    // The element id comes from the hidden element type, and the same id links the
                    // element row to the layout row inserted just after it.
                    String ysbh = ElementType.HIDDEN_ELEMENT.generatePrimaryKey();
                    Map map = new HashMap();
                    map.put("YSBH", ysbh);
                    map.put("YSMC", column.getTitle());
                    map.put("ZDXH", column.getId());
                    formdao.insert(connection, "T_XTGL_DTBD_YCYYSB", map);
                    Map map1 = new HashMap();
                    map1.put("XH", IDGenerator.getInstance().generate());
                    map1.put("BDXH", formVersionId);
                    map1.put("LX", type);
                    map1.put("YSBH1", ysbh);
                    map1.put("PXH", "-1");
                    formdao.insert(connection, "T_XTGL_DTBD_BDBJ", map1);
                }
            }
            // The column is added when missing because fetchFormData writes FORM_VERSION_ID into
            // every item it builds for saving.
            if(getTable() != null){
               getTable().loadOtherColumns();
               if(getTable().findByColumnName("FORM_VERSION_ID") == null){
                   DBUtils.addColumn(getTable().getName(), "FORM_VERSION_ID", Types.VARCHAR);
               }
            }
            // The cache entry for this version is reloaded only after the commit, so the refresh
            // reads the committed rows.
            connection.commit();
            //清空缓存FormFactory中的信息，需要再次从后台获取
            FormFactory.getInstance().reload(getFormInfo().getFormVersionId());
        } catch(Exception e){
            JdbcDAO.rollback(connection);
            // Returning from the catch still runs the finally block, which closes the connection.
            return 0;
        }finally {
            CloseUtils.close(connection);
        }
        return row;
    }

    /**
     * Builds the FormData for display. Request parameters are loaded first. One item is then
     * taken, in order of preference, from the given entity, from the database, or from the
     * elements' initial values. Finally a new token is stored, and saveData and deleteData later
     * validate it with isTokenValid.
     */
    @Override
    public FormData processDisplayData(HttpServletRequest request,
            Entity entity) {
        FormData formData = new FormData(this);
        formData.loadParameters(request);
        // A workflow step's page has the business id as a request attribute (WorkflowFactory.setIntoRequest).
        if (formData.getParamsMap().get("businessId") == null && request.getAttribute("businessId") != null) {
            // The attribute is copied only when the parameter is absent, so an explicit businessId
            // request parameter wins.
            formData.getParamsMap().put("businessId", String.valueOf(request.getAttribute("businessId")));
        }
        if (entity != null) {
            FormDataItem item = new FormDataItem();
            item.setForm(this);
            item.setEntity(entity);
            formData.addDataItem(item);
        } else {
            // loadFromDatabase returns null when no table is set and an empty list when no row
            // matched; both cases fall through to initial values.
            List<FormDataItem> items = loadFromDatabase(formData);
            if (items != null && items.size() > 0) {
                formData.addDataItems(items);
            } else {
                FormDataItem item = processInitValues(request);
                formData.addDataItem(item);
            }
        }
        this.saveToken(request);
        return formData;
    }

    /**
     * Creates a blank item, stores each element's initial value under that element's column name
     * and then runs the form's init script on the item.
     */
    private FormDataItem processInitValues(HttpServletRequest request) {
        FormDataItem item = new FormDataItem();
        item.setForm(this);
        List<IElement> elements = getContainsElementList();
        if (elements != null && elements.size() > 0) {
            for (IElement element : elements) {
                String value = element.processInitValue(request);
                // Elements without a column still compute an initial value, but it is dropped.
                if (element.getColumn() != null) {
                    String column = element.getColumn().getName();
                    item.getEntity().put(column, value);
                }
            }
        }
        // The init script runs after all initial values are set, so it sees them and may overwrite
        // them.
        this.init(item);
        return item;
    }

    /**
     * Collects submitted values as one item for this form, filled by each element of the non-form
     * layouts, followed by the items of nested forms in layout order. It returns null when the
     * form has no layouts.
     */
    @Override
    public List<FormDataItem> fetchFormData(HttpServletRequest request) {
        if (layouts == null || layouts.size() == 0) {
            return null;
        }
        List<FormDataItem> list = new ArrayList<FormDataItem>();
        FormDataItem item = new FormDataItem();
        item.setForm(this);
        list.add(item);
        // FORM_VERSION_ID is put before the elements read the request, so an element bound to a
        // column of that name would overwrite it.
        item.getEntity().put("FORM_VERSION_ID", this.getFormInfo().getFormVersionId());
        for (FormLayout layout : layouts) {
            if (!layout.isForm()) {
                if (layout.getFirstElement() != null) {
                    layout.getFirstElement().fetchFormDataItem(request, item);
                }
                if (layout.getSecondElement() != null) {
                    layout.getSecondElement().fetchFormDataItem(request, item);
                }
            } else {
                IForm targetForm = layout.getTargetForm();
                if (targetForm != null) {
                    // Nested forms recurse through their own fetchFormData, so a tree of forms
                    // flattens into one list with this form's item first.
                    List<FormDataItem> childItems = targetForm.fetchFormData(request);
                    if (childItems != null) {
                        list.addAll(childItems);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Looks for at most one row and tries three lookups in turn: all primary keys from the
     * parameters, then the workflow start form's business column matched against businessId, then
     * the query parameter map. The first lookup that finds a row wins.
     */
    @Override
    public List<FormDataItem> loadFromDatabase(FormData formData) {
        FormDataItem item = new FormDataItem();
        item.setForm(this);
        FormTable table = getTable();
        if (table == null) {
            return null;
        }
        DynaBean bean = null;
        FormBeanDAO dao = new FormBeanDAO(this.getTable().getJndi());
        String tableName = table.getName();
        // The key lookup is skipped unless every key has a value, so a partial key never reaches
        // getRowByKey.
        if (isAllKeyHasValue(formData)) {
            bean = dao.getRowByKey(null, tableName, formData.getParamsMap());
        }
        String businesssId = formData.getParamsMap().get("businessId");
        String workflowType = formData.getParamsMap().get("LCBH");
        // Both businessId and LCBH must be present. LCBH selects the workflow definition, whose
        // start form names the column that holds the business id.
        if (bean == null && StringUtils.isNotEmpty(businesssId)
                && StringUtils.isNotEmpty(workflowType)) {
            /*取得workflowForm的businessColumn*/
            String fk = WorkflowFactory.getWorkflowDefinition(workflowType)
                    .getStartForm().getBusinessColumn();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(fk, businesssId);
            bean = dao.getRowByColumns(null, table.getName(), map);
        }
        // Last resort: match the row on every entry of the query parameter map.
        if (bean == null && formData.getQParamsMap() != null
                && formData.getQParamsMap().size() > 0) {
            bean = dao.getRowByColumns(null, tableName,
                    formData.getQParamsMap());
        }
        // When a table is set but nothing matched, the result is an empty list, not null.
        List<FormDataItem> items = new ArrayList<FormDataItem>();
        if (bean != null) {
            item.setEntity(new Entity(bean));
            items.add(item);
        }
        return items;
    }

    /**
     * Produces the form HTML in a fixed order: the referenced-file markup, the header script, the
     * hidden elements, a table of the visible layouts and then the footer script. Each script
     * block is written only when its content is non-empty.
     */
    @Override
    public String render(FormData data, boolean view,
            WorkflowFormInfo workflowFormInfo) {
        StringBuffer buffer = new StringBuffer();
        HttpServletRequest request = ActionHelperAuditor.getInstance()
                .getRequest();
        if (!StringUtils.isEmpty(this.getFormInfo().getRefFile())) {
            // Example: with context path /app, the text #CTX#/js/a.js becomes /app/js/a.js.
            buffer.append(this.getFormInfo().getRefFile().replaceAll(
                    "#CTX#", request.getContextPath()));
        }
        String script = this.getScriptContent(this.getFormInfo()
                .getHeaderScript());
        if (!StringUtils.isEmpty(script)) {
            buffer.append(
                    "<script type=\"text/javascript\">")
                    .append(script).append("</script>");
        }
        // Hidden elements render against the item found by this form's version id.
        FormDataItem dataItem = data.findItem(this.getFormInfo()
                .getFormVersionId());
        if (this.getHiddenElements() != null
                && this.getHiddenElements().size() > 0) {
            // Hidden elements are written before and outside the table, so they take no table row.
            for (IElement element : this.getHiddenElements()) {
                buffer.append(element.render(dataItem, view, workflowFormInfo));
            }
        }
        if (this.getNotHiddenLayouts() != null
                && this.getNotHiddenLayouts().size() > 0) {
            buffer.append("<table cellspacing='0' class='datagrid-table'>\r\n");
            buffer.append("<tr class=\"layout-design-02\" style='display:none;'>");
            buffer.append("<td width=\"20%\">&nbsp;</td><td width=\"30%\">&nbsp;</td>");
            buffer.append("<td width=\"20%\">&nbsp;</td><td width=\"30%\">&nbsp;</td></tr>");
            // Layouts whose first element is hidden are left out. For FIRST_TYPE layouts that
            // element was already written above.
            for (FormLayout layout : this.getNotHiddenLayouts()) {
                buffer.append(layout.render(data, view, workflowFormInfo));
            }
            buffer.append("</table>\r\n");
        }
        script = this.getScriptContent(this.getFormInfo().getFooterScript());
        if (!StringUtils.isEmpty(script)) {
            buffer.append(
                    "<script type=\"text/javascript\">")
                    .append(script).append("</script>");
        }
        return buffer.toString();
    }

    /**
     * 功能描述：取得本表单中嵌套的子表单
     *
     * @return
     * @throws
     */
    public List<IForm> getChildrens() {
        // Only nested-form layouts that resolved to a target form are returned. The list is empty,
        // never null, when there are none.
        List<IForm> forms = new ArrayList<IForm>();
        if (layouts != null && layouts.size() > 0) {
            for (FormLayout layout : layouts) {
                if (layout.getType().isForm() && layout.getTargetForm() != null) {
                    forms.add(layout.getTargetForm());
                }
            }
        }
        return forms;
    }

    /**
     * Saves every item of the FormData in one transaction. A token check first blocks repeated
     * posts. Then, for each item, beforeSave runs, followed by an update when all keys are set and
     * the row exists, or else an insert with generated keys, an optional workflow start, and the
     * after hooks. The transaction commits only if no step throws.
     */
    @Override
    public void saveData(FormData data) {
        HttpServletRequest request = ActionHelperAuditor.getInstance()
                .getRequest();
        // A repeated or stale token writes nothing. Instead the request gets an error attribute
        // and a fresh token is saved for the next attempt.
        if (!this.isTokenValid(request, true)) {
            this.resetToken(request);
            this.saveToken(request);
            request.setAttribute("ERROR_MESSAGE", "重复更新!");
            return;
        }
        // This early return happens before the try, so the finally block that saves a new token
        // does not run on this path.
        if (data.getDataItems() == null || data.getDataItems().size() == 0
                || getTable() == null) {
            return;
        }
        Connection connection = null;
        try {
            FormBeanDAO dao = new FormBeanDAO(this.getTable().getJndi());
            connection = dao.getConnection();
            connection.setAutoCommit(false);
            String message = "";
            String type = data.getParamsMap().get("type");
            WorkflowFormType formType = null;
            WorkflowStepInfo stepInfo = null;
            IWorkflow workflow = null;
            // type holds a WorkflowFormType name. valueOf throws for an unknown name, and the
            // catch turns that into a PlatformException after rolling back.
            if (!StringUtils.isEmpty(type)) {
                formType = WorkflowFormType.valueOf(type);
                if (WorkflowFormType.STEP_CONTENT == formType
                        || WorkflowFormType.STEP_ACTION == formType) {
                    // Step forms look up the step by BZBH, so the hooks receive the running
                    // workflow and step; without BZBH both stay null.
                    String stepId = data.getParamsMap().get("BZBH");
                    if (!StringUtils.isEmpty(stepId)) {
                        stepInfo = WorkflowFactory
                                .getWorkflowStepInfo(stepId);
                        workflow = stepInfo.getWorkflow();
                    }
                }
            }
            for (FormDataItem item : data.getDataItems()) {
                // Each item uses the table of its own form, so items from nested forms go to their
                // own tables, but all of them share this connection and transaction.
                String tableName = item.getForm().getTable().getName();
                DynaBean bean = item.getEntity();
                // When beforeSave returns false the item is neither updated nor inserted, but
                // afterSave below still runs for it.
                boolean go = fireBeforeEvent("beforeSave", connection,
                        item, workflow, stepInfo);
                if (go) {
                    boolean isAllKeyHasValue = isAllKeyHasValue(item);
                    // The update branch is chosen only when every key has a value and a row with
                    // those keys already exists; otherwise the item is inserted.
                    if (isAllKeyHasValue
                            && dao.isExistsByKey(connection, tableName,
                            bean)) {
                        go = fireBeforeEvent("beforeUpdate", connection,
                                item, workflow, stepInfo);
                        if (go) {
                            // A false beforeUpdate skips only the update statement; the workflow
                            // start and afterUpdate below still run.
                            dao.update(connection, tableName, bean);
                        }
                        if (!StringUtils.isEmpty(type)) {
                            formType = WorkflowFormType.valueOf(type);
                            // WORKFLOW_START creates and starts a workflow and exposes its current
                            // step id as the BZBH request attribute. WORKFLOW_START_PAGE only
                            // saves the start record, without a workflow instance.
                            if (WorkflowFormType.WORKFLOW_START == formType) {
                                workflow = this.startWorkflow(connection,
                                        data, true);
                                request.setAttribute("BZBH",
                                        this.getStartedStepId(connection,
                                                workflow));
                            } else if (WorkflowFormType.WORKFLOW_START_PAGE == formType) {
                                workflow = this.startWorkflow(connection,
                                        data, false);
                            }
                        }
                        fireAfterEvent("afterUpdate", connection, item,
                                workflow, stepInfo);
                        message = "更新数据成功!";
                    } else {
                        // Only empty key columns get generated values. Example: with keys A and B
                        // where A was submitted, only B receives generatePrimaryKey().
                        if (!isAllKeyHasValue) {
                            for (String name : item.getForm().getTable()
                                    .getPkList()) {
                                if (StringUtils.isEmpty(item.getEntity().getString(name))) {
                                    item.getEntity().put(name, generatePrimaryKey());
                                }
                            }
                        }
                        go = fireBeforeEvent("beforeInsert", connection, item,
                                workflow, stepInfo);
                        if (go) {
                            dao.insert(connection, tableName, bean);
                        }
                        if (!StringUtils.isEmpty(type)) {
                            formType = WorkflowFormType.valueOf(type);
                            if (WorkflowFormType.WORKFLOW_START == formType) {
                                workflow = this.startWorkflow(connection,
                                        data, true);
                                request.setAttribute("BZBH",
                                        this.getStartedStepId(connection,
                                                workflow));
                            } else if (WorkflowFormType.WORKFLOW_START_PAGE == formType) {
                                workflow = this.startWorkflow(connection,
                                        data, false);
                            }
                        }
                        fireAfterEvent("afterInsert", connection, item,
                                workflow, stepInfo);
                        message = "新增数据成功!";
                    }
                }
                fireAfterEvent("afterSave", connection, item, workflow,
                        stepInfo);
            }
            connection.commit();
            // message holds the text of the last item that reached update or insert. It stays
            // empty when every beforeSave refused.
            request.setAttribute("SHOW_MESSAGE", message);
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            // Any failure rolls back all items and is rethrown wrapped, with the original message
            // appended.
            throw new PlatformException("保存数据出错!" + e.getMessage(), e);
        } finally {
            CloseUtils.close(connection);
            // A new token is saved on both success and failure, so the page can submit again.
            this.saveToken(request);
        }
    }

    /**
     * Reads the current-step row for the workflow's id from T_WORKFLOW_DQBZ on the caller's
     * connection, so rows written earlier in the same uncommitted transaction are visible. Returns
     * empty text when no row is found.
     */
    public String getStartedStepId(Connection connection, IWorkflow workflow) {
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, String> map = new HashMap<String, String>();
        map.put("LCSLBH", workflow.getWorkflowInfo().getWorkflowId());
        DynaBean bean = dao.getRowByColumns(connection, "T_WORKFLOW_DQBZ",
                map);
        if (bean != null) {
            return BeanUtils.getString(bean, "BZBH");
        }
        return "";
    }

    /**
     * Fills a WorkflowBusiness from the first data item by reflection, then either creates and
     * starts a workflow (start true) or does not, and in both cases saves a start record. Returns
     * null when LCBH is empty or the start form has no column mappings.
     */
    private IWorkflow startWorkflow(Connection connection, FormData data,
                                    boolean start) {
        String workflowType = data.getParamsMap().get("LCBH");
        if (!StringUtils.isEmpty(workflowType)) {
            // Only the first item is read; when data came from fetchFormData, that is this form's
            // own item.
            FormDataItem item = data.getDataItems().get(0);
            IWorkflowDefinition workflowDef = WorkflowFactory.getWorkflowDefinition(workflowType);
            WorkflowFormInfo startForm = workflowDef.getStartForm();
            List<WorkflowFormInfo.ColumnInfo> columnsList = startForm != null ? startForm.getColumnsList() : null;
            if (startForm != null && columnsList != null
                    && columnsList.size() > 0) {
                WorkflowBusiness business = new WorkflowBusiness();
                java.lang.Class<? extends Object> cls = business.getClass();
                java.lang.reflect.Field[] fields = cls.getDeclaredFields();
                for (java.lang.reflect.Field field : fields) {
                    String name = field.getName();
                    for (WorkflowFormInfo.ColumnInfo column : columnsList) {
                        String workflowField = column.getWorkflowField();
                        // The mapping's column id is resolved through this form's table, so a
                        // mapping whose column id is missing from that table never matches.
                        FormColumn c = getTable().getColumnsMap().get(
                                column.getColumnId());
                        if (name.equalsIgnoreCase(workflowField) && c != null
                                && !StringUtils.isEmpty(c.getName())) {
                            // setAccessible allows the loop to assign fields of WorkflowBusiness
                            // regardless of their access modifier.
                            field.setAccessible(true);
                            try {
                                field.set(business, item.getEntity()
                                        .get(c.getName()));
                            } catch (Exception e) {
                                // A value whose type the field cannot accept is only printed and
                                // leaves the field unset.
                                e.printStackTrace();
                            }
                            // The break stops at the first mapping that matches, so a later
                            // mapping to the same workflow field is ignored.
                            break;
                        }
                    }
                }
                IWorkflow workflow = null;
                String workflowId = null;
                if (start) {
                    workflow = WorkflowFactory
                            .createNewWorkflow(workflowType);
                    workflow.init(business);
                    workflow.start(connection, ActionHelper.getShareId());
                    workflowId = workflow.getWorkflowInfo().getWorkflowId();
                }
                // With start false, workflowId stays null and the start record is saved without a
                // workflow id.
                WorkflowFactory.getWorkflowManager().saveStartRecord(
                        connection, business.getBusinessId(),
                        business.getDwmc(), ActionHelper.getShareId(),
                        workflowType, workflowId);
                return workflow;
            }
        }
        return null;
    }

    /**
     * Deletes the row of each item in one transaction, after the same token check as saveData.
     * beforeDelete can veto a single row, but afterDelete still runs for that row.
     */
    @Override
    public void deleteData(FormData data) {
        HttpServletRequest request = ActionHelperAuditor.getInstance()
                .getRequest();
        if (!this.isTokenValid(request, true)) {
            this.resetToken(request);
            this.saveToken(request);
            request.setAttribute("ERROR_MESSAGE", "重复更新!");
            return;
        }
        String type = data.getParamsMap().get("type");
        WorkflowFormType formType = null;
        WorkflowStepInfo stepInfo = null;
        IWorkflow workflow = null;
        // valueOf runs here outside the try, so an unknown type name propagates as
        // IllegalArgumentException before any connection is opened.
        if (!StringUtils.isEmpty(type)) {
            formType = WorkflowFormType.valueOf(type);
            if (WorkflowFormType.STEP_CONTENT == formType
                    || WorkflowFormType.STEP_ACTION == formType) {
                String stepId = data.getParamsMap().get("BZBH");
                if (!StringUtils.isEmpty(stepId)) {
                    stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
                    workflow = stepInfo.getWorkflow();
                }
            } else if (WorkflowFormType.WORKFLOW_START == formType) {
            }
        }
        // An empty FormData returns after the token check has passed but before any connection is
        // opened, and no new token is saved on this path.
        if (data.getDataItems() == null || data.getDataItems().size() == 0) {
            return;
        }
        Connection connection = null;
        try {
            FormBeanDAO dao = new FormBeanDAO();
            connection = dao.getConnection();
            connection.setAutoCommit(false);
            for (FormDataItem item : data.getDataItems()) {
                boolean go = fireBeforeEvent("beforeDelete", connection,
                        item, workflow, stepInfo);
                if (go) {
                    String tableName = item.getForm().getTable().getName();
                    // Each item is deleted from its own form's table, using the item's entity as
                    // the key source.
                    dao.delete(connection, tableName,
                            (DynaBean) item.getEntity());
                }
                fireAfterEvent("afterDelete", connection, item, workflow,
                        stepInfo);
            }
            connection.commit();
            request.setAttribute("SHOW_MESSAGE", "删除数据成功!");
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            throw new PlatformException("删除数据出错!" + e.getMessage(), e);
        } finally {
            CloseUtils.close(connection);
            this.saveToken(request);
        }
    }

    /**
     * 功能描述：获取没有包含在本表单元素中的主键字段
     *
     * @return
     * @throws
     */
    public List<FormColumn> getUnContainsPkList() {
        // A key column is skipped when its id appears among the column ids bound to this form's
        // own elements; nested forms are not searched. Example: with keys A and B and an element
        // bound to A, the result is [B].
        List<FormColumn> unContainsPkList = new ArrayList<FormColumn>();
        if (getTable() == null) {
            return unContainsPkList;
        }
        List<String> containsColumnList = getContainsColumnList();
        for (FormColumn column : getTable().getPrimaryKey()) {
            if (containsColumnList != null
                    && containsColumnList.contains(column.getId())) {
                continue;
            }
            unContainsPkList.add(column);
        }
        return unContainsPkList;
    }

    /**
     * 功能描述：本表单元素对应的字段ID列表（不包括嵌套表单中的元素）
     *
     * @return
     * @throws
     */
    public List<String> getContainsColumnList() {
        // Gathers the column ids of both slots of each non-form layout. Duplicates remain when two
        // elements share a column.
        List<String> list = new ArrayList<String>();
        if (this.getLayouts() != null && this.getLayouts().size() > 0) {
            for (FormLayout layout : this.getLayouts()) {
                if (!layout.isForm()) {
                    if (layout.getFirstElement() != null && layout.getFirstElement().getColumn() != null) {
                        list.add(layout.getFirstElement().getColumnId());
                    }
                    if (layout.getSecondElement() != null && layout.getSecondElement().getColumn() != null) {
                        list.add(layout.getSecondElement().getColumnId());
                    }
                }
            }
        }
        return list;
    }

    /**
     * 功能描述：取得本表单中的隐藏元素
     *
     * @return
     * @throws
     */
    public List<IElement> getHiddenElements() {
        // Only FIRST_TYPE layouts and only their first slot are inspected, so a hidden element in
        // a second slot or in another layout type is not returned.
        List<IElement> elements = new ArrayList<IElement>();
        if (this.getLayouts() != null && this.getLayouts().size() > 0) {
            for (FormLayout layout : this.getLayouts()) {
                if (layout.getType() == LayoutType.FIRST_TYPE && !layout.isForm() && layout.getFirstElement() != null) {
                    if (layout.getFirstElement().getElementType() == ElementType.HIDDEN_ELEMENT) {
                        elements.add(layout.getFirstElement());
                    }
                }
            }
        }
        return elements;
    }

    /**
     * 功能描述：取得本表单中的非隐藏元素的布局
     *
     * @return
     * @throws
     */
    public List<FormLayout> getNotHiddenLayouts() {
        // The local list shadows the field of the same name; the loop reads the field through
        // getLayouts(). A layout is dropped only when its first element is hidden, so nested-form
        // layouts and layouts with an empty first slot are kept.
        List<FormLayout> layouts = new ArrayList<FormLayout>();
        if (this.getLayouts() != null && this.getLayouts().size() > 0) {
            for (FormLayout layout : this.getLayouts()) {
                if (layout.getFirstElement() != null && layout.getFirstElement().getElementType() == ElementType.HIDDEN_ELEMENT) {
                    continue;
                }
                layouts.add(layout);
            }
        }
        return layouts;
    }

    /**
     * Rebinds this version to another table. It writes BDYXH, swaps the in-memory table taken from
     * FormFactory's table map, and then removes every layout, stored and in memory, inside the
     * same transaction. Failures are rolled back and rethrown.
     */
    @Override
    public void updateTable(String tableId) {
        Connection connection = null;
        try {
            FormBeanDAO dao = new FormBeanDAO();
            connection = dao.getConnection();
            connection.setAutoCommit(false);
            Map<String, String> map = new HashMap<String, String>();
            map.put("XH", this.getFormInfo().getFormVersionId());
            map.put("BDYXH", tableId);
            dao.update(connection, "T_XTGL_DTBD_BDDY", map);
            // An empty tableId unbinds the table. An id missing from the map also leaves table
            // null, because the lookup returns null.
            if (this.getFormType().hasTable()) {
                if (!StringUtils.isEmpty(tableId)) {
                    FormTable table = FormFactory.getInstance().getTablesMap().get(tableId);
                    this.setTable(table);
                } else {
                    this.setTable(null);
                }
            }
            this.deleteLayout(connection, true);
            this.clear();
            connection.commit();
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            throw new PlatformException("更新表单对应的数据库表失败!"
                    + e.getMessage(), e);
        } finally {
            CloseUtils.close(connection);
        }
    }

    /**
     * Runs the before-insert script; any exception becomes false, which the caller treats as a
     * veto for this row.
     */
    @Override
    public boolean beforeInsert(Connection connection, FormDataItem item) {
        boolean valid = true;
        try {
            this.executeScript(connection, this.getFormInfo()
                    .getBeforeInsert(), item);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Runs the before-update script; any exception becomes false, which vetoes the update of this
     * row.
     */
    @Override
    public boolean beforeUpdate(Connection connection, FormDataItem item) {
        boolean valid = true;
        try {
            this.executeScript(connection, this.getFormInfo()
                    .getBeforeUpdate(), item);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Runs the before-save script; any exception becomes false, which skips both update and insert
     * for this row.
     */
    @Override
    public boolean beforeSave(Connection connection, FormDataItem item) {
        boolean valid = true;
        try {
            this.executeScript(connection, this.getFormInfo()
                    .getBeforeSave(), item);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Runs the before-delete script; any exception becomes false, which vetoes the delete of this
     * row.
     */
    @Override
    public boolean beforeDelete(Connection connection, FormDataItem item) {
        boolean valid = true;
        try {
            this.executeScript(connection, this.getFormInfo()
                    .getBeforeDelete(), item);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Unlike the before hooks, exceptions from this script are not caught here.
     */
    @Override
    public void afterInsert(Connection connection, FormDataItem item) {
        this.executeScript(connection, this.getFormInfo().getAfterInsert(),
                item);
    }

    /**
     * Exceptions from the after-update script are not caught here, unlike in beforeUpdate.
     */
    @Override
    public void afterUpdate(Connection connection, FormDataItem item) {
        this.executeScript(connection, this.getFormInfo().getAfterUpdate(),
                item);
    }

    /**
     * Exceptions from the after-save script are not caught here, unlike in beforeSave.
     */
    @Override
    public void afterSave(Connection connection, FormDataItem item) {
        this.executeScript(connection, this.getFormInfo().getAfterSave(),
                item);
    }

    /**
     * Exceptions from the after-delete script are not caught here, unlike in beforeDelete.
     */
    @Override
    public void afterDelete(Connection connection, FormDataItem item) {
        this.executeScript(connection, this.getFormInfo().getAfterDelete(),
                item);
    }

    /**
     * 功能描述：复制当前版本的整个表单作为新版本，并保存到数据库中
     *
     * @throws
     *
     */
    @Override
    public boolean upgradeVersion() {
        // Copies this version into a new version in one transaction. It raises the form's latest
        // version number and resets SFZSBB, copies the definition row with a new XH and a BBH one
        // higher, and copies every layout with new element ids together with the element rows
        // behind them. It then copies the operation rows and their print templates and finally
        // reloads the whole FormFactory cache. Returns false on failure.
        boolean flag = false;
        JdbcDAO dao = new JdbcDAO();
        // The connection is obtained before the try, so a failure to get it is not caught by this
        // method.
        Connection conn = dao.getConnection();
        FormBeanDAO formdao = new FormBeanDAO();
        String xh = this.getFormInfo().getFormVersionId();	//表的ID
        int bbh = this.getFormInfo().getVersionNumber();	//版本号
        String bbxh = this.getFormInfo().getFormId();	//版本信息ID
        try {
            conn.setAutoCommit(false);
            String updateBbgl = "UPDATE T_XTGL_DTBD_BBGL SET ZXBBH = ZXBBH+1,SFZSBB = '0' WHERE XH = ?";
            QueryHelper qh = new QueryHelper(updateBbgl);
            qh.addParameter(Types.VARCHAR, bbxh);
            dao.executeSQL(conn, qh);
            String bdSelect = "SELECT * FROM T_XTGL_DTBD_BDDY WHERE XH = ? ";
            QueryHelper qh2 = new QueryHelper(bdSelect);
            qh2.addParameter(Types.VARCHAR, xh);
            DynaBean db = dao.getSingleRow(conn, qh2);
            String scxh = IDGenerator.getInstance().generate();
            db.set("XH", scxh);
            // BBH becomes this version's number plus one. Example: upgrading version 2 writes 3.
            db.set("BBH", bbh+=1);
            db.set("SFZSBB", "0");
            formdao.insert(conn, "T_XTGL_DTBD_BDDY", db);
            String Bjsql = "SELECT * FROM T_XTGL_DTBD_BDBJ WHERE BDXH = ?";
            QueryHelper qhBj = new QueryHelper(Bjsql);
            qhBj.addParameter(Types.VARCHAR, xh);
            List<DynaBean> listBj = dao.getListValue(conn, qhBj);
            for(int i = 0; i < listBj.size(); i++){
                DynaBean db1 = listBj.get(i);
                String bjXh = IDGenerator.getInstance().generate();
                String ysbh1 = BeanUtils.getString(db1, "YSBH1");
                String ysbh2 = BeanUtils.getString(db1, "YSBH2");
                if(StringUtils.isNotEmpty(ysbh1)){
                    // The new element id keeps the old suffix from the last underscore on.
                    // Example: old id x_text and generated id N give N_text, so old and new ids
                    // share the type suffix. An id without an underscore makes substring throw,
                    // and the upgrade rolls back.
                    ysbh1 = IDGenerator.getInstance().generate() + ysbh1.substring(ysbh1.lastIndexOf("_"), ysbh1.length());
                }
                if(StringUtils.isNotEmpty(ysbh2)){
                    ysbh2 = IDGenerator.getInstance().generate() + ysbh2.substring(ysbh2.lastIndexOf("_"), ysbh2.length());

                }
                Map<String,String> map = new HashMap<String,String>();
                map.put("XH", bjXh);
                // BDXH points the copied layout at the new definition row.
                map.put("BDXH", scxh);
                map.put("LX",BeanUtils.getString(db1, "LX"));
                map.put("YSBH1", ysbh1);
                map.put("YSBH2", ysbh2);
                map.put("PXH", BeanUtils.getString(db1, "PXH"));
                map.put("KD", BeanUtils.getString(db1, "KD"));
                formdao.insert(conn, "T_XTGL_DTBD_BDBJ", map);
                /*如果元素表中的记录存在
                 * 	则元素编码、选择值信息表、IDfex	选择值信息表均保存一份
                 */
                if(StringUtils.isNotEmpty(ysbh1)){
                    // insertYsInfo is given the old id read again from the row, because ysbh1
                    // already holds the new id.
                    insertYsInfo(BeanUtils.getString(db1, "YSBH1"), dao, conn,
                        formdao, ysbh1);
                }
                if(StringUtils.isNotEmpty(ysbh2)){
                    insertYsInfo(BeanUtils.getString(db1, "YSBH2"), dao, conn,
                        formdao, ysbh2);

                }
            }
			/**
			 * 在升级表单时，需要对T_XTGL_DTBD_BDCZDY中的扩展信息进行保存，保存条件是BDXH等于升级表单的xh
			 * 绑定自定义表即BDXH对应的信息复制一份。
			 */
            String bdczdySql = "SELECT * FROM T_XTGL_DTBD_BDCZDY WHERE BDXH=?";
            QueryHelper bdczdyHelper = new QueryHelper(bdczdySql);
            bdczdyHelper.addParameter(Types.VARCHAR,xh);
            List<DynaBean> listBdczdy = dao.getListValue(conn, bdczdyHelper);
            if(listBdczdy != null && listBdczdy.size() > 0){
                for(DynaBean beanBdczdy : listBdczdy){
                    // A bound print template is copied first so that the copied operation row can
                    // point to the new template id.
                    String dymbxh = BeanUtils.getString(beanBdczdy,"DYMBXH");
                    if(StringUtils.isNotEmpty(dymbxh)){
                        String newDymbxh = IDGenerator.getInstance().generate();
                        insertDymbb(dao,conn,formdao,dymbxh,newDymbxh);
                        beanBdczdy.set("DYMBXH", newDymbxh);
                    }
                    // The copy gets its own XH and is attached to the new version through BDXH.
                    beanBdczdy.set("XH", IDGenerator.getInstance().generate());
                    beanBdczdy.set("BDXH", scxh);
                    formdao.insert(conn, "T_XTGL_DTBD_BDCZDY", beanBdczdy);
                }
            }
            flag = true;
            // reload without an argument refreshes the whole cache after the commit, whereas
            // submitVersion reloads only one version.
            conn.commit();
            //清空缓存FormFactory中的信息，需要再次从后台获取
            FormFactory.getInstance().reload();
        } catch (Exception e) {
            JdbcDAO.rollback(conn);
            // Failures are printed and reported as false; nothing is rethrown.
            e.printStackTrace();
            return flag;
        } finally {
            CloseUtils.close(conn);
        }
        return flag;
    }

    /**
     * 功能描述：复制元素表记录，选择值表记录，IDfex取值信息
     *
     * @param ysbh				旧的元素编号
     * @param dao				JdbcDAO
     * @param conn				Connection
     * @param formdao			FormBeanDAO
     * @param newYsbh			新的元素编号
     * @throws
     *
     */
    private void insertYsInfo(String ysbh, JdbcDAO dao, Connection conn,
                              FormBeanDAO formdao, String newYsbh) {
        // The text after the last underscore picks the element table. textarea and treeSelect map
        // to fixed tables; any other suffix is upper-cased and looked up as NAME_ELEMENT in
        // ElementType. Example: suffix select gives SELECT_ELEMENT.
        String last_two = ysbh.substring(ysbh.lastIndexOf("_")+1, ysbh.length());
        String tableName = "";
        if("textarea".equals(last_two)){
            tableName = "T_XTGL_DTBD_WBYYSB";
        }else if("treeSelect".equals(last_two)){
            tableName = "T_XTGL_DTBD_SXXLKYSB";
        }else{
            // An unknown suffix makes valueOf throw, which aborts and rolls back the enclosing
            // upgrade.
            tableName = ElementType.valueOf(last_two.toUpperCase()+"_ELEMENT").getTableName();
        }
        //得到元素表信息
        String getYs = "SELECT * FROM " + tableName + " WHERE YSBH = ?";
        QueryHelper ysqh = new QueryHelper(getYs);
        ysqh.addParameter(Types.VARCHAR,ysbh);
        DynaBean ysdb = dao.getDynaBean(conn, ysqh);
        String jbnr = "";
        //如果不为hidden，则取出JSSJ中的jbnr信息
        if(!(last_two.equals("hidden")) && ysdb != null){
            // JSSJ is read only for non-hidden elements that have a row. It is parsed below as a
            // JSON array of objects with name and value entries.
            jbnr = BeanUtils.getString(ysdb, "JSSJ");
        }
        // A missing element row copies nothing here, and because jbnr stays empty, the JSSJ
        // rewrite below is skipped as well.
        if(ysdb != null){
            //复制元素表中的信息
            ysdb.set("YSBH", newYsbh);
            String str = BeanUtils.getString(ysdb, "JSSJ");
            ysdb.set("JSSJ", str);
            formdao.insert(conn, tableName, ysdb);
        }
        //如果为单选框，多选框，下拉框，将选择值信息表记录复制
        if(last_two.equals("select") || last_two.equals("radio") || last_two.equals("checkbox")){
            //得到选择值信息表信息
            String getYszb = "SELECT * FROM T_XTGL_DTBD_YSZB WHERE YSBH = ?";
            // Choice elements also own option rows in T_XTGL_DTBD_YSZB. Each option row is copied
            // with a new ZBBH under the new element id.
            QueryHelper yszbqh = new QueryHelper(getYszb);
            yszbqh.addParameter(Types.VARCHAR,ysbh);
            List<DynaBean> yszbList = dao.getListValue(conn, yszbqh);
            for(int i = 0; i < yszbList.size(); i++){
                DynaBean yszbdb = yszbList.get(i);
                yszbdb.set("ZBBH", IDGenerator.getInstance().generate());
                yszbdb.set("YSBH", newYsbh);
                formdao.insert(conn, "T_XTGL_DTBD_YSZB", yszbdb);
            }
        }
        /*
         * 如果T_COMN_ZDYJBXX表中的记录存在，则保存一份
         * JBBH => 扩展信息的编号
         * YYBH => 元素编号
         */
        StringBuffer newJbnr = new StringBuffer();
        // Each JSSJ entry's value names a T_COMN_ZDYJBXX record. An existing record is copied
        // under a new JBBH and the entry is rewritten to point at it; a missing record keeps the
        // entry's name with an empty value.
        if(!(last_two.equals("hidden")) && jbnr.length() > 0){
            JSONArray json = JSONArray.fromObject(jbnr);
            for(int i = 0; i < json.size(); i++){
                Object obj = json.get(i);
                JSONObject o = JSONObject.fromObject(obj);
                String jbSql = "SELECT * FROM T_COMN_ZDYJBXX WHERE JBBH = ? ";
                QueryHelper jbHelper = new QueryHelper(jbSql);
                jbHelper.addParameter(Types.VARCHAR,o.get("value"));
                DynaBean jbdb = dao.getDynaBean(conn,jbHelper);
                if(jbdb != null){
                    try{
                        String jbbh =  IDGenerator.getInstance().generate();
                        // The insert lists no columns, so the eleven parameters must follow the
                        // table's column order: new id, YYLX, YYBH, JBZYY, JBNR, SFYX and BZ, then
                        // the current share name and date, written twice.
                        String jbInsertSql = "INSERT INTO T_COMN_ZDYJBXX VALUES(?,?,?,?,?,?,?,?,?,?,?)";
                        QueryHelper jbquery = new QueryHelper(jbInsertSql);
                        jbquery.addParameter(Types.VARCHAR,jbbh);
                        jbquery.addParameter(Types.VARCHAR,BeanUtils.getString(jbdb, "YYLX"));
                        jbquery.addParameter(Types.VARCHAR,BeanUtils.getString(jbdb, "YYBH"));
                        jbquery.addParameter(Types.VARCHAR,BeanUtils.getString(jbdb, "JBZYY"));
                        jbquery.addParameter(Types.VARCHAR,PowerELFuncUtil.mClob(jbdb.get("JBNR")));
                        jbquery.addParameter(Types.VARCHAR,BeanUtils.getString(jbdb, "SFYX"));
                        jbquery.addParameter(Types.VARCHAR,BeanUtils.getString(jbdb, "BZ"));
                        jbquery.addParameter(Types.VARCHAR,ActionHelper.getShareName());
                        jbquery.addParameter(Types.DATE,new Date());
                        jbquery.addParameter(Types.VARCHAR,ActionHelper.getShareName());
                        jbquery.addParameter(Types.DATE,new Date());
                        dao.executeSQL(conn, jbquery);
                        // Only a successful copy adds an entry; if the insert throws, the whole
                        // upgrade fails and is rolled back.
                        newJbnr.append("{\"name\":\""+o.get("name")+"\",\"value\":\""+jbbh+"\"},");
                    }catch(Exception e){
                        e.printStackTrace();
                        throw new PlatformException("复制扩展信息出错!" + e.getMessage(), e);
                    }
                }else{
                    /*
                     * 比如表单信息中拓展了一个信息，而后又绑定了扩展，后来又删除了扩展，这个时候若要复制表单信息应该清空json中对应的扩展
                     */
                    newJbnr.append("{\"name\":\""+o.get("name")+"\",\"value\":\"\"},");
                }
            }
        }
        // Example: entries a with an existing record and b without one build two objects, each
        // followed by a comma. The last character is cut and the text is wrapped in brackets
        // before it replaces JSSJ.
        if(newJbnr.length()>0){
            String updateJbnr = newJbnr.substring(0, newJbnr.length()-1);
            // Only the new element row is updated, so the old element keeps its original JSSJ.
            String updateYsTableSql = "UPDATE "+tableName+" SET JSSJ = ? WHERE YSBH = ? ";
            QueryHelper ysHelper = new QueryHelper(updateYsTableSql);
            ysHelper.addParameter(Types.VARCHAR, "["+updateJbnr+"]");
            ysHelper.addParameter(Types.VARCHAR, newYsbh);
            dao.executeSQL(conn, ysHelper);
        }
    }

    /**
     * Copies one print template row under a new XH and rewrites its LJ path. It then copies the
     * T_XTGL_DTBD_DYMBZB detail rows and finally the template file on disk. Nothing happens when
     * the old row is missing.
     */
    public void insertDymbb(JdbcDAO dao,Connection conn,FormBeanDAO formdao,String dymbxh,String newDymbxh){
        String dymbbSql = "SELECT * FROM T_XTGL_DTBD_DYMBB WHERE XH=?";
        QueryHelper dymbbHelper = new QueryHelper(dymbbSql);
        dymbbHelper.addParameter(Types.VARCHAR, dymbxh);
        DynaBean dymbbBean = dao.getSingleRow(conn, dymbbHelper);
        if(dymbbBean != null){
            dymbbBean.set("XH", newDymbxh);
            // Every occurrence of the old id in LJ is replaced. Example: a path ending in OLD.x
            // becomes one ending in NEW.x.
            dymbbBean.set("LJ", BeanUtils.getString(dymbbBean, "LJ").replace(dymbxh, newDymbxh));
            formdao.insert(conn, "T_XTGL_DTBD_DYMBB", dymbbBean);
            String dymbzbSql = "SELECT * FROM T_XTGL_DTBD_DYMBZB WHERE MBXH=?";
            QueryHelper dymbzdHelper = new QueryHelper(dymbzbSql);
            dymbzdHelper.addParameter(Types.VARCHAR, dymbxh);
            List<DynaBean> listDymbzd = dao.getListValue(conn,dymbzdHelper);
            if(listDymbzd != null && listDymbzd.size() > 0){
                for(DynaBean dymbzbBean : listDymbzd){
                    dymbzbBean.set("XH", IDGenerator.getInstance().generate());
                    dymbzbBean.set("MBXH", newDymbxh);
                    formdao.insert(conn, "T_XTGL_DTBD_DYMBZB", dymbzbBean);
                }
            }

            //复制word模板到新文件
            PrintUtil printUtil = new PrintUtil();
            // The file name is the template id followed by the HZM value, in the
            // print/dynaform/WordModel folder under the web root.
            String modelPath = printUtil.getWebRoot()+ "/print/dynaform/WordModel/";
            String suff = BeanUtils.getString(dymbbBean,"HZM");
            File file =  new File(modelPath + dymbxh + suff);
            if(file.exists() && file.isFile()) {
                try {
                    // The file copy is outside the database transaction: a copy failure is only
                    // printed, and a later rollback does not remove a copied file.
                    FileUtils.createFile(new FileInputStream(file), modelPath + newDymbxh + suff);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns every element in both slots of the non-form layouts, hidden ones included, in layout
     * order; elements of nested forms are not included.
     */
    @Override
    public List<IElement> getContainsElementList() {
        List<IElement> list = new ArrayList<IElement>();
        if (this.getLayouts() != null && this.getLayouts().size() > 0) {
            for (FormLayout layout : this.getLayouts()) {
                if (!layout.isForm()) {
                    if (layout.getFirstElement() != null) {
                        list.add(layout.getFirstElement());
                    }
                    if (layout.getSecondElement() != null) {
                        list.add(layout.getSecondElement());
                    }
                }
            }
        }
        return list;
    }

    /**
     * 功能描述：本表单的所有表单元素列表（不包括嵌套表单中的元素）
     *
     * @param onlyHasColumn		是否只有具有对应表字段的
     * @param onlyNotHiddenElement	是否只要非隐藏元素
     * @return
     * @throws
     */
    public List<IElement> getContainsElementList(boolean onlyHasColumn,boolean onlyNotHiddenElement) {
        // Each true flag adds one filter. Example: both flags true keep only elements that have a
        // column and are not hidden, while both false give the same list as the no-argument
        // version.
        List<IElement> list = new ArrayList<IElement>();
        if (this.getLayouts() != null && this.getLayouts().size() > 0) {
            for (FormLayout layout : this.getLayouts()) {
                if (!layout.isForm()) {
                    if (layout.getFirstElement() != null) {
                        if((!onlyHasColumn || layout.getFirstElement().getColumn() != null) &&
                                (!onlyNotHiddenElement || layout.getFirstElement().getElementType() != ElementType.HIDDEN_ELEMENT)){
                            list.add(layout.getFirstElement());
                        }
                    }
                    if (layout.getSecondElement() != null) {
                        if((!onlyHasColumn || layout.getSecondElement().getColumn() != null) &&
                                (!onlyNotHiddenElement || layout.getSecondElement().getElementType() != ElementType.HIDDEN_ELEMENT)){
                            list.add(layout.getSecondElement());
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Emits each layout's design markup and then always appends one empty two-slot row with a
     * newly generated id, even when the form has no layouts.
     */
    @Override
    public String renderDesign() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<div id=\"design\" class=\"design user-select\" onselectstart=\"return false\">\r\n");
        buffer.append("<ul id=\"layout-design-list\">\r\n");
        if (this.getLayouts() != null && this.getLayouts().size() > 0) {
            for (FormLayout layout : this.getLayouts()) {
                buffer.append(layout.renderDesign());
            }
        }
        String layoutId = IDGenerator.getInstance().generate();
        buffer.append("<li class=\"layout-design-02\" id=\"" + layoutId + "\">");
        buffer.append("<div class=\"indicator\"></div><div class=\"layout-design-item\"></div><div class=\"layout-design-item\"></div>");
        buffer.append("</li>");

        buffer.append("</ul></div>\r\n");
        return buffer.toString();
    }

    /**
     * Runs the init script with no connection; processInitValues calls this on each new item.
     */
    @Override
    public void init(FormDataItem item) {
        executeScript(null, this.getFormInfo().getInit(), item);
    }

    /**
     * 功能描述：返回本表单自身配置的错误信息
     *
     * @return
     * @throws
     */
    @Override
    public List<String> check() {
        // Messages come in a fixed order: version, table and layouts, each at most once, then one
        // message per failing element.
        List<String> message = new ArrayList<String>();
        String versionInfo = checkVersionInfo();
        if (!StringUtils.isEmpty(versionInfo)) {
            message.add(versionInfo);
        }
        String tableInfo = checkTableInfo();
        if (!StringUtils.isEmpty(tableInfo)) {
            message.add(tableInfo);
        }
        String layoutInfo = checkLayoutInfo();
        if (!StringUtils.isEmpty(layoutInfo)) {
            message.add(layoutInfo);
        }
        List<String> elementInfo = checkElementInfo();
        if (!BeanUtils.emptyCollection(elementInfo)) {
            message.addAll(elementInfo);
        }
        return message;
    }

    /**
     * A null definition is reported before the form ids are compared, so the comparison never runs
     * on null.
     */
    private String checkVersionInfo() {
        String message = "";
        if (this.getDefinition() == null) {
            message = "获取不到该表单的版本信息!";
        } else if (!this.getDefinition().getFormId().equals(this.getFormInfo().getFormId())) {
            message = "版本信息不一致!";
        }
        return message;
    }

    /**
     * A missing table is reported first; otherwise a table without column information is reported.
     */
    public String checkTableInfo() {
        String message = "";
        if (this.getTable() == null) {
            message = "尚未设置该表单关联的数据库表,表单无法保存数据!";
        } else if (BeanUtils.emptyCollection(this.getTable().getColumns())) {
            message = "该表单关联的数据库表无法获取数据库字段信息!";
        }
        return message;
    }

    /**
     * Any null or empty layout list counts as an undesigned form.
     */
    public String checkLayoutInfo() {
        String message = "";
        if (BeanUtils.emptyCollection(this.getLayouts())) {
            message = "尚未对该表单进行设计,该表单没有包含显示内容!";
        }
        return message;
    }

    /**
     * Only element types that have children are checked. The data source decides how codes are
     * fetched, and an unrecognised source leaves the list null, which is reported as having no
     * content.
     */
    public List<String> checkElementInfo() {
        List<String> messages = new ArrayList<String>();
        List<IElement> elements = this.getContainsElementList();
        if (!BeanUtils.emptyCollection(elements)) {
            for (IElement element : elements) {
                if (element.getElementType().hasChild()) {
                    List<CommonCode> codeList = null;
                    if ("cache".equals(element.getDataSource())) {
                        codeList = FormFactory.getInstance().getCodesByCache(
                                element.getJndi(), element.getSubject());
                    } else if ("sql".equals(element.getDataSource())) {
                        codeList = FormFactory.getInstance().getCodesBySql(
                                element.getJndi(), element.getSql());
                    } else if ("assign".equals(element.getDataSource())) {
                        codeList = FormFactory.getInstance().getCodesByAssign(
                                element.getChildsList());
                    }
                    if (codeList == null || codeList.size() < 1) {
                        messages.add("字段[" + element.getName() + "]为"
                                + element.getElementType().getName() + ",但没有获取到显示的内容!");
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Builds one anchor per operation. When any operation has script content, a script block
     * defining dynaform.beforeOper, which dispatches on the operation id, is placed before the
     * anchors.
     */
    @Override
    public String renderOperate(FormData data) {
        HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
        // In preview mode the anchors get no onclick and no scripts are collected.
        boolean preview = "1".equals(request.getParameter("preview"));
        StringBuffer buffer = new StringBuffer();
        StringBuffer scriptBuffer = new StringBuffer();
        if (getOperates() != null && getOperates().size() > 0) {
            for (FormOperate operate : getOperates()) {
                // The width grows by 10 px per character plus 17. Example: a four-character name
                // gives 57 px.
                int width = operate.getName().length() * 10 + 17;
                String scriptId = operate.getScriptId();
                String script = "";
                // The anchor id is btn followed by the operation type with its first letter
                // upper-cased. Example: save gives btnSave.
                buffer.append("<a href='javascript:void(0)' id='btn")
                        .append(String.valueOf(operate.getType().getOperateType().charAt(0)).toUpperCase())
                        .append(operate.getType().getOperateType().substring(1))
                        .append("' class='");
                buffer.append(operate.getType().getClassName());
                buffer.append(" panel-head-a' ");
                buffer.append(" style=\"width: " + width + "px;\" ");
                if (!preview) {
                    buffer.append(" onclick=\"");
                    // With a script, the call is wrapped so that only a beforeOper result of
                    // exactly false cancels it; any other result, including undefined, lets it
                    // run.
                    if (!StringUtils.isEmpty(scriptId)) {
                        buffer.append("if(dynaform.beforeOper('");
                        buffer.append(operate.getId());
                        buffer.append("') !== false){");
                    }
                    if (operate.getType() != OperateType.NONE) {
                        buffer.append("dynaform.oper('");
                        buffer.append(operate.getType().getOperateType());
                        buffer.append("','");
                        buffer.append(operate.getPrintTemplateId());
                        buffer.append("','");
                        buffer.append(getFormInfo().getFormVersionId());
                        buffer.append("','");
                        // Double quotes in the key JSON become %22, so they cannot end the onclick
                        // attribute, which is itself delimited by double quotes.
                        buffer.append(JSONObject.fromObject(getPkValues(data)).toString().replace("\"", "%22"));
                        buffer.append("')");
                    }
                    if (!StringUtils.isEmpty(scriptId)) {
                        buffer.append("}");
                    }
                    buffer.append("\"");
                }
                buffer.append(">");
                buffer.append(operate.getName());
                buffer.append("</a>").append("\r\n");
                // The script is emitted only when its content is non-empty, so an operation whose
                // script turns out empty gets no branch in beforeOper.
                if (!preview && !StringUtils.isEmpty(scriptId)) {
                    script = this.getScriptContent(scriptId);
                    if (!StringUtils.isEmpty(script)) {
                        scriptBuffer.append("if(operId == '");
                        scriptBuffer.append(operate.getId());
                        scriptBuffer.append("'){").append("\r\n");
                        scriptBuffer.append(script).append("\r\n");
                        scriptBuffer.append("}").append("\r\n");
                    }
                }
            }
        }
        StringBuffer result = new StringBuffer();
        if (!StringUtils.isEmpty(scriptBuffer.toString())) {
            result.append("<script type='text/javascript'>").append("\r\n");
            result.append("dynaform.beforeOper=function(operId){").append("\r\n");
            result.append(scriptBuffer).append("\r\n");
            result.append("}").append("\r\n");
            result.append("</script>").append("\r\n");
        }
        result.append(buffer);
        return result.toString();
    }

	/**
	 * Parses pkValues as a JSON object, copies one value per primary key into the parameters,
	 * loads the row and merges every layout's print map into one XML fragment.
	 */
	@Override
	public String renderPrint(String printTemplateId,String pkValues){
		StringBuffer xml = new StringBuffer();
		JSONObject json = JSONObject.fromObject(pkValues);
		FormData formData = new FormData(this);
		List<FormDataItem> items;
		for(String pk : this.getTable().getPkList()){
			// A key missing from the JSON makes getString throw.
			formData.getParamsMap().put(pk, json.getString(pk));
		}
		items = this.loadFromDatabase(formData);
       if (items!=null && items.size()>0) {
            formData.addDataItems(items);
        }

		Map<String, String> map = new HashMap<String, String>();
		for (FormLayout layout : this.getLayouts()) {
			Map m = layout.renderPrint(formData);
			if (m != null && m.size() > 0) {
				// putAll lets a later layout overwrite an equal key from an earlier one.
				map.putAll(m);
			}
		}
		xml.append(parseMapToXML(map));
		return xml.toString();
	}

    /**
     * 功能描述：获取主键值，json格式如下:{'SSZX':'测试数据001','YXZX':''}
     * 只取第一个formDataItem的主键值
     *
     * @param data
     * @return
     * @throws
     */
    public Map<String, String> getPkValues(FormData data) {
        // At least one data item is required; get(0) throws on an empty list.
        Map<String, String> map = new HashMap<String, String>();
        FormDataItem item = data.getDataItems().get(0);
        for (String pk : this.getTable().getPkList()) {
            map.put(pk, item.getEntity().getString(pk));
        }
        return map;
    }

    /**
     * Writes each entry as an element named by the key and holding the value, one per line and in
     * the map's iteration order. A null or empty map gives a single EMPTY element.
     */
    public String parseMapToXML(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return "<EMPTY></EMPTY>\r\n";
        }
        StringBuffer xml = new StringBuffer();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            xml.append("<");
            xml.append(entry.getKey());
            xml.append(">");
            xml.append(entry.getValue());
            xml.append("</");
            xml.append(entry.getKey());
            xml.append(">");
            xml.append("\r\n");
        }
        return xml.toString();
    }

    /**
     * Matches column names case-insensitively over this form's own elements and returns the first
     * match or null. An empty name is rejected with a PlatformException.
     */
    public IElement getElementByColumn(String column) {
        if (StringUtils.isEmpty(column)) {
            throw new PlatformException("传入的字段名为空!");
        }
        List<IElement> list = this.getContainsElementList();
        if (list != null && list.size() > 0) {
            for (IElement element : list) {
                if (element.getColumn() != null
                        && column.equalsIgnoreCase(element
                        .getColumn().getName())) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Emits one hidden input per entry of getRParamsMap, in map iteration order. The name serves
     * as id, name and field, and both name and value are escaped for single-quoted attributes.
     */
    @Override
    public String renderParameter(FormData data) {
        String inputs = "";
        try {
            if (data.getRParamsMap() != null && data.getRParamsMap().size() > 0) {
                Iterator<String> iter = data.getRParamsMap().keySet().iterator();
                while (iter.hasNext()) {
                    String param = iter.next();
                    String value = data.getRParamsMap().get(param);
                    String safeParam = escapeAttribute(param);
                    inputs += "<input type='hidden' id='" + safeParam + "' name='" + safeParam + "' field='" + safeParam + "'  value='" + escapeAttribute(value) + "' />\r\n";
                }
            }
        } catch (Exception e) {
            throw new PlatformException("渲染传递的参数" + e.getMessage(), e);
        }
        return inputs;
    }

    // 转义HTML属性值中的特殊字符
    private static String escapeAttribute(String text) {
        // The ampersand is replaced first so that the entities produced by later replacements are
        // not escaped again. Example: a'b becomes a&#39;b. String.valueOf turns a null input into
        // the text null.
        String s = String.valueOf(text);
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
