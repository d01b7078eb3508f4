/*
 * Keeps a process-wide cache of inline-edit definitions (TextEditorData), keyed by a string uid,
 * and runs single-column UPDATE statements built from them. TextEditorData parses a JSON renderer
 * parameter with the required keys table, key, column and type and the optional keys length, xgr,
 * xgsj and beforeChange. While it is constructed it builds an UPDATE template with #name#
 * placeholders and picks a java.sql.Types code. A definition must be put under a uid before
 * executeUpdate receives JSON carrying that uid plus the primary-key values. executeUpdate then
 * binds the converted new value, the optional XGR/XGSJ values and the keys through
 * NamedQueryHelper, and runs the statement with JdbcDAO on the given JNDI source.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.converters.BigDecimalConverter;

/**
 * 类名称：AjaxRenderSupport
 * 类描述：ajax方式渲染器，负责提供ajax方式渲染器的相关基础功能
 */
public class AjaxRenderSupport{
	
	/**TextEditorDataCache**/
	private static final Map<String,TextEditorData> TEDITOR_DATACHACHE = Collections.synchronizedMap(new HashMap<String,TextEditorData>());

	/**
	 * Private constructor: the class is used only through its static members and the nested
	 * TextEditorData type.
	 */
	private AjaxRenderSupport(){
	
	}
	
	/**
	 * 方法描述：放入缓存
	 */
	public static void put(String key,TextEditorData value){
		// Map semantics: a second put under the same uid replaces the earlier definition, and the
		// shown code never removes entries.
		TEDITOR_DATACHACHE.put(key, value);
	}
	
	/**
	 * 方法描述：从缓存中获取
	 */
	public static TextEditorData get(String key){
		// Returns null for an unknown uid; executeUpdate turns that null into a PlatformException.
		return TEDITOR_DATACHACHE.get(key);
	}
	
	/**
	 * 方法描述：判断缓存中是否存在
	 */
	public static boolean contains(String key){
		return TEDITOR_DATACHACHE.containsKey(key);
	}
	
	/**
	 * 方法描述：根据传递的信息更新数据库
	 */
	public static int executeUpdate(String strJson,String strValue,String jndi){
		// strJson must name a cached definition in "uid" and carry one property per primary key of
		// that definition; strValue is the edited text, converted by parseData according to the
		// definition's type. Returns whatever JdbcDAO.executeSQL reports for the statement.
		JSONObject json = null;
		try{
			json = JSONObject.fromObject(strJson);
		}catch(Exception f){
			throw new PlatformException("无法解析json信息:" + strJson,f);
		}
		if(json == null) throw new PlatformException("无法解析json信息:" + strJson);
		String uid = null;
		try{
			// JSONObject.getString throws when the key is absent, so a request without "uid" fails
			// here, before any cache lookup.
			uid = json.getString("uid");
		}catch(Exception f){
			throw new PlatformException("json信息不完整，不存在[uid]属性:" + strJson);
		}
		TextEditorData textEditorData = AjaxRenderSupport.get(uid);
		if(textEditorData == null){
			throw new PlatformException("缓存中不存在id[" + uid + "]编辑属性定义信息!");
		}
		String updateSql = textEditorData.getUpdateSql();
		NamedQueryHelper helper = new NamedQueryHelper(updateSql);
		// The parameter name is the column name, which matches the #column# placeholder that init
		// wrote into updateSql.
		helper.bindParameter(textEditorData.getColumn(), textEditorData.getSqlType(), parseData(strValue,textEditorData.getDataType()));
		// The XGR and XGSJ flags come from the same definition that decided whether the template
		// contains #XGR# and #XGSJ#, so a value is bound only when its placeholder exists.
		if(textEditorData.isUpdateXgr()){
			helper.bindParameter("XGR",Types.VARCHAR, ActionHelper.getShareName() );
		}
		if(textEditorData.isUpdateXgsj()){
			helper.bindParameter("XGSJ",Types.DATE, new java.util.Date());
		}
		// Reads the primaryKeys field directly; each key's value comes from the request JSON as a
		// string bound with Types.OTHER. If a key is absent, getString throws, the empty catch
		// absorbs it and the loop moves on to the next key.
		for(String pkey : textEditorData.primaryKeys){
			String value = null;
			try{
				value = json.getString(pkey);
				helper.bindParameter(pkey, Types.OTHER, value);
			}catch(Exception f){
			}
		}
		// A new JdbcDAO is created on the supplied JNDI name for every call.
		JdbcDAO DAO = new JdbcDAO(jndi);
		return DAO.executeSQL(helper);
	}
	
