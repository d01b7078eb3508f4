/*
 * Holds one dynamic query template: the view it reads, the ordered display fields and the ordered
 * condition fields. It turns the template plus an HTTP request into a parameterized SELECT.
 * getNamedQuery builds the column list and calls getWhereString, which asks each condition's
 * component for the submitted value, writes named #placeholders# and binds their values on the
 * same NamedQueryHelper. getWhereString then adds the hidden SQL, the script result, custom
 * bindings and the located-query condition. The render methods emit HTML for the condition form,
 * column headers, custom buttons and hidden inputs, steered by showType and the custom field
 * arrays, while the do* methods insert, update and delete template, field and condition rows
 * through JdbcDAO.
 */
package com.fenrito.platform.dynaquery.entity;

import com.fenrito.platform.dynaform.component.ComponentFactory;
import com.fenrito.platform.dynaquery.util.DynaQueryUtils;
import com.fenrito.platform.dynaquery.util.LocQueryHelper;
import com.fenrito.platform.script.IScript;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @类名 : DynaQuery
 * @描述 : 用于实现不同表之间动态查询的封装类
 */
public class DynaQuery {
	private DynaQueryView view; // 视图
	/**
	 * Display fields in their configured order; addField keeps this list and fieldsMap in step.
	 */
	private List<QueryField> fields;
	/**
	 * Keyed by field id, not by column name; getQueryFieldsMap builds the map keyed by column
	 * name.
	 */
	private Map<String,QueryField> fieldsMap; //查询字段MAP
	/**
	 * Condition fields in order; getWhereString walks them in this order, so brackets and logic
	 * operators depend on it.
	 */
	private List<QueryConditionField> cfields;
	/**
	 * Keyed by condition id and filled alongside cfields by addConditionField.
	 */
	private Map<String,QueryConditionField> cfieldsMap; //查询条件字段MAP
	private String id; // 编号
	private String title; // 标题
	private String designer; // 设计人
	private java.util.Date designtime; // 设计时间
	private boolean exportExcel; // 是否查询结果导出Excel
	private boolean exportWord; // 是否查询结果导出Word
	private boolean exportPdf; // 是否查询结果导出Pdf
	private String description; // 描述
	private int order; // 排序
	private boolean valid; // 是否有效
	/**
	 * Comma-separated column names offered for sorting; getOrderByMap splits it and looks each one
	 * up in the view.
	 */
	private String orderBy; //数据列表中排序字段
	private String defaultOrderBy; //数据列表中默认的排序字段
	private String defaultOrderWay; //数据列表中默认的排序方式
	private String headerScript; //前脚本
	private String footerScript; //后脚本
	/**
	 * SQL fragment placed first in the WHERE clause of every query, before script and user
	 * conditions.
	 */
	private String hiddenSql; //该模板隐藏的sql
	private boolean seqField; //序号字段是否显示
	private boolean fixHeader; //是否固定表头
	/**
	 * Comma-separated column names; renderJspFields gives matching header cells the TableRow1
	 * class.
	 */
	private String fixedField; //固定的字段
	private boolean paged; //是否分页
	private int rowSize; //每页记录条数
	private boolean checkBox; //是否以checkbox方式显示
	private String customButton; //自定义按钮
	/**
	 * Comma-separated list, split by getJsRefFields.
	 */
	private String jsRefField; //js引用字段
	/**
	 * Id of a script whose evaluated result executeScript adds to the WHERE clause; blank means no
	 * script.
	 */
	private String scriptId; //条件前脚本Id
	private String refFile; //引用文件
	private boolean hideTitle; //是否隐藏标题
	/**
	 * renderJspConditions uses this as the number of conditions per table row, each taking a label
	 * cell and a value cell.
	 */
	private int conditionNumber; //查询条件一行显示的数量
	/**
	 * Row number after which the remaining condition rows start hidden; 0 turns hiding off.
	 */
	private int showConditionRow; //默认显示到第几行查询条件
	/**
	 * Field ids; when set in SHOW mode, only these fields are visible, overriding each field's own
	 * show type.
	 */
	private String[] customShowFields; //自定义显示字段
	private String[] customExportFields; // 自定义导出字段
	/**
	 * Current rendering mode; renderJspFields, isShow and isExport choose their column set from
	 * it.
	 */
	private ShowType showType; //动态查询数据列表显示方式：显示、导出
	private String cjr; //创建人
	private Date cjsj; //创建时间
	private String xgr; //修改人
	private Date xgsj; //修改时间
	
