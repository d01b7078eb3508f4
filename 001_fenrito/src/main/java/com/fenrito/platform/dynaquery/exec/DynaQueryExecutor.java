/*
 * Turns a view id, a '#'-separated list of field names and a JSON array of conditions into a
 * DynaQueryRequest, then into one parameterised SELECT that JdbcDAO runs against the view's JNDI
 * source. parseRequest resolves each field against the loaded view. parseQuerySQL writes the
 * column list and FROM clause, then asks parseCondition for a fragment for each condition that has
 * a value. parseCondition adds the matching typed parameter to the same QueryHelper as it writes
 * its fragment, so the order of '?' marks matches the parameter order. Operators, logic words and
 * brackets are checked against fixed rules before they enter the SQL text, while condition values
 * are passed only as parameters.
 */
package com.fenrito.platform.dynaquery.exec;

import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryCondition;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.dynaquery.entity.DynaQueryRequest;
import com.fenrito.platform.dynaquery.entity.DynaQueryResult;
import com.fenrito.platform.dynaquery.entity.DynaQueryResultItem;
import com.fenrito.platform.dynaquery.entity.DynaQueryView;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

public class DynaQueryExecutor {

    /**
     * Operators allowed in a condition, in the upper-case form that checkOperate produces;
     * anything else, such as IN or BETWEEN, is rejected.
     */
    private static final Set<String> OPERATES = new HashSet<String>(Arrays.asList("=", "<>", "!=", "<", "<=", ">",
            ">=", "LIKE", "NOT LIKE", "IS NULL", "IS NOT NULL"));