	/**
	 * 方法描述：根据数据类型将strValue数据进行转换
	 */
	private static Object parseData(String strValue,String dataType){
		if(strValue == null || StringUtils.isEmpty(strValue)){
			return null;
		}
		else if(DataType.String.toString().equals(dataType)){
			return strValue;
		}
		else if(DataType.BigDecimal.toString().equals(dataType)){
			BigDecimalConverter converter = new BigDecimalConverter();
			return converter.convert(BigDecimal.class, strValue);
		}
		else if(DataType.Timestamp.toString().equals(dataType)){
			return DateUtils.parseDate(strValue);
		}
		else if(DataType.ByteArray.toString().equals(dataType)){
			return strValue;
		}
		else if(DataType.Clob.toString().equals(dataType)){
			return strValue;
		}
		else if(DataType.Blob.toString().equals(dataType)){
			return strValue;
		}
		return strValue;
	}
	
	
	/**
	 * One parsed edit definition. Every derived value (primaryKeys, updateSql, sqlType) is
	 * computed once, in the constructor through init. The setters change the raw fields but never
	 * rebuild updateSql or sqlType.
	 */
	public static class TextEditorData{
		
		private String parameter;
		
		private JSONObject json;
		
		private String table; 
		
		private String strPrimaryKeys;
		
		/**
		 * A HashSet, so a key listed twice collapses to one entry, and the order of WHERE
		 * conditions follows hash order rather than the order given in "key".
		 */
		private Set<String> primaryKeys = new HashSet<String>();
		
		private String column;
		
		private String dataType;
		
		private boolean updateXgr;
		
		private boolean updateXgsj;
		
		/**
		 * This default stays when the JSON has no "length" property.
		 */
		private String length = "99%";
		
		private String updateSql;
		
		/**
		 * Stays 0 when dataType matches none of the six DataType names checked in init.
		 */
		private int sqlType;
		
		/**
		 * Read from the JSON only so that getBeforeChange can expose it; nothing in this class
		 * runs it.
		 */
		private String beforeChange;
		
		public String getUpdateSql() {
			return updateSql;
		}

		/**
		 * The String constructors parse the parameter and wrap any parse error. The JSONObject
		 * constructors keep the given object and store its text as parameter. Constructors without
		 * a field call init(); those with a field call the overload that falls back to field
		 * metadata.
		 */
		public TextEditorData(String parameter){
			this.parameter = parameter;
			try{
				json = JSONObject.fromObject(parameter);
			}catch(Exception f){
				throw new PlatformException("无法将渲染器参数解析成json对象!");
			}
			this.init();
		}
		
		public TextEditorData(JSONObject json){
			this.json = json;
			this.parameter = json.toString();
			this.init();
		}
		
		public TextEditorData(String parameter,DynaQueryField field){
			this.parameter = parameter;
			try{
				json = JSONObject.fromObject(parameter);
			}catch(Exception f){
				throw new PlatformException("无法将渲染器参数解析成json对象!");
			}
			this.init(field);
		}
		
		public TextEditorData(JSONObject json, DynaQueryField field){
			this.json = json;
			this.parameter = json.toString();
			this.init(field);
		}
		
		public TextEditorData(String parameter, DynaformField field) {
			this.parameter = parameter;
			try{
				json = JSONObject.fromObject(parameter);
			}catch(Exception f){
				throw new PlatformException("无法将渲染器参数解析成json对象!");
			}
			this.init(field);
		}
		
		public TextEditorData(JSONObject json, DynaformField field) {
			this.json = json;
			this.parameter = json.toString();
			this.init(field);
		}
		
