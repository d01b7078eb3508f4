/*
 * Builds the business instance that the generic workflow engine works with, from one row of form
 * data. The workflow definition supplies a view name and a flow type, and the flow type selects
 * relation rows in T_WORKFLOW_YWZDGX. Those rows map each workflow-side field name to an
 * expression, and BizRelationUtil evaluates each expression against the row to fill the matching
 * declared field of WorkflowBusiness. loadBusiness first selects that row from the view, keyed by
 * the businessId relation and the business id in workflowInfo, then hands it to the DynaBean
 * overload.
 */
package com.fenrito.dynamicform.workflow;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.workflow.util.BizRelationUtil;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.engine.AbstractPlatformWorkflow;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 动态表单使用工作流类
 * 用于封装业务数据，生成通用的业务实例对象供通用工作流引擎使用
 * 工作流引擎使用工作流实例来进行工作流相关的处理
 */
public class DynamicFormWorkflow extends AbstractPlatformWorkflow{

    private static final long serialVersionUID = 1L;

    /**
     * Relation-map key (an LCZD value) whose expression names the column linking the view row to
     * the workflow; only its field name is kept, via BizRelationUtil.getConfigField.
     */
    private static final String WORKFLOW_ID = "workflowId";//工作流定义标识

    /**
     * Relation-map key for the business key column; BizRelationUtil.getTableKey looks up the same
     * LCZD value when loading the row.
     */
    private static final String BUSINESS_ID = "businessId";//业务数据标识

    @Override
    public IBusiness buildBusiness(Map<String, Object> bean) {
        IBusiness business = new WorkflowBusiness();
        try{
            //获取对应的表单数据，通过查询配置好的视图来获取，目的是查询出配置的字段
            String tableName = this.getWorkflowDefinition().getViewName();

            //获取业务数据和工作流之间的关联关系，
            //主要关联字段是工作流和业务数据的关联字段，其他相关业务数据字段从业务数据中获取
            Map<String, String> fieldRelations = this.getFlowBusinessRelation(this.getWorkflowDefinition().getFlowType());
            // With no relation rows for the flow type, fieldRelations is null and this call
            // throws, which the catch turns into a WorkflowException. An expression such as
            // "${biz.ywid}" is reduced to "YWID", and a missing entry gives null.
            String workflowColumn = BizRelationUtil.getConfigField(fieldRelations.get(WORKFLOW_ID));
            String businessColumn = BizRelationUtil.getConfigField(fieldRelations.get(BUSINESS_ID));

            business.setTableName(tableName);
            business.setWorkflowColumn(workflowColumn);
            business.setBusinessColumn(businessColumn);

            //获取元素
            Class<? extends IBusiness> clazz = business.getClass();
            //获取对象中包含的所有字段，进行对应的映射关系处理
            Field[] fields = clazz.getDeclaredFields();
            if(fields == null || fields.length <= 0){
                return business;
            }

            // getDeclaredFields returns only fields declared on WorkflowBusiness itself, private
            // and static included, but not inherited ones. Each name is looked up as an LCZD key,
            // so a relation row with LCZD "title" fills a field named title.
            for(Field field : fields){
                //表单字段第一个用于判断是否存在该字段
                String workflowField = field.getName();

                String businessExpression = fieldRelations.get(workflowField);

                //在表单中未定义字段的处理
                if(StringUtils.isEmpty(businessExpression)){
                    continue;
                }

                // A single-placeholder expression yields the raw map value, so a typed field can
                // receive a non-string value; an expression that mixes text and placeholders
                // yields a String.
                Object value = BizRelationUtil.getExpressionValue(businessExpression, bean, this.getWorkflowDefinition());

                field.setAccessible(true);
                // A value whose type does not fit the field, such as a String for an int field,
                // throws here and aborts the whole build through the catch below.
                field.set(business, value);
            }
        }catch(Exception e){
            // Only the message is carried into the WorkflowException; the cause and its stack
            // trace are not attached.
            throw new WorkflowException("创建IBusiness异常：" + e.getMessage());
        }
        return business;
    }

