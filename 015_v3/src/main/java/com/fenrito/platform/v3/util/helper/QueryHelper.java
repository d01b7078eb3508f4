/*
 * Holds a query string with its bound parameters, stored as three parallel lists: names,
 * java.sql.Types codes and values. It also holds an optional fetch range made of fatchAny, start
 * and end. addParameter appends to all three lists in step, so entry i of each list describes the
 * same parameter. addArgName, addArgType and addArg each append to one list only, so callers using
 * them must keep the lengths matched. clearParameters empties the lists for reuse and keeps the
 * query text.
 */
package com.fenrito.platform.v3.util.helper;

import com.fenrito.platform.v3.util.dao.IQueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryHelper implements IQueryHelper {
	/**
	 * Counter for positional names: each addParameter(type, arg) call names its parameter by the
	 * incremented value, so the first is "1" and the second "2". clearParameters resets it to 0.
	 */
	protected int index = 0;
	protected StringBuilder hql = new StringBuilder(100);
	protected List<String> argNames = new ArrayList<String>();
	protected List<Integer> types = new ArrayList<Integer>();
	protected List<Object> args = new ArrayList<Object>();
	protected boolean fatchAny = false;
	protected int start;
	protected int end;
	
	
	@Override
	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
	
	public void setFatching(boolean fatchAny,int start,int end){
		this.fatchAny = fatchAny;
		this.start = start;
		this.end = end;
	}

	public QueryHelper() {

	}
	public QueryHelper(String hql) {
		this.hql = new StringBuilder(hql);
	}

	/**
	 * Stores the given lists themselves rather than copies, so later addParameter calls append to
	 * the caller's lists; setArgNames, setTypes and setArgs with a List behave the same way.
	 */
	public QueryHelper(String hql, List<String> argNames, List<Integer> types,
			List<Object> args) {
		this.hql = new StringBuilder(hql);
		this.argNames = argNames;
		this.types = types;
		this.args = args;
	}

	/**
	 * Takes the text through other.getHql(), so a PagedQueryHelper is flattened into its assembled
	 * query, and copies the three lists. index, the fetch range and jdbcTypes keep their defaults,
	 * and a null other gives an empty helper.
	 */
	public QueryHelper(QueryHelper other) {
		if (other != null) {
			this.hql = new StringBuilder(other.getHql());
			this.argNames = new ArrayList<String>(other.argNames);
			this.types = new ArrayList<Integer>(other.types);
			this.args = new ArrayList<Object>(other.args);
		}
	}

	public void appendHql(String localHql) {
		hql.append(localHql);
	}

	public void setArgNames(List<String> argNames) {
		this.argNames = argNames;
	}

	public void setArgNames(String[] argNames) {
		if (argNames == null)
			throw new IllegalArgumentException("无效参数名称列表");
		this.argNames = new ArrayList<String>();
		for (String name : argNames) {
			this.argNames.add(name);
		}
	}

	public void setArgs(List<Object> args) {
		this.args = args;
	}

	public void setArgs(Object[] args) {
		if (args == null)
			throw new IllegalArgumentException("无效参数名称列表");
		this.args = new ArrayList<Object>();
		for (Object obj : args)
			this.args.add(obj);
	}

	public void setTypes(List<Integer> types) {
		this.types = types;
	}

	public void setTypes(Integer[] types) {
		if (types == null)
			throw new IllegalArgumentException("无效参数名称列表");
		this.types = new ArrayList<Integer>();
		for (Integer type : types) {
			this.types.add(type);
		}
	}

	public void setHql(String hql) {
		this.hql = new StringBuilder(hql);
	}

	@Override
	public String[] getArgNames() {
		return (String[]) argNames.toArray(new String[] {});
	}

	@Override
	public Object[] getArgs() {
		return args.toArray();
	}

	@Override
	public String getHql() {
		return hql.toString();
	}

	@Override
	public Integer[] getTypes() {
		return types.toArray(new Integer[] {});
	}

	public void addParameter(String argName, Integer type, Object arg) {
		addArgName(argName);
		addArgType(type);
		addArg(arg);
	}

	public void addParameter(Integer type, Object arg) {
		addArgName(String.valueOf(++index));
		addArgType(type);
		addArg(arg);
	}

	/**
	 * Picks the type from the value's class: Date gives DATE, Integer INTEGER, Float FLOAT and
	 * Double NUMERIC, while anything else, including null, gives VARCHAR. The parameter is then
	 * named positionally.
	 */
	public void addParameter(Object arg) {
		int type = Types.VARCHAR;
		if (arg instanceof Date)
			type = Types.DATE;
		else if (arg instanceof Integer)
			type = Types.INTEGER;
		else if (arg instanceof Float)
			type = Types.FLOAT;
		else if (arg instanceof Double)
			type = Types.NUMERIC;
		else
			type = Types.VARCHAR;

		addParameter(type, arg);
	}

	public void addArgName(String argName) {
		argNames.add(argName);
	}

	public void addArgType(Integer type) {
		types.add(type);
	}

	public void addArg(Object arg) {
		args.add(arg);
	}

	@Override
	public boolean isFatchAny() {
		return fatchAny;
	}
	public void setFatchAny(boolean fatchAny) {
		this.fatchAny = fatchAny;
	}
	
	@Override
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public void setHql(StringBuilder hql) {
		this.hql = hql;
	}
	/**
	 * Kept apart from types: neither addParameter nor clearParameters touches this list.
	 */
	protected List<Integer> jdbcTypes = new ArrayList<Integer>();
	@Override
	public Integer[] getJdbcTypes() {
		return jdbcTypes.toArray(new Integer[] {});
	}
	
	public void setJdbcTypes(Integer[] types) {
		if (types == null)
			throw new IllegalArgumentException("无效参数名称列表");
		jdbcTypes = new ArrayList<Integer>();
		for (Integer type : types) {
			jdbcTypes.add(type);
		}
	}
	
	/**实现清除查询条件接口*/
	@Override
	public void clearParameters(){
		// Only the three parameter lists and the positional counter are reset; hql, jdbcTypes and
		// the fetch range keep their values.
		this.argNames.clear();
		this.types.clear();
		this.args.clear();
		this.index = 0;
	}
}