		/**
		 * table, key, column and type are required and each missing one raises a PlatformException
		 * naming it. length, xgr, xgsj and beforeChange are optional and keep their defaults
		 * ("99%", false, false, null) when absent.
		 */
		private void init(){
			//表名
			try{
				table = json.getString("table");
			}catch(Exception f){
				throw new PlatformException("渲染器参数不完整，缺少[table]属性",f);
			}
			//主键
			try{
				strPrimaryKeys = json.getString("key");
			}catch(Exception f){
				throw new PlatformException("渲染器参数不完整，缺少[key]属性",f);
			}
			//更新字段
			try{
				column = json.getString("column");
			}catch(Exception f){
				throw new PlatformException("渲染器参数不完整，缺少[column]属性",f);
			}
			try{
				dataType = json.getString("type");
			}catch(Exception f){
				throw new PlatformException("渲染器参数不完整，缺少[type]属性",f);
			}
			//编辑框长度
			try{
				length = json.getString("length");
			}catch(Exception f){
				
			}
			//更新XGR
			try{
				// getBoolean throws for a missing or non-boolean value, which leaves updateXgr
				// false.
				updateXgr = json.getBoolean("xgr");
			}catch(Exception f){
				
			}
			//更新XGSJ
			try{
				updateXgsj = json.getBoolean("xgsj");
			}catch(Exception f){
				
			}
			//编辑前自定义脚本
			try{
				beforeChange= json.getString("beforeChange");
			}catch(Exception f){
			}
			
			//初始化
			String[] keys = strPrimaryKeys.split(",");
			// Empty pieces are dropped, so "ID,,CODE," yields the keys ID and CODE.
			if(keys != null && keys.length > 0){
				primaryKeys.clear();
				for(String strKey : keys){
					if(!StringUtils.isEmpty(strKey)){
						primaryKeys.add(strKey);
					}
				}
			}
			StringBuilder buffer = new StringBuilder(128);
			// Example: table T_USER, column NAME, key ID and xgr true give " UPDATE T_USER SET
			// NAME = #NAME#  ,XGR = #XGR#  WHERE ID = #ID#".
			buffer.append(" UPDATE ").append(table).append(" SET ").append(column).append(" = #" + column + "# ");
			if(updateXgr){
				buffer.append(" ,XGR = #XGR# ");
			}
			if(updateXgsj){
				buffer.append(" ,XGSJ = #XGSJ# ");
			}
			buffer.append(" WHERE ");
			// flag counts the conditions already written so that " AND " goes only between them;
			// keys A and B give "A = #A# AND B = #B#", in hash order.
			int flag = 0;
			for(String strKey : primaryKeys){
				if(flag > 0){
					buffer.append(" AND ");
				}
				buffer.append(strKey).append(" = #").append(strKey).append("#");
				flag ++;
			}
			this.updateSql = buffer.toString();
			// String and Clob map to VARCHAR, BigDecimal to NUMERIC, Timestamp to TIMESTAMP, and
			// ByteArray and Blob to BLOB. These match the value shapes parseData produces for the
			// same type names.
			if(DataType.String.toString().equals(dataType)){
				this.sqlType = Types.VARCHAR;
			}
			else if(DataType.BigDecimal.toString().equals(dataType)){
				this.sqlType = Types.NUMERIC;
			}
			else if(DataType.Timestamp.toString().equals(dataType)){
				this.sqlType = Types.TIMESTAMP;
			}
			else if(DataType.ByteArray.toString().equals(dataType)){
				this.sqlType = Types.BLOB;
			}
			else if(DataType.Clob.toString().equals(dataType)){
				this.sqlType = Types.VARCHAR;
			}
			else if(DataType.Blob.toString().equals(dataType)){
				this.sqlType = Types.BLOB;
			}
		}
		