	public DynaQueryView getView() {
		return view;
	}
	public void setView(DynaQueryView view) {
		this.view = view;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesigner() {
		return designer;
	}
	public void setDesigner(String designer) {
		this.designer = designer;
	}
	public java.util.Date getDesigntime() {
		return designtime;
	}
	public void setDesigntime(java.util.Date designtime) {
		this.designtime = designtime;
	}
	public boolean isExportExcel() {
		return exportExcel;
	}
	public void setExportExcel(boolean exportExcel) {
		this.exportExcel = exportExcel;
	}
	public boolean isExportWord() {
		return exportWord;
	}
	public void setExportWord(boolean exportWord) {
		this.exportWord = exportWord;
	}
	public boolean isExportPdf() {
		return exportPdf;
	}
	public void setExportPdf(boolean exportPdf) {
		this.exportPdf = exportPdf;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public String getCjr() {
		return cjr;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public Date getCjsj() {
		return cjsj;
	}
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public Date getXgsj() {
		return xgsj;
	}
	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	public String getDefaultOrderBy() {
		return defaultOrderBy;
	}
	public void setDefaultOrderBy(String defaultOrderBy) {
		this.defaultOrderBy = defaultOrderBy;
	}
	public String getDefaultOrderWay() {
		return defaultOrderWay;
	}
	public void setDefaultOrderWay(String defaultOrderWay) {
		this.defaultOrderWay = defaultOrderWay;
	}
	
	public String getHeaderScript() {
		return headerScript;
	}
	public void setHeaderScript(String headerScript) {
		this.headerScript = headerScript;
	}
	
	public String getFooterScript() {
		return footerScript;
	}
	public void setFooterScript(String footerScript) {
		this.footerScript = footerScript;
	}
	
	public String getHiddenSql() {
		return hiddenSql;
	}
	public void setHiddenSql(String hiddenSql) {
		this.hiddenSql = hiddenSql;
	}
	public boolean isSeqField() {
		return seqField;
	}
	public void setSeqField(boolean seqField) {
		this.seqField = seqField;
	}
	public boolean isCheckBox() {
		return checkBox;
	}
	public void setCheckBox(boolean checkBox) {
		this.checkBox = checkBox;
	}
	public String getCustomButton() {
		return customButton;
	}
	public void setCustomButton(String customButton) {
		this.customButton = customButton;
	}
	
	public String getJsRefField() {
		return jsRefField;
	}
	public void setJsRefField(String jsRefField) {
		this.jsRefField = jsRefField;
	}
	
	public String getScriptId() {
		return scriptId;
	}
	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}
	
	public List<QueryField> getFields() {
		return fields;
	}
	public void setFields(List<QueryField> fields) {
		this.fields = fields;
	}

	public List<QueryConditionField> getCfields() {
		return cfields;
	}
	
	
	public void setCfields(List<QueryConditionField> cfields) {
		this.cfields = cfields;
	}
	
	public Map<String, QueryField> getFieldsMap() {
		return fieldsMap;
	}
	public void setFieldsMap(Map<String, QueryField> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}
	
	public Map<String, QueryConditionField> getCfieldsMap() {
		return cfieldsMap;
	}
	public void setCfieldsMap(Map<String, QueryConditionField> cfieldsMap) {
		this.cfieldsMap = cfieldsMap;
	}
	
	/**
	 * @annotation 获取指定的查询条件字段
	 * @param id
	 * @return
	 */
	public QueryConditionField findConditionField(String id) {
		// Looks up by condition id and returns null for an unknown id; cfieldsMap must already
		// exist, through addConditionField or setCfieldsMap.
		return getCfieldsMap().get(id);
	}
	
	/**
	 * @annotation 获取指定的查询设计字段
	 * @param id
	 * @return
	 */
	public QueryField findField(String id) {
		// Looks up by field id and returns null for an unknown id; fieldsMap must already exist.
		return getFieldsMap().get(id);
	}
	
	/**
	 * @annotation 增加字段
	 * @param field
	 */
	public void addField(QueryField field) {
		// Both collections are created on the first add. A duplicate id adds a second list entry,
		// while the map keeps only the latest field.
		if(getFields() == null) {
			setFields(new ArrayList<QueryField>());
		}
		if(getFieldsMap() == null) {
			setFieldsMap(new HashMap<String,QueryField>());
		}
		getFields().add(field);
		getFieldsMap().put(field.getId(), field);
	}
	
	/**
	 * @annotation 增加查询条件字段
	 * @param cfield
	 */
	public void addConditionField(QueryConditionField cfield) {
		// Same lazy creation and duplicate rule as addField, applied to condition fields.
		if(getCfields() == null) {
			setCfields(new ArrayList<QueryConditionField>());
		}
		if(getCfieldsMap() == null) {
			setCfieldsMap(new HashMap<String,QueryConditionField>());
		}
		getCfields().add(cfield);
		getCfieldsMap().put(cfield.getId(), cfield);
	}
	
	/**
	 * @annotation 清空
	 */
	public void clear() {
		// All four collections must already exist; this method does not create them.
		getFields().clear();
		getFieldsMap().clear();
		getCfields().clear();
		getCfieldsMap().clear();
	}
	
	/**
	 * @annotation 非本页提交时，把请求参数名列表保存到会话中
	 * @param request
	 */
	public void pageOnLoad(HttpServletRequest request) {
		// Only a request that is not posted back to this page (FROM_SELF other than "true")
		// records its parameter names. Post-backs keep the list from the first visit, stored in
		// the session under the template id.
		if(!"true".equals(request.getParameter("FROM_SELF"))) {
			Enumeration<String> e = request.getParameterNames();
			List<String> list = new ArrayList<String>();
			while(e.hasMoreElements()) {
				list.add(e.nextElement());
			}
			request.getSession().setAttribute(getId(), list);
		} 
	}
	
	/**
	 * @annotation 获取组装的Where字符串
	 * @param request
	 * @param query
	 * @return
	 */
	public String getWhereString(HttpServletRequest request,NamedQueryHelper query) {
		// Builds the condition part from the submitted values, then surrounds it with hidden SQL,
		// script SQL and located-query conditions. Every value goes in through bindParameter on
		// query, so query must be the helper that later runs this SQL.
		StringBuilder buffer = new StringBuilder(300);
		if(getCfields() != null && getCfields().size() > 0) {
			// Brackets of conditions skipped for lack of a value; unmatched ones carry over to the
			// next condition that has a value.
			String brackets = "";
			for(QueryConditionField cField : getCfields()) {
				DataType dataType = cField.getDataType(); //字段类型
				String operate = cField.getOperate(); //符号
				String value = ""; //单值的值
				List<String> valueList = null; //多值的情况
				//获取字段属性
				String parameter = cField.getComponent().getParameter();
				boolean singleValue = cField.getComponent().isSingleValue();
				// Single-value components return one string; the others, such as date ranges,
				// return a list. The last argument tells the component whether this is a first
				// visit rather than a post-back.
				if(singleValue){
					try {
						value = cField.getComponent().process(cField,String.class,request,!"true".equals(request.getParameter("FROM_SELF"))); //调用组装组件处理
					} catch (Exception e) {
						throw new PlatformException("获取查询条件字段" + cField.getField() + "的值出错:" + e.getMessage(),e);
					}
				}else{
					try {
						valueList = cField.getComponent().processForList(cField,String.class,request,!"true".equals(request.getParameter("FROM_SELF"))); //调用组装组件处理
					} catch (Exception e) {
						throw new PlatformException("获取查询条件字段" + cField.getField() + "的值出错:" + e.getMessage(),e);
					}
				}
				String leftBracket = cField.getLeftBracket(); //左括号
				String rightBracket = cField.getRightBracket(); //右括号
				//如果没有值
				if(StringUtils.isEmpty(value) && (valueList == null || valueList.size() == 0)) {
					//如果值为空，则去除左括号和右括号及嵌套的空括号情况
					brackets = brackets + leftBracket + rightBracket;
					// Empty pairs are removed repeatedly until the length stops changing, so
					// nested pairs vanish too. "((" from two skipped fields plus "))" later gives
					// "(())"; the first pass leaves "()" and the second leaves "".
					int len = 0; //字符串长度
					do {
						len = brackets.length(); //去除空括号之前的字符串长度
						brackets = brackets.replaceAll("\\(\\)", ""); //去除空括号情况
					} while(len != brackets.length()); //长度有变化时继续循环
					// A skipped condition writes nothing, not even its logic operator.
					continue; //继续循环下一个字段
				}
				value = value.trim();
				String logic = cField.getLogic(); //逻辑操作符
				// The first condition written drops its AND/OR, so the clause never starts with a
				// logic word.
				if(StringUtils.isEmpty(buffer.toString())) { //如果where条件为空,则逻辑操作符为空
					logic = "";
				}
				String field = cField.getField(); //字段名
				// A lone leftover "(" joins this condition's own left bracket so it lands after
				// the logic word; any other leftover, such as ")", is written before it. With a
				// skipped "(" and logic AND, the output starts " AND (field".
				if("(".equals(brackets.trim())) { //如果残留的括号为左括号,则并入当前左括号
					leftBracket = leftBracket + brackets;
				} else {
					buffer.append(brackets); //否则直接追加
				}
				brackets = "";
				if(valueList != null && valueList.size() > 0){
					// Date-range and quarter components submit a start and an end value, each
					// bound as a DATE in a >= or <= comparison.
					if("DOUBLE_DATE_YYYY_MM_DD".equals(parameter) || "DOUBLE_DATE_YYYY_MM".equals(parameter) || "DOUBLE_DATE_YYYY".equals(parameter)
							|| "QUARTER".equals(parameter) || "DOUBLE_QUARTER".equals(parameter)  || "COMPLEX_QUARTER".equals(parameter) || "COMPLEX_MONTH_QUARTER".equals(parameter) ){
						Date date1 = null;
						Date date2 = null;
						if(valueList != null){
							// A missing or unparsable value leaves its date null; get(1) on a
							// one-element list throws, and that exception is swallowed the same
							// way.
							try{
								if(!StringUtils.isEmpty(valueList.get(0))){
									date1 = DateUtils.parseDate(valueList.get(0));
								}
							}catch (Exception e) {
							}
							try{
								if(!StringUtils.isEmpty(valueList.get(1))){
									date2 = DateUtils.parseDate(valueList.get(1));
								}
							}catch (Exception e) {
							}
							// With both dates the output is " AND ( f >= #f_1# " followed by "
							// AND f <= #f_2# ) ". With only an end date, the second part opens the
							// parenthesis itself; with only a start date, the first part closes
							// it.
							if(date1 != null){
								buffer.append(" " + logic + " ( " + leftBracket + field + " >= #" + field + "_1# ");
								if(date2 == null){
									buffer.append(" " + rightBracket + " ) ");
								}
								query.bindParameter(field + "_1", Types.DATE, date1);
							}
							if(date2 != null){
								String sLogic = " AND ";
								if(date1 == null){
									sLogic = " " + logic + " ( " + leftBracket;  
								}
								buffer.append(" " + sLogic + field + " <= #" + field + "_2# " + rightBracket + ") ");
								query.bindParameter(field + "_2", Types.DATE, date2);
							}
						}
					}else{
						// Other multi-value components become an IN list. Empty entries are
						// dropped, and each remaining value gets its own placeholder f_in_0,
						// f_in_1 and so on; value is still "" at this point.
						for(String v : valueList){
							if(!StringUtils.isEmpty(v)){
								value += v + ",";
							}
						}
						if(!StringUtils.isEmpty(value)){
							// Removes the trailing comma: "a,b," becomes "a,b", which split then
							// turns into ["a","b"].
							value = value.substring(0, value.lastIndexOf(","));
							//IN的各个值以绑定参数方式传入
							String[] inValues = value.split(",");
							String placeholders = "";
							for(int i = 0; i < inValues.length; i++) {
								String f = field + "_in_" + i;
								placeholders += (i == 0 ? "" : ",") + "#" + f + "#";
								query.bindParameter(f, Types.VARCHAR, inValues[i]);
							}
							buffer.append(" " + logic + " " + leftBracket + field + " IN  (" + placeholders + ")  " + rightBracket + " ");
						}
					}
				}else {
					if(!StringUtils.isEmpty(value)) {
						// Operators may be stored HTML-escaped, so &lt;= becomes <= again.
						operate = operate.replace("&lt;", "<").replace("&gt;", ">");
						
						// For operators containing NULL, a value typed as "is  not null" in any
						// case or spacing becomes "IS NOT NULL" and replaces the stored operator.
						// Any other value falls back to the operator, and nothing is bound.
						if(operate.indexOf("NULL") != -1) { //如果为IS NULL和IS NOT NULL时,则不需要绑定参数
							String nullClause = value.toUpperCase().replaceAll("\\s+", " ");
							if(!"IS NULL".equals(nullClause) && !"IS NOT NULL".equals(nullClause)) {
								nullClause = operate;
							}
							buffer.append(" " + logic + " " + leftBracket + field + " " + nullClause + " " + rightBracket + " ");
							continue;
						}
					 // 日期类型的范围查询
					 if(dataType == DataType.Timestamp && (dataType == DataType.Timestamp && "=".equals(operate))) {
						// An equality test on a Timestamp field is widened to the whole day, month
						// or year that getDateArray finds. If the text fits none of its formats,
						// nothing is written for this condition.
						Date[] dates = getDateArray(value); // 返回的格式为Date[0]=开始时间,Date[1]=结束时间
						Date date1 = dates[0], date2 = dates[1];						
						if(date1 != null) {
							buffer.append(" " + logic + " " + leftBracket + "( " + field + " >= #" + field + "_1#  AND " + field + " <= #" + field + "_2# )" + rightBracket + " ");
							query.bindParameter(field + "_1", Types.DATE, date1);
							query.bindParameter(field + "_2", Types.DATE, date2);
						}
					 }else{ //以外情况，单独组装
						String logicSymbol = ""; //逻辑符
						// Only the plain text component lets the user join values with AND or OR;
						// if both words appear, or neither, the value stays whole.
						if("TEXT".equals(parameter)) { //文本框输入情况下
							String upperValue = value.toUpperCase();
							if(upperValue.contains(" AND ") && !upperValue.contains(" OR ") ) {
								logicSymbol = "AND";
							} else if(upperValue.contains(" OR ") && !upperValue.contains(" AND ") ) {
								logicSymbol = "OR";
							}
						}
						String oper = ""; 
						String[] splitValues = null;
						if(operate.indexOf("LIKE") != -1) { //为LIKE查询时在值两侧加上%
							// On SQL Server "[" opens a character class inside LIKE, so it is
							// written as "[[]" to match itself literally.
							if(getDbType() == 2 ) {
								value = value.replace("[", "[[]");
							}
							// This wrap happens before any split, so after a split the first and
							// last pieces keep one of these % and get another below; LIKE treats
							// %% the same as %.
							value = "%" + value + "%";
						}
						if(!StringUtils.isEmpty(logicSymbol)) { //如果逻辑符不为空
							// Example: "red or blue" with operator LIKE gives "f LIKE #f_0#  OR f
							// LIKE #f_1#", bound to "%%red%" and "%blue%%".
							splitValues = getValuesByLogicSymbol(value,logicSymbol);
							if(splitValues != null && splitValues.length > 0) {
								for(int i = 0; i < splitValues.length;i++) {
									if(i != 0) { //如果不是第一个,则需要增加逻辑符
										oper = oper + logicSymbol;
									}
									oper = oper + " " + field + " " + operate  + " " + "#" + field + "_" + i + "#  ";
									//组装为LIKE的值
									if(operate.indexOf("LIKE") != -1) {
										splitValues[i] = "%" + splitValues[i] + "%";
									}
								}
							}
						}
						// Without a split there is one placeholder, field_0, holding the whole
						// value.
						if(StringUtils.isEmpty(oper)) { //如果操作语句为空,说明没有逻辑符,则直接进行替换
							oper = field + " " + operate + " " + "#" + field + "_0# ";
							splitValues = new String[]{value}; //只有一个值
						}
						buffer.append(" " + logic + " " + leftBracket + oper + rightBracket + " ");
						//绑定参数值
						for(int i = 0; i < splitValues.length; i++) {
							String v = splitValues[i];
							String f = field + "_" + i;
							if(dataType == DataType.String) {
								query.bindParameter(f, Types.VARCHAR, v);
							} else if(dataType == DataType.BigDecimal) {
								try {
									query.bindParameter(f, Types.NUMERIC, new BigDecimal(v));
								} catch(NumberFormatException e) {
									query.bindParameter(f, Types.NUMERIC, (Object) null);
								}
							} else if(dataType == DataType.Clob) {
								query.bindParameter(f, Types.VARCHAR, v);
							} else if(dataType == DataType.Timestamp) {
								java.util.Date d = DateUtils.parseDate(v);
								query.bindParameter(f, Types.DATE, d);
							}
						}
					}
					}
				}
			}
			// Leftover brackets after the last condition are appended as they are, for example a
			// ")" whose opening partner was already written.
			if(!"".equals(brackets.trim())) {
				buffer.append(brackets);
			}
		}
		String whereString = "";
		boolean hasWhere = false; //是否已经加过where
		// The pieces are joined in this order: hidden SQL, script SQL, custom parameter binding
		// over that text, then the user conditions. The first piece present supplies WHERE, and
		// each later one is joined with AND.
		if(!StringUtils.isEmpty(getHiddenSql())) {
			whereString = " WHERE " + getHiddenSql();
			hasWhere = true;
		}
		String scriptSql = executeScript(query,request); //得到条件前脚本执行后的sql语句
		if(!StringUtils.isEmpty(scriptSql)) { //非空时将结果拼接成where语句
			if(!hasWhere) {
				whereString += " WHERE ";
				hasWhere = true;
			} else {
				whereString += " AND ";
			}
			whereString += scriptSql;
		}
		//进行自定义参数绑定
		whereString = DynaQueryUtils.bindParamter(query,whereString,request);
		if(!StringUtils.isEmpty(buffer.toString())) { //非空时将结果拼接成where语句
			if(!hasWhere) {
				whereString += " WHERE ";
			} else {
				whereString += " AND ";
			}
			whereString += buffer.toString();
		}
		// Turns HTML entities from the stored template text back into SQL quotes and comparison
		// signs. It runs before the located-query text is added, so that text is left untouched.
		whereString = whereString.replaceAll("&#39;", "'").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22","\"");
		//定位查询（LocQueryTag）提交的条件集，其值已由LocQueryHelper转义
		String locSql = LocQueryHelper.getCondition(request);
		if(!StringUtils.isEmpty(locSql)) {
			// The located-query condition is appended as is. When nothing else produced a WHERE, "
			// WHERE 1 = 1" is put in front so the condition has a clause to attach to.
			whereString += (StringUtils.isEmpty(whereString) ? " WHERE 1 = 1" : "") + locSql;
		}
		return whereString;
	}
	
	/**
	 * @annotation 得到时间区间的范围
	 * @param value
	 * @return
	 */
	private Date[] getDateArray(String value) {
		// Parses value as yyyy-MM-dd, then yyyy-MM, then yyyy, and returns the first match as a
		// start/end pair. Year-month text fails the day format and yields the first and last day
		// of that month; both entries stay null if no format parses.
		Date[] dates = new Date[2];
		dates[0] = null; dates[1] = null;
		Date date = null;
		//依次按日、月、年格式解析
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = df.parse(value);
			dates[0] = DateUtils.setTimeToBegin(date); //获取时间日期的开始
			dates[1] = DateUtils.setTimeToEnd(date); //获取时间日期的结束
		} catch(Exception e) {
		}
		// The result of a format is returned as soon as it parses; the next format is tried only
		// while date is still null.
		if(date != null) {
			return dates;
		} 
		df = new SimpleDateFormat("yyyy-MM");
		try {
			date = df.parse(value);
			dates[0] = DateUtils.setFirstDayOfMonth(date, true); //当月第一天
			dates[1] = DateUtils.setLastDayOfMonth(date, true); //当月最后一天
		} catch(Exception e) {
		}
		if(date != null) {
			return dates;
		} 
		df = new SimpleDateFormat("yyyy");
		try {
			date = df.parse(value);
			dates[0] = DateUtils.setFirstMonthOfYear(date, true); //当年年初
			dates[1] = DateUtils.setEndOfYear(date, true); //当年年末
		} catch(Exception e) {
		}
		if(date != null) {
			return dates;
		} 
		return dates;
	}
	
