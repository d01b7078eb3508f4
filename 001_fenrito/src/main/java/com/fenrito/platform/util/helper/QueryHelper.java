/*
 * Builds a query string together with three lists of parameter names, declared types and values.
 * addParameter keeps the lists in step by appending to all three, and the IQueryHelper getters
 * hand them out as arrays. Positional overloads name each parameter by a counter, "1", "2" and so
 * on, and addParameter(Object) picks a java.sql.Types code from the value's class. fatchAny, start
 * and end describe a row window, and jdbcTypes is a separate list that can only be replaced as a
 * whole array. clearParameters empties the three parameter lists and resets the counter but leaves
 * the query text, the window and jdbcTypes unchanged.
 */
package com.fenrito.platform.util.helper;

import com.fenrito.platform.util.dao.IQueryHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Title: 查询语句
 * </p>
 */
public class QueryHelper implements IQueryHelper {

    @Override
    public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * Sets the paging flag and both row bounds in one call.
	 */
	public void setFatching(boolean fatchAny, int start, int end) {
        this.fatchAny = fatchAny;
        this.start = start;
        this.end = end;
    }

    /**
     * Source of generated parameter names; only clearParameters resets it, and the list setters do
     * not touch it.
     */
    protected int index = 0;
    protected StringBuilder hql = new StringBuilder(100);
    /**
     * The i-th entries of argNames, types and args describe the same parameter; the List setters
     * replace one list without checking the others, so the lengths may drift apart.
     */
    protected List<String> argNames = new ArrayList<String>();
    protected List<Integer> types = new ArrayList<Integer>();
    protected List<Object> args = new ArrayList<Object>();
    protected boolean fatchAny = false;
    protected int start;
    protected int end;
    protected List<Integer> jdbcTypes = new ArrayList<Integer>();

    public QueryHelper() {

    }

    /**
     * 根据指定的HQL实例化一个QueryHelper对象
     * 
     * @param hql
     */
    public QueryHelper(String hql) {
        this.hql = new StringBuilder(hql);
    }

    /**
     * Stores the given list objects themselves, so later addParameter calls append to the caller's
     * lists.
     */
    public QueryHelper(String hql, List<String> argNames,
            List<Integer> types, List<Object> args) {
        this.hql = new StringBuilder(hql);
        this.argNames = argNames;
        this.types = types;
        this.args = args;
    }

    /**
     * Copies the query text and the three parameter lists into new lists; index, fatchAny, start,
     * end and jdbcTypes keep their defaults, and a null argument yields an empty helper.
     */
    public QueryHelper(QueryHelper other) {
        if (other != null) {
            this.hql = new StringBuilder(other.getHql());
            this.argNames = new ArrayList<String>(other.argNames);
            this.types = new ArrayList<Integer>(other.types);
            this.args = new ArrayList<Object>(other.args);
        }
    }

    /**
     * 附加HQL(SQL/EJBQL)语句<br>
     * <em>警告：使用该方法将不会检查参数有效性，请使用addParameter方法添加参数</em>
     * 
     * @param hql
     *            带参数（?）的SQL语句
     */
    public void appendHql(String hql) {
        // Raw concatenation; each ? placeholder added here must be matched by an addParameter call
        // made in the same order.
        this.hql.append(hql);
    }

    /**
     * <p>
     * Description: 设置参数名称（参数只试在构建含有?号的SQL语句时使用）
     * </p>
     * 
     * @param argNames
     *            参数名列表
     */
    public void setArgNames(List<String> argNames) {
        this.argNames = argNames;
    }

    /**
     * <p>
     * Description:设置参数名称
     * </p>
     * 
     * @param argNames
     *            参数名数组
     */
    public void setArgNames(String[] argNames) {
        // The array overloads reject null with IllegalArgumentException and copy the elements into
        // a fresh list, unlike the List overloads, which keep the given reference.
        if (argNames == null) {
            throw new IllegalArgumentException("无效参数名称列表");
        }
        this.argNames = new ArrayList<String>();
        for (String name : argNames) {
            this.argNames.add(name);
        }
    }

    /**
     * <p>
     * Description: 以List的形式设置参数值
     * </p>
     * 
     * @param args
     */
    public void setArgs(List<Object> args) {
        this.args = args;
    }

    /**
     * <p>
     * Description: 以数组的形式设置参数值
     * </p>
     * 
     * @param args
     */
    public void setArgs(Object[] args) {
        if (args == null) {
            throw new IllegalArgumentException("无效参数名称列表");
        }
        this.args = new ArrayList<Object>();
        for (Object obj : args) {
            this.args.add(obj);
        }
    }

    /**
     * <p>
     * Description: 设置参数类型
     * </p>
     * 
     * @param types
     */
    public void setTypes(List<Integer> types) {
        this.types = types;
    }

    /**
     * <p>
     * Description: 以数组的形式设置参数类型
     * </p>
     * 
     * @param types
     */
    public void setTypes(Integer[] types) {
        if (types == null) {
            throw new IllegalArgumentException("无效参数名称列表");
        }
        this.types = new ArrayList<Integer>();
        for (Integer type : types) {
            this.types.add(type);
        }
    }

