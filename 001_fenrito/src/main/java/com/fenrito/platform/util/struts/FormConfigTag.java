package com.fenrito.platform.util.struts;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 通用Page页面解析标签 
 */
public class FormConfigTag extends BodyTagSupport {

	private static final long serialVersionUID = 5780539501038960809L;

	/**
	 *  application级别处理类
	 */
	public static final String PROCESSER_TAG = "PROCESSER_TAG";

	/**
	 * request级别类
	 */
	public static final String FORM_CONFIG_TAG = "FORM_CONFIG_TAG";

	/**
	 * 页面处理程序实现类
	 */
	private String processer = "com.fenrito.platform.util.struts.DefaultProcesser";

	/**
	 * 数据源
	 */
	private String dataSource = null;

	/**
	 * 表信息
	 */
	private String table = null;

	/**
	 * 初始化page方法,alias,简写为init,code代表方法和重命名的alias
	 */
	private String init = "init";

	/**
	 * 页面查看方法,alias,简写为show,code代表方法和重命名的alias
	 */
	private String show = "show";

	/**
	 * 页面保存方法,alias,简写为save,code代表方法和重命名的alias
	 */
	private String save = "save";

	/**
	 * 页面插入方法,alias,简写为insert,code代表方法和重命名的alias
	 */
	private String insert = "insert";

	/**
	 * 页面更新方法,alias,简写为update,code代表方法和重命名的alias
	 */
	private String update = "update";

	/**
	 * 页面删除方法,alias,简写为delete,code代表方法和重命名的alias
	 */
	private String delete = "delete";
	
	/**
	 * 系统日志配置
	 */
	private String logProcesser = null;
	

	/**
	 * Finds or creates the page's FormConfig, re-applies this tag's attributes and puts it in the
	 * request under FORM_CONFIG_TAG for the nested rule tags. A page already configured gets a new
	 * FormConfig for each render, whose rules the nested tags rebuild, and doEndTag puts it in place
	 * of the shared one, so no other request sees the rules cleared or half rebuilt.
	 */
	public int doStartTag() throws JspException {
		// 把资源文件放在Application级，把Hashmap放在Reqeust级
		ServletContext application = pageContext.getServletContext();

		synchronized (application) {
		// 获得Map
		Map<String, FormConfig> configs = (Map<String, FormConfig>) application
				.getAttribute(PROCESSER_TAG);

		String requestUri = FormAction
				.parseUri((HttpServletRequest) pageContext.getRequest());

		// The first render creates one map and stores it both in the application and in the
		// FormConfig static registry.
		if (configs == null) {
			// 初始化Hashmap
			configs = new HashMap<String, FormConfig>();
			// 放在Application里面
			FormConfig.setConfigs(configs);
			application.setAttribute(PROCESSER_TAG, configs);
		}

		// 判断configs里面是否有config信息
		if (configs.containsKey(requestUri)) {
			FormConfig config = new FormConfig();
			initConfig(requestUri, config);
			// The static registry may hold a different map from the application attribute. An
			// entry already there for this URI is kept until doEndTag replaces it.
			if (FormConfig.getConfigs() == null) {
				FormConfig.setConfigs(new HashMap<String, FormConfig>());
			}
			if (!FormConfig.getConfigs().containsKey(requestUri)) {
				FormConfig.getConfigs().put(requestUri, config);
			}
			this.pageContext.getRequest().setAttribute(FORM_CONFIG_TAG, config);
		} else {
			// 解析
			FormConfig config = new FormConfig();
			// init runs before the put, so a config whose processer fails to load is never
			// registered.
			initConfig(requestUri, config);
			configs.put(requestUri, config);
			this.pageContext.getRequest().setAttribute(FORM_CONFIG_TAG, config);
		}
		
		}
		// The body must be evaluated so nested rule tags run while the config is in the request.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() {
		ServletContext application = pageContext.getServletContext();
		synchronized (application) {
			String requestUri = FormAction.parseUri((HttpServletRequest) pageContext.getRequest());
			FormConfig config = (FormConfig) pageContext.getRequest().getAttribute(FORM_CONFIG_TAG);
			((Map<String, FormConfig>) application.getAttribute(PROCESSER_TAG)).put(requestUri, config);
			FormConfig.getConfigs().put(requestUri, config);
		}
		return EVAL_PAGE;
	}

	private void initConfig(String uri, FormConfig config) {
		// Processer and log processer are set only when non-empty, so a blank attribute keeps the
		// config's default class. The other attributes are always overwritten, even with null.
		if (!StringUtils.isEmpty(processer)) {
			config.setStrProcesser(processer);
		}
		config.setTable(table);
		config.setInit(init);
		config.setShow(show);
		config.setInsert(insert);
		config.setUpdate(update);
		config.setDelete(delete);
		config.setSave(save);
		config.setDataSource(dataSource);
		config.setUri(uri);
		if (!StringUtils.isEmpty(logProcesser)) {
			config.setStrLogProcesser(logProcesser);
		}
		// Runs last because it reads the table, data source and class names set above.
		config.init();
	}

	public int doAfterBody() throws JspException {
		return super.doAfterBody();
	}

	public String getProcesser() {
		return processer;
	}

	public void setProcesser(String processer) {
		this.processer = processer;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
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

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getLogProcesser() {
		return logProcesser;
	}

	public void setLogProcesser(String logProcesser) {
		this.logProcesser = logProcesser;
	}
}
