/*
 * Evaluates the relation expressions stored in T_WORKFLOW_YWZDGX, written as ${scope.field}
 * placeholders, either into values or into column names. The biz scope reads from the business
 * row, given as a DynaBean or a Map, using the upper-cased field name. The flow scope reads a
 * declared field of the workflow definition by reflection. An expression that is exactly one
 * placeholder returns the raw value, while any other expression has each placeholder replaced
 * inside its text and returns a String. getConfigField and getConfigFieldWithCheck only extract
 * the upper-cased field name, which DynamicFormWorkflow and getTableKey use as a column name.
 */
package com.fenrito.dynamicform.workflow.util;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * biz字段映射关系工具类
 * 生成流程业务需要的数据，提供流程和业务之间字段映射关系的工具类
 *
 */
public class BizRelationUtil {

    /**
     * A placeholder opens with this marker and closes with SUFFIX_STR, with the scope and field
     * separated by a dot, as in ${biz.name}.
     */
    private static final String PERFIX_STR = "${";

    private static final String SUFFIX_STR = "}";

    /***
     *
     * desc:获取查出表业务数据的关键字
     *
     * @param conn
     * @param workflowDefId
     * @return
     */
    public static String getTableKey(Connection conn, String workflowDefId){
        FormBeanDAO dao = new FormBeanDAO();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("LCBH", workflowDefId);
        List<DynaBean> beans = dao.getListValue(conn, "T_WORKFLOW_YWZDGX", map);
        if(CollectionUtils.isEmpty(beans)){
            return null;
        }
        // Only the first row whose LCZD is businessId is used; with no rows, or no such row, the
        // key is null.
        for(DynaBean bean : beans){
            if("businessId".equals(BeanUtils.getString(bean, "LCZD"))){
                String ywbds = BeanUtils.getString(bean, "YWBDS");
                // Requires the biz scope, so "${biz.id}" gives "ID" while "${flow.id}" throws a
                // RuntimeException.
                return getConfigFieldWithCheck("biz", ywbds);
            }
        }
        return null;
    }

    /**
     * 从表达式获取对应的元素值
     * 根据配置的表达式进行数据处理，最后返回数据对应的值
     * 在工作流使用时，表达式主要有以下两个位置使用：
     * 1.表单配置，包括模板实现的使用（主流程和结束流程）和动态实现方式
     * 2.流程配置，因为牵扯到两个位置的配置，这里只能进行映射关系处理，通过预先的约定来处理
     * @param exprsssion 表达式字符串
     * @param business 业务数据实例
     * @param workflowDef 工作流定义
     * @return
     */
    public static Object getExpressionValue(String exprsssion, DynaBean business, IWorkflowDefinition workflowDef){
        if(StringUtils.isEmpty(exprsssion)){
            return null;
        }
        //判断是否为简单的
        int start = exprsssion.indexOf(PERFIX_STR);
        // Simple means the text starts with "${" and its first "}" is the last character.
        // "${biz.name}" is simple, while "No.${biz.bh}" and "${biz.a}-${biz.b}" are complex,
        // because in the second one the first "}" is not last.
        if(start == 0 && exprsssion.indexOf(SUFFIX_STR) == exprsssion.length() - 1){
            // The simple path returns the field value itself, not its string form.
            return getSimpleExpressionValueBean(exprsssion, business, workflowDef);
        }
        return getComplexExpressionValueBean(exprsssion, business, workflowDef);
    }

    /**
     * 从表达式获取对应的元素值
     * 根据配置的表达式进行数据处理，最后返回数据对应的值
     * 在工作流使用时，表达式主要有以下两个位置使用：
     * 1.表单配置，包括模板实现的使用（主流程和结束流程）和动态实现方式
     * 2.流程配置，因为牵扯到两个位置的配置，这里只能进行映射关系处理，通过预先的约定来处理
     * @param exprsssion 表达式字符串
     * @param business 业务数据实例
     * @param workflowDef 工作流定义
     * @return
     */
    public static Object getExpressionValue(String exprsssion, Map<String, Object> business, IWorkflowDefinition workflowDef){
        if(StringUtils.isEmpty(exprsssion)){
            return null;
        }
        //判断是否为简单的
        int start = exprsssion.indexOf(PERFIX_STR);
        if(start == 0 && exprsssion.indexOf(SUFFIX_STR) == exprsssion.length() - 1){
            return getSimpleExpressionValueMap(exprsssion, business, workflowDef);
        }
        return getComplexExpressionValueMap(exprsssion, business, workflowDef);
    }