	/**
	 * @annotation 获得编写后的NamedQueryHelper
	 * @param request
	 * @return
	 */
	public NamedQueryHelper getNamedQuery(HttpServletRequest request) {
		// getRealView supplies the FROM target, and the select list is every display field's
		// column, joined with commas in list order.
		String view = getView().getRealView();
		String fields = "";
		if(getFields() != null && getFields().size() > 0) {
			for(QueryField field : getFields()) {
				fields += field.getField() + ",";
			}
		}
		if(!"".equals(fields)) {
			fields = fields.substring(0, fields.lastIndexOf(","));
		}
		NamedQueryHelper query = new NamedQueryHelper();
		// getWhereString must run before setUsql because it binds its parameters on this same
		// query object.
		String sql = "SELECT " + fields + " FROM " + view + getWhereString(request,query); //获取where语句
		if(StringUtils.isNotEmpty(getDefaultOrderBy())){
			// The #ORDERSTRING# token is left in the SQL text only when a default order is set;
			// this method does not fill it in.
			sql += " #ORDERSTRING# ";
		}
		
		query.setUsql(sql);
		return query;
	}
	
	/**
	 * @annotation JSP页面渲染
	 * @return
	 */
	public String renderJspConditions(HttpServletRequest request) {
		// Uses conditionNumber as the number of conditions per row.
		return renderJspConditions(request,getConditionNumber());
	}
	
