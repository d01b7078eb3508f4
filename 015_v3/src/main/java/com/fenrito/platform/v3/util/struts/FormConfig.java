/*
 * Holds one page's form setup and, in a static map shared by all requests, every page's config
 * keyed by the URI that FormAction.parseUri produces. init() creates the processer and optional
 * log processer from their class names, looks up the DataTable for dataSource and table, copies
 * its key columns and clears all rule maps. Because init clears those maps and the add methods
 * check columns against the loaded dataTable, init must run before the add methods.
 * KeyGenerateConfig.process turns a key rule into a value; the other nested types only carry
 * configured values.
 */
package com.fenrito.platform.v3.util.struts;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.DataTable;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.IDGenerator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单对象配置
 *
 */
public class FormConfig {

	/** 统一定义配置表单集合 */
	private static Map<String,FormConfig> allConfigs = null;
	/** 指定的表单处理程序类，Processer */
	private String strProcesser =  FormAction.DEFAULT_PROCESSER;
	/** 表单页面uri */
	private String uri;
	/** 表单处理程序实现 */
	private Object processer = null;
	/** 操作表单表 */
	private String table = null;
	/** 初始化表单方法 */
	private String init = FormAction.INIT;
	/** 查询记录显示方法,如果分为左边列表,右边信息展现需要一条记录来有始化右边 */
	private String show = FormAction.SHOW;
	/** 保存方法，由框架完成相应数据记录新增与更新处理 */
	private String save = FormAction.SAVE;
	/** 新增保存方法 */
	private String insert = FormAction.INSERT;
	/** 更新保存方法 */
	private String update = FormAction.UPDATE;
	/** 数据删除方法 */
	private String delete = FormAction.DELETE;
	/** 表单数据源定义，当为null 时由框架自动适配 */
	private String dataSource = null;
	/** 表单对应的数据表 */
	private DataTable dataTable = null;
	/** 表单关键字列信息 */
	private List<DataTable.DataTableColumn> keys = new ArrayList<DataTable.DataTableColumn>();
	/** 表单初始化字段信息设置，初始化设置字段必须为dataTable中合法字段定义 */
	private final Map<String, FormInitConfig> inits = new HashMap<String, FormInitConfig>();
	/** 主键生成规则定义，生成规则字段必须为dataTable中合法字段定义 */
	private final Map<String, KeyGenerateConfig> gens = new HashMap<String, KeyGenerateConfig>();

	/** 日志节点处理类 */
	private String strLogProcesser = null;
	
	/** 日志表单处理程序实现 */
	private Object logProcesser = null;
	
	/** 查询数据信息 */
	private Map<String,String> queryDatas= new HashMap<String,String>();
	
	/** 日志配置信息 */
	private final Map<String,LogProcessConfig> logs = new HashMap<String, LogProcessConfig>();
	/**
	 * 表单初始化处理，加载处理程序及数据表信息
	 */
	public void init(){
		// A new processer is built when there is none or when its class no longer matches
		// strProcesser; an instance of the same class is kept.
		if((processer!=null && strProcesser.equals(processer.getClass().getName()) == false) || (processer == null)){
			processer = BeanUtils.loadIntstanceByClass(strProcesser);
		}
			
		// A class that cannot be loaded makes init fail rather than leave the page without a
		// processer.
		if (processer == null)
			throw new PlatformException("不能根据指定的处理程序加载实现类[" + strProcesser + "]");
			
		//加载日志处理类
		if(!StringUtils.isEmpty(strLogProcesser) && 
				(logProcesser == null || 
						(logProcesser!=null && strLogProcesser.equals(logProcesser.getClass().getName()) == false))){
			// With no log class name configured, any log processer set through the setter is kept
			// unchanged.
			logProcesser = BeanUtils.loadIntstanceByClass(strLogProcesser);
		}
		
		// 获取操作数据表
		dataTable = DataTable.findDataTable(dataSource, table);
		// 获取配关键字
		this.keys = dataTable.getKeys();
		
		//配置信息重新加载时清空所有配置数据
		this.inits.clear();			//字段初始化
		// Clearing after the table is loaded means every init rule, key rule, query rule and log
		// rule must be added again after each init.
		this.gens.clear();			//字段生成
		this.queryDatas.clear();	//字段查询
		this.logs.clear();			//日志配置
	}
	