    /**
     * <p>
     * Description: 设置构建好的SQL
     * </p>
     * 
     * @param hql
     *            构建好的SQL
     */
    public void setHql(String hql) {
        this.hql = new StringBuilder(hql);
    }

    /**
     * 获取参数名称
     * 
     * @return String[]参数名称数组
     */
    @Override
    public String[] getArgNames() {
        // toArray returns a new array, so changes to it do not reach the internal list.
        return this.argNames.toArray(new String[0]);
    }

    /**
     * 获取参数值
     * 
     * @return Object[]参数值数组
     */
    @Override
    public Object[] getArgs() {
        return this.args.toArray();
    }

    /**
     * 获取构建完成的HQL(或sql)
     * 
     * @return String 查询语句字符串
     */
    @Override
    public String getHql() {
        return this.hql.toString();
    }

    /**
     * 获取参数类型int数组
     * 
     * @return Integer[]
     */
    @Override
    public Integer[] getTypes() {
        return this.types.toArray(new Integer[0]);
    }

    /**
     * 增加参数到QueryHelper对象中
     * 
     * @param argName
     *            参数名称
     * @param type
     *            参数类型(推荐使用jdbc数据类型，见SQL类型说明，Integer类型)
     * @param arg
     *            参数值
     */
    public void addParameter(String argName, Integer type, Object arg) {
        // Appends the name, type and value in that order, keeping the three lists the same length.
        addArgName(argName);
        addArgType(type);
        addArg(arg);
    }

    /**
     * 增加参数到QueryHelper对象中
     * 
     * @param type
     *            参数类型(推荐使用jdbc数据类型，见SQL类型说明，Integer类型)
     * @param arg
     *            参数值
     */
    public void addParameter(Integer type, Object arg) {
        // 更新参数索引
        addArgName(String.valueOf(++this.index));
        // The pre-increment makes the first positional parameter "1" and the second "2".
        addArgType(type);
        addArg(arg);
    }

    /**
     * 增加参数到QueryHelper对象中
     * 
     * @param arg
     *            参数值
     */
    public void addParameter(Object arg) {

        // java.util.Date and its subclasses map to DATE, Integer to INTEGER, Float to FLOAT and
        // Double to NUMERIC; anything else, including null, Long and BigDecimal, falls back to
        // VARCHAR.
        int type = java.sql.Types.VARCHAR;
        if (arg instanceof Date) {
            type = java.sql.Types.DATE;
        }
        else if (arg instanceof java.lang.Integer) {
            type = java.sql.Types.INTEGER;
        }
        else if (arg instanceof java.lang.Float) {
            type = java.sql.Types.FLOAT;
        }
        else if (arg instanceof java.lang.Double) {
            type = java.sql.Types.NUMERIC;
        }
        else {
            type = java.sql.Types.VARCHAR;
        }
        addParameter(type, arg);
    }

    /**
     * 增加参数名到QueryHelper对象中
     * 
     * @param argName
     *            参数名称
     */
    public void addArgName(String argName) {
        argNames.add(argName);
    }

    /**
     * 增加参数类型到QueryHelper对象中
     * 
     * @param type
     *            参数类型
     */
    public void addArgType(Integer type) {
        types.add(type);
    }

    /**
     * 增加参数值到QueryHelper对象中
     * 
     * @param arg
     *            参数值
     */
    public void addArg(Object arg) {
        args.add(arg);
    }

    /**
     * 是否分页
     */
    @Override
    public boolean isFatchAny() {
        return fatchAny;
    }

    /**
     * 设置是否分页
     * 
     * @param fatchAny
     */
    public void setFatchAny(boolean fatchAny) {
        this.fatchAny = fatchAny;
    }

    /**
     * 起始截取行(包含)
     * 
     * @return
     */
    @Override
    public int getStart() {
        return start;
    }

    /**
     * 起始截取行(包含)
     * 
     * @param start
     */
    public void setStart(int start) {
        this.start = start;
    }

    public void setHql(StringBuilder hql) {
        // Keeps the caller's builder, so later appendHql calls write into that same object.
        this.hql = hql;
    }

    @Override
    public Integer[] getJdbcTypes() {
        return this.jdbcTypes.toArray(new Integer[0]);
    }

    /**
     * <p>
     * Description: 设置JDBCSQL类型
     * </p>
     * 
     * @param types
     */
    public void setJdbcTypes(Integer[] types) {
        if (types == null) {
            throw new IllegalArgumentException("无效参数名称列表");
        }
        this.jdbcTypes = new ArrayList<Integer>();
        for (Integer type : types) {
            this.jdbcTypes.add(type);
        }
    }

    @Override
    public void clearParameters() {
        // The query text is kept, so new parameters must again match its placeholders in order;
        // auto-naming restarts at "1".
        this.argNames.clear();
        this.types.clear();
        this.args.clear();
        this.index = 0;
    }
}