    /**
     * Returns the operator trimmed and upper-cased with the English locale; callers compare the
     * returned text directly.
     */
    private static String checkOperate(String operate) {
        if (operate == null || !OPERATES.contains(operate.trim().toUpperCase(Locale.ENGLISH))) {
            throw new PlatformException("不支持的查询操作符[" + operate + "]");
        }
        return operate.trim().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Accepts only AND or OR in any case, with or without surrounding spaces, and returns the
     * input as given, so " or " is appended unchanged.
     */
    private static String checkLogic(String logic) {
        if (logic == null || !("AND".equalsIgnoreCase(logic.trim()) || "OR".equalsIgnoreCase(logic.trim()))) {
            throw new PlatformException("不支持的逻辑连接符[" + logic + "]");
        }
        return logic;
    }

    /**
     * Only parentheses and whitespace pass, so "((" or " ) " are accepted and any other character
     * throws; null and the empty string also pass.
     */
    private static String checkBracket(String bracket) {
        if (bracket != null && !bracket.matches("[()\\s]*")) {
            throw new PlatformException("无效的括号[" + bracket + "]");
        }
        return bracket;
    }

    /**
     * Loads the view and throws if it is missing, then resolves each name in strFields, split on
     * '#' with empty pieces skipped: "NAME##AGE#" yields NAME and AGE in that order, and an
     * unknown name throws. Each condition object must carry field, operate, logic, txtInput,
     * bracket_left and bracket_right; a missing key or malformed JSON is rethrown as a
     * PlatformException that includes the raw text.
     */
    public static DynaQueryRequest parseRequest(String viewId, String strFields, String strConditions) {
        DynaQueryRequest request = new DynaQueryRequest();

        DynaQueryView view = DynaQueryView.load(viewId, true);
        if (view == null) {
            throw new PlatformException("不存在编号是[" + viewId + "]的查询对象定义!");
        }
        request.setView(view);

        List<DynaQueryField> fields = new ArrayList<DynaQueryField>();

        List<String> strs = null;
        try {
            // A null strFields fails here, and the exception is rewrapped below.
            strs = Arrays.asList(strFields.split("[#]"));
        } catch (Exception f) {
            throw new PlatformException("无法解析需要查询的字段信息[" + strFields + "]:" + f.getMessage(), f);
        }
        if (strs == null) {
            throw new PlatformException("无法解析需要查询的字段信息[" + strFields + "]");
        }

        for (String str : strs) {
            if (StringUtils.isEmpty(str)) {
                continue;
            }
            DynaQueryField f = view.findByFieldName(str);
            if (f == null) {
                throw new PlatformException("无法获取字段[" + str + "]的定义信息!");
            }

            fields.add(f);
        }
        request.setFields(fields);

        List<DynaQueryCondition> conditions = new ArrayList<DynaQueryCondition>();
        if (!StringUtils.isEmpty(strConditions)) {
            try {
                JSONArray array = JSONArray.fromObject(strConditions);

                for (int i = 0; i < array.size(); i++) {
                    JSONObject json = array.getJSONObject(i);

                    String field = json.getString("field");
                    // The operator may arrive HTML-escaped, so "&lt;=" becomes "<=" before it is
                    // checked.
                    String operate = json.getString("operate").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                    String logic = json.getString("logic");
                    String value = json.getString("txtInput");
                    String leftBracket = json.getString("bracket_left");
                    String rightBracket = json.getString("bracket_right");

                    DynaQueryCondition condition = new DynaQueryCondition();
                    condition.setField(field);
                    // The definition may be null here; parseCondition throws for it only when the
                    // condition is turned into SQL.
                    condition.setFieldDefinition(view.findByFieldName(field));
                    condition.setLogic(logic);
                    condition.setOperate(operate);
                    condition.setValue(value);
                    condition.setLeftBracket(leftBracket);
                    condition.setRightBracket(rightBracket);

                    conditions.add(condition);
                }
            } catch (Exception f) {
                throw new PlatformException("无法解析查询条件[" + strConditions + "]:" + f.getMessage(), f);
            }
        }
        request.setConditions(conditions);

        return request;

    }

    public static void main(String[] args) {
        System.out.println("&lt;=".replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
    }

    /**
     * The SQL is built before the JdbcDAO is created, so a bad condition throws first. Each
     * returned row becomes one DynaQueryResultItem, and when there are no rows the result is
     * returned empty rather than null.
     */
    public static DynaQueryResult execute(DynaQueryRequest request) {
        DynaQueryResult result = new DynaQueryResult(request);
        QueryHelper helper = parseQuerySQL(request);

        String jndi = request.getView().getJndi();
        JdbcDAO dao = new JdbcDAO(jndi);

        List<DynaBean> beans = dao.getListValue(null, helper);
        if (BeanUtils.emptyCollection(beans)) {
            return result;
        }

        for (DynaBean bean : beans) {
            DynaQueryResultItem item = new DynaQueryResultItem(result, bean);
            result.add(item);
        }

        return result;
    }

    private static QueryHelper parseQuerySQL(DynaQueryRequest request) {
        QueryHelper helper = new QueryHelper();
        String expression = request.getExpression();
        List<DynaQueryField> fields = request.getFields();
        List<DynaQueryCondition> conditions = request.getConditions();

        StringBuilder buffer = new StringBuilder(1024);
        // 根据选择的需要查询的字段，以及查询条件组织語句
        buffer.append(" SELECT ");
        // Each field appends " NAME,", so fields NAME and AGE give " SELECT  NAME, AGE,"; the
        // trailing comma is cut next. With no fields the last character is a space and nothing is
        // cut.
        for (DynaQueryField f : fields) {
            buffer.append(" ").append(f.getField()).append(',');
        }

        int length = buffer.length();
        if (buffer.charAt(length - 1) == ',') {
            buffer.deleteCharAt(length - 1);
        }
        buffer.append(" FROM ").append(request.getView().getRealView());

        boolean whereGenerated = false;

        // Only condition lists are handled; a non-empty expression throws.
        if (StringUtils.isEmpty(expression)) {
            int n = 0;
            // n counts emitted conditions, not list positions, so the logic word of the first kept
            // condition is never written. For example, with A having an empty value and B, C with
            // logic OR, the clause becomes WHERE B OR C.
            for (int i = 0; i < conditions.size(); i++) {
                DynaQueryCondition c = conditions.get(i);
                // Conditions without a value are skipped whole, including IS NULL ones, and no
                // WHERE is written if none remain.
                if (StringUtils.isEmpty(c.getValue())) {
                    continue;
                }
                if (!whereGenerated) {
                    buffer.append(" WHERE ");
                    whereGenerated = true;
                }
                if (n > 0) {
                    buffer.append(" ").append(checkLogic(c.getLogic())).append(" ");
                }
                String strC = parseCondition(c, helper);
                if (!StringUtils.isEmpty(strC)) {
                    buffer.append(strC);
                }
                n++;
            }
            helper.appendHql(buffer.toString());
        } else {
            throw new PlatformException(" not support!");
        }

        return helper;
    }

    /**
     * Writes "left-bracket field operator ? right-bracket" and adds one parameter for the value,
     * typed by the field definition. For NAME LIKE ab with brackets "(" and ")", it yields roughly
     * "( NAME LIKE ? )" with the parameter "%ab%". IS NULL and IS NOT NULL add no placeholder or
     * parameter, and an empty value returns null.
     */
    private static String parseCondition(DynaQueryCondition c, QueryHelper helper) {
        String operate = checkOperate(c.getOperate());
        StringBuilder buffer = new StringBuilder(50);

        DynaQueryField definition = c.getFieldDefinition();
        if (definition == null) {
            throw new PlatformException("无法获取字段[" + c.getField() + "]的定义信息!");
        }

        String o = c.getValue();
        buffer.append(" ").append(checkBracket(c.getLeftBracket()));
        buffer.append(" ").append(definition.getField());
        if ("IS NULL".equals(operate) || "IS NOT NULL".equals(operate)) {
            buffer.append(" ").append(operate);
            buffer.append(" ").append(checkBracket(c.getRightBracket())).append(" ");
            return buffer.toString();
        }

        if (StringUtils.isEmpty(c.getValue())) {
            return null;
        }

        if ("LIKE".equals(operate) || "NOT LIKE".equals(operate)) {
            // LIKE matches anywhere in the text, so the value ab becomes %ab%.
            o = "%" + o + "%";
        }

        buffer.append(" ").append(operate).append(" ? ");
        buffer.append(" ").append(checkBracket(c.getRightBracket())).append(" ");

        DataType datatype = definition.getType();

        // String and Clob values go as VARCHAR, Timestamp as a DATE parsed by DateUtils.parseDate,
        // and BigDecimal as NUMERIC; a non-numeric value makes new BigDecimal throw
        // NumberFormatException.
        if (datatype == DataType.String) {
            helper.addParameter(Types.VARCHAR, o);
        } else if (datatype == DataType.Timestamp) {
            Date d = DateUtils.parseDate(o);
            helper.addParameter(Types.DATE, d);
        } else if (datatype == DataType.BigDecimal) {
            helper.addParameter(Types.NUMERIC, new BigDecimal(o));
        } else if (datatype == DataType.Clob) {
            helper.addParameter(Types.VARCHAR, o);
        }
        return buffer.toString();
    }

    /**
     * Parses the raw inputs and runs the resulting request in one call.
     */
    public static DynaQueryResult execute(String viewId, String strFields, String strConditions) {
        DynaQueryRequest request = parseRequest(viewId, strFields, strConditions);
        return execute(request);
    }
}
