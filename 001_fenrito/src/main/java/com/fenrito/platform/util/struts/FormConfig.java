package com.fenrito.platform.util.struts;

import com.fenrito.platform.dynaquery.util.DynaQueryUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.UniqueIDGenerator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义类表单配置信息，包括生成的方法,与之对应的数据库表的关系,处理程序配置,数据源，主键列表，初始化信息、键生成规则、查询、日志控制等处理程序。
 */
public class FormConfig {

	/**
	 * 类表单配置集合,全局单例
	 */
	private static Map<String, FormConfig> allConfigs = null;
	/**
	 * 类表单配置对应的实现类
	 */
	private String strProcesser = "com.fenrito.platform.util.struts.DefaultProcesser";
	private String uri; // 类表单配置对应的页面相对路径
	private Object processer = null; // 表单对应的实现类
	private String table = null; // 表单对应的数据库表
	private String init = "init"; // 表单初始化方法名
	private String show = "show"; // 表单显示方法
	private String save = "save"; // 表单保存方法
	private String insert = "insert"; // 表单添加方法
	private String update = "update"; // 表单修改方法
	private String delete = "delete"; // 表单删除方法
	private String dataSource = null; // 数据源
	private DataTable dataTable = null;// 表单对应的数据表信息
	private List<DataTable.DataTableColumn> keys = new ArrayList<DataTable.DataTableColumn>();// 表单对应的数据库主键列表(部分字段或复合主键)
	private final Map<String, FormInitConfig> inits = new HashMap<String, FormInitConfig>(); // 表单字段初始化
	private final Map<String, KeyGenerateConfig> gens = new HashMap<String, KeyGenerateConfig>(); // 主键生成规则
	private String strLogProcesser = null; // 表单日志处理类的类名
	private Object logProcesser = null; // 表单日志处理对象
	private Map<String, String> queryDatas = new HashMap<String, String>(); // 表单字段查询配置
	private final Map<String, LogProcessConfig> logs = new HashMap<String, LogProcessConfig>();// 表单日志处理配置

	/**
	 * 表单配置初始化工作
	 */
	public void init() {
		// 1.如果处理程序类不存在或配置的处理类名与实现类的名称不相符，初始化处理程序类
		if ((processer != null && !strProcesser.equals(processer.getClass()
				.getName()))
				|| processer == null) {
			processer = BeanUtils.loadIntstanceByClass(strProcesser);
		}
		if (processer == null) {
			throw new PlatformException("不能根据指定的处理程序加载实现类["
					+ strProcesser + "]");
		}
		// 2.如果表单日志处理类不为空，并且日志处理类未加载或名称和实例类名称不相符,则加载表单日志处理类
		if (!StringUtils.isEmpty(strLogProcesser)
				&& ((logProcesser == null)
						|| (logProcesser != null && !strLogProcesser
								.equals(logProcesser.getClass().getName())))) {
			logProcesser = BeanUtils.loadIntstanceByClass(strLogProcesser);
		}
		// 3.初始化表单主键
		dataTable = DataTable.findDataTable(dataSource, table);
		keys = dataTable.getKeys();
		// 4.清空表单字段初始化、主键生成、查询及日志配置
		inits.clear();
		gens.clear();
		queryDatas.clear();
		logs.clear();
	}

	/**
	 * 获取初始化配置
	 * 
	 * @return
	 */
	public Map<String, FormInitConfig> getInitConfig() {
		return inits;
	}

	/**
	 * 获取键生成规则配置
	 * 
	 * @return
	 */
	public Map<String, KeyGenerateConfig> getKeyGenerateConfigs() {
		return gens;
	}

	/**
	 * 获取查询配置列表
	 * 
	 * @return
	 */
	public Map<String, String> getQueryDataConfigs() {
		return queryDatas;
	}

	/**
	 * 获取日志配置处理的Map配置
	 * 
	 * @return
	 */
	public Map<String, LogProcessConfig> getLogs() {
		return logs;
	}

	/**
	 * get Processer 配置
	 * 
	 * @return the strProcesser
	 */
	public String getStrProcesser() {
		return strProcesser;
	}

	/**
	 * set Processer 配置
	 * 
	 * @param strProcesser
	 *            the strProcesser to set
	 */
	public void setStrProcesser(String strProcesser) {
		this.strProcesser = strProcesser;
	}

	/**
	 * 获取表名
	 * 
	 * @return the table
	 */
	public String getTable() {
		return table;
	}

