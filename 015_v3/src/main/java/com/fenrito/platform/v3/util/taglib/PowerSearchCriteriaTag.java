/*
 * A JSP custom tag that, at its end tag, writes a search bar and rows of search options into the
 * page output. The options come from a JSON array string. Each element's keys are copied into
 * per-option instance fields, and then one of three renderers runs: a date range, a region or
 * industry placeholder, or a code list. A code list is loaded from a SQL query, from an inline
 * JSON array, or from the system code cache. Current values are read from request attributes named
 * after each field, so values submitted earlier come back marked as selected.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 类名： PowerSearchCriteriaTag
 * 功能描述：自定义搜索条件标签。
 */
public class PowerSearchCriteriaTag extends TagSupport {


	private static final long serialVersionUID = -1284873181436979254L;
	/**
	 * A single cache shared by every tag instance, consulted only when dmjbh does not parse as a
	 * JSON array.
	 */
	private static SystemCodesCache cache = SystemCodesCache.getInstance(); // 缓存
	private static Logger log = Logger.getLogger(PowerSearchCriteriaTag.class);// 日志记录对象

	/**
	 * JSON array text with one object per option row; the default "[]" gives no rows and hides the
	 * "more search" button.
	 */
	private String options = "[]"; // 搜索选项json格式字符串

	/**
	 * Used both as the name and id of the text input and as the request attribute key holding its
	 * current value.
	 */
	private String searchBoxName = "q_HIGHSEARCH"; // 搜索框对象的name
	private String placeholder = "搜索关键字";// 搜索框对象的placeholder
	private boolean realTimeSearch = true;// 是否点击查询项后马上搜索，默认为true
	private String firstOptionName = "全部"; // 搜索选项下拉列表第一个对象的名称
	private boolean showResetBtn = false; // 是否显示重置按钮
	/**
	 * Only matters when the request has no q_MORE attribute: true yields "NO" and false yields
	 * "YES" in the hidden q_MORE field.
	 */
	private boolean hiddenSearchOptions = true; // 是否隐藏更多搜索选项（和作用有点像bootstrap的collapse功能），默认为true
	// 日期逻辑，如果是日期类型，则elementName取xxx,yyy时间范围字段名称，代码集不取，代码集取自定义sql逻辑也不取
	private boolean isDate = false; // 是否为日期类型
	/**
	 * Per-option flag that selects a select element over a row of links; date, region and industry
	 * options never reach the code that reads it.
	 */
	private boolean isSelect = false;// 搜索项是否为下拉框，默认为false
	// 行政区划，行业类型逻辑，如果是行政区划/行业类型选择，则代码集不取，自定义sql逻辑也不取
	private boolean isXzqh = false; // 是否显示行政区划选择
	private boolean isHylx = false; // 是否显示行业类型选择
	/**
	 * Either an inline JSON array of code/label pairs or, when that parse fails, the key passed to
	 * the code cache; it also builds the default elementName.
	 */
	private String dmjbh = "";// 字段代码 如SXCJLX:[{"A002":"公民、法人或者其他组织"},{"A003":"公民、法人或者其他组织"}]
	private String name = "";// 代码集名称/日期名称
	/**
	 * For a date option this is split on commas, for example "startDate,endDate" gives start field
	 * startDate and end field endDate.
	 */
	private String elementName = "";// 字段名称/时间范围名称（日期类型时为以逗号分隔的开始、结束字段名称）
	/**
	 * Each result row is read through its K and V columns, and the text is uppercased outside
	 * single-quoted literals before it runs.
	 */
	private String sql = "";// 用于代码集的自定义sql查询语句。例如: select biztype as k,biztypename as v from t_baseinfo-biztype where del_flag = '0' and flag = '1' and biztype like 'D%'
	private boolean multipleChoice = false; // 是否支持多选，默认false
	// 构建过程中的状态
	private int index = 0; // 当前搜索选项下标（常用于日志显示）
	/**
	 * Assigned in bulidSearchBody and iterated in bulidSearchOptions, so the body must be built
	 * before the options.
	 */
	private JSONArray optionsJsonArray = null; // 搜索选项json对象转json数组