		/**
		 * Same steps as init(), except that column and type fall back to the query field's
		 * getField() and getStrType() when the JSON lacks them or holds only blanks.
		 */
		private void init(DynaQueryField field){
			//表名
			try{
				table = json.getString("table");
			}catch(Exception f){
				throw new PlatformException("渲染器参数不完整，缺少[table]属性",f);
			}
			//主键
			try{
				strPrimaryKeys = json.getString("key");
			}catch(Exception f){
				throw new PlatformException("渲染器参数不完整，缺少[key]属性",f);
			}
			//更新字段
			try{
				column = json.getString("column");
				// A present but blank "column" also takes the field's name.
				if(column == null || "".equals(column.trim())){
					column = field.getField();
				}
			}catch(Exception f){
				// Reached when the JSON has no "column". If the field is null or its getter
				// throws, the PlatformException keeps the original JSON error f as its cause.
				try{
					column = field.getField();
				}catch(Exception e){
					throw new PlatformException("渲染器参数不完整，无法通过field.getField()方法获取[column]属性",f);
				}
			}
			//数据类型
			try{
				dataType = json.getString("type");
				// A present but blank "type" also takes the field's type string.
				if(dataType == null || "".equals(dataType.trim())){
					dataType = field.getStrType();
				}
			}catch(Exception f){
				try{
					dataType = field.getStrType();
				}catch(Exception e){
					throw new PlatformException("渲染器参数不完整，无法通过field.getStrType()方法获取[type]属性",f);
				}
			}
			//编辑框长度
			try{
				length = json.getString("length");
			}catch(Exception f){
				
			}
			//更新XGR
			try{
				updateXgr = json.getBoolean("xgr");
			}catch(Exception f){
				
			}
			//更新XGSJ
			try{
				updateXgsj = json.getBoolean("xgsj");
			}catch(Exception f){
				
			}
			//编辑前自定义脚本
			try{
				beforeChange= json.getString("beforeChange");
			}catch(Exception f){
			}
			
			//初始化
			String[] keys = strPrimaryKeys.split(",");
			if(keys != null && keys.length > 0){
				primaryKeys.clear();
				for(String strKey : keys){
					if(!StringUtils.isEmpty(strKey)){
						primaryKeys.add(strKey);
					}
				}
			}
			StringBuilder buffer = new StringBuilder(128);
			buffer.append(" UPDATE ").append(table).append(" SET ").append(column).append(" = #" + column + "# ");
			if(updateXgr){
				buffer.append(" ,XGR = #XGR# ");
			}
			if(updateXgsj){
				buffer.append(" ,XGSJ = #XGSJ# ");
			}
			buffer.append(" WHERE ");
			int flag = 0;
			for(String strKey : primaryKeys){
				if(flag > 0){
					buffer.append(" AND ");
				}
				buffer.append(strKey).append(" = #").append(strKey).append("#");
				flag ++;
			}
			this.updateSql = buffer.toString();
			if(DataType.String.toString().equals(dataType)){
				this.sqlType = Types.VARCHAR;
			}
			else if(DataType.BigDecimal.toString().equals(dataType)){
				this.sqlType = Types.NUMERIC;
			}
			else if(DataType.Timestamp.toString().equals(dataType)){
				this.sqlType = Types.TIMESTAMP;
			}
			else if(DataType.ByteArray.toString().equals(dataType)){
				this.sqlType = Types.BLOB;
			}
			else if(DataType.Clob.toString().equals(dataType)){
				this.sqlType = Types.VARCHAR;
			}
			else if(DataType.Blob.toString().equals(dataType)){
				this.sqlType = Types.BLOB;
			}
			
		}
		
