/*
 * Reads a dynamic-form field's value from the servlet request and converts it to Timestamp,
 * BigDecimal or String. Shared by form components, it falls back to an init_ parameter and then to
 * the field's configured default when nothing was submitted. Single values go through getStrValue
 * and multiple values through getArrayValue, and the process and processForList methods build on
 * those two. getCodeList turns the field's JSON parameter into code/label pairs, either with a
 * JDBC query or from CommonCodeFactory; default resolution and subclasses both use it. Subclasses
 * also reuse the echo helpers getFormStrValue and getFormListValue, and the builders that turn
 * JSON parameter keys into HTML attribute and CSS text.
 */
package com.fenrito.platform.dynaform.component;

import java.sql.Timestamp;
import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.util.DynaQueryUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.converters.BigDecimalConverter;

/**
 * 组件的抽象类.
 * 
 */
public abstract class AbstractComponent implements IDynaformComponent {
	
	/** BigDecimal转换器. */
	private static final BigDecimalConverter BDC = new BigDecimalConverter();
	
	/** 描述. */
	private String description;
	
	/** 格式化字符串. */
	private String format;
	
	/** 标识. */
	private String id;
	
	/** 支持类型的字符串(通过此属性生成list). */
	private String strSupportTypes;
	
	/** 支持的类型. {@link DataType}. */
	private List<DataType> supportTypes = new ArrayList<DataType>();
	
	/** 参数. */
	private String parameter;
	
	/** 标题. 
	 *  <b>这个标题仅对在组件添加时对组件在列表进行显示时的标题, 并不作为提示语显示在组件上.</b>
	 *  */
	private String title;

	private int order;

	private boolean valid;
	
	/**
	 * Static, so one value is shared by every instance. A subclass that answers differently
	 * declares its own static field and overrides isSingleValue, as the checkbox component does.
	 */
	private static boolean singleValue = true;
	
	/**
	 * Static and shared like singleValue; a subclass changes the answer by overriding
	 * isFormComponent.
	 */
	private static boolean formComponent = true;
	
	
	
	@Override
	public boolean isFormComponent() {
		return formComponent;
	}



	/**
	 * 格式化字符串.
	 * 按照预设的和动态的格式化字符串进行格式化.
	 * @param field 字段.
	 * @param strValue 用于格式化的字符串.
	 * @return 格式化后字符串
	 */
	public String formatString(DynaformField field, String strValue) {
		String formatString = strValue;
		// Blank input, or a field with no column, skips formatting. The field's own format wins
		// over the component default; for example, field format "#,##0.00" on BigDecimal input
		// "1234.5" gives "1,234.50".
		if ((!StringUtils.isEmpty(strValue)) && field.getColumn() != null) {
			// 格式化
			String formater = StringUtils.isEmpty(field.getFormat()) ? format : field.getFormat();
			
			// Column types other than BigDecimal and Timestamp fall through and return the input
			// unchanged.
			if (field.getColumn().getDataType() == DataType.BigDecimal) {
				// This converter has no default value configured, so text it cannot parse makes it
				// throw a ConversionException, which propagates to the caller.
				BigDecimal b = BDC.convert(BigDecimal.class, strValue);
				if (!StringUtils.isEmpty(formater)) {
					formatString = new DecimalFormat(formater).format(b);
				} else {
					formatString = b.toString();
				}
			} else if (field.getColumn().getDataType() == DataType.Timestamp) {
				Date date = DateUtils.parseDate(strValue);
				
				if (!StringUtils.isEmpty(formater)) {
					formatString = DateUtils.stringFormat(date, formater);
				} else {
					// With no pattern, Date.toString produces its fixed "EEE MMM dd HH:mm:ss zzz
					// yyyy" form.
					formatString = date.toString();
				}
			}
		}
		// A null input comes back as "", so callers never receive null.
		return formatString == null ? "" : formatString;
	}
	

