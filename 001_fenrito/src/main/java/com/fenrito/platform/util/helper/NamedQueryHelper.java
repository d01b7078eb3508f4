/*
 * Turns SQL written with named placeholders of the form #name# into JDBC SQL with ? markers, then
 * binds typed values to a PreparedStatement in placeholder order. Parsing happens in the
 * constructor or in setUsql. It fills relations with the names in order of appearance and
 * parameters with the distinct names, and produces sql. Callers then call bindParameter for each
 * name with a java.sql.Types code, may call check, and call bind on a statement prepared from
 * getSql. Bound values stay in data across reparses until clearParameters, so one helper can be
 * rebound and reused for several executions.
 */
package com.fenrito.platform.util.helper;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 本地自定SQL帮助类
 * </p>
 * 
 */
public class NamedQueryHelper {

    /** 参数名称匹配表达式(匹配字符 #xxxx#) */
    private static final String PATTERN_INTERNAL = "([#]([a-zA-Z\u4e00-\u9fa5_\\-0-9]+)[#])";

    /** SQL中参数出现的顺序 */
    private List<String> relations = new ArrayList<String>();

    /**
     * 参数字段名称
     */
    private Set<String> parameters = new HashSet<String>();

    /**
     * 字段值集合
     */
    private Map<String, Object[]> data = new HashMap<String, Object[]>();

    /**
     * 用户提供SQL
     */
    private String usql = null;

    /**
     * 运行SQL
     */
    private String sql = null;

    /**
     * 构造函数
     */
    public NamedQueryHelper() {

    }

    /**
     * 构造函数
     * 
     * @param usql
     */
    public NamedQueryHelper(String usql) {
        this.usql = usql;
        // Parsing runs at once, so a null usql makes the matcher throw NullPointerException here.
        // The no-argument constructor leaves sql null and relations empty until setUsql is called.
        this.sql = parseUserSql(usql);
    }

    public String getSql() {
        return sql;
    }

    /**
     * 不提供公有set属性，如需修改，需重新使用构造函数or使用setUsql(String usql);
     * 
     * @param sql
     */
    @Deprecated
    public void setSql(String sql) {
        // Replaces the executable SQL without reparsing, so relations and parameters still
        // describe the last usql, and bind numbers the placeholders in that order.
        this.sql = sql;
    }

    public String getUsql() {
        return usql;
    }

    /**
     * 分析User SQL
     * 
     * @param usql
     */
    private String parseUserSql(String usql) {

        String resultSQL = usql;

        // 查找所有参数
        Pattern pattern = Pattern.compile(PATTERN_INTERNAL);
        // For "select * from t where a=#id# and b=#name#" the matcher finds #id# and then #name#;
        // group(2) is the text between the hash marks.
        Matcher matcher = pattern.matcher(usql);

        Map<String, String> map = new HashMap<String, String>();
        // Both collections are cleared so that reparsing through setUsql does not keep names from
        // the previous SQL.
        relations.clear();
        parameters.clear();

        int count = 0;
        while (matcher.find()) {
            // 找到变量，开始处理
            String key = matcher.group();
            if (!StringUtils.isBlank(key)) {
                // Nothing is ever put into map, so each occurrence is recorded. For #id# used
                // twice, relations becomes [id, id] to match two ? markers, while the set
                // parameters holds id once.
                if (!map.containsKey(key)) {
                    String attName = matcher.group(2);
                    parameters.add(attName);
                    relations.add(attName);
                    count++;
                }
            }
        }

        // 进行替换
        resultSQL = resultSQL.replaceAll(PATTERN_INTERNAL, " ? ");

        // Each placeholder becomes " ? " with spaces around it, so a=#id# yields "a= ? " and text
        // next to a placeholder stays apart from the marker.
        return resultSQL;
    }

    /**
     * 设置用户SQL并重新解析
     * 
     * @param usql
     */
    public void setUsql(String usql) {
        this.usql = usql;
        this.sql = parseUserSql(usql);
    }

    /**
     * 绑定参数
     * 
     * @param name
     * @param value
     */
    public void bindParameter(String name, int dataType, Object value) {
        // dataType is a java.sql.Types code, autoboxed to the Integer that bind casts back.
        // Binding a name again replaces its earlier pair, and the name does not have to appear in
        // the SQL.
        data.put(name, new Object[] { dataType, value });
    }