		/**
		 * Same steps as init(DynaQueryField), except that the type fallback is the form field's
		 * getDataType() converted with toString().
		 */
		private void init(DynaformField field){
			//表名
			try{
				table = json.getString("table");
			}catch(Exception f){
				throw new PlatformException("渲染器参数不完整，缺少[table]属性",f);
			}
			//主键
			try{
				strPrimaryKeys = json.getString("key");
			}catch(Exception f){
				throw new PlatformException("渲染器参数不完整，缺少[key]属性",f);
			}
			//更新字段
			try{
				column = json.getString("column");
				if(column == null || "".equals(column.trim())){
					column = field.getField();
				}
			}catch(Exception f){
				try{
					column = field.getField();
				}catch(Exception e){
					throw new PlatformException("渲染器参数不完整，无法通过field.getField()方法获取[column]属性",f);
				}
			}
			//数据类型
			try{
				dataType = json.getString("type");
				if(dataType == null || "".equals(dataType.trim())){
					dataType = field.getDataType().toString();
				}
			}catch(Exception f){
				try{
					dataType = field.getDataType().toString();
				}catch(Exception e){
					throw new PlatformException("渲染器参数不完整，无法通过field.getStrType()方法获取[type]属性",f);
				}
			}
			//编辑框长度
			try{
				length = json.getString("length");
			}catch(Exception f){
				
			}
			//更新XGR
			try{
				updateXgr = json.getBoolean("xgr");
			}catch(Exception f){
				
			}
			//更新XGSJ
			try{
				updateXgsj = json.getBoolean("xgsj");
			}catch(Exception f){
				
			}
			//编辑前自定义脚本
			try{
				beforeChange= json.getString("beforeChange");
			}catch(Exception f){
			}
			
			//初始化
			String[] keys = strPrimaryKeys.split(",");
			if(keys != null && keys.length > 0){
				primaryKeys.clear();
				for(String strKey : keys){
					if(!StringUtils.isEmpty(strKey)){
						primaryKeys.add(strKey);
					}
				}
			}
			StringBuilder buffer = new StringBuilder(128);
			buffer.append(" UPDATE ").append(table).append(" SET ").append(column).append(" = #" + column + "# ");
			if(updateXgr){
				buffer.append(" ,XGR = #XGR# ");
			}
			if(updateXgsj){
				buffer.append(" ,XGSJ = #XGSJ# ");
			}
			buffer.append(" WHERE ");
			int flag = 0;
			for(String strKey : primaryKeys){
				if(flag > 0){
					buffer.append(" AND ");
				}
				buffer.append(strKey).append(" = #").append(strKey).append("#");
				flag ++;
			}
			this.updateSql = buffer.toString();
			if(DataType.String.toString().equals(dataType)){
				this.sqlType = Types.VARCHAR;
			}
			else if(DataType.BigDecimal.toString().equals(dataType)){
				this.sqlType = Types.NUMERIC;
			}
			else if(DataType.Timestamp.toString().equals(dataType)){
				this.sqlType = Types.TIMESTAMP;
			}
			else if(DataType.ByteArray.toString().equals(dataType)){
				this.sqlType = Types.BLOB;
			}
			else if(DataType.Clob.toString().equals(dataType)){
				this.sqlType = Types.VARCHAR;
			}
			else if(DataType.Blob.toString().equals(dataType)){
				this.sqlType = Types.BLOB;
			}
		}
		
		public String getLength() {
			return length;
		}

		public void setLength(String length) {
			this.length = length;
		}

		public String getParameter() {
			return parameter;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		public JSONObject getJson() {
			return json;
		}

		public void setJson(JSONObject json) {
			this.json = json;
		}

		public String getTable() {
			return table;
		}

		public void setTable(String table) {
			this.table = table;
		}

		public String getStrPrimaryKeys() {
			return strPrimaryKeys;
		}

		public void setStrPrimaryKeys(String strPrimaryKeys) {
			this.strPrimaryKeys = strPrimaryKeys;
		}

		/**
		 * Returns an iterator over the live set, so calling its remove() changes this definition's
		 * keys but not the already-built updateSql.
		 */
		public Iterator<String> getPrimaryKeys() {
			return primaryKeys.iterator();
		}

		public String getColumn() {
			return column;
		}

		public void setColumn(String column) {
			this.column = column;
		}

		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}


		public boolean isUpdateXgr() {
			return updateXgr;
		}

		public void setUpdateXgr(boolean updateXgr) {
			this.updateXgr = updateXgr;
		}

		public boolean isUpdateXgsj() {
			return updateXgsj;
		}

		public void setUpdateXgsj(boolean updateXgsj) {
			this.updateXgsj = updateXgsj;
		}

		/**
		 * Holds 0 when the type was not recognised; executeUpdate passes it unchanged to
		 * bindParameter.
		 */
		public int getSqlType() {
			return sqlType;
		}

		public String getBeforeChange() {
			return beforeChange;
		}
		
	}
}