    /**
     * 获取配置表内容
     * @param expression
     * @return
     */
    public static String getConfigField(String expression){
        // With a null scope the check is skipped, so any scope is accepted.
        return getConfigFieldWithCheck(null, expression);
    }

    /**
     * 根据表达式获取配置表字段
     * 表单字段按照正常的配置处理，主流程字段按照${flow.feildName}进行处理
     * @param checkPerfix
     * @param expression
     * @return
     */
    public static String getConfigFieldWithCheck(String checkPerfix, String expression){
        if(StringUtils.isEmpty(expression)){
            return null;
        }
        String prefix = PERFIX_STR;
        int start = expression.indexOf(prefix);
        // When "${" is present but no "}" follows it, end is -1 and the method returns null.
        int end = expression.indexOf('}', start);
        if(end <= start){
            return null;
        }
        String content = expression.substring(start + prefix.length(), end);
        String[] contentArr = content.split("\\.");
        // The scope check runs only when checkPerfix is non-null; a mismatch such as wanting biz
        // but finding flow throws.
        if (!contentArr[0].equals(checkPerfix) && checkPerfix != null) {
            throw new RuntimeException("获取配置项检查出错，需要["+checkPerfix+"]得到["+contentArr[0]+"]");
        }
        // Only the second dot-separated part is used, so "${biz.a.b}" gives "A", and a placeholder
        // without a dot such as "${id}" throws ArrayIndexOutOfBoundsException.
        return contentArr[1].toUpperCase();
    }

    /**
     * 简单表达式获取对应值
     * 该表达式主要用于表单的配置中
     * @param exprsssion 表达式
     * @param business 业务数据
     * @param workflowDef 流程定义
     * @return
     */
    private static Object getSimpleExpressionValueBean(String exprsssion, DynaBean business, IWorkflowDefinition workflowDef){

        return getSimpleExpressionValueCommon(exprsssion, business, null, workflowDef);
    }

    /**
     * 简单表达式获取对应值
     * 该表达式主要用于表单的配置中
     * @param exprsssion 表达式
     * @param business 业务数据
     * @param workflowDef 流程定义
     * @return
     */
    private static Object getSimpleExpressionValueMap(String exprsssion, Map<String, Object> business, IWorkflowDefinition workflowDef){

        return getSimpleExpressionValueCommon(exprsssion, null, business, workflowDef);
    }

    /**
     * 简单表达式获取对应值
     * 该表达式主要用于表单的配置中
     * @param exprsssion 表达式
     * @param beanBusiness 业务数据
     * @param mapBusiness 业务数据Map
     * @param workflowDef 流程定义
     * @return
     */
    private static Object getSimpleExpressionValueCommon(String exprsssion, DynaBean beanBusiness, Map<String, Object> mapBusiness, IWorkflowDefinition workflowDef){


        int start = exprsssion.indexOf(PERFIX_STR);
        int end = exprsssion.indexOf(SUFFIX_STR, start);
        //目前用于流程的关键逻辑，如果不存在，那就直接用表达式
        if(end < start ){
            return exprsssion.replace(PERFIX_STR, "").replace(SUFFIX_STR, "");
        }
        String cotentStr = exprsssion.substring(start + PERFIX_STR.length(), end);
        String[] contentArr = cotentStr.split("\\.");
        // A placeholder without a scope, such as "${abc}", is treated as the literal "abc".
        if(contentArr.length <= 1 ){
            return exprsssion.replace(PERFIX_STR, "").replace(SUFFIX_STR, "");
        }
        if("biz".equals(contentArr[0])){
            // The Map is used whenever no bean is given. The DynaBean overload passes a null Map,
            // so a null bean there yields null.
            return null == beanBusiness ? getMapValue(contentArr[1], mapBusiness) : getDynaBeanValue(contentArr[1], beanBusiness);
        }else if("flow".equals(contentArr[0])){
            return getFlowDefFieldValue(contentArr[1], workflowDef);
        }

        // An unknown scope such as "${x.y}" falls back to the literal text "x.y".
        return exprsssion.replace(PERFIX_STR, "").replace(SUFFIX_STR, "");
    }

    /***
     * desc:复杂表达式获取对应值
     *
     * @param exprsssion
     * @param business
     * @param workflowDef
     * @return
     */
    private static Object getComplexExpressionValueBean(String exprsssion, DynaBean business, IWorkflowDefinition workflowDef){

        return getComplexExpressionValueCommon(exprsssion, business, null, workflowDef);
    }