	/**
	 * Returns the live map; changes made through it bypass the column checks in addInitConfig.
	 */
	public Map<String, FormInitConfig> getInitConfig() {
		return inits;
	}
	
	public Map<String, KeyGenerateConfig> getKeyGenerateConfigs() {
		return gens;
	}
	
	public Map<String, String> getQueryDataConfigs() {
		return queryDatas;
	}

	public Map<String, LogProcessConfig> getLogs() {
		return logs;
	}
	
	public String getStrProcesser() {
		return strProcesser;
	}

	public void setStrProcesser(String strProcesser) {
		this.strProcesser = strProcesser;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public List<DataTable.DataTableColumn> getKeys() {
		return keys;
	}

	public void setKeys(List<DataTable.DataTableColumn> keys) {
		this.keys = keys;
	}

	public Object getProcesser() {
		return processer;
	}

	/**
	 * setConfigs and setAllConfigs both replace the same static registry, so the last call wins
	 * for every page.
	 */
	public static void setConfigs(Map<String, FormConfig> configs) {
		FormConfig.allConfigs = configs;
	}

	public static Map<String, FormConfig> getConfigs() {
		return allConfigs;
	}

	public static FormConfig getFormConfig(String pageuri) {
		// Keys must match the parsed URI exactly, including case and leading slash.
		return allConfigs == null ? null : allConfigs.get(pageuri);
	}

	public static Map<String, FormConfig> getAllConfigs() {
		return allConfigs;
	}

	public static void setAllConfigs(Map<String, FormConfig> allConfigs) {
		FormConfig.allConfigs = allConfigs;
	}

	public String getInit() {
		return init;
	}

	public void setInit(String init) {
		this.init = init;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public String getInsert() {
		return insert;
	}

	public void setInsert(String insert) {
		this.insert = insert;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public void setProcesser(Object processer) {
		this.processer = processer;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String jndi) {
		this.dataSource = jndi;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public String getStrLogProcesser() {
		return strLogProcesser;
	}

	public void setStrLogProcesser(String strLogProcesser) {
		this.strLogProcesser = strLogProcesser;
	}

	public Object getLogProcesser() {
		return logProcesser;
	}

	public void setLogProcesser(Object logProcesser) {
		this.logProcesser = logProcesser;
	}

	@Override
	public String toString() {
		// For example, uri "/a.do" and table "T1" give "page:/a.do,table:T1".
		return "page:" + uri + ",table:" + table;
	}
	
	/**
	 * 表单对象初始化规则定义
	 * <pre>
	 * 1.assign 为初始化字段赋值固定值
	 * 2.defined 自定义规则，依据表单中的defined 获取自定义的值
	 * </pre>
	 *
	 */
	public static class FormInitConfig{
		
		/** 静态参数 */
		public static final String DEFINED = "defined";
		/** 常量 */
		public static final String ASSIGN = "assign";
		
		/** 初始化的字段名称 */
		private String column;
		/** 初始化的规则类型 */
		private String type;
		/** 初始化值规则 ，依据不同规则，具体有具体值参数 */
		private String value;
		public String getColumn() {
			return column;
		}
		public void setColumn(String column) {
			this.column = column;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		/**
		 * No validation here; addInitConfig checks that the column exists in the table.
		 */
		public FormInitConfig(String column, String type, String value) {
			this.column = column;
			this.type = type;
			this.value = value;
		}
		
		
	}
	
	/**
	 * 表单数据查询配置，指定查询字段及其值
	 *
	 */
	public static class FormQueryDataConfig{
		
		/** 查询的字段名称 */
		private String column;
		
		/** 查询的值 */
		private String value;
		
		public String getColumn() {
			return column;
		}
		public void setColumn(String column) {
			this.column = column;
		}

		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public FormQueryDataConfig(String column,String value) {
			this.column = column;
			this.value = value;
		}
	}
	
	/**
	 * 数据表主键选择生成规则定义
	 * <pre>
	 * 1.assign直接指定值为主键
	 * 2.defined 自定义主键生成规则，值由DynaQueryUtils.parseString解析
	 * 3.generate：值为空或为generate时使用Toolkit.getID()生成，
	 *   否则按shareOrgId及值调用IDGenerator.getInstance().generate(connection,shareOrgId,value,true)生成
	 * </pre>
	 *
	 */
	public static class KeyGenerateConfig{
		/**
		 * Type values recognized by process; any other type, null included, makes process return
		 * null.
		 */
		public static final String ASSIGN = "assign";
		public static final String GENERATE = "generate";
		public static final String DEFINED = "defined";
		
		/** 初始化的字段名称 */
		private String column;
		
		/** 初始化的规则类型，取值：assign,defined,generate */
		private String type;
		
		/** 初始化值规则 ，依据不同规则，具体有具体值参数 */
		private String value;

		public String getColumn() {
			return column;
		}

		public void setColumn(String column) {
			this.column = column;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
		public KeyGenerateConfig(String column, String type, String value) {
			this.column = column;
			this.type = type;
			this.value = value;
		}
		

		/**
		 * ASSIGN returns the value as is, and DEFINED returns it parsed by DynaQueryUtils.
		 * GENERATE uses the connection only in its IDGenerator branch.
		 */
		public Object process(Connection connection){
			
			if(ASSIGN.equals(this.type)){
				return value;
			}else if(DEFINED.equals(this.type)){//defined
				
				return DynaQueryUtils.parseString(value,false);
				
			}else if(GENERATE.equals(this.type)){
				
				// For example, value "" or "generate" gives a Toolkit.getID() value, while a value
				// such as "R1" is passed to IDGenerator as the rule together with the current
				// share org id.
				if(GENERATE.equals(value)||StringUtils.isEmpty(value)){
					return Toolkit.getID();
				}else{
					return IDGenerator.getInstance().generate(connection, ActionHelper.getShareOrgId(),value,true);
				}

			}
			
			return null;
			
		}
	}

	/**
	 * 日志配置信息
	 * <ul>
	 * 	<li>type，如：beforeSave,afterSave等，由"before"/"after"加首字母大写的方法名组成</li>
	 * 	<li>method，指定日志处理类中对应实现的日志记录方法</li>
	 * </ul>
	 *
	 */
	public static class LogProcessConfig{

		
		private String type;
		
		private String method;

		/**
		 * The type is the lookup key in doProcess, built from "before" or "after" plus the
		 * capitalized method name, such as "beforeSave".
		 */
		public LogProcessConfig(String type, String method) {

			this.type = type;
			this.method = method;
		}
		

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}
		
		
		
	}
	
	
	/**
	 * 添加表单对象初始化参数
	 * 
	 * @param initConfig
	 */
	public void addInitConfig(FormInitConfig initConfig){
		// The column must match a key of the table's column map exactly; dataTable is set by init,
		// so calling this first throws. A second rule for the same column replaces the first.
		if(!dataTable.getColMaps().containsKey(initConfig.getColumn())){
			throw new PlatformException("字段["+initConfig.getColumn()+"]并非表["+dataTable.getTable()+"]的字段，不能指定其初始化规则!");
		}
		this.inits.put(initConfig.getColumn(), initConfig);
	}
	
	/**
	 * 添加表单对象生成参数
	 * 
	 * @param kconfig
	 */
	public void addGenerateConfig(KeyGenerateConfig kconfig){
		// Unlike the other add methods, this uppercases the column before checking the key map,
		// but stores the rule under the column as given.
		if(!dataTable.getKeyMaps().containsKey(kconfig.getColumn().toUpperCase())){
			throw new PlatformException("字段["+kconfig.getColumn()+"]并非表["+dataTable.getTable()+"]的主键，不能指定其生成规则!");
		}
		this.gens.put(kconfig.getColumn(), kconfig);
	}

	/**
	 * 添加日志配置信息
	 *
	 * @param log
	 */
	public void addLogProcessConfig(LogProcessConfig log) {
		// Log rules are not checked against the table; a second rule with the same type replaces
		// the first.
		this.logs.put(log.getType(), log);		
	}

	/**
	 * 添加数据查询配置信息
	 *
	 * @param queryData
	 */
	public void addQueryDataConfig(FormQueryDataConfig queryData) {
		// Only the value string is kept, keyed by column, and a repeated column replaces the
		// earlier value.
		if(!dataTable.getColMaps().containsKey(queryData.getColumn())){
			throw new PlatformException("字段["+queryData.getColumn()+"]并非表["+dataTable.getTable()+"]的字段，不能指定查询!");
		}
		this.queryDatas.put(queryData.getColumn(), queryData.getValue());		
	}
}