	/**
	 * @annotation JSP页面渲染
	 * @return
	 */
	public String renderJspConditions(HttpServletRequest request,int size) {
		// size is the number of conditions per row and must be positive, because the layout
		// divides by it. A zero reaches %, and the resulting exception is rethrown as
		// PlatformException.
		StringBuilder conditions = new StringBuilder(300);
		String labelWidth = "20%"; //标签宽度
		String valueWidth = "30%"; //条件宽度
		// Three conditions per row make six cells, so labels and values narrow from 20%/30% to
		// 15%/18%.
		if(size == 3) {
			labelWidth = "15%";
			valueWidth = "18%";
		}
		try {
			List<QueryConditionField> complexFields = new ArrayList<QueryConditionField>(); //复杂的条件
			
			if(getCfields() != null && getCfields().size() > 0) {
				int rowNumber = 0; //标识有几行查询条件
				int showConditionRow = getShowConditionRow(); //从第几行查询条件开始隐藏
				boolean hide = false; //是否开始隐藏
				int i = 0;	//统计是第几个条件字段
				for(QueryConditionField field : getCfields()) {
					//如果是隐藏情况
					if("HIDDEN".equals(field.getComponent().getParameter())){
						conditions.append(field.getComponent().display(field,request));
						continue; //继续查找
					}
					//如果是季度，则添加到复杂查询列表中
					if("COMPLEX_QUARTER".equals(field.getComponent().getParameter()) || "COMPLEX_MONTH_QUARTER".equals(field.getComponent().getParameter())) {
						// Quarter components are held back and drawn after the grid, one per
						// full-width row, except that one may fill a gap in the last row.
						complexFields.add(field);
					}else{
						i++;
						// A new row opens at counted fields 1, size+1, 2*size+1 and so on; with
						// size 2, fields 1, 3 and 5 open rows and fields 2, 4 and 6 close them.
						if((i - 1) % size == 0) {
							rowNumber ++; //设置为第几行
							//如果等下隐藏
							if(showConditionRow != 0 && showConditionRow == rowNumber) {
								hide = true;
							}
							conditions.append("<tr ");
							if(showConditionRow != 0 && rowNumber > showConditionRow) { //设置显示判断属性
								conditions.append(" group='hide' style='display:none;' ");
							}
							conditions.append(" >");
						}
						conditions.append("<td class='t_right' align='right' width='" + labelWidth + "'>");
						conditions.append(field.getTitle()).append("：");
						conditions.append("</td><td align='left' width='" + valueWidth + "'>");
						//如果要隐藏,则在最后一个字段上增加<更多...>按钮
						if(hide && i % size ==0 && i != 1) {
							// The field carrying the link is narrowed to 80% width to leave room
							// for it; i != 1 skips the very first field, which matters when size
							// is 1.
							field.setStyle(field.getStyle() + ";" + "width:80%;");
						}
						conditions.append(field.getComponent().display(field,request));
						if(hide && i % size == 0 && i != 1) {
							conditions.append("&nbsp;&nbsp;<input type='hidden' id='hideCondition' name='hideCondition' value='1'/><a href='javascript:void(0)' id='hideLink' onclick='chgDisplay(this)' style='text-align:right;'>更多...</a>");
							hide = false;
						}
						conditions.append("</td>");
						if(i % size == 0) {
							conditions.append("</tr>");
						}
					}
				}
				
				// 处理不满一行的其他条件
				if(i % size != 0) {	
					// Closes a partly filled last row. With three per row and one cell used, the
					// first quarter field fills the gap with colspan (3-1)*2-1 = 3 after its
					// label, and it is removed so it is not drawn again below.
					if(size == 3 && i%size==1 && complexFields!=null && complexFields.size()>0){
						Iterator<QueryConditionField> iter = complexFields.iterator();
						if(iter.hasNext()){
							QueryConditionField field = iter.next();
							conditions.append("<td class='t_right' align='right' width='" + labelWidth + "'>");
							conditions.append(field.getTitle()).append("：");
							conditions.append("</td><td align='left' colspan='" + ((size - i % size)* 2 - 1) + "'>"); //增加字段宽度
							conditions.append(field.getComponent().display(field,request));
							if(hide) {
								conditions.append("&nbsp;&nbsp;<input type='hidden' id='hideCondition' name='hideCondition' value='1'/><a href='javascript:void(0)' id='hideLink' onclick='chgDisplay(this)' style='text-align:right;'>更多...</a>");
								hide = false;
							}
							conditions.append("</td>");
							conditions.append("</tr>");
							iter.remove();
						}
					} else{
						// Otherwise an empty cell spans what is left: size 3 with 4 fields leaves
						// 4%3 = 1 cell used, so colspan (3-1)*2 = 4. The link goes here if hiding
						// started in this row.
						conditions.append("<td align='left' colspan='" + ((size - i % size)* 2 ) + "'>&nbsp;"); //增加字段宽度
						if(hide) {
							conditions.append("&nbsp;&nbsp;<input type='hidden' id='hideCondition' name='hideCondition' value='1'/><a href='javascript:void(0)' id='hideLink' onclick='chgDisplay(this)' style='text-align:right;'>更多...</a>");
							hide = false;
						}
						conditions.append("</td></tr>");
					}
				}
				
				//处理季度
				if(complexFields != null && complexFields.size() > 0) {
					// Each remaining quarter field gets its own row with a value cell spanning
					// size*2-1 columns. The row count continues, so the hiding rule still applies.
					for(QueryConditionField field : complexFields) {
						rowNumber ++; //设置为第几行
						//如果等下隐藏
						if(showConditionRow != 0 && showConditionRow == rowNumber) {
							hide = true;
						}
						conditions.append("<tr ");
						if(showConditionRow != 0 && rowNumber > showConditionRow) { //设置显示判断属性
							conditions.append(" group='hide' style='display:none;' ");
						}
						conditions.append(" >");
						conditions.append("<td class='t_right' align='right' width='" + labelWidth + "'>");
						conditions.append(field.getTitle()).append("：");
						conditions.append("</td><td align='left' width='" + valueWidth + "' colspan='" + ( size * 2 - 1 ) + "'>");//增加字段宽度
						conditions.append(field.getComponent().display(field,request));
						if(hide) {
							conditions.append("&nbsp;&nbsp;<input type='hidden' id='hideCondition' name='hideCondition' value='1'/><a href='javascript:void(0)' id='hideLink' onclick='chgDisplay(this)' style='text-align:right;'>更多...</a>");
							hide = false;
						}
						conditions.append("</td>");
						conditions.append("</tr>");
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new PlatformException("生成查询条件时发生异常：" + e.getMessage(),e);
		}
		// Template text stored HTML-escaped is turned back into markup here, after all components
		// have rendered.
		return conditions.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22","\"").replaceAll("&#39;", "'");
	}
	
	/**
	 * @annotation 渲染JSP页面
	 * @return
	 */
	public String renderJspFields() {
		// Emits one header cell per display field. In EXPORT mode, fields that are not exported
		// are left out; in SHOW mode every field gets a cell, and the ones not shown are hidden
		// with display:none.
		StringBuilder fields = new StringBuilder(300);
		try {
			if(getFields() != null && getFields().size() > 0) {
				List<String> fixedFields =getFixedFields();
				for(QueryField field : getFields()) {
					boolean isShow = false; 
					//自定义显示与导出字段
					if((showType == ShowType.SHOW && customShowFields != null) || (showType == ShowType.EXPORT && customExportFields != null)){ 
						if(showType == ShowType.SHOW){
							if(customShowFields != null) {
								for(String fieldId : customShowFields){
									if(fieldId.equals(field.getId())) {
										isShow = true;
										break;
									}
								}
							}
						}else if(showType == ShowType.EXPORT){
							if(customExportFields != null) {
								for(String fieldId : customExportFields){
									if(fieldId.equals(field.getId())) {
										isShow = true;
										break;
									}
								}
							}
						}
					}else if(field.getShowType() != ShowType.HIDDEN){
						if(showType == ShowType.SHOW) {
							if(field.getShowType() != ShowType.EXPORT) {
								isShow = true;
							}
						} else if(showType == ShowType.EXPORT) {
							if(field.getShowType() != ShowType.SHOW) {
								isShow = true;
							}
						}
					}
					// With showType unset, no field passes the checks above, so every field is
					// skipped here.
					if(!isShow && showType != ShowType.SHOW) {
						continue;
					}
					String title = field.getTitle(); //标题
					if(title != null) {
						title = title.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22","\"").replaceAll("&#39;", "'");
					}
					String f = field.getField(); //字段
					String fixed = "";
					// Matches the column name against the fixedField entries exactly as written,
					// with no trimming.
					if(fixedFields != null && fixedFields.contains(f)) { //固定字段
						fixed = " class='TableRow1' ";
					}
					String tdDisplay = "";
					if(!isShow){
						tdDisplay = " style='display:none' ";
					}
					fields.append("<td nowrap='nowrap' name='td_field' id='" + field.getId() + "' " + fixed + tdDisplay + "><span>" + title + "</span></td>");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new PlatformException("生成查询字段时发生异常：" + e.getMessage(),e);
		}
		
		return fields.toString();
	}

	/**
	 * @annotation 渲染自定义JSP按钮
	 * @return
	 */
	public String renderCustomButton() {
		// customButton holds either one JSON object or an array of them. A single object is tried
		// first, and an array only if that fails; if neither parses, no buttons are rendered.
		String customButton = getCustomButton(); //自定义按钮
		String result = "";
		if(!StringUtils.isEmpty(customButton)) {
			customButton = customButton.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22","\"").replaceAll("&#39;", "'");
			try {
				JSONObject jObject = JSONObject.fromObject(customButton);
				result = getButtonFromJson(jObject);
			} catch(Exception e) {
				try {
					JSONArray jArray = JSONArray.fromObject(customButton);
					String inputs = "";
					for(int i = 0; i < jArray.size();i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						inputs = inputs + getButtonFromJson(jObject) + "\r\n";
					}
					result = inputs;
				} catch(Exception ex) {
				}
			}
		}
		return result;
	}
	
	/**
	 * @annotation 从Json生成Button
	 * @param jObject
	 * @return
	 */
	public String getButtonFromJson(JSONObject jObject) {
		// Each attribute is optional: json-lib's getString throws for a missing key, and the catch
		// skips that attribute. id and name are trimmed, value and onclick are not. onclick names
		// a function, so {"id":"b1","value":"Save","onclick":"save"} gives id='b1', value='Save'
		// and onclick='save()'.
		String input = "<input type='button' class='btn' ";
		try {
			String id = jObject.getString("id").trim();
			if(!"".equals(id)) {
				input = input + " id='" + id + "' ";
			}
		} catch(Exception e) {
			
		}
		try {
			String name = jObject.getString("name").trim();
			if(!"".equals(name)) {
				input = input + " name='" + name + "' ";
			}
		} catch(Exception e) {
			
		}
		try {
			String value = jObject.getString("value");
			if(!"".equals(value)) {
				input = input + " value='" + value + "' ";
			}
		} catch(Exception e) {
			
		}
		try {
			String onclick = jObject.getString("onclick");
			if(!"".equals(onclick)) {
				input = input + " onclick='" + onclick + "()' ";
			}
		} catch(Exception e) {
			
		}
		input = input + " />";
		return input;
	}
	
	/**
	 * @annotation 得到js引用字段
	 * @return
	 */
	public List<String> getJsRefFields() {
		// Returns null when nothing is set; otherwise returns a modifiable list of the
		// comma-separated names, untrimmed.
		List<String> list = null;
		try {
			if(getJsRefField() != null && !"".equals(getJsRefField())) {
				list = new ArrayList<String>(Arrays.asList(getJsRefField().split(",")));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * @annotation 获取OrderByMap
	 * @return
	 */
	public Map<String,String> getOrderByMap() {
		// Keys are column names and values are their titles from the view, and the default order
		// column is always added. A HashMap keeps no order, so the orderBy sequence is not
		// preserved.
		Map<String,String> map = new HashMap<String,String>();
		if(getOrderBy() != null && !"".equals(getOrderBy().trim())) {
			String[] orderArr = getOrderBy().split(",");
			for(String order : orderArr) {
				map.put(order, getView().findByFieldName(order).getTitle());
			}
			if(!map.containsKey(getDefaultOrderBy())) {
				map.put(getDefaultOrderBy(), getView().findByFieldName(getDefaultOrderBy()).getTitle());
			}
		} else {
			map.put(getDefaultOrderBy(), getView().findByFieldName(getDefaultOrderBy()).getTitle());
		}
		return map;
	}
	
	/**
	 * @annotation 获取固定字段
	 * @return
	 */
	public List<String> getFixedFields() {
		// Returns null when nothing is set; Arrays.asList gives a fixed-size list, so callers
		// cannot add or remove entries.
		List<String> fields = null;
		if(getFixedField() != null && !"".equals(getFixedField().trim())) {
			fields = Arrays.asList(getFixedField().split(","));
		}
		return fields;
	}
	
	/**
	 * @annotation 更新查询字段的指定信息
	 * @param fieldId
	 * @param column
	 * @param value
	 * @return
	 */
	public static int doUpdateField(String fieldId,String column,String value) {
		// The column name becomes part of the statement text, while the value and the key are
		// bound. An empty value is stored as NULL, and the method returns the affected row count.
		QueryHelper h = new QueryHelper(" UPDATE T_ADMIN_XTGL_CXZD SET " + column + " = ? WHERE XH = ? ");
		if(StringUtils.isEmpty(value)) {
			value = null;
		}
		h.addParameter(Types.VARCHAR, value);
		h.addParameter(Types.VARCHAR, fieldId);
		return new JdbcDAO().executeSQL(h);
	}
	
	/**
	 * @annotation 更新查询字段的指定信息
	 * @param templateId
	 * @param vfieldId
	 * @param column
	 * @param value
	 * @return
	 */
	public static int doUpdateField(String templateId,String vfieldId,String column,String value) {
		// Same as the one-key form, but the row is found by templateId and vfieldId instead of its
		// own key.
		QueryHelper h = new QueryHelper(" UPDATE T_ADMIN_XTGL_CXZD SET " + column + " = ? WHERE DYXH = ?  AND  ZDXH = ? ");
		if(StringUtils.isEmpty(value)) {
			value = null;
		}
		h.addParameter(Types.VARCHAR, value);
		h.addParameter(Types.VARCHAR, templateId);
		h.addParameter(Types.VARCHAR, vfieldId);
		return new JdbcDAO().executeSQL(h);
	}
	
	/**
	 * @annotation 删除查询设计指定字段
	 * @param fieldId
	 * @return
	 */
	public static int doDeleteField(String fieldId) {
		// Deletes one display-field row by its own key and returns the row count.
		QueryHelper h = new QueryHelper(" DELETE FROM T_ADMIN_XTGL_CXZD WHERE XH = ?");
		h.addParameter(Types.VARCHAR, fieldId);
		return new JdbcDAO().executeSQL(h);
	}
	
	/**
	 * @annotation 删除查询设计指定字段
	 * @param templateId
	 * @param vfieldId
	 * @return
	 */
	public static int doDeleteField(String templateId,String vfieldId) {
		// Removes the display-field row that links templateId to vfieldId.
		QueryHelper h = new QueryHelper(" DELETE FROM T_ADMIN_XTGL_CXZD WHERE DYXH = ? AND  ZDXH = ?");
		h.addParameter(Types.VARCHAR, templateId);
		h.addParameter(Types.VARCHAR, vfieldId);
		return new JdbcDAO().executeSQL(h);
	}

	/**
	 * @annotation 添加字段
	 * @param fieldId
	 * @return
	 */
	public int doAddField(String fieldId) {
		// Copies the view field's render settings, alignment, order, title and style into a new
		// row that is visible in both show and export. The current action user and time fill both
		// the created and the modified columns. The fourteen parameters must stay in the same
		// order as the column list, and an unknown fieldId leaves field null so the first getter
		// fails.
		DynaQueryField field = getView().getFieldsMap().get(fieldId);
		QueryHelper query = new QueryHelper();
		query.setHql("INSERT INTO T_ADMIN_XTGL_CXZD(XH,DYXH,ZDXH,XRQ,XRQCS,DQFS,PXH,CJR,CJSJ,XGR,XGSJ,ZDBT,CSSYS,SFYC) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
		query.addParameter(Types.VARCHAR, getId());
		query.addParameter(Types.VARCHAR, fieldId);
		query.addParameter(Types.VARCHAR, field.getRenderId());
		query.addParameter(Types.VARCHAR, field.getRenderParameter());
		query.addParameter(Types.VARCHAR, field.getAlign());
		query.addParameter(Types.VARCHAR, field.getOrder());
		query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
		query.addParameter(Types.DATE, new java.util.Date());
		query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
		query.addParameter(Types.DATE, new java.util.Date());
		query.addParameter(Types.VARCHAR, field.getTitle());
		query.addParameter(Types.VARCHAR, field.getStyle());
		query.addParameter(Types.VARCHAR, ShowType.SHOWAndEXPORT.toString());
		return new JdbcDAO().executeSQL(query);
	}
	
	/**
	 * @annotation 增加所有字段
	 * @return
	 */
	public int doAddAllFields() {
		// Inserts every view field whose column is not yet a display field, all on one connection
		// inside one transaction, so one failure rolls back every insert. Returns the summed row
		// count.
		TransactionManager manager = null;
		Connection conn = null;
		int i = 0;
		try {
			manager = TransactionManager.getInstance();
			conn = manager.getConnection();
			manager.open();
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();
			//将查询字段列表转化为Map
			Map<String,QueryField> map = getQueryFieldsMap();
			for(DynaQueryField field : getView().getFieldsList()) {
				if(map.containsKey(field.getField())) {
					continue;
				}
				query.setHql("INSERT INTO T_ADMIN_XTGL_CXZD(XH,DYXH,ZDXH,XRQ,XRQCS,DQFS,PXH,CJR,CJSJ,XGR,XGSJ,ZDBT,CSSYS,SFYC) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
				query.addParameter(Types.VARCHAR, getId());
				query.addParameter(Types.VARCHAR, field.getId());
				query.addParameter(Types.VARCHAR, field.getRenderId());
				query.addParameter(Types.VARCHAR, field.getRenderParameter());
				query.addParameter(Types.VARCHAR, field.getAlign());
				query.addParameter(Types.VARCHAR, field.getOrder());
				query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
				query.addParameter(Types.DATE, new java.util.Date());
				query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
				query.addParameter(Types.DATE, new java.util.Date());
				query.addParameter(Types.VARCHAR, field.getTitle());
				query.addParameter(Types.VARCHAR, field.getStyle());
				query.addParameter(Types.VARCHAR, ShowType.SHOWAndEXPORT.toString());
				i += dao.executeSQL(conn,query);
				// The helper is reused for each insert, so its parameters are cleared before the
				// next row binds from position one.
				query.clearParameters();
			}
			manager.commit();
		} catch(Exception e) {
			manager.rollBack();
			throw new PlatformException("把视图中的字段批量增加到查询字段出错:" + e.getMessage(),e );
		}
		return i;
	}
	
	/**
	 * @annotation 删除模板的所有字段
	 * @return
	 */
	public static int doDeleteAllFields(String templateId) {
		// Removes all display-field rows of templateId; condition rows are left in place.
		QueryHelper h = new QueryHelper("DELETE FROM T_ADMIN_XTGL_CXZD WHERE DYXH = ?");
		h.addParameter(Types.VARCHAR, templateId);
		return new JdbcDAO().executeSQL(h);
	}
	
	/**
	 * @annotation 添加查询条件
	 * @param fieldId
	 * @return
	 */
	public int doAddCfield(String fieldId) {
		// New conditions default to logic AND and the TEXT component. The operator is LIKE for
		// String and Clob columns and = otherwise, so getWhereString later wraps text values in %.
		// The twelve parameters follow the order of the column list.
		DynaQueryField field = getView().getFieldsMap().get(fieldId);
		QueryHelper query = new QueryHelper();
		query.setHql("INSERT INTO T_ADMIN_XTGL_CXTJ(XH,DYXH,ZDXH,DQFS,PXH,CJR,CJSJ,XGR,XGSJ,LJGX,CZFH,KJID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
		query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
		query.addParameter(Types.VARCHAR, getId());
		query.addParameter(Types.VARCHAR, fieldId);
		query.addParameter(Types.VARCHAR, field.getAlign());
		query.addParameter(Types.VARCHAR, field.getOrder());
		query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
		query.addParameter(Types.DATE, new java.util.Date());
		query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
		query.addParameter(Types.DATE, new java.util.Date());
		query.addParameter(Types.VARCHAR, "AND");
		String operate = "LIKE";
		if(field.getType() == DataType.String || field.getType() == DataType.Clob) {
			operate = "LIKE";
		} else {
			operate = "=";
		}
		query.addParameter(Types.VARCHAR, operate);
		query.addParameter(Types.VARCHAR, ComponentFactory.getInstance().getComponentByParameter("TEXT").getId());
		return new JdbcDAO().executeSQL(query);
	}
	
	/**
	 * @annotation 删除指定查询条件
	 * @param id
	 * @return
	 */
	public static int doDeleteCfield(String id) {
		// Deletes one condition row by its own key and returns the row count.
		QueryHelper h = new QueryHelper(" DELETE FROM T_ADMIN_XTGL_CXTJ WHERE XH = ?");
		h.addParameter(Types.VARCHAR, id);
		return new JdbcDAO().executeSQL(h);
	}
	
	/**
	 * @annotation 删除指定查询条件
	 * @param templateId
	 * @param vfieldId
	 * @return
	 */
	public static int doDeleteCfield(String templateId,String vfieldId) {
		QueryHelper h = new QueryHelper(" DELETE FROM T_ADMIN_XTGL_CXTJ WHERE DYXH = ? AND ZDXH = ?");
		h.addParameter(Types.VARCHAR, templateId);
		h.addParameter(Types.VARCHAR, vfieldId);
		return new JdbcDAO().executeSQL(h);
	}
	
	/**
	 * @annotation 更新查询条件指定信息
	 * @param fieldId
	 * @param column
	 * @param value
	 * @return
	 */
	public static int doUpdateCfield(String fieldId,String column,String value) {
		// Same pattern as doUpdateField, applied to the condition table; an empty value is stored
		// as NULL.
		QueryHelper h = new QueryHelper(" UPDATE T_ADMIN_XTGL_CXTJ SET " + column + " = ? WHERE XH = ? ");
		if(StringUtils.isEmpty(value)) {
			value = null;
		}
		h.addParameter(Types.VARCHAR, value);
		h.addParameter(Types.VARCHAR, fieldId);
		return new JdbcDAO().executeSQL(h);
	}
	
	/**
	 * @annotation 更新查询条件指定信息
	 * @param templateId
	 * @param fieldId
	 * @param column
	 * @param value
	 * @return
	 */
	public static int doUpdateCfield(String templateId,String fieldId,String column,String value) {
		// Finds the condition row by templateId and fieldId instead of its own key.
		QueryHelper h = new QueryHelper("UPDATE T_ADMIN_XTGL_CXTJ SET " + column + " = ? WHERE DYXH = ? AND  ZDXH = ? ");
		if(StringUtils.isEmpty(value)) {
			value = null;
		}
		h.addParameter(Types.VARCHAR, value);
		h.addParameter(Types.VARCHAR, templateId);
		h.addParameter(Types.VARCHAR, fieldId);
		return new JdbcDAO().executeSQL(h);
	}
	
	/**
	 * @annotation 删除模板与删除模板字段
	 * @return
	 */
	public int doDeleteTemplate() {
		// Deletes the template's conditions, then its display fields, then the template row
		// itself, inside one transaction. The returned count comes only from the last delete, so 0
		// means no template row matched.
		String templateId = getId();
		TransactionManager manager = TransactionManager.getInstance();
		int row = 0;
		try {
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();
			manager.open();
			query.setHql("DELETE FROM T_ADMIN_XTGL_CXTJ WHERE DYXH = ?");
			query.addParameter(Types.VARCHAR, templateId);
			dao.executeSQL(query);
			query.clearParameters();
			query.setHql("DELETE FROM T_ADMIN_XTGL_CXZD WHERE DYXH = ?");
			query.addParameter(Types.VARCHAR, templateId);
			dao.executeSQL(query);
			query.clearParameters();
			query.setHql("DELETE FROM T_ADMIN_XTGL_DTCXDY WHERE XH = ?");
			query.addParameter(Types.VARCHAR, templateId);
			row = dao.executeSQL(query);
			manager.commit();
		} catch(Exception e) {
			manager.rollBack();
			e.printStackTrace();
			throw new PlatformException("删除动态查询出错:" + e.getMessage(), e);
		}
		return row;
	}
	
	/**
	 * @annotation 根据视图JNDI数据源获得数据库类型 1为oracle  2为mssql  3为mysql 
	 * @return
	 */
	public int getDbType() {
		// Maps the view's data source type to 1, 2 or 3, and any other database type gives 0.
		// getWhereString calls this for each LIKE condition to decide whether to escape brackets.
		int db = 0;
		String jndi = getView().getJndi();
		DatabaseType dbType = new JdbcDAO(jndi).getDatabaseType();
		if(dbType == DatabaseType.ORACLE) {
			db = 1;
		} else if(dbType == DatabaseType.MSSQL 
				|| dbType == DatabaseType.MSSQL2005 
				|| dbType == DatabaseType.MSSQL2008) {
			db = 2;
		} else if(dbType == DatabaseType.MYSQL) {
			db = 3;
		}
		return db;
	}
	
	/**
	 * @annotation 验证查询条件括号的范围情况
	 * @return
	 */
	public boolean isValidBracket() {
		// Applies the same empty-pair reduction as getWhereString over all conditions, ignoring
		// their values, and is true when nothing is left. "(" then ")" reduces to "" and passes,
		// while ")" then "(" leaves ")(" and fails; no conditions at all also gives true.
		if(getCfields() != null && getCfields().size() > 0) {
			String brackets = "";
			for(QueryConditionField cField : getCfields()) {
				String leftBracket = cField.getLeftBracket(); //左括号
				String rightBracket = cField.getRightBracket(); //右括号
				brackets = brackets + leftBracket + rightBracket;
				int len = 0; //字符串长度
				do {
					len = brackets.length(); //去除空括号之前的字符串长度
					brackets = brackets.replaceAll("\\(\\)", ""); //去除空括号情况
				} while(len != brackets.length()); //长度有变化时继续循环
			}
			if(!"".equals(brackets)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @annotation 渲染上一个页面传过来的参数，生成hiddeninput，用于后台再次查询
	 * @return 
	 */
	public String renderHiddenInput(HttpServletRequest request) {
		// pageOnLoad runs first, so a first visit records the names. On a post-back the earlier
		// list is reused with values read from the current request, and a name missing there
		// renders the text "null". If the session holds no list for this id, the loop fails and
		// the error is rethrown.
		pageOnLoad(request);
		String inputs = "";
		try {
			List<String> list = (List<String>)request.getSession().getAttribute(getId());
			for(String param : list) {
				if(param != null) {
					String value = escapeHtml(String.valueOf(request.getParameter(param)));
					String name = escapeHtml(param);
					inputs = inputs + "<input type='hidden' id='" + name + "' name='" + name + "' value='" + value + "' />\r\n";
				}
			}
		} catch(Exception e) {
			throw new PlatformException("渲染隐藏的input出错了" + e.getMessage(),e);
		}
		return inputs;
	}
	
	/**
	 * @annotation 转义HTML属性值中的特殊字符
	 * @param text
	 * @return
	 */
	private static String escapeHtml(String text) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; a'b becomes a&#39;b.
		return text.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * @annotation 执行脚本
	 * @param query 
	 * @param request 
	 * @return 返回的SQL语句
	 */
	public String executeScript(NamedQueryHelper query,HttpServletRequest request) {
		// Returns "" without touching the engine when no script id is set.
		String result = "";
		if(getScriptId() == null || "".equals(getScriptId().trim())) {
			return result;
		}
		IScript script = ScriptEngineBuilder.getInstance().getIScript(getScriptId());
		ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine();
		//参数绑定
		engine.put("request", request);
		engine.put("session", request.getSession());
		engine.put("application", request.getSession().getServletContext());
		engine.put("actionHelper", ActionHelperAuditor.getInstance().getActionHelper());
		engine.put("daoFactory", DaoFactory.getInstance());
		engine.put("query", query);
		try {
			Object o = engine.eval(script.getScript());
			// A null result means no SQL; any other result is used through toString.
			result = o == null ? "" : o.toString();
		}catch(Exception e) {
			throw new PlatformException("执行脚本引擎时发生异常!" + e.getMessage(),e);
		}
		// The six names are taken out of the engine scope after evaluation so they do not linger
		// for later scripts.
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("request");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("session");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("application");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("actionHelper");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("daoFactory");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("query");
		return result;
	}
	
	/**
	 * @annotation 获得以字段名为键的查询字段MAP
	 * @return
	 */
	public Map<String,QueryField> getQueryFieldsMap() {
		// Keyed by column name rather than id; if two fields share a column, the later one wins.
		Map<String,QueryField> map = new HashMap<String,QueryField>();
		List<QueryField> fieldsList = getFields();
		if(fieldsList != null && fieldsList.size() > 0) {
			for(QueryField field : fieldsList) {
				String fieldName = field.getField();
				map.put(fieldName, field);
			}
		}
		return map;
	}
	
	/**
	 * @annotation 获得以字段名为键的查询条件字段MAP
	 * @return
	 */
	public Map<String,QueryConditionField> getQueryCfieldsMap() {
		// Keyed by column name like getQueryFieldsMap, and a later condition on the same column
		// replaces an earlier one.
		Map<String,QueryConditionField> map = new HashMap<String,QueryConditionField>();
		List<QueryConditionField> cfieldsList = getCfields();
		if(cfieldsList != null && cfieldsList.size() > 0) {
			for(QueryConditionField field : cfieldsList) {
				String fieldName = field.getField();
				map.put(fieldName, field);
			}
		}
		return map;
	}
	
	/**
	 * @annotation 获得排序后的查询条件列表
	 * @return
	 */
	public List<DynaQueryField> getOrderedCfields() {
		// The list is a new ArrayList but holds the view's own field objects, so setOrder below
		// also changes their order on the view. Fields that are conditions take the condition's
		// order, and the rest keep their own.
		List<DynaQueryField> fields = new ArrayList<DynaQueryField>(getView().getFieldsList());
		try {
			//根据查询条件的排序设置排序
			for(DynaQueryField field : fields) {
				String f = field.getField();
				if(getQueryCfieldsMap() != null && getQueryCfieldsMap().size() > 0 && getQueryCfieldsMap().containsKey(f)) {
					field.setOrder(getQueryCfieldsMap().get(f).getOrder()); //得到查询条件时的排序
				}
			}
			Collections.sort(fields,new Comparator<DynaQueryField>() {
				@Override
				public int compare(DynaQueryField field1, DynaQueryField field2) {
					// The subtraction sorts in ascending order, and Collections.sort is stable, so
					// fields with equal orders keep their view order.
					return field1.getOrder() - field2.getOrder();
				}
			});
		} catch(Exception e) {
			throw new PlatformException("得到排序后的查询条件列表失败!" + e.getMessage(),e);
		}
		return fields;
	}
	
	/**
	 * @annotation 判断查询设计的字段是否显示
	 * @param f
	 * @return
	 */
	public boolean isShow(QueryField f) {
		// HIDDEN fields are never shown. Otherwise a customShowFields list decides on its own, and
		// without one every field except EXPORT-only fields is shown; unlike renderJspFields, this
		// ignores showType.
		if(f.getShowType() != ShowType.HIDDEN) {
			if(customShowFields != null){  
				for(String fieldId : customShowFields){
					if(fieldId.equals(f.getId())) {
						return true;
					}
				}
			}else if(f.getShowType() != ShowType.EXPORT){
				return true;
			}				
		}
		return false;
	}
	
	/**
	 * @annotation 判断查询设计的字段是否导出
	 * @param f
	 * @return
	 */
	public boolean isExport(QueryField f) {
		// Mirrors isShow, using customExportFields and excluding SHOW-only fields instead.
		if(f.getShowType() != ShowType.HIDDEN) {
			if(customExportFields != null){  
				for(String fieldId : customExportFields){
					if(fieldId.equals(f.getId())) {
						return true;
					}
				}
			}else if(f.getShowType() != ShowType.SHOW){
				return true;
			}				
		}
		return false;
	}
	
	/**
	 * @annotation 根据逻辑符对值进行分割
	 * @param value
	 * @param logicSymbol
	 * @return
	 */
	public String[] getValuesByLogicSymbol(String value,String logicSymbol) {
		// logicSymbol is placed into a regex that needs whitespace on both sides and matches
		// case-insensitively. "a or b" with "OR" gives ["a", "b"], while a word such as "floor" is
		// not split.
		String regex = "(\\s" + logicSymbol + "\\s)";
    	Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        return pattern.split(value);
	}

	public boolean isFixHeader() {
		return fixHeader;
	}

	public void setFixHeader(boolean fixHeader) {
		this.fixHeader = fixHeader;
	}

	public String getFixedField() {
		return fixedField;
	}

	public void setFixedField(String fixedField) {
		this.fixedField = fixedField;
	}

	public boolean isPaged() {
		return paged;
	}

	public void setPaged(boolean paged) {
		this.paged = paged;
	}

	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}	
	
	public String getRefFile() {
		return refFile;
	}

	public void setRefFile(String refFile) {
		this.refFile = refFile;
	}

	public boolean isHideTitle() {
		return hideTitle;
	}

	public void setHideTitle(boolean hideTitle) {
		this.hideTitle = hideTitle;
	}

	public int getConditionNumber() {
		return conditionNumber;
	}

	public void setConditionNumber(int conditionNumber) {
		this.conditionNumber = conditionNumber;
	}

	public int getShowConditionRow() {
		return showConditionRow;
	}

	public void setShowConditionRow(int showConditionRow) {
		this.showConditionRow = showConditionRow;
	}

	public String[] getCustomShowFields() {
		return customShowFields;
	}

	public void setCustomShowFields(String[] customShowFields) {
		this.customShowFields = customShowFields;
	}

	public String[] getCustomExportFields() {
		return customExportFields;
	}

	public void setCustomExportFields(String[] customExportFields) {
		this.customExportFields = customExportFields;
	}

	public ShowType getShowType() {
		return showType;
	}

	/**
	 * Set this before rendering headers; renderJspFields skips every field while it is null.
	 */
	public void setShowType(ShowType showType) {
		this.showType = showType;
	}
}