	/**
	 * 设置表名
	 * 
	 * @param table
	 *            the table to set
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * @return the keys
	 */
	public List<DataTable.DataTableColumn> getKeys() {
		return keys;
	}

	/**
	 * @param keys
	 *            the keys to set
	 */
	public void setKeys(List<DataTable.DataTableColumn> keys) {
		this.keys = keys;
	}

	/**
	 * @return the processer
	 */
	public Object getProcesser() {
		return processer;
	}

	/**
	 * 设置所有表单项
	 * 
	 * @param configs
	 */
	public static void setConfigs(Map<String, FormConfig> configs) {
		FormConfig.allConfigs = configs;
	}

	/**
	 * 获取所有表单项
	 * 
	 * @return the config
	 */
	public static Map<String, FormConfig> getConfigs() {
		return allConfigs;
	}

	/**
	 * 根据页面路径获取表单项
	 * 
	 * @return
	 */
	public static FormConfig getFormConfig(String pageuri) {
		return allConfigs == null ? null : allConfigs.get(pageuri);
	}

	/**
	 * 获取所有表单项
	 * 
	 * @return
	 */
	public static Map<String, FormConfig> getAllConfigs() {
		return allConfigs;
	}

	/**
	 * 设置所有表单项
	 * 
	 * @param allConfigs
	 */
	public static void setAllConfigs(Map<String, FormConfig> allConfigs) {
		FormConfig.allConfigs = allConfigs;
	}

	/**
	 * 获取表单初始化方法(默认为init)
	 * 
	 * @return the init
	 */
	public String getInit() {
		return init;
	}

	/**
	 * 设置表单初始化方法(默认为init)
	 * 
	 * @param init
	 *            the init to set
	 */
	public void setInit(String init) {
		this.init = init;
	}

	/**
	 * 获取表单显示方法(默认为show)
	 * 
	 * @return the show
	 */
	public String getShow() {
		return show;
	}

	/**
	 * 设置表单显示方法(默认为show)
	 * 
	 * @param show
	 *            the show to set
	 */
	public void setShow(String show) {
		this.show = show;
	}

	/**
	 * 获取表单保存方法(默认为save)
	 * 
	 * @return the save
	 */
	public String getSave() {
		return save;
	}

	/**
	 * 设置表单保存方法(默认为save)
	 * 
	 * @param save
	 *            the save to set
	 */
	public void setSave(String save) {
		this.save = save;
	}

	/**
	 * 获取表单添加方法(默认为insert)
	 * 
	 * @return the insert
	 */
	public String getInsert() {
		return insert;
	}

	/**
	 * 设置表单添加方法(默认为insert)
	 * 
	 * @param insert
	 *            the insert to set
	 */
	public void setInsert(String insert) {
		this.insert = insert;
	}

	/**
	 * 获取表单修改方法(默认为update)
	 * 
	 * @return the update
	 */
	public String getUpdate() {
		return update;
	}

	/**
	 * 设置表单修改方法(默认为update)
	 * 
	 * @param update
	 *            the update to set
	 */
	public void setUpdate(String update) {
		this.update = update;
	}

	/**
	 * 获取表单删除方法(默认为delete)
	 * 
	 * @return the delete
	 */
	public String getDelete() {
		return delete;
	}

	/**
	 * 设置表单删除方法(默认为delete)
	 * 
	 * @param delete
	 *            the delete to set
	 */
	public void setDelete(String delete) {
		this.delete = delete;
	}

	/**
	 * set Processer
	 * 
	 * @param processer
	 *            the processer to set
	 */
	public void setProcesser(Object processer) {
		this.processer = processer;
	}

	/**
	 * Processer配置数据源
	 * 
	 * @return the dataSource
	 */
	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Processer配置数据源
	 * 
	 * @param jndi
	 *            the jndi to set
	 */
	public void setDataSource(String jndi) {
		this.dataSource = jndi;
	}

	/**
	 * 获取配置链接
	 * 
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * 设置配置链接
	 * 
	 * @param uri
	 *            the uri to set
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * 获取表信息
	 * 
	 * @return the table
	 */
	public DataTable getDataTable() {
		return dataTable;
	}

	/**
	 * 获取日志处理类名称
	 * 
	 * @return the strLogProcesser
	 */
	public String getStrLogProcesser() {
		return strLogProcesser;
	}

	/**
	 * 设置日志处理类名称
	 * 
	 * @param strLogProcesser
	 *            the strLogProcesser to set
	 */
	public void setStrLogProcesser(String strLogProcesser) {
		this.strLogProcesser = strLogProcesser;
	}

