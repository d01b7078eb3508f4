/*
 * Adds one condition to the where clause of the enclosing PowerQueryTag. It reads the request
 * attribute named by name and, if that value is non-blank, turns it into a SQL fragment whose
 * shape depends on fieldType, queryType and the parent's database type code. The fragment is
 * appended to the parent's sqlWhere as "AND field op value", so several of these tags inside one
 * query build up the clause in document order. It also copies the parent's body text collected so
 * far into the parent's sql while that is still empty, and never evaluates its own body.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;

import java.math.BigDecimal;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class PowerQueryFieldTag extends TagSupport {

	/**
	 * Pattern used in the to_char date expression; being static, it is shared by every instance.
	 */
	public static String DATE_FORMAT = "yyyy-MM-dd";

	private static final long serialVersionUID = -2424061433380839761L;

	/**
	 * 查询条件名称
	 */
	private String name;
	/**
	 * 查询字段名称
	 */
	private String field;
	/**
	 * 查询类型
	 */
	private String queryType;
	/**
	 * 字段类型
	 */
	private String fieldType;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the field
	 */
	public String getField() {
		return field;
	}

	/**
	 * @param field
	 *            the field to set
	 */
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * @return the queryType
	 */
	public String getQueryType() {
		return queryType;
	}

	/**
	 * @param queryType
	 *            the queryType to set
	 */
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	/**
	 * @return the fieldType
	 */
	public String getFieldType() {
		return fieldType;
	}

	/**
	 * @param fieldType
	 *            the fieldType to set
	 */
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public int doEndTag() throws JspException {
		return super.doEndTag();
	}

	/**
	 * 根据数据库类型，生成SQL where条件
	 */
	@SuppressWarnings("unchecked")
	public int doStartTag() throws JspException {
		PowerQueryTag powerQuery = (PowerQueryTag) TagSupport
				.findAncestorWithClass(this, PowerQueryTag.class);
		if (powerQuery == null) 
			throw new JspTagException("queryField 标签 必须在 query 标签中才能使用");
		
		try {
			if (StringUtils.isEmpty(this.field)) {
				throw new Exception("尚未设置查询字段！");
			}
			
			String value = StringUtils.checkSQL((String) this.pageContext
					.getRequest().getAttribute(this.name));
			if (!StringUtils.isEmpty(value)) {
				
				// getQuerySQL runs before the AND prefix is formatted, which matters because some
				// date cases clear field. Example: value ab, type STRING and queryType LIKE give
				// the template " like '%%%1$s%%'", then " like '%ab%'", then "AND col  like
				// '%ab%'".
				String SqlQuery = String.format(getQuerySQL(powerQuery.getDb()), toSqlValue(value.trim()));
				String sqlWhere = String.format("AND %1$s %2$s", field,
						SqlQuery);
				String oldWhere = powerQuery.getSqlWhere();
				// A null or blank existing where clause becomes "", so the result always has a
				// space before each AND.
				powerQuery.setSqlWhere((StringUtils.isEmpty(oldWhere) ? "" : oldWhere)
						+ " " + sqlWhere);
			}
			
			// Reads the parent's body content buffered so far. That text becomes the base sql only
			// if the parent has none yet.
			String sql = powerQuery.getBodyContent().getString();
            if(StringUtils.isEmpty(powerQuery.getSql()) && !StringUtils.isEmpty(sql))
            	powerQuery.setSql(sql.trim());
			return SKIP_BODY;
		} catch (Exception ex) {
			// A missing field, a non-numeric value for a numeric type and any other failure all
			// surface as JspTagException.
			throw new JspTagException("生成查询字段信息出错：", ex);
		}
	}

	public void release() {
		super.release();
	}

	private String toSqlValue(String value) {
		// Numeric types go through BigDecimal, so 12.50 stays 12.50, 1E+3 becomes 1000, and
		// non-numbers throw NumberFormatException. Other values have each single quote doubled,
		// e.g. it's becomes it''s.
		String type = fieldType == null ? "" : fieldType.toUpperCase();
		if ("FLOAT".equals(type) || "INTEGER".equals(type) || "DOUBLE".equals(type)) {
			return new BigDecimal(value).toPlainString();
		}
		return value.replace("'", "''");
	}

	/**
	 * Returns a String.format template in which %1$s is the value slot and %% is a literal percent
	 * sign. A blank or unrecognised fieldType is treated as STRING and a blank queryType as =,
	 * both compared without regard to case. In the STRING and numeric branches, an operator that
	 * is not listed leaves the template empty.
	 */
	private String getQuerySQL(int dbType) {
		String query = "";
		String type = fieldType, operate = queryType;

		if (StringUtils.isEmpty(type) || !"DATE".equals(type.toUpperCase())
				&& !"INTEGER".equals(type.toUpperCase())
				&& !"FLOAT".equals(type.toUpperCase())
				&& !"DOUBLE".equals(type.toUpperCase())) {
			type = "STRING";
		}
		type = type.toUpperCase();

		if (StringUtils.isEmpty(operate)) {
			operate = "=";
		}
		operate = operate.toUpperCase();

		// 文本型数据
		if ("STRING".equals(type)) {
			if ("=".equals(operate)) 			query = " = '%1$s'";
			else if ("LIKEL".equals(operate)) 	query = " like '%%%1$s'";
			else if ("LIKER".equals(operate)) 	query = " like '%1$s%%'";
			else if ("LIKE".equals(operate)) 	query = " like '%%%1$s%%'";
            else if ("LT".equals(operate)) 		query = " <    '%1$s'";
            else if ("GT".equals(operate)) 		query = " > 	'%1$s'";
            else if ("LE".equals(operate)) 		query = " <= 	'%1$s'";
            else if ("GE".equals(operate)) 		query = " >= 	'%1$s'";
            
          // 日期型数据
        } else if ("DATE".equals(type)) {
        	
      		// For these type codes, the column is wrapped as to_char(field,'yyyy-MM-dd') inside
      		// the template itself. field is then cleared so the caller's AND prefix does not
      		// repeat the column, and it stays cleared on this instance.
      		if (dbType < 0 || dbType == 1) {
				String fieldExcepres = "to_char(" + field + ",'"+DATE_FORMAT+"')" ;
				if ("=".equals(operate)) 			query = " = '%1$s'";
				else if ("LIKEL".equals(operate)) 	query = " like '%%%1$s'";
				else if ("LIKER".equals(operate)) 	query = " like '%1$s%%'";
				else if ("LIKE".equals(operate)) 	query = " like '%%%1$s%%'";
	            else if ("LT".equals(operate)) 		query = " <    '%1$s'";
	            else if ("GT".equals(operate)) 		query = " > 	'%1$s'";
	            else if ("LE".equals(operate)) 		query = " <= 	'%1$s'";
	            else if ("GE".equals(operate)) 		query = " >= 	'%1$s'";
				query = fieldExcepres + query ;
				field = "" ;
			} 
      		else if (dbType == 2 || dbType == 4) {
				// Here the like-operators fall back to equality against the cast. An operator that
				// is not listed keeps the bare cast expression from this line, with no comparison
				// operator.
				query += "cast('%1$s' as datetime)" ;
				if ("=".equals(operate)) 			query = " = cast('%1$s' as datetime) ";
				else if ("LIKEL".equals(operate)) 	query = " = cast('%1$s' as datetime) ";
				else if ("LIKER".equals(operate)) 	query = " = cast('%1$s' as datetime) ";
				else if ("LIKE".equals(operate)) 	query = " = cast('%1$s' as datetime) ";
	            else if ("LT".equals(operate)) 		query = " < cast('%1$s' as datetime) ";
	            else if ("GT".equals(operate)) 		query = " > cast('%1$s' as datetime) ";
	            else if ("LE".equals(operate)) 		query = " <= cast('%1$s' as datetime) ";
	            else if ("GE".equals(operate)) 		query = " >= cast('%1$s' as datetime) ";
			} 
      		else if (dbType == 3){
				// Range bounds get a time of day so that date-only input covers whole days: LT and
				// GE use 00:00:00, GT and LE use 23:59:59. For example, LE with day d gives "<= 'd
				// 23:59:59'".
				if ("=".equals(operate)) 			query = " = '%1$s'";
				else if ("LIKEL".equals(operate)) 	query = " like '%%%1$s'";
				else if ("LIKER".equals(operate)) 	query = " like '%1$s%%'";
				else if ("LIKE".equals(operate)) 	query = " like '%%%1$s%%'";
	            else if ("LT".equals(operate)) 		query = " <    '%1$s 00:00:00'";
	            else if ("GT".equals(operate)) 		query = " > 	'%1$s 23:59:59'";
	            else if ("LE".equals(operate)) 		query = " <= 	'%1$s 23:59:59'";
	            else if ("GE".equals(operate)) 		query = " >= 	'%1$s 00:00:00'";
			}
		// 数字型数据
        } else if ("FLOAT".equals(type) || "INTEGER".equals(type) || "DOUBLE".equals(type)) {
			// Numbers are left unquoted, and the like-operators become equality.
			if ("=".equals(operate)) 			query = " = %1$s ";
			else if ("LIKEL".equals(operate)) 	query = " = %1$s ";
			else if ("LIKER".equals(operate)) 	query = " = %1$s ";
			else if ("LIKE".equals(operate)) 	query = " = %1$s ";
            else if ("LT".equals(operate)) 		query = " < %1$s ";
            else if ("GT".equals(operate)) 		query = " > %1$s ";
            else if ("LE".equals(operate)) 		query = " <= %1$s ";
            else if ("GE".equals(operate)) 		query = " >= %1$s ";
		}
		return query;
	}

}