    @Override
    public IBusiness buildBusiness(DynaBean bean) {
        IBusiness business = new WorkflowBusiness();
        try{
            //获取对应的表单数据，通过查询配置好的视图来获取，目的是查询出配置的字段
            String tableName = this.getWorkflowDefinition().getViewName();

            //获取业务数据和工作流之间的关联关系，
            //主要关联字段是工作流和业务数据的关联字段，其他相关业务数据字段从业务数据中获取
            Map<String, String> fieldRelations = this.getFlowBusinessRelation(this.getWorkflowDefinition().getFlowType());
            // As in the Map overload, these two values are reduced from the configured expressions
            // to column names.
            String workflowColumn = BizRelationUtil.getConfigField(fieldRelations.get(WORKFLOW_ID));
            String businessColumn = BizRelationUtil.getConfigField(fieldRelations.get(BUSINESS_ID));

            business.setTableName(tableName);
            business.setWorkflowColumn(workflowColumn);
            business.setBusinessColumn(businessColumn);

            //获取元素
            Class<? extends IBusiness> clazz = business.getClass();
            //获取对象中包含的所有字段，进行对应的映射关系处理
            Field[] fields = clazz.getDeclaredFields();
            if(fields == null || fields.length <= 0){
                return business;
            }

            for(Field field : fields){
                //表单字段第一个用于判断是否存在该字段
                String workflowField = field.getName();

                String businessExpression = fieldRelations.get(workflowField);
                //没有配置关联关系的数据不进行处理
                if(StringUtils.isEmpty(businessExpression)){
                    continue;
                }
                Object value = "";
                // Only this exact text takes the lookup path; any other spelling or case is
                // evaluated against bean like other expressions.
                if("${biz.bwbh}".equals(businessExpression)){
                    // The id is read from the instance being filled, not from bean, so the result
                    // depends on whether businessId was already set in an earlier pass of this
                    // loop.
                    value = this.queryBwbh(business.getBusinessId());
                }else{
                    value = BizRelationUtil.getExpressionValue(businessExpression, bean, this.getWorkflowDefinition());
                }

                field.setAccessible(true);
                field.set(business, value);
            }
        }catch(Exception e){
            throw new WorkflowException("创建IBusiness异常：" + e.getMessage());
        }
        return business;
    }

    @Override
    public IBusiness loadBusiness() {
        Connection connection = null;

        try{
            // This overload opens its own connection and closes it in finally whether the load
            // succeeds or fails.
            connection = new JdbcDAO().getConnection();
            return this.loadBusiness(connection);
        }catch(Exception e){
            SysLog.error(this.getClass(), e.getMessage());
            // The error is logged first and then rethrown wrapped, so callers still see the
            // failure.
            throw new WorkflowException(e);
        }finally{
            CloseUtils.close(connection);
        }
    }

    @Override
    public IBusiness loadBusiness(Connection connection) {

        String tableName = this.getWorkflowDefinition().getViewName();

        // The view name is the table that the row is selected from, so without it nothing can be
        // loaded.
        if(StringUtils.isEmpty(tableName)){
            throw new WorkflowException("动态表单使用流程未定义业务信息(表)视图信息");
        }

        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        // The key column comes from the businessId relation row. Its expression must use the biz
        // scope or a RuntimeException is thrown, and with no such row the key is null.
        String tableKey = BizRelationUtil.getTableKey(connection, this.getWorkflowDefinition().getFlowType());
        // Selects the view row whose key column equals the business id held by workflowInfo; the
        // row is then mapped by the DynaBean overload.
        map.put(tableKey, workflowInfo.getBusinessId());
        DynaBean bean = dao.select(connection, tableName, map);

        return this.buildBusiness(bean);
    }

    @Override
    public void writeBussinessId(Connection conn) {

    }

    /**
     *
     * desc:根据流程类型获取对应的工作流中字段与业务数据字段的关系
     *
     * @param workflowDefId
     * @return
     */
    private Map<String, String> getFlowBusinessRelation(String workflowDefId){
        Connection conn = null;

        try{
            // A separate connection is opened here even when loadBusiness was given one, so the
            // relation table is read outside the caller's connection.
            conn = new JdbcDAO().getConnection();

            FormBeanDAO dao = new FormBeanDAO();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("LCBH", workflowDefId);
            List<DynaBean> relations = dao.getListValue(conn, "T_WORKFLOW_YWZDGX", map);
            // The caller receives null, not an empty map, when the flow type has no relation rows.
            if(CollectionUtils.isEmpty(relations)){
                return null;
            }
            Map<String, String> relation = new HashMap<String, String>();
            for(DynaBean dynaBean : relations){
                // Each LCZD (workflow field name) maps to its YWBDS expression; when two rows
                // share an LCZD, the row read later replaces the earlier one.
                relation.put(BeanUtils.getString(dynaBean, "LCZD"), BeanUtils.getString(dynaBean, "YWBDS"));
            }
            return relation;
        }catch(Exception e){
            SysLog.error(this.getClass(), e.getMessage());
            throw new WorkflowException(e);
        }finally{
            CloseUtils.close(conn);
        }
    }

    public String queryBwbh(String businessid) {
        String bwbh = "";
        //单引号转义，防止拼接SQL被注入
        String safeBusinessid = businessid == null ? null : businessid.replace("'", "''");
        StringBuffer buffersql=new StringBuffer();
        buffersql.append("SELECT BWBH FROM T_YDZF_DTBD_SXJCJG WHERE RECORDERID = '").append(safeBusinessid).append("'");
        NamedQueryHelper query = new NamedQueryHelper(buffersql.toString());
        try {
            JdbcDAO jdbcdao= new JdbcDAO();
            DynaBean bean = jdbcdao.getSingleRow(null, query);
            if(bean != null){
                bwbh = BeanUtils.getString(bean, "BWBH");
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller gets an empty string both when
            // no row matches and when the query fails.
            LoggerUtil.error(this.getClass(), "动态变动查询数据异常", e);
        }
        return bwbh;
    }

}