    /***
     * desc:复杂表达式获取对应值
     *
     * @param exprsssion
     * @param business
     * @param workflowDef
     * @return
     */
    private static Object getComplexExpressionValueMap(String exprsssion, Map<String, Object> business, IWorkflowDefinition workflowDef){

        return getComplexExpressionValueCommon(exprsssion, null, business, workflowDef);
    }

    /***
     * desc:复杂表达式获取对应值
     *
     * @param exprsssion
     * @param beanBusiness
     * @param mapBusiness
     * @param workflowDef
     * @return
     */
    private static Object getComplexExpressionValueCommon(String exprsssion, DynaBean beanBusiness, Map<String, Object> mapBusiness, IWorkflowDefinition workflowDef){

        int start = exprsssion.indexOf(PERFIX_STR);
        int end = -1;
        // Each pass handles the first remaining "${" and searches again from the start of the
        // rewritten text. The loop stops only when no marker is left.
        while(start > -1){
            end = exprsssion.indexOf(SUFFIX_STR, start);
            if(end > start){
                String cotentStr = exprsssion.substring(start + PERFIX_STR.length(), end);
                String[] contentArr = cotentStr.split("\\.");
                if(contentArr.length <= 1 ){
                    // This strips every marker in the whole text, not just this placeholder, so
                    // the loop ends after this pass and any later placeholders stay as bare text.
                    exprsssion = exprsssion.replace(PERFIX_STR, "").replace(SUFFIX_STR, "");
                }else if("biz".equals(contentArr[0])){
                    Object value = null == beanBusiness ? getMapValue(contentArr[1], mapBusiness) : getDynaBeanValue(contentArr[1], beanBusiness);
                    // String.replace replaces every occurrence of this placeholder at once, and a
                    // missing value becomes "". For example, "No.${biz.bh}" with BH=12 gives
                    // "No.12".
                    exprsssion = exprsssion.replace(PERFIX_STR + cotentStr + SUFFIX_STR, value == null ? "" : value.toString());
                }else if("flow".equals(contentArr[0])){
                    Object value = getFlowDefFieldValue(contentArr[1], workflowDef);
                    exprsssion = exprsssion.replace(PERFIX_STR + cotentStr + SUFFIX_STR, value == null ? "" : value.toString());
                }else{
                    // As with a dotless placeholder, every marker in the text is removed, which
                    // ends the loop.
                    exprsssion = exprsssion.replace(PERFIX_STR, "").replace(SUFFIX_STR, "");
                }
            }else{
                // An opening marker with no closing one after it is dropped, together with all
                // other opening markers, so the loop ends.
                exprsssion = exprsssion.replace(PERFIX_STR, "");
            }
            //处理完成之后查找下一个表达式
            start = exprsssion.indexOf(PERFIX_STR);
        }

        // The result is always a String, unlike the simple path.
        return exprsssion;
    }

    /***
     * desc:获取业务实例中的数据
     *
     * @param fieldName
     * @param bean
     * @return
     */
    private static Object getDynaBeanValue(String fieldName, DynaBean bean){
        if(StringUtils.isEmpty(fieldName) || bean == null){
            return null;
        }
        // Keys are upper-cased before the lookup, so "${biz.name}" reads the NAME property.
        return bean.get(fieldName.toUpperCase());
    }

    /***
     * desc:获取业务实例中的数据
     *
     * @param fieldName
     * @param bean
     * @return
     */
    private static Object getMapValue(String fieldName, Map<String, Object> bean){
        if(StringUtils.isEmpty(fieldName) || bean == null){
            return null;
        }
        // The Map must hold upper-case keys for the lookup to match.
        return bean.get(fieldName.toUpperCase());
    }

    /***
     * desc:获取流程实例中的对应值
     *
     * @param fieldName
     * @param workflowDef
     * @return
     */
    private static Object getFlowDefFieldValue(String fieldName, IWorkflowDefinition workflowDef){
        if(StringUtils.isEmpty(fieldName) || null == workflowDef){
            return null;
        }
        //获取元素
        Class<? extends IWorkflowDefinition> clazz = workflowDef.getClass();
        try{
            // The lookup is case-sensitive and covers only fields declared on the runtime class,
            // not inherited ones; unlike biz names, fieldName is not upper-cased.
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(workflowDef);
        }catch(Exception e){
            SysLog.error(BizRelationUtil.class, e.getMessage());
            // A missing or unreadable field is logged and gives null, which the complex path
            // substitutes as "".
            return null;
        }
    }
}