    /**
     * 检查是否可运行，即所有参数均被设置
     * 
     * @return
     */
    public boolean check() {
        // Compares only the number of bound names with the number of distinct placeholder names;
        // it does not match the names themselves.
        return data.size() == parameters.size();
    }

    /**
     * 清除所有参数值信息
     */
    public void clearParameters() {
        // Keeps the parsed SQL and relations, so the same helper can be rebound for the next
        // execution.
        data.clear();
    }

    /**
     * 绑定参数到值对象
     * 
     * @param ptst
     * @throws SQLException
     */
    public void bind(PreparedStatement ptst) throws SQLException {

        if (ptst == null) {
            throw new NullPointerException("无法对一个null的PreparedStatement进行绑定参数");
        }

        // JDBC parameter indexes start at 1, so relation position 0 binds to index 1. A repeated
        // name binds its one value at each of its positions.
        int size = relations.size();
        for (int index = 0; index < size; index++) {
            String field = relations.get(index);
            // Every name in relations must have been bound. An unbound name gives null here, and
            // the dereference below throws NullPointerException.
            Object[] dataItem = data.get(field);
            setParameter(ptst, index + 1, ((Integer) dataItem[0]), dataItem[1]);

        }

    }

    /**
     * Dispatches on the java.sql.Types code and calls the matching typed setter. Null values bind
     * as SQL NULL with the code each branch passes to setNull. Unsupported codes, or values a
     * branch cannot convert, raise RuntimeException.
     */
    private PreparedStatement setParameter(PreparedStatement ptmt, int index, Integer type, Object value)
            throws SQLException {

        // OTHER means the type is taken from the value. The runtime class picks a concrete code,
        // and the method calls itself once with that code.
        if (type.intValue() == java.sql.Types.OTHER) {
            if (value == null) {
                ptmt.setNull(index, java.sql.Types.OTHER);
            } else {
                // This test comes first, so any java.util.Date, including its subclasses, takes
                // the DATE path.
                if (value instanceof java.util.Date) {
                    setParameter(ptmt, index, java.sql.Types.DATE, value);
                } else if (value instanceof Integer) {
                    setParameter(ptmt, index, java.sql.Types.INTEGER, value);
                } else if (value instanceof Float) {
                    setParameter(ptmt, index, java.sql.Types.FLOAT, value);
                } else if (value instanceof Double) {
                    setParameter(ptmt, index, java.sql.Types.DOUBLE, value);
                } else if (value instanceof Number) {
                    // Numbers other than Integer, Float and Double, such as Long or BigDecimal, go
                    // through NUMERIC and bind as a BigDecimal.
                    setParameter(ptmt, index, java.sql.Types.NUMERIC, value);
                } else if (value instanceof Blob) {
                    setParameter(ptmt, index, java.sql.Types.BLOB, value);
                } else if (value instanceof java.sql.Date) {
                    setParameter(ptmt, index, java.sql.Types.DATE, value);
                } else if (value instanceof String) {
                    setParameter(ptmt, index, java.sql.Types.VARCHAR, value);
                } else {
                    // Any other object binds as its toString text.
                    setParameter(ptmt, index, java.sql.Types.VARCHAR, value.toString());
                }
            }
        } else if (type.intValue() == java.sql.Types.VARCHAR) {
            if (value == null) {
                ptmt.setNull(index, java.sql.Types.VARCHAR);
            } else {
                ptmt.setString(index, value.toString());
            }
        } else if (type.intValue() == java.sql.Types.DATE) {
            if (value == null) {
                // A null date binds as NULL of TIMESTAMP type, which matches the setTimestamp used
                // for non-null values.
                ptmt.setNull(index, java.sql.Types.TIMESTAMP);
            } else {
                if (value instanceof java.util.Date) {
                    java.util.Date val = (java.util.Date) value;
                    // The value goes through DateUtils.getSQLDate and binds as a Timestamp built
                    // from the millisecond time of that result.
                    ptmt.setTimestamp(index,
                            new java.sql.Timestamp(com.fenrito.platform.util.DateUtils.getSQLDate(val).getTime()));
                } else if (value instanceof java.sql.Date) {
                    ptmt.setTimestamp(index, new java.sql.Timestamp(((java.sql.Date) value).getTime()));
                } else {
                    throw new RuntimeException("设置参数类型出错【只支持将java.util.Date和java.sql.Date转换为数据库DATE类型】");
                }

            }
        } else if (type.intValue() == java.sql.Types.INTEGER) {
            if (value == null) {
                ptmt.setNull(index, java.sql.Types.NUMERIC);
            } else {
                if (value instanceof java.lang.Number) {
                    java.lang.Number val = (java.lang.Number) value;
                    // intValue narrows the number: a Double 3.7 binds as 3, and a Long outside the
                    // int range wraps around.
                    ptmt.setInt(index, val.intValue());
                } else {
                    throw new RuntimeException("设置参数类型出错【只支持将Number类型的数据转换为数据库INT类型】");
                }
            }
        } else if (type.intValue() == java.sql.Types.FLOAT) {
            if (value == null) {
                ptmt.setNull(index, java.sql.Types.NUMERIC);
            } else {
                if (value instanceof java.lang.Number) {
                    java.lang.Number val = (java.lang.Number) value;
                    // setFloat narrows a Double to float precision.
                    ptmt.setFloat(index, val.floatValue());
                } else {
                    throw new RuntimeException("设置参数类型出错【只支持将Number类型的数据转换为数据库FLOAT类型】");
                }
            }
        } else if (type.intValue() == java.sql.Types.DOUBLE) {
            if (value == null) {
                ptmt.setNull(index, java.sql.Types.NUMERIC);
            } else {
                if (value instanceof java.lang.Number) {
                    java.lang.Number val = (java.lang.Number) value;
                    ptmt.setDouble(index, val.doubleValue());
                } else {
                    throw new RuntimeException("设置参数类型出错【只支持将Number类型的数据转换为数据库DOUBLE类型】");
                }
            }
        } else if (type.intValue() == java.sql.Types.NUMERIC) {
            if (value == null) {
                ptmt.setNull(index, java.sql.Types.NUMERIC);
            } else {
                if (value instanceof Number) {
                    Number val = (Number) value;
                    // The BigDecimal is built from the text form, so a Double 0.1 binds as exactly
                    // 0.1 and not as its binary expansion.
                    ptmt.setBigDecimal(index, new java.math.BigDecimal(val.toString()));
                } else {
                    // Values that are not numbers are parsed from trimmed text, so " 12.50 " binds
                    // as 12.50. Text that is not a number makes the BigDecimal constructor throw
                    // NumberFormatException.
                    ptmt.setBigDecimal(index, new java.math.BigDecimal(value.toString().trim()));
                }
            }
        } else if (type.intValue() == java.sql.Types.DECIMAL) {
            // DECIMAL is handled the same way as NUMERIC, and a null also binds with the NUMERIC
            // code.
            if (value == null) {
                ptmt.setNull(index, java.sql.Types.NUMERIC);
            } else {
                if (value instanceof Number) {
                    Number val = (Number) value;
                    ptmt.setBigDecimal(index, new java.math.BigDecimal(val.toString()));
                } else {
                    ptmt.setBigDecimal(index, new java.math.BigDecimal(value.toString().trim()));
                }
            }
        } else if (type.intValue() == java.sql.Types.BLOB) {
            if (value == null) {
                ptmt.setNull(index, java.sql.Types.BLOB);
            } else {

                // The value is Java-serialized into a byte array and streamed with its exact
                // length. It must be Serializable, or getStreamByObject fails with
                // PlatformException.
                ByteArrayOutputStream os = this.getStreamByObject(value);
                byte[] tempbuf = os.toByteArray();
                ByteArrayInputStream is = new ByteArrayInputStream(tempbuf);
                ptmt.setBinaryStream(index, is, tempbuf.length);
            }
        } else {
            throw new RuntimeException("设置参数类型出错【不支持的数据类型】");
        }

        return ptmt;
    }

    /**
     * Serializes obj with ObjectOutputStream into an in-memory buffer. Closing the object stream
     * flushes its buffered bytes into os before it is returned, and a ByteArrayOutputStream can
     * still be read after that. Any failure is printed and rethrown as PlatformException.
     */
    protected ByteArrayOutputStream getStreamByObject(Object obj) throws PlatformException {

        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(obj);
            oos.close();

            return os;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("转换字节数据流出错！");

        }

    }

    /**
     * Reports whether a value has been bound under name, not whether the SQL contains that
     * placeholder.
     */
    public boolean isExistParameter(String name) {
        if (data != null && data.containsKey(name)) {
            return true;
        } else {
            return false;
        }
    }
}