	/**
	 * 获取字符串值.
	 * @param field 字段
	 * @param request 准备获取参数的request对象.
	 * @return 返回字符串值.
	 * @see com.fenrito.platform.dynaform.component.IDynaformComponent#getStrValue(com.fenrito.platform.dynaform.entity.DynaformField, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String getStrValue(DynaformField field, HttpServletRequest request) {
		// Delegates with defaults enabled, so init_ parameters and the field default both apply.
		return this.getStrValue(field, request, true);
	}

	/**
	 * 获取字符串值.
	 * @param field 字段
	 * @param request 准备获取参数的request对象.
	 * @param defaultValue 通过init_或默认值获取参数
	 */
	public String getStrValue(DynaformField field, HttpServletRequest request, boolean defaultValue) {
		String compId = field.getId();
		String strValue = request.getParameter(compId);
			
		// Fallbacks run only when the parameter is absent altogether; a submitted empty string is
		// kept and is not replaced.
		if (defaultValue && (strValue == null)) {
			// An init_<fieldId> request parameter takes priority over the field's configured
			// default.
			String initValue = request.getParameter("init_" + compId);
			if (initValue != null) {
				strValue = initValue;
			} else if (field.getDefaultValue() != null) {
				strValue = field.getDefaultValue();
				strValue = strValue.trim();
				// A default of the form #param.name# copies another request parameter; for
				// example, "#param.deptId#" takes the deptId parameter, or "" when it is missing.
				// matches() requires the whole trimmed default to be the placeholder.
				Pattern pattern = Pattern.compile("#param\\.(.+)#");
				Matcher m = pattern.matcher(strValue);
				if (m.matches()) {
					String name = m.group(1);
					strValue = request.getParameter(name) == null ? "" : request.getParameter(name);
				} else {
					// #INDEX_n#, matched case-insensitively, selects entry n of the code list
					// built from the field parameter.
					pattern = Pattern.compile("#INDEX_(\\d+)#", Pattern.CASE_INSENSITIVE);
					m = pattern.matcher(strValue);
					if (m.matches()) {
						int index = Integer.parseInt(m.group(1));
						String parameter = field.getParameter();
						List<CommonCode> list = this.getCodeList(parameter);
						// b stays true unless the parameter parses as JSON and carries an "all"
						// flag. When true the index is 1-based (INDEX_1 gives list.get(0)); when
						// false it is 0-based (INDEX_1 gives list.get(1)).
						boolean b = true;
						try {
							JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
							b = jObject.getBoolean("all");
						} catch (Exception e) {
						}
						try {
							if (b) {
								strValue = list.get(index - 1).getValue(); 
							} else {
								strValue = list.get(index).getValue(); 
							}
						} catch (Exception e) {
							// An out-of-range index or a null list lands here. With b true the
							// value becomes "", otherwise the first entry. If that lookup also
							// fails, strValue keeps the raw placeholder text, such as "#INDEX_5#".
							try {
								if (b) {
									strValue = ""; 
								} else {
									strValue = list.get(0).getValue(); 
								}
							} catch (Exception e2) {
							}
						}
					}
				}
			}
		}
		// 去除空格并转换字符串
		if ((strValue != null) && !"".equals(strValue.trim())) {
			// Only non-blank values are trimmed and passed through convertString. A
			// whitespace-only value is returned untouched.
			strValue = strValue.trim();
			strValue = DynaQueryUtils.convertString(strValue);
		}
		return strValue;
	}

	
	/**
	 * 获取list值.
	 * @param field 字段
	 * @param request 准备获取参数的request对象.
	 * @see com.fenrito.platform.dynaform.component.IDynaformComponent#getListValue(com.fenrito.platform.dynaform.entity.DynaformField, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public List<String> getListValue(DynaformField field, HttpServletRequest request) {
		// Delegates with defaults enabled.
		return this.getListValue(field, request, true);
	}
	/**
	 * 获取list值.
	 * @param field 字段
	 * @param request 准备获取参数的request对象.
	 * @param defaultValue 通过init_或默认值获取参数
	 */
	public List<String> getListValue(DynaformField field, HttpServletRequest request, boolean defaultValue) {
		// A null or empty array becomes a fresh empty list, so callers never receive null;
		// otherwise the result is a modifiable copy.
		String[] arrayValue = getArrayValue(field, request, defaultValue);
		
		List<String> list = new ArrayList<String>();
		if (arrayValue != null && arrayValue.length > 0) {
			list = new ArrayList<String>(Arrays.asList(arrayValue));
		}
		return list;
	}
	/**
	 * 获取arrayValue值
	 * @param field 字段
	 * @param request 准备获取参数的request对象.
	 * @param defaultValue 通过init_或默认值获取参数
	 * @return 返回值数组
	 */
	protected String[] getArrayValue(DynaformField field,HttpServletRequest request, boolean defaultValue){
		String compId = field.getId();
		// getParameterValues returns every value sent under the field id, such as several ticked
		// checkboxes.
		String[] arrayValue = request.getParameterValues(compId);
		
		if (defaultValue) {
			String separator = ",";
			// Fallbacks run only when defaults are enabled and the request has no values for the
			// field id.
			if (arrayValue == null || arrayValue.length < 1) {
				String initValue = request.getParameter("init_" + compId);
				if (initValue != null) {
					// #间隔值为','添加一个单独的初始化传值init_separator
					String initSeparator = request.getParameter("init_separator");
					if (initSeparator != null && !"".equals(initSeparator.trim())) {
						separator = initSeparator;
					}
					// Unlike getStrValue, convertString runs before splitting and without
					// trimming.
					initValue = DynaQueryUtils.convertString(initValue);
					arrayValue = initValue.split(Pattern.quote(separator));
				} else if (field.getDefaultValue() != null && !"".equals(field.getDefaultValue())) {
					// The separator can also come from the "separator" key of the field's JSON
					// parameter. A missing key or unparsable JSON keeps ",".
					try {
						String parameter = field.getParameter();
						JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
						String initSeparator = jObject.getString("separator");
						if (initSeparator != null && !"".equals(initSeparator.trim())) {
							separator = initSeparator;
						}
					} catch (Exception e) {
					}
					// The same #param.name# rule as the single-value path, except the default is
					// not trimmed first.
					Pattern pattern = Pattern.compile("#param\\.(.+)#");
					String dValue = field.getDefaultValue();
					Matcher m = pattern.matcher(dValue);
					if (m.matches()) {
						String name = m.group(1);
						dValue = request.getParameter(name) == null ? "" : request.getParameter(name);
					} else {
						// find() collects every #INDEX_n# occurrence, and here indexes are always
						// 0-based. For example, "#INDEX_0##INDEX_2#" with codes [A,B,C] builds
						// "A,C," and is cut to "A,C". Lookups that fail are skipped.
						pattern = Pattern.compile("#INDEX_(\\d+)#", Pattern.CASE_INSENSITIVE);
						m = pattern.matcher(dValue);
						String parameter = field.getParameter();
						List<CommonCode> list = this.getCodeList(parameter);
						String str = "";
						while (m.find()) {
							int index = Integer.parseInt(m.group(1));
							
							try {
								str += list.get(index).getValue() + separator;
							} catch (Exception e) {
							}
						}
						// If no lookup succeeded, dValue keeps the raw default text. Otherwise the
						// trailing separator is removed by cutting at its last occurrence.
						if (!"".equals(str)) {
							str = str.substring(0, str.lastIndexOf(separator));
							dValue = str; 
						}
					}
					dValue = DynaQueryUtils.convertString(dValue);
					// String.split drops trailing empty strings but keeps a lone one, so an empty
					// dValue yields [""].
					arrayValue = dValue.split(Pattern.quote(separator));
				}
				
			}
		}
		
		// Null when nothing was submitted and no fallback applied (or defaults were disabled).
		return arrayValue;
	}

