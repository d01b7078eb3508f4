/*
 * Stores form operation definitions in T_XTGL_DTBD_BDCZDY and their detail descriptions in
 * T_COMN_ZDYJBXX through a JdbcDAO that the caller supplies. Each statement is built in a
 * QueryHelper with positional parameters. Description text goes through getValue first. xhIsExist
 * and xhIsNotExist combine the insert, delete and updateColumn helpers so that a description row
 * and the operation's link column stay in step. Every write records the current user name from
 * ActionHelper and the current date.
 */
package com.fenrito.platform.dynaform.service;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

/** 
  * 表单操作定义处理类
  * 
  */ 
public class FormOperateDefineProcesser {

	/**
	 * Accepts names that start with a letter or underscore and contain only letters, digits and
	 * underscores, such as T_COMN_ZDYJBXX.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/**
	 * Null, or a name with a space, dot or quote, throws IllegalArgumentException before any SQL
	 * text is built.
	 */
	private static String checkIdentifier(String name){
		if(name == null || !IDENTIFIER.matcher(name).matches()){
			throw new IllegalArgumentException("Invalid identifier: " + name);
		}
		return name;
	}

	/**
	 * Turns %22, &#39;, &gt; and &lt; back into literal characters, so %22a&lt;b becomes "a<b with
	 * a leading quote. Input that StringUtils.isNotEmpty rejects gives "" rather than null.
	 */
	public String getValue(String soure){
		return StringUtils.isNotEmpty(soure) ? 
				soure.replaceAll("%22", "\"")
				.replaceAll("&#39;", "'")
				.replaceAll("&gt;", ">")
				.replaceAll("&lt;", "<") : "";
	}
	/**
	 * 生成扩展操作详细描述  
	 * @param dao
	 * @param jbnr
	 * @return
	 * @throws Exception
	 */
	public String insertZdyjbxx(JdbcDAO dao,String jbnr) throws Exception{
		QueryHelper helper = new QueryHelper();
		String sql = "INSERT INTO T_COMN_ZDYJBXX(JBBH,JBNR,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?)";
		helper.setHql(sql);
		// The generated key is returned so that callers can store it in the operation's link
		// column.
		String bh = IDGenerator.getInstance().generate();
		helper.addParameter(Types.VARCHAR,bh);
		helper.addParameter(Types.VARCHAR,getValue(jbnr));
		helper.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		helper.addParameter(Types.DATE,new Date());
		helper.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		helper.addParameter(Types.DATE,new Date());
		dao.executeSQL(helper);
		return bh;
	}
	
	/**
	 * 根据主键进行删除
	 * @param dao
	 * @param jbbh
	 * @throws Exception
	 */
	public void deleteZdyjbxx(JdbcDAO dao,String jbbh) throws Exception{
		QueryHelper helper = new QueryHelper();
		String sql = "DELETE FROM T_COMN_ZDYJBXX  WHERE JBBH=?";
		helper.setHql(sql);
		helper.addParameter(Types.VARCHAR,jbbh);
		dao.executeSQL(helper);
	}
	
	/**
	 * 扩展操作修改
	 * @param dao
	 * @param tableName  表名
	 * @param column     列名
	 * @param value      列值
	 * @param key        主键
	 * @param keyValue   主键对应的值
	 * @throws Exception
	 */
	public void updateColumn(JdbcDAO dao,String tableName,String column,String value,String key,String keyValue) throws Exception{
		QueryHelper helper = new QueryHelper();
		// Only the three names are concatenated, after validation; all values are bound. The
		// target table must have XGR and XGSJ columns.
		String sql = "UPDATE "+checkIdentifier(tableName)+" SET "+checkIdentifier(column)+"=?,XGR=?,XGSJ=? WHERE "+checkIdentifier(key)+"=?";
		helper.setHql(sql);
		// A null value passes through getValue and is stored as an empty string, not SQL NULL.
		helper.addParameter(Types.VARCHAR,getValue(value));
		helper.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		helper.addParameter(Types.DATE,new Date());
		helper.addParameter(Types.VARCHAR,keyValue);
		dao.executeSQL(helper);
	}
	
	/**
	 * 新增表单操作定义
	 * @param dao
	 * @param czmc       操作名称
	 * @param czlx       操作类型
	 * @param pxh        顺序号
	 * @param bdxh       表单定义id
	 * @return
	 * @throws Exception
	 */
	public String insertBdczdy(JdbcDAO dao,String czmc,String czlx,String pxh,String bdxh) throws Exception{
		QueryHelper helper = new QueryHelper();
		String sql = "INSERT INTO T_XTGL_DTBD_BDCZDY(XH,CZMC,CZLX,PXH,CJR,CJSJ,XGR,XGSJ,ORGID,BDXH) VALUES(?,?,?,?,?,?,?,?,?,?)";
		helper.setHql(sql);
		// The key is 14 digits of year through second followed by the 32 hex digits of a random
		// UUID with hyphens removed, 46 characters in all.
		String xh = DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS")+ UUID.randomUUID().toString().replace("-", "");
		helper.addParameter(Types.VARCHAR,xh);
		helper.addParameter(Types.VARCHAR,getValue(czmc));
		helper.addParameter(Types.VARCHAR,czlx);
		helper.addParameter(Types.VARCHAR,pxh);
		helper.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		helper.addParameter(Types.DATE,new Date());
		helper.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		helper.addParameter(Types.DATE,new Date());
		// Stamps the current user's organisation id alongside the creator.
		helper.addParameter(Types.VARCHAR,ActionHelper.getShareOrgId());
		helper.addParameter(Types.VARCHAR,bdxh);
		dao.executeSQL(helper);
		return xh;
	}
	
	/**
	 * 操作已存在时处理详细描述：有描述主键时，描述不为空则修改，为空则删除并清空关联列；
	 * 无描述主键且描述不为空时新增并关联
	 * @param dao
	 * @param jbbh  关联描述主键ID 
	 * @param jbnr  详细描述内容
	 * @param xh    操作主键ID
	 * @param column 主表关联列名
	 * @throws Exception
	 */
	public void xhIsExist(JdbcDAO dao,String jbbh,String jbnr,String xh,String column) throws Exception{
		if(StringUtils.isNotEmpty(jbbh)){
			if(StringUtils.isNotEmpty(jbnr)){
				updateColumn(dao,"T_COMN_ZDYJBXX","JBNR",jbnr,"JBBH",jbbh);
			}else{
				// The description row is deleted before the link is cleared. The null passed next
				// becomes an empty string in the column.
				deleteZdyjbxx(dao,jbbh);
				updateColumn(dao,"T_XTGL_DTBD_BDCZDY",column,null,"XH",xh);
			}
		}else{
			if(StringUtils.isNotEmpty(jbnr)){
				// The description is inserted first so that its new key can be written into the
				// operation's column.
				String bh = insertZdyjbxx(dao,jbnr);
				updateColumn(dao, "T_XTGL_DTBD_BDCZDY", column, bh, "XH", xh);
			}
		}
	}
	
	/**
	 * 操作不存在时，如果描述不为空则新增并关联
	 * @param dao
	 * @param jbnr
	 * @param xh
	 * @param column
	 * @throws Exception
	 */
	public void xhIsNotExist(JdbcDAO dao,String jbnr,String xh,String column) throws Exception{
		// An empty description does nothing; no row is created and the link column is left
		// untouched.
		if(StringUtils.isNotEmpty(jbnr)){
			String bh = insertZdyjbxx(dao,jbnr);
			updateColumn(dao, "T_XTGL_DTBD_BDCZDY", column ,bh, "XH", xh);
		}
	}
	
}