	/**
	 * 结束标签解析
	 */
	@Override
	public int doEndTag() throws JspException {
		// An IOException from writing is only printed, and the page still continues with
		// EVAL_PAGE.
		try {
			String html = buildHtml(); // 构造html
			pageContext.getOut().write(html);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return EVAL_PAGE;
	}
	

	/**
	 * 构建html内容
	 */
	private String buildHtml() {
		// A single buffer is threaded through both builders, so the search bar always comes before
		// the option rows.
		StringBuffer htmlStr = new StringBuffer();
		try {
			long start = System.currentTimeMillis();
			htmlStr = bulidSearchBody(htmlStr); // 生成搜索框及其他功能按钮html
			htmlStr = bulidSearchOptions(htmlStr); // 生成搜索选项html
			// The count is reset so that a tag instance reused on a later render numbers its log
			// lines from 1 again.
			index = 0;// 重置下标
			// 引入本jsp脚本支持文件
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			// Asset URLs are prefixed with the request's context path and appended after all of
			// the generated markup.
			htmlStr.append("<link rel='stylesheet' href='"+request.getContextPath()+"/resources/skins/kit/searchCriteria/css/searchCriteria.css' type='text/css' /> \n");
			htmlStr.append("<script type='text/javascript' src='"+request.getContextPath()+"/resources/scripts/plugin/jquery/jquery-1.11.1.min.js'></script> \n");
			htmlStr.append("<script type='text/javascript' src='"+request.getContextPath()+"/resources/scripts/kit/searchCriteria/js/searchCriteria.js'></script> \n");
			long end = System.currentTimeMillis();
			log.info("构建搜索条件html成功！页面路径为："+request.getRequestURI()+"\t\t\t\t\n构建搜索条件耗时:" + (end - start)+"毫秒");
		} catch (Exception e) {
			// Any exception is logged here, and whatever was already in the buffer is still
			// returned and written.
			log.error("构建搜索条件html异常");
			e.printStackTrace();
		}
		return htmlStr.toString();
	}

	/**
	 * 构建搜索框及其他功能按钮html
	 */
	private StringBuffer bulidSearchBody(StringBuffer htmlStr) {
		optionsJsonArray = JSONArray.fromObject(getOptions()); // JSON字符串转为JSON数组
		String showMoreSearchButtonStyle = "style='display:none;'";// 默认隐藏
		// A non-empty options array clears the hidden style so that the "more search" button
		// shows.
		if (optionsJsonArray.size() > 0) {
			showMoreSearchButtonStyle = "";// JSON数组不为空-->有搜索选项-->显示“更多搜索”按钮
		}
		// 构造搜索框及其他功能按钮
		String q_searchStr = (String) pageContext.getRequest().getAttribute(getSearchBoxName());
		// When the request holds no value or an empty value, the placeholder text itself becomes
		// the input's value.
		if (StringUtils.isEmpty(q_searchStr)) {
			q_searchStr = getPlaceholder();
		}
		// Comes from the request so that the expanded or collapsed state of the options survives a
		// form submission.
		String q_MORE = (String) pageContext.getRequest().getAttribute("q_MORE");
		if (q_MORE == null) {
			if (isHiddenSearchOptions()) {// 隐藏搜索选项
				q_MORE ="NO";
			} else {// 显示搜索选项
				q_MORE = "YES";
			}
		}
		htmlStr.append("<!-- 搜索栏 --> \n");
		htmlStr.append("<div class='searchBar'> \n");
		htmlStr.append("	<!-- 搜索输入框 --> \n");
		htmlStr.append("	<div class='search-input-block'> \n");
		htmlStr.append("		<input type='hidden' value='" + getPlaceholder() + "' name='q_HIGHSEARCH_TIPS' id='q_HIGHSEARCH_TIPS'> \n");
		htmlStr.append("		<input type='text' maxlength='200' value='" + escapeHtml(q_searchStr) + "' \n");
		htmlStr.append("    \t      name='" + getSearchBoxName() + "' id='" + getSearchBoxName() + "' class='search-txt'> \n");
		htmlStr.append("		<input type='button' class='search-btn'> \n");
		htmlStr.append("	</div> \n");
		htmlStr.append("	<!-- 搜索选项下拉菜单 --> \n");
		htmlStr.append("	<span class='btn-more' id='more_advanced_id' "+showMoreSearchButtonStyle+" >更多搜索</span> \n");
		htmlStr.append("	<!-- 以下是用来保留更多状态的字段，NO表示是隐藏更多条件 --> \n");
		htmlStr.append("	<input type='hidden' name='q_MORE' id='q_MORE' value='" + escapeHtml(q_MORE) + "'/> \n");
		htmlStr.append("	<!-- 搜索按钮 --> \n");
		htmlStr.append("	<input type='button' value='搜索' class='searchBtn'> \n");
		htmlStr.append("	<div class='table-tools'> \n");
		if (isShowResetBtn()) {
			htmlStr.append("		<input type='button' class='btn' value='重置' title='清空所有已选择查询条件' onclick='resetSearch()' style='margin-right: 10px;'> \n");
		}
		htmlStr.append("	</div> \n");
		htmlStr.append("</div> \n");
		return htmlStr;
	}

	/**
	 * 构建搜索选项html
	 */
	private StringBuffer bulidSearchOptions(StringBuffer htmlStr) {
		htmlStr.append("<!-- 是否点击查询项后马上搜索 --> \n");
		// The boolean is written as "true" or "false" for the page script to read from the
		// realTimeSearch input.
		htmlStr.append("<input type='hidden' class='realTimeSearch' value='"+isRealTimeSearch()+"'/> \n");
		htmlStr.append("<!-- 搜索选项 --> \n");
		htmlStr.append("<div class='searchItemBar'> \n");
		htmlStr.append("	<dl class='search-item-list'> \n");
		try {
			JSONObject optionJson = null;
			Iterator<Object> it = optionsJsonArray.iterator(); // 遍历每个搜索逻辑
			while (it.hasNext()) {
				// Incremented before parsing, so the first option is logged as 1 and a failing
				// element still has its own number.
				index++; // 当前下标加一
				// A broken element is logged and skipped inside this try, and the elements after
				// it still render.
				try {
				// A non-object element throws a ClassCastException here. Every field below is set
				// in both branches, so a key missing from this element resets its field instead of
				// keeping the previous option's value.
				optionJson = (JSONObject) it.next();
				// isDate 不存在或者读取不到，设置isDate为false
				if (isExistAttribute(optionJson, "isDate")) {
					isDate = optionJson.getBoolean("isDate");
				} else {
					isDate = false;
				}
				// isSelect 不存在或者读取不到，设置isSelect为false
				if (isExistAttribute(optionJson, "isSelect")) {
					isSelect = optionJson.getBoolean("isSelect");
				} else {
					isSelect = false;
				}
				// 字段代码 存在时读取
				if (isExistAttribute(optionJson, "dmjbh")) {
					dmjbh = optionJson.getString("dmjbh");
				} else {
					dmjbh = "";
				}
				// 代码集名称 存在时读取
				if (isExistAttribute(optionJson, "name")) {
					name = optionJson.getString("name");
				} else {
					name = "";
				}
				// 字段名称/时间范围名称 不存在或者读取不到，设置elementName为 "q_" + dmjbh
				if (isExistAttribute(optionJson, "elementName")) {
					elementName = optionJson.getString("elementName");
				} else {
					// For example, dmjbh "SXCJLX" with no elementName key gives the field name
					// "q_SXCJLX".
					elementName = "q_" + dmjbh;
				}
				// 自定义sql 不存在或者读取不到，设置sql为""
				if (isExistAttribute(optionJson, "sql")) {
					sql = optionJson.getString("sql");
				} else {
					sql = "";
				}
				// 是否为行政区划选择 不存在或者读取不到，设置isXzqh为false
				if (isExistAttribute(optionJson, "isXzqh")) {
					isXzqh = optionJson.getBoolean("isXzqh");
				} else {
					isXzqh = false;
				}
				// 是否为行业类型选择 不存在或者读取不到，设置isHylx为false
				if (isExistAttribute(optionJson, "isHylx")) {
					isHylx = optionJson.getBoolean("isHylx");
				} else {
					isHylx = false;
				}
				// 是否支持多选 不存在或者读取不到，设置multipleChoice为false
				if (isExistAttribute(optionJson, "multipleChoice")) {
					multipleChoice = optionJson.getBoolean("multipleChoice");
				} else {
					multipleChoice = false;
				}
				// Each option is rendered into a fresh buffer and then appended, so a failure
				// partway through drops that option's output.
				htmlStr.append(bulidSearchOptionByType(new StringBuffer()));	// 根据选型对象构建搜索选项html
				log.info("当前是第" + index + "个搜索选项完成构建HTML\n");
				} catch (Exception e) {
					e.printStackTrace();
					log.error("当前是第" + index + "个搜索选项，options的值缺少或错误！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("请检查，options的值缺少或错误！");
		}
		htmlStr.append("	</dl> \n");
		htmlStr.append("</div> \n");
		return htmlStr;
	}
	
	/**
	 * 构造单个选项(一行n个)
	 * 
	 * @param htmlStr
	 */
	private StringBuffer bulidSearchOptionByType(StringBuffer htmlStr){
		// On the region and industry branch this list stays empty, so bulidSingleOption adds
		// nothing after the placeholder.
		List<SystemCode> dmzList = new ArrayList<SystemCode>(); // 代码值列表
		SystemCode code = null; // 当前代码对象
		Set<String> set = null; // 自定义字段代码的key集和
		NamedQueryHelper helper = null;
		JdbcDAO dao = null;

		//①、时间范围 搜索框id和选项文本值设置
		if (isDate) {
			// The part before the first comma names the start field, and the part after it names
			// the end field.
			String kssj = elementName.split(",")[0];
			String jssj = elementName.split(",")[1];
			log.info("当前是第" + index + "个搜索选项，日期类型：true");
			log.info("当前是第" + index + "个搜索选项，是否为自定义代码集JSON数据：false");
			log.info("当前是第" + index + "个搜索选项，是否为自定义sql：false");
			log.info("当前是第" + index + "个搜索选项，是否为行政区划选择：false");
			log.info("当前是第" + index + "个搜索选项，是否为行业类型选择：false");

			// 搜索框值
			String kssjValue = (String) pageContext.getRequest().getAttribute(kssj);
			String jssjValue = (String) pageContext.getRequest().getAttribute(jssj);
			// Missing request attributes become "" so that the escaped values and the emptiness
			// test below always see a string.
			if(kssjValue == null){
				kssjValue = "";
			}
			if(jssjValue == null){
				jssjValue = "";
			}

			//②、时间范围 html构造
			// 选项名称，例如：时间范围：
			htmlStr.append("	<dt>" + name + "：</dt> \n");
			htmlStr.append("	<dd>  \n");
			// 选项值 开始时间 结束时间
			htmlStr.append("		<input type='text' name='" + kssj + "' id='" + kssj + "' value='" + escapeHtml(kssjValue) + "' \n");
			// Each picker's limit is the other input's live value, so the start date cannot pass
			// the end date and the end date cannot precede the start date.
			htmlStr.append("			 onclick=\"WdatePicker({isShowWeek:true,maxDate: findObj('" + jssj + "').value})\"  class='inputDate kssj'> ~ \n");
			htmlStr.append("		<input type='text' name='" + jssj + "' id='" + jssj + "'  value='" + escapeHtml(jssjValue) + "' \n");
			htmlStr.append("			onclick=\"WdatePicker({isShowWeek:true,minDate: findObj('" + kssj + "').value})\"  class='inputDate'> \n");
			String dateSearchBtnStyle = "";
			// The trailing date search button is hidden only when both ends are empty.
			if("".equals(kssjValue) && "".equals(jssjValue)){
				dateSearchBtnStyle = "style='display:none;'";
			}
			htmlStr.append("		<span "+dateSearchBtnStyle+" class='dateSearchBtn' >　　　</span> \n");
			htmlStr.append("	</dd> \n");
		} else {
			//③、行政区划 行业类型 特殊处理
			if (!(isXzqh || isHylx)) {
				//④、获取代码集（行政区划和行业类型不用）
				if(StringUtils.isNotEmpty(sql)){// 配置了自定义sql
					// Keywords and identifiers are uppercased, so the K and V aliases match the
					// keys read below, while quoted literals keep their case.
					helper = new NamedQueryHelper(upperOutsideLiterals(sql));
					try {
						dao = new JdbcDAO();
						List<DynaBean> listBean = dao.getListValue(null, helper); // 泛型：K键名V键值<DynaBean>
						if (listBean != null && listBean.size() > 0) {
							for (DynaBean bean : listBean) {
								code = new SystemCode();
								code.setCodeId(BeanUtils.getString(bean, "K"));
								code.setValue(BeanUtils.getString(bean, "V"));
								dmzList.add(code);
							}
						} else {
							log.error("当前是第" + index + "个搜索选项，自定义sql查询语句查询结果为空，请检查!");
						}
						log.info("当前是第" + index + "个搜索选项，是否为自定义代码集JSON数据：false");
						log.info("当前是第" + index + "个搜索选项，是否为自定义sql：true");
						log.info("当前是第" + index + "个搜索选项，是否为行政区划选择：false");
						log.info("当前是第" + index + "个搜索选项，是否为行业类型选择：false");
					} catch (Exception e) {
						// On failure dmzList keeps any codes already added, and the option still
						// goes to bulidSingleOption.
						log.error("当前是第" + index + "个搜索选项，自定义sql查询语句有误，请检查!");
					}
				}else{ // 自定义JSON数据处理逻辑，解析失败时按代码集编号从缓存读取
					try {
						// A dmjbh that is not a JSON array, for example a plain code set number,
						// throws here and sends control to the cache lookup in the catch.
						JSONArray customDmjJsonArray = JSONArray.fromObject(dmjbh); // String-->JSONArray
						//遍历自定义数组[{"A002":"公民、法人或者其他组织"},{"A003":"公民、法人或者其他组织"}]
						JSONObject customDmjJson = null;
						Iterator<Object> it = customDmjJsonArray.iterator();
						while(it.hasNext()){
							customDmjJson = (JSONObject) it.next();		// JSONArray中的JSONObject
							// An object may hold several pairs, and each key becomes one code, in
							// the key set's iteration order.
							set = customDmjJson.keySet();	// 取得key集合
							for(String key : set){
								code = new SystemCode();
								code.setCodeId(key);
								code.setValue(customDmjJson.getString(key)); // JSONObject中的 key对应的value值 解析json数据

								dmzList.add(code);
							}
						}
						log.info("当前是第" + index + "个搜索选项，日期类型：false");
						log.info("当前是第" + index + "个搜索选项，是否为自定义代码集JSON数据：true");
						log.info("当前是第" + index + "个搜索选项，是否为自定义sql：false");
						log.info("当前是第" + index + "个搜索选项，是否为行政区划选择：false");
						log.info("当前是第" + index + "个搜索选项，是否为行业类型选择：false");
					} catch (Exception e) {
						// The cache result replaces the list, and bulidSingleOption tolerates a
						// null or empty result by writing nothing.
						dmzList = cache.getSystemCodeList(dmjbh);
						log.info("当前是第" + index + "个搜索选项，是否为自定义代码集JSON数据：false");
					}
				}
			} else {
				//⑤、 行政区划 行业类型 特殊处理
				htmlStr.append("	<dt>" + name + "：</dt> \n");

				// 显示项 备选值 例如：行政区划【生成行政区划界面标识div】
				if (isXzqh) {
					// When both flags are true, the region block wins and the industry block is
					// not written.
					htmlStr.append("	<dd id='xzqhSelect'>  \n");
					log.info("当前是第" + index + "个搜索选项，是否为行政区划选择：true");
				} else if (isHylx) {
					// 行业类型
					htmlStr.append("	<dd id='hylxSelect'>  \n");
					log.info("当前是第" + index + "个搜索选项，是否为行业类型选择：true");
				}
				// The dd stays empty for the page script to fill; its id is what that script looks
				// for.
				htmlStr.append("	</dd> \n");
			}
			//④、解析代码集（行业类型选择则不用解析，传入空集合即可）
			bulidSingleOption(htmlStr, dmzList);
		}
		return htmlStr;
	}

	/**
	 * 构建系统代码集的单个&多个选项(一行n个)
	 * @param htmlStr
	 * @param dmzList 代码集数据源
	 */
	 public void bulidSingleOption(StringBuffer htmlStr, List<SystemCode> dmzList) {
		//④、获取传入值
		String dmjbhValue = (String) pageContext.getRequest().getAttribute(elementName);
		// The field's current value comes from the request, and a missing value is treated as ""
		// meaning nothing chosen.
		if(dmjbhValue == null){
			dmjbhValue = "";
		}
		//⑤、 备选值列表不为空时才构建
		if (dmzList != null && dmzList.size() > 0) {
			// 选项名称
			htmlStr.append("	<dt>" + name + "：</dt> \n");
			// The label and dd are written only when there is at least one code, so an empty code
			// set leaves no row at all.
			htmlStr.append("	<dd>  \n");
			// 下拉框形式
			if(isSelect){
				String selected = "";
				htmlStr.append("<div class='selectdiv search'>");
				htmlStr.append("	<span>--请选择--</span>");
				htmlStr.append("	<select onchange='selectChange();' name='" + elementName + "' id='" + elementName + "' class='selectclass'>");
				htmlStr.append("		<option value=''>--请选择--</option>");
				//遍历代码列表
				int size = dmzList.size();
				for (int i = 0; i < size; i++) {
					SystemCode code = dmzList.get(i); // 当前代码对象
					//判断默认值，默认选中
					if(code.getCodeId().equals(dmjbhValue)){
						// An option is marked selected by exact equality of its code id with the
						// current request value.
						selected = "selected='selected'";
					}else{
						selected = "";
					}
					htmlStr.append("		<option " + selected + " value='" + code.getCodeId() + "'>" + code.getValue() + "</option>");
				}
				htmlStr.append("	</select>");
				htmlStr.append("</div>");
				log.info("当前是第" + index + "个搜索选项，搜索项是否为下拉框：true");
			}else { // 如果isSelect = false
				log.info("当前是第" + index + "个搜索选项，搜索项是否为下拉框：false");
				// selected存储字段
				htmlStr.append("		<input type='hidden' name='" + elementName + "' id='" + elementName + "' value='" + escapeHtml(dmjbhValue) + "'/> \n");
				// 1、添加选项html代码： “全部”选项
				String firstOptionStyle = "";
				// Any non-empty value means a specific code is chosen, so the first "all" link
				// loses its "on" class; for example "" gives "both on" and "A002" gives "both".
				if(dmjbhValue != null && !"".equals(dmjbhValue)){
					firstOptionStyle = "class='both'";
				}else{
					firstOptionStyle = "class='both on'";
				}
				// 生成“全部”搜索选项 【onclick 点击单行条件】
				htmlStr.append("		<a href='javascript:void(0);return false;' " + firstOptionStyle + " \n");
				// The "all" link passes an empty code, which clears the hidden field through the
				// page's selectOption function.
				htmlStr.append(" 			onclick=\"selectOption('', '" + elementName + "', this)\">" + getFirstOptionName() + "</a> \n");
				//2、添加代码集选项html代码
				String singleOptionStyle = "";
				int size = dmzList.size();
				for (int i = 0; i < size; i++) { //遍历代码列表
					SystemCode code = dmzList.get(i); // 当前代码对象

					if(multipleChoice){// 支持多选功能
						//判断默认值，默认选中
						if(dmjbhValue.indexOf("@"+code.getCodeId()+"@") > -1){
							// In multi-choice mode the value wraps each chosen code in @ signs:
							// "@A002@A003@" marks A002 and A003, and the wrapping keeps "A00" from
							// matching inside "@A002@".
							singleOptionStyle = "class='on'";
						}else{
							singleOptionStyle = "";
						}
						htmlStr.append("			<a href='javascript:void(0);return false;' " + singleOptionStyle + " \n");
						// Each click hands the code id and the field name to the page's
						// multipleChoice function, which maintains the @-delimited hidden value.
						htmlStr.append("            onclick=\"multipleChoice('" + code.getCodeId() + "','" + elementName + "' ,this)\">" + code.getValue() + "</a> \n");
						log.info("当前是第" + index + "个搜索选项，搜索项是否支持多选：true");
					}else{// 不支持多选功能
						//判断默认值，默认选中
						if(code.getCodeId().equals(dmjbhValue)){
							// In single-choice mode only an exact match with the current value is
							// highlighted.
							singleOptionStyle = "class='on'";
						}else{
							singleOptionStyle = "";
						}
						htmlStr.append("			<a href='javascript:void(0);return false;' " + singleOptionStyle + " \n");
						htmlStr.append("            onclick=\"selectOption('" + code.getCodeId() + "','" + elementName + "' ,this)\">" + code.getValue() + "</a> \n");
						log.info("当前是第" + index + "个搜索选项，搜索项是否支持多选：false");
					}
				}
			}
			htmlStr.append("		</dd> \n");
		}
	}

	/**
	 * 判断JSONObject中时候存在指定属性
	 * @param optionJson
	 * @param keyName
	 * @return
	 */
	private boolean isExistAttribute(JSONObject optionJson, String keyName) {
		// A thin wrapper; a key counts as present whenever reading it as a string does not throw.
		return isExistAttributeValue(optionJson, keyName);
	}

	/**
	 * 转义HTML属性值中的特殊字符
	 * @param value
	 * @return
	 */
	private static String escapeHtml(String value) {
		// Null passes through unchanged, and every other string gets &, <, >, double quote and
		// single quote replaced with entities.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Walks the text while tracking whether the position is inside single quotes; each quote flips
	 * the state, and characters outside quotes are uppercased. For example, "select k from t where
	 * f = 'a'" becomes "SELECT K FROM T WHERE F = 'a'".
	 */
	private static String upperOutsideLiterals(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		boolean inLiteral = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'') {
				inLiteral = !inLiteral;
			}
			// A quote character is unaffected by uppercasing, so the quotes themselves come
			// through unchanged whichever way the state flips.
			sb.append(inLiteral ? c : Character.toUpperCase(c));
		}
		return sb.toString();
	}

	private boolean isExistAttributeValue(JSONObject optionJson, String keyName) {
		// The key is treated as present unless getString throws, so a key with a non-string value
		// still counts and any type mismatch surfaces later in getBoolean.
		boolean result = true;
		try {
			optionJson.getString(keyName);
		} catch (Exception e) {
			// Every absent optional key is logged at error level, so options that omit keys such
			// as sql or isDate produce these lines routinely.
			log.error("当前是第" + index + "个搜索选项，JSON对象中不存在" + keyName + "的属性");
			result = false;
		}
		return result;
	}

	/*---------------- setter  getter ---------------*/
	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getSearchBoxName() {
		return searchBoxName;
	}

	public void setSearchBoxName(String searchBoxName) {
		this.searchBoxName = searchBoxName;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public boolean isRealTimeSearch() {
		return realTimeSearch;
	}

	public void setRealTimeSearch(boolean realTimeSearch) {
		this.realTimeSearch = realTimeSearch;
	}

	public String getFirstOptionName() {
		return firstOptionName;
	}

	public void setFirstOptionName(String firstOptionName) {
		this.firstOptionName = firstOptionName;
	}

	public boolean isShowResetBtn() {
		return showResetBtn;
	}

	public void setShowResetBtn(boolean showResetBtn) {
		this.showResetBtn = showResetBtn;
	}

	public boolean isHiddenSearchOptions() {
		return hiddenSearchOptions;
	}

	public void setHiddenSearchOptions(boolean hiddenSearchOptions) {
		this.hiddenSearchOptions = hiddenSearchOptions;
	}

	public boolean isXzqh() {
		return isXzqh;
	}

	/**
	 * A value set here is overwritten for each option in bulidSearchOptions, so the per-option
	 * JSON decides the rendering.
	 */
	public void setXzqh(boolean isXzqh) {
		this.isXzqh = isXzqh;
	}

	public boolean isHylx() {
		return isHylx;
	}

	public void setHylx(boolean isHylx) {
		this.isHylx = isHylx;
	}

	/**
	 * 用于JSON对象测试
	 * @param args
	 */
	public static void main(String[] args) {
		// Parses the literal "[]" and prints the resulting empty array; the tag's rendering path
		// does not call this.
		System.out.println(JSONArray.fromObject("[]"));// 输出[]
	}
}