	/**
	 * 获取字符串转换后的值.
	 * @param field 字段
	 * @param cls 数据类型
	 * @param request 准备获取参数的request对象.
	 * @return 返回字符串值.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T process(DynaformField field, Class<T> cls, HttpServletRequest request) {
		String strValue = this.getStrValue(field, request);
		// The target type is matched by exact class identity, so subclasses of the supported types
		// are not accepted.
		if (Timestamp.class ==  cls) {
			Date date = DateUtils.parseDate(strValue);
			return (T) new Timestamp(date.getTime());
		}
		
		if (BigDecimal.class ==  cls){
			BigDecimal b = BDC.convert(BigDecimal.class, strValue);
			return (T) b;
		}
		
		if (String.class ==  cls) {
			return (T) strValue;
		}
		
		// Any class other than Timestamp, BigDecimal or String raises PlatformException.
		throw new PlatformException("不支持的数据类型[" + cls + "]");
	}
	
	/**
	 * 获取字符串转换后的值.
	 * @param field 字段
	 * @param cls 数据类型
	 * @param request 准备获取参数的request对象.
	 * @param defaultValue 通过init_或默认值获取参数
	 * @return 返回字符串值.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T process(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue) {
		// Same conversion as the three-argument overload, but the caller decides whether init_ and
		// default values apply.
		String strValue = this.getStrValue(field, request, defaultValue);
		if (Timestamp.class ==  cls) {
			Date date = DateUtils.parseDate(strValue);
			return (T) new Timestamp(date.getTime());
		}
		
		if (BigDecimal.class ==  cls){
			BigDecimal b = BDC.convert(BigDecimal.class, strValue);
			return (T) b;
		}
		
		if (String.class ==  cls) {
			return (T) strValue;
		}
		
		throw new PlatformException("不支持的数据类型[" + cls + "]");
	}
	
	/**
	 * 将request转换后的值.
	 * @param field 字段
	 * @param cls 数据类型
	 * @param request 准备获取参数的request对象.
	 * @return 返回转换后的值.
	 */
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request) {
		// Delegates with defaults enabled.
		return this.processForList(field, cls, request, true);
	}
	/**
	 * 将request转换后的值.
	 * @param field 字段
	 * @param cls 数据类型
	 * @param request 准备获取参数的request对象.
	 * @return 返回转换后的值.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue) {
		String[] arrayValue = this.getArrayValue(field, request, defaultValue);
		List<T> list = new ArrayList<T>();
		// Each array element is converted independently. With no values, an empty list is returned
		// whatever cls is, so the unsupported-type exception only fires when at least one value
		// exists.
		if (arrayValue != null && arrayValue.length > 0) {
			
			for (String strValue : arrayValue) {
				if (Timestamp.class ==  cls) {
					Date date = DateUtils.parseDate(strValue);
					list.add((T) new Timestamp(date.getTime()));
				} else if (BigDecimal.class ==  cls){
					BigDecimal b = BDC.convert(BigDecimal.class, strValue);
					list.add((T) b);
				} else if (String.class ==  cls) {
					list.add((T) strValue);
				} else {
					throw new PlatformException("不支持的数据类型[" + cls + "]");
				}
			}
		}
		
		return list;
	}
	
	/**
	 * 获取序列号码.
	 * @return 返回序列号码.
	 */
	@Override
	public int getOrder() {
		return order;
	}

	/**
	 * 设置序列号码.
	 * @param order 顺序号码.
	 */
	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * 是否有效.
	 * @return 返回标识.
	 */
	@Override
	public boolean isValid() {
		return valid;
	}

	/**
	 * 设置有效标识.
	 * @param valid 标识.
	 */
	@Override
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	/**
	 * 获取描述
	 * @return 返回描述.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * 设置描述.
	 * @param description 描述.
	 */
	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 获取格式化字符串.
	 * @return 返回格式化字符串.
	 */
	@Override
	public String getFormat() {
		return format;
	}

	/**
	 * 设置格式化字符串.
	 * @param format 格式化字符串.
	 */
	@Override
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * 获取标识.
	 * @return 返回标识.
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * 设置标识.
	 * @param id 标识
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取支持的类型(字符串).
	 * @return 返回支持的类型(字符串).
	 */
	@Override
	public String getStrSupportTypes() {
		return strSupportTypes;
	}

	@SuppressWarnings("unused")
	@Override
	public void setStrSupportTypes(String strSupportTypes) {
		this.strSupportTypes = strSupportTypes;
		try {
			// The string is split on '#', and each piece is kept only if DataType.valueOf accepts
			// it. For example, "BigDecimal#Foo#Timestamp" yields [BigDecimal, Timestamp]. A null
			// argument throws during the split and is swallowed after the string is stored but
			// before the list is cleared, so the old types stay.
			List<String> list = Arrays.asList(this.strSupportTypes.split("[#]"));
			// Clears and refills the current list object in place, which may be a list passed in
			// through setSupportTypes.
			this.supportTypes.clear();
			if (!BeanUtils.emptyCollection(list)) {
				for (String s : list) {
					try {
						DataType d = DataType.valueOf(s);
						if (d != null) {
							this.supportTypes.add(d);
						}
					} catch (Exception f) {
					}
					
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取参数.
	 * @return 返回参数.
	 */
	@Override
	public String getParameter() {
		return parameter;
	}

	/**
	 * 设置参数.
	 * @param parameter 参数.
	 */
	@Override
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * 获取标题.
	 * @return 返回标题.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * 设置标题.
	 * @param title 标题.
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * 获取支持类型列表.
	 * @return 支持类型列表.
	 */
	@Override
	public List<DataType> getSupportTypes() {
		return supportTypes;
	}

	/**
	 * 设置支持类型列表.
	 * @param supportTypes 支持类型.
	 */
	@Override
	public void setSupportTypes(List<DataType> supportTypes) {
		// Stores the given list reference itself; a later setStrSupportTypes clears and refills
		// that same list.
		this.supportTypes = supportTypes;
	}
	

	/**
	 * 根据指定的参数获取代码列表, 参数能够是jdbc或者是通过[jndi]从系统获取的代码列表.
	 * @param parameter json格式的数据
	 * 例如：{"jndi":"","dmjbh":"QSLX","lable":"DMNR","value":"DM","order":true,
	 * "english":false,"style":"","maxlength":"","rows":"","cols":""}
	 * @return 返回代码列表, 出现异常时返回已获取的列表或null
	 */
	public List<CommonCode> getCodeList(String parameter){
		// Returns null when the parameter or a required key fails before any list is built.
		List<CommonCode> list = null;
		String lableSplit = "-";
		String[] lableArr = null;
		StringBuffer tempLable = null;
		try {
			// HTML and URL escapes for <, >, double quote and single quote are turned back into
			// characters before JSON parsing.
			JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'"));
			String jndi = null;
			try {
				// jndi stays null when the key is absent; it is passed on to JdbcDAO or
				// CommonCodeFactory as is.
				jndi = jObject.getString("jndi");
			} catch (Exception e) {
			}
			// 判断是否存在jdbc参数，如果有则执行查询
			if (jObject.containsKey("table")) {
				// A "table" key selects the JDBC path; "value" and a label key are then required.
				String table = jObject.getString("table");
				String lable = null;
				String whereString = "";
				String orderBy = "";
				try {
					// The "lable" spelling is tried first, then "label". If neither is present,
					// the exception reaches the outer catch and null is returned.
					lable = jObject.getString("lable");
				} catch (Exception e) {
					lable = jObject.getString("label");
				}

				// A label containing '-' names several columns, and each gets a TEMP_ alias. For
				// example, "DM-DMNR" selects "DM AS TEMP_DM,DMNR AS TEMP_DMNR".
				if (StringUtils.isNotEmpty(lable) && lable.contains(lableSplit)) {
					lableArr = lable.split(lableSplit);
					tempLable = new StringBuffer();
					for (int i = 0; i < lableArr.length; i++) {
						if (i > 0) {
							tempLable.append(",");
						}
						tempLable.append(lableArr[i]+" AS TEMP_"+lableArr[i]);
					}
				}
				String value = jObject.getString("value");
				try {
					whereString = jObject.getString("whereString");
				} catch (Exception e) {
				}
				try {
					orderBy = jObject.getString("orderBy");
				} catch (Exception e) {
				}
				
				// For table T_CODE, label DMNR and value DM, this gives "SELECT DMNR , DM FROM
				// T_CODE". In whereString, '#' becomes a single quote, so TYPE=#A# becomes
				// TYPE='A'.
				String sql = "SELECT " + (tempLable != null ? tempLable : lable) + " , " + value + " FROM " + table;
				if (!"".equals(whereString.trim())) {
					whereString = whereString.replaceAll("#", "'");
					sql += " WHERE " + whereString + " ";
				}
				if (!"".equals(orderBy.trim())) {
					sql += " ORDER BY " + orderBy;
				}
				JdbcDAO dao = new JdbcDAO(jndi);
				QueryHelper query = new QueryHelper(sql);
				List<DynaBean> datainfo = dao.getListValue(null,query);
				list = new ArrayList<CommonCode>();
				if (datainfo != null && datainfo.size() > 0) {
					for (DynaBean bean : datainfo) {
						CommonCode c = new CommonCode();
						// tempLable is reused as a per-row buffer: cleared when it already exists,
						// created otherwise.
						if (tempLable != null) {
							tempLable.setLength(0);
						} else {
							tempLable = new StringBuffer();
						}
						// Multi-column labels are joined with '-'; a row with TEMP_DM=01 and
						// TEMP_DMNR=Foo gets label "01-Foo".
						if (lableArr != null) {
							for (int i = 0; i < lableArr.length; i++) {
								if (i > 0) {
									tempLable.append(lableSplit);
								}
								tempLable.append(bean.get("TEMP_"+lableArr[i]));
							}
						}else {
							tempLable.append(bean.get(lable));
						}
						c.setLable(tempLable.toString());
						// String.valueOf turns a null column value into the text "null".
						c.setValue(String.valueOf(bean.get(value)));
						list.add(c);
					}
				}
				// When the query returns no rows, the result is an empty list, not null.
				return list;
			}
			// 不存在jdbc参数则从系统数据字段表中获取数据码表数据
			String dmjbh = jObject.getString("dmjbh");
			list = CommonCodeFactory.getInstance().getCodeList(jndi, dmjbh);
			// 是否需要动态的返回值和描述字段
			try {
				// Remapping needs both "value" and "lable". If either is missing, or anything in
				// the loop throws, the factory list is returned unchanged.
				List<CommonCode> list2 = new ArrayList<CommonCode>();
				String value = jObject.getString("value");
				String lable = jObject.getString("lable");
				if (list == null) {
					return list;
				}
				for (CommonCode code : list) {
					CommonCode c = new CommonCode();
					// A "value" of DMNR makes each entry's value the code's label; any other
					// setting keeps the code value.
					if (value != null && "DMNR".equals(value)) {
						c.setValue(code.getLable());
					} else {
						c.setValue(code.getValue());
					}
					if (StringUtils.isNotEmpty(lable)) {
						// Each '-'-separated label token that is DM or DMNR (case-insensitive)
						// adds the code's value or label; other tokens add nothing, but their
						// separators stay. For example, "DM-DMNR" on code (01, Foo) gives
						// "01-Foo".
						lableArr = lable.split(lableSplit);
						if (tempLable != null) {
							tempLable.setLength(0);
						} else {
							tempLable = new StringBuffer();
						}
						for (int i = 0; i < lableArr.length; i++) {
							if (i > 0) {
								tempLable.append(lableSplit);
							}
							if ("DM".equals(lableArr[i].toUpperCase())) {
								tempLable.append(code.getValue());
							} else if ("DMNR".equals(lableArr[i].toUpperCase())) {
								tempLable.append(code.getLable());
							}
						}
						c.setLable(tempLable.toString());
					} else {
						c.setLable(code.getLable());
					}
					list2.add(c);
				}
				return list2;
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		
		// Reached only after an exception, holding either null or the unmodified factory list.
		return list;
	}


	@Override	
	public boolean isSingleValue() {
		return singleValue;
	}
	
	/**
	 * 提供表单的单值回显.
	 * @param field 字段
	 * @param request 准备获取参数的request对象.
	 * @param bean 提供值的对象.
	 * @return 返回字符串值.
	 */
	@Override
	public String getFormStrValue(DynaformField field,HttpServletRequest request, DynaBean bean) {
		// 获取回显的值
		String compId = field.getId();
		// A non-empty request parameter wins over the bean's stored value.
		String value = request.getParameter(compId);// 首先判断传入的参数是否存在compId的参数，
		if (!StringUtils.isEmpty(value)) {
			return value;
		}
		// The bean property named by field.getField() is read, so bean must not be null on this
		// path.
		Object obj = bean.get(field.getField());
		if (obj != null) {
			// 特殊处理是日期类型的情况
			if (obj instanceof java.util.Date) {
				// The component's format is used when set. The fallback is written in
				// java.util.Formatter date syntax, giving year-month-day.
				String format = field.getComponent().getFormat();
				if (StringUtils.isEmpty(format)) {
					format = "%1$tY-%1$tm-%1$td";
				}
				// If the configured format fails, it is retried with the year-month-day fallback;
				// an empty result then falls back to String.valueOf.
				try {
					value = DateUtils.stringFormat((Date)obj, format);
				} catch (Exception e) {
					value = DateUtils.stringFormat((Date)obj, "%1$tY-%1$tm-%1$td");
				}
				if (StringUtils.isEmpty(value)) {
					value = String.valueOf(obj);
				}
			} else {
				value = String.valueOf(obj);
			}
			return value;
		}
		// A null property echoes as "".
		return "";
	}
	/**
	 * 提供表单式的List回显.
	 * @param field 字段
	 * @param request 准备获取参数的request对象.
	 * @param bean 提供值的对象.
	 * @return 返回List值.
	 */
	public List<String> getFormListValue(DynaformField field,HttpServletRequest request, DynaBean bean){
		// 获取回显的值
		String compId = field.getId();
		// Request values take priority; the bean value is split only when the request has no
		// values for the field id.
		String[] arrayValue = request.getParameterValues(compId);
		if (arrayValue == null) {
			String parameter = field.getParameter();
			JSONObject jObject = null;
			try {
				jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			} catch (Exception e) {
			}
			// 指定的分隔符，默认是','
			String separator = ",";
			if (jObject != null) {
				try {
					// A missing "separator" key keeps ",".
					separator = jObject.getString("separator");
				} catch (Exception e) {
				}
			}
			// With a null bean, arrayValue stays null and an empty list is returned.
			if (bean != null) {
				Object obj = bean.get(field.getField());
				String value = "";
				if (obj != null) { value = String.valueOf(obj); }
				// A stored value of "a,b" gives ["a","b"]; a null or "null" value becomes "" and
				// gives [""].
				if (value == null || "null".equals(value)) { value = ""; }
				arrayValue = value.split(Pattern.quote(separator));
			}
		}
		List<String> list = new ArrayList<String>();
		if (arrayValue != null) {
			list = new ArrayList<String>(Arrays.asList(arrayValue));
		}
		return list;
	}
	
	/**
	 * 拼接从field中获取的参数为属性
	 * <ul>
	 * 	<li>readonly</li><br>
	 * 	<li>onclick</li><br>
	 *  <li>ondblclick</li><br>
	 *  <li>onkeydown</li><br>
	 *  <li>onchange</li><br>
	 *  <li>onblur</li><br>
	 *  <li>maxlength（仅限单行文本）</li><br>
	 *  <li>rows(多行文本)</li><br>
	 *  <li>cols(多行文本)</li><br>
	 * </ul>
	 * @param field 组件属性
	 */
	public String appendAttribute(DynaformField field) {
		StringBuffer buffer = new StringBuffer(256);
		String parameter = field.getParameter();
		JSONObject jObject = null;
		try {
			// An unparsable or null parameter leaves jObject null, and the method returns "".
			jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
		} catch (Exception e) {
		}
		if (jObject != null) {
			// Each key has its own try block, so a missing key is skipped without stopping the
			// others.
			try {
				// readonly处理
				boolean readonly = false;
				// Boolean.valueOf is true only for "true", ignoring case, so any other value adds
				// nothing.
				readonly = Boolean.valueOf(jObject.getString("readonly"));
				if (readonly) {
					//传入true和"true"都表示readonly ，如果传入的是false和"false"则不做处理
					buffer.append(" readonly='readonly' ");
				}
			} catch (Exception e) {
			}
			try {
				// onclick处理
				String onclick = jObject.getString("onclick");
				if (!StringUtils.isEmpty(onclick)) {
					// Handler values are treated as function names and called with no arguments;
					// for example, onclick "doSave" gives " onclick='doSave()' ".
					buffer.append(" onclick='" + onclick + "()' ");
				}
			} catch (Exception e) {
			}
			try {
				// ondblclick处理
				String ondblclick = jObject.getString("ondblclick");
				if (!StringUtils.isEmpty(ondblclick)) {
					buffer.append(" ondblclick='" + ondblclick + "()' ");
				}
			} catch (Exception e) {
			}
			try {
				// onkeydown处理
				String onkeydown = jObject.getString("onkeydown");
				if (!StringUtils.isEmpty(onkeydown)) {
					buffer.append(" onkeydown='" + onkeydown + "()' ");
				}
			} catch (Exception e) {
			}
			try {
				// onchange处理
				String onchange = jObject.getString("onchange");
				if (!StringUtils.isEmpty(onchange)) { 
					buffer.append(" onchange='" + onchange + "()' ");
				}
			} catch (Exception e) {
			}
			try {
				// onblur处理
				String onblur = jObject.getString("onblur");
				if (!StringUtils.isEmpty(onblur)) {
					buffer.append(" onblur='" + onblur + "()' ");
				}
			} catch (Exception e) {
			}
			try {
				// maxlength处理
				String maxlength = jObject.getString("maxlength");
				// maxlength, rows and cols are copied verbatim as attribute values.
				if (!StringUtils.isEmpty(maxlength)) {
					buffer.append(" maxlength='" + maxlength + "' ");
				}
			} catch (Exception e) {
			}
			try {
				// rows处理
				String rows = jObject.getString("rows");
				if (!StringUtils.isEmpty(rows)) {
					buffer.append(" rows='" + rows + "' ");
				}
			} catch (Exception e) {
			}
			try {
				// cols处理
				String cols = jObject.getString("cols");
				if (!StringUtils.isEmpty(cols)) {
					buffer.append(" cols='" + cols + "' ");
				}
			} catch (Exception e) {
			}
		}
		return buffer.toString();
	}
	
	/**
	 * 拼接从field中获取的参数为样式
	 * <ul>
	 * 	<li>width</li><br>
	 * 	<li>text-align</li><br>
	 * </ul>
	 * @param field 组件属性
	 * @return 返回样式字符串
	 */
	public String appendStyle(DynaformField field) {
		StringBuffer buffer = new StringBuffer(256);
		String parameter = field.getParameter();
		JSONObject jObject = null;
		try {
			jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
		} catch (Exception e) {
		}
		// Width "100px" and text-align "right" give " width:100px; text-align:right;"; absent keys
		// are skipped.
		if (jObject != null) {
			
			try {
				// 长度处理
				String width = jObject.getString("width");
				if (!StringUtils.isEmpty(width)) {
					buffer.append(" width:").append(width).append(";");
				}
			} catch (Exception e) {
				
			}
			
			try {
				// 对齐方式处理
				String textAlign = jObject.getString("text-align");
				if (!StringUtils.isEmpty(textAlign)) {
					buffer.append(" text-align:").append(textAlign).append(";");
				}
			} catch (Exception e) {
			}
			
		}
		return buffer.toString();
	}
}