	/**
	 * 获取日志处理类
	 * 
	 * @return the logProcesser
	 */
	public Object getLogProcesser() {
		return logProcesser;
	}

	/**
	 * 设置日志处理类
	 * 
	 * @param logProcesser
	 *            the logProcesser to set
	 */
	public void setLogProcesser(Object logProcesser) {
		this.logProcesser = logProcesser;
	}

	@Override
	public String toString() {
		return "page:" + this.uri + ",table:" + this.table;
	}

	/**
	 * 表单字段值初始化配置
	 * 
	 */
	public static class FormInitConfig {
		/**
		 * 引用定值
		 */
		public static final String DEFINED = "defined";
		public static final String ASSIGN = "assign";
		/**
		 * 初始化字段
		 */
		private String column;
		/**
		 * 初始化类型配置
		 */
		private String type;
		/**
		 * 初始化相关配置值
		 */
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

		public FormInitConfig(String column, String type, String value) {
			super();
			this.column = column;
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * 表单字段值查询配置
	 * 
	 */
	public static class FormQueryDataConfig {
		/**
		 * 配置字段
		 */
		private String column;
		/**
		 * 查询配置值
		 */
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

		public FormQueryDataConfig(String column, String value) {
			super();
			this.column = column;
			this.value = value;
		}
	}

	/**
	 * 主键生成规则类
	 */
	public static class KeyGenerateConfig {
		/**
		 * 标志值配置，即主键值设为与配置值内容相同
		 */
		public static final String ASSIGN = "assign";
		/**
		 * 自动生成主键值
		 */
		public static final String GENERATE = "generate";
		public static final String DEFINED = "defined";
		/**
		 * 生成列
		 */
		private String column;
		/**
		 * 生成方式配置
		 */
		private String type;
		/**
		 * 生成规则配置
		 */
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
			super();
			this.column = column;
			this.type = type;
			this.value = value;
		}

		/**
		 * 根据主键生成配置信息，自动生成需要的主键值
		 */
		public Object process(Connection connection) {

			if (ASSIGN.equals(type)) {
				return value;
			}
			if (DEFINED.equals(type)) {
				return DynaQueryUtils.parseString(value, false);
			}
			if (GENERATE.equals(type)) {
				if (GENERATE.equals(value) || StringUtils.isEmpty(value)) {
					return UniqueIDGenerator.getInstance().generate();
				} else {
					return IDGenerator.getInstance().generate(connection,
							ActionHelper.getShareOrgId(), value, true);
				}
			}
			return null;
		}
	}

	/**
	 * 日志处理类配置
	 */
	public static class LogProcessConfig {

		/**
		 * 日志配置类型。
		 */
		private String type;
		/**
		 * 触发方法名称
		 */
		private String method;

		public LogProcessConfig(String type, String method) {
			super();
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
	 * 添加表单字段初始化信息
	 * 
	 * @param init
	 */
	public void addInitConfig(FormInitConfig init) {
		if (!this.dataTable.getColMaps().containsKey(init.getColumn())) {
			throw new PlatformException("字段[" + init.getColumn() + "]并非表["
					+ this.dataTable.getTable() + "]的字段，不能指定其初始化规则!");
		}
		inits.put(init.getColumn(), init);
	}

	/**
	 * 添加表单主键生成信息
	 * 
	 * @param kconfig
	 */
	public void addGenerateConfig(KeyGenerateConfig kconfig) {
		if (!this.dataTable.getKeyMaps().containsKey(
				kconfig.getColumn().toUpperCase())) {
			throw new PlatformException("字段[" + kconfig.getColumn() + "]并非表["
					+ this.dataTable.getTable() + "]的主键，不能指定其生成规则!");
		}
		gens.put(kconfig.getColumn(), kconfig);
	}

	/**
	 * 添加日志处理日志配置
	 * 
	 * @param log
	 */
	public void addLogProcessConfig(LogProcessConfig log) {
		this.logs.put(log.getType(), log);
	}

	/**
	 * 表单字段的查询配置
	 * 
	 * @param queryData
	 */
	public void addQueryDataConfig(FormQueryDataConfig queryData) {
		if (!this.dataTable.getColMaps().containsKey(queryData.getColumn())) {
			throw new PlatformException("字段[" + queryData.getColumn()
					+ "]并非表[" + this.dataTable.getTable() + "]的字段，不能指定查询!");
		}
		queryDatas.put(queryData.getColumn(), queryData.getValue());
	}

}
