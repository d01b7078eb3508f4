/*
 * Renders a query filter for a date range picked by year, quarter and month, and turns the
 * submitted values back into a start and end date. display writes a year box, a quarter select, a
 * month select and two date boxes, and gives all five the field id as their name. A submit
 * therefore yields one value list in this order: year, quarter, month, start date, end date.
 * getArrayValue reads that list; on a first load with nothing submitted, it builds the list
 * through stringToArray from an init_ request parameter or the field default, and keywords there
 * resolve against the current date. getListValue pads the list for display, while processForList
 * parses only the two dates into Timestamps or strings for the query.
 */
package com.fenrito.platform.dynaform.component;

import java.sql.Timestamp;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.util.DynaQueryUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>Title: 进行月份,季度筛选的控件</p>
 *
 */
public class ComplexMonthQuarterComponent extends AbstractComponent {
	/**
	 * 是否单值：否
	 */
	private static boolean singleValue = false;
	
	/**
	 * 是否是表单控件：否
	 */
	private static boolean formComponent = false;
	
	/**
	 * 是否是表单控件。
	 */
	@Override
	public boolean isFormComponent() {
		// Both flags are static and never reassigned here, so every instance answers false here
		// and in isSingleValue.
		return formComponent;
	}

	/**
	 * 单值判断条件。
	 */
	@Override
	public boolean isSingleValue() {
		return singleValue;
	}

	
	/**
	 * 获取查询或修改页面表单控件的呈现结构。
	 * @param DynaformField field 字段对象
	 * @param HttpServletRequest request 存放查询条件参数
	 * @return String
	 */
	@Override
	public String display(DynaformField field, HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder(512);
		// Every control below is named after this id, so the browser submits them as one
		// multi-valued parameter in document order, which fixes the index order that getArrayValue
		// and processForList rely on.
		String compId = field.getId();
		// FROM_SELF=true marks a resubmit of this page, and then only submitted values are used;
		// otherwise getArrayValue may fall back to init or default values when nothing was
		// submitted.
		boolean defaultValue = !"true".equals(request.getParameter("FROM_SELF"));
		// After padding the list has at least five entries, so the get(0) to get(4) calls below
		// stay in range.
		List<String> listValue = getListValue(field, request, defaultValue);
		
		
		//==========年份========================================================+
		buffer.append("<input type='text' id='year_").append(compId)
			.append("' name='").append(compId).append("' style='width:45px'")
			.append(" value='" + escapeValue(listValue.get(0)) + "' onclick=\"WdatePicker({el:'year_" + compId + "',dateFmt:'yyyy'});\" onchange=\"chgMonthQuarter('"+compId+"')\" />&nbsp;");
		
		//==========季度========================================================
		buffer.append("<select id='quarter_").append(compId).append("' name='").append(compId).append("'style='width:60px;' onchange=\"chgMyQuarter(this,'"+compId+"')\" >\r\n");
		// The empty value stands for no quarter, which chgMonthQuarter treats as the whole year.
		buffer.append("<option value=''>全年</option>\r\n");
		buffer.append("<option value='1'>一季度</option>\r\n");
		buffer.append("<option value='2'>二季度</option>\r\n");
		buffer.append("<option value='3'>三季度</option>\r\n");
		buffer.append("<option value='4'>四季度</option>\r\n");
		buffer.append("</select>\r\n ");
		//季度默认值赋值
		if (!StringUtils.isEmpty(listValue.get(1))) {
			// The options carry no selected attribute, so the chosen quarter is applied by a
			// script that runs after the select has been written.
			buffer.append("<script type='text/javascript'>\r\n");
			buffer.append("document.getElementById('quarter_" + compId + "').value='" + escapeValue(listValue.get(1))+ "';\r\n");
			buffer.append("</script>\r\n");
		}
		
		//==========月份===========================================================
		buffer.append("<select id='month_").append(compId).append("' name='").append(compId).append("'style='width:60px;' onchange=\"chgMonthQuarter('"+compId+"')\" >\r\n");
		if(StringUtils.isEmpty(listValue.get(1))) {
			// Each month option carries a quarter attribute, 1 to 4, or 0 for the empty option,
			// which the filtering scripts match on; only the empty option's label depends on
			// whether a quarter is set.
			buffer.append("<option value='' quarter='0'>全年</option>\r\n");
		} else {
			buffer.append("<option value='' quarter='0'>全季度</option>\r\n");
		}
		buffer.append("<option value='1' quarter='1'>一月</option>\r\n");
		buffer.append("<option value='2' quarter='1'>二月</option>\r\n");
		buffer.append("<option value='3' quarter='1'>三月</option>\r\n");
		buffer.append("<option value='4' quarter='2'>四月</option>\r\n");
		buffer.append("<option value='5' quarter='2'>五月</option>\r\n");
		buffer.append("<option value='6' quarter='2'>六月</option>\r\n");
		buffer.append("<option value='7' quarter='3'>七月</option>\r\n");
		buffer.append("<option value='8' quarter='3'>八月</option>\r\n");
		buffer.append("<option value='9' quarter='3'>九月</option>\r\n");
		buffer.append("<option value='10' quarter='4'>十月</option>\r\n");
		buffer.append("<option value='11' quarter='4'>十一月</option>\r\n");
		buffer.append("<option value='12' quarter='4'>十二月</option>\r\n");
		buffer.append("</select>\r\n ");
		//月份默认值赋值
		if (!StringUtils.isEmpty(listValue.get(1))) {	//如果季度不为空，则只显示对应季度的月份
			// Months outside the chosen quarter are wrapped in hidden spans rather than removed,
			// so chgMyQuarter can unwrap them later; [value!=''] keeps the empty option visible.
			buffer.append("<script type='text/javascript'>\r\n");
			buffer.append("$('#month_" + compId + "').children(\"option[quarter!='"+escapeValue(listValue.get(1))+"'][value!='']\").each(function(){$(this).wrap(\"<span style='display:none'></span>\");});");
			buffer.append("</script>\r\n");
		}
		if (!StringUtils.isEmpty(listValue.get(2))) {
			buffer.append("<script type='text/javascript'>\r\n");
			buffer.append("document.getElementById('month_" + compId + "').value='" + escapeValue(listValue.get(2))+ "';\r\n");
			buffer.append("</script>\r\n");
		}		
		
		//==========起止日期========================================================+
		buffer.append("&nbsp;起止日期:");
		
		// Pass 1 writes the start box and pass 2 the end box, filled from list entries 3 and 4;
		// chgMonthQuarter writes into them by their ids date1_ and date2_.
		for (int i=1;i<=2;i++) {
			buffer.append("<input type='text' id='date"+i+"_").append(compId)
				.append("' name='").append(compId).append("' style='width:90px;' ");
			buffer.append(" value='" + escapeValue(listValue.get(i+2)) + "' onchange=\"return checkValid(this, 'DATE')\" ondblclick='calendar(this)' />");
			buffer.append("&nbsp;<img src='" + request.getContextPath() + "/skins/default/images/ebcm/common/BUTTON_time.gif'"
				+" onclick=\"JavaScript:document.getElementById('date"+i+"_"+compId+"').ondblclick();\" />");
			if (i==1) {
				buffer.append("~&nbsp;");
			}
		}
		//========================================================================/
		
		if (request.getAttribute("complexMonthQuarter")==null || !(Boolean)request.getAttribute("complexMonthQuarter")) {
			// The attribute makes the shared functions be written only once per request, even with
			// several of these fields on one page; each function finds its own controls through
			// the compId it is given.
			request.setAttribute("complexMonthQuarter", true);
			buffer.append("<script type='text/javascript'>\r\n");
			//切换月份月度/季度
			buffer.append("function chgMyQuarter(obj,compId){var selectedValue=$(obj).val();$('#month_'+compId).children('span').each(function(){$(this).children().clone().replaceAll($(this));});");
			buffer.append("if(selectedValue==''){$('#month_'+compId).children(\"option[value='']\").text('全年');}else if(selectedValue!=''){$('#month_'+compId).children(\"option[value='']\").text('全季度');");
			buffer.append("$('#month_'+compId).children(\"option[quarter!='\"+selectedValue+\"'][value!='']\").each(function(){$(this).wrap(\"<span style='display:none'></span>\");});}");
			buffer.append("chgMonthQuarter(compId)}");
			
			//切换查询日期范围
			buffer.append("function chgMonthQuarter(compId){var dateObj1=document.getElementById('date1_'+compId);var dateObj2=document.getElementById('date2_'+compId);");
			buffer.append("var year=document.getElementById('year_'+compId).value;var quarter=document.getElementById('quarter_'+compId).value;var month=document.getElementById('month_'+compId).value;");
			buffer.append("if(year==''){dateObj1.value='';dateObj2.value=''; return;}var month1=1;var month2=13;");
			buffer.append("if(month != ''){month1=month;month2=parseInt(month)+1;}else if(quarter != ''){month1=3*quarter-2;month2=3*quarter+1;}");
			// Day 0 of month index month2-1 is the last day of the month before. E.g. quarter 2 of
			// 2024 gives month1=4 and month2=7, so new Date(2024,3,1) is 2024-04-01 and new
			// Date(2024,6,0) is 2024-06-30; month2=13 ends on December 31.
			buffer.append("var date1=new Date(year,month1-1,1);var date2=new Date(year,month2-1,0);");
			buffer.append("var m1=(date1.getMonth()+1)+'';var d1=(date1.getDate())+'';var m2=(date2.getMonth()+1)+'';var d2=(date2.getDate())+''; ");
			// The two-digit padding makes the values match the yyyy-MM-dd form that processForList
			// parses.
			buffer.append("if(m1.length<2){m1='0'+m1} if(d1.length<2){d1='0'+d1} if(m2.length<2){m2='0'+m2} if(d2.length<2){d2='0'+d2}");
			buffer.append("var sDate1=date1.getFullYear()+'-'+m1+'-'+d1;var sDate2=date2.getFullYear()+'-'+m2+'-'+d2; ");
			buffer.append("dateObj1.value=sDate1;dateObj2.value=sDate2;");
			buffer.append("}</script>\r\n");
		}
		
		return buffer.toString();
	}
	
	/**
	 * 转义输出到页面中的值，防止脚本注入。
	 * @param value 原值
	 * @return String
	 */
	private static String escapeValue(String value) {
		// null is returned as is. Each of & < > " ' \ becomes an entity so a value cannot close
		// the quoted attribute it sits in; e.g. a'b becomes a&#39;b.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '\\': sb.append("&#92;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 从请求参数中获取多值(formatInit)。
	 * @param DynaformField field 字段对象
	 * @param HttpServletRequest request 
	 * @param boolean defaultValue 是否使用默认值。
	 * @return List<String>
	 * 0 => "年", 
	 * 1 => "季度", 
	 * 2 => "月",
	 * 3 => "起始日期", 
	 * 4 => "终止日期"
	 */
	@Override
	public List<String> getListValue(DynaformField field, HttpServletRequest request, boolean defaultValue) {
		String[] arrayValue = getArrayValue(field, request, defaultValue);
		List<String> list = new ArrayList();
		if (arrayValue != null && arrayValue.length>0) {
			list = new ArrayList(Arrays.asList(arrayValue));
		}
		
		// Each missing index up to 4 gets an empty string, and a longer list keeps its extra
		// entries. E.g. the single value 2024 becomes 2024 followed by four empty strings.
		for (int i=0;i<=4;i++) {
			try {
				list.get(i);
			} catch(Exception e) {
				list.add(i, "");
			}
		}
		
		return list;
	}
	
	
	/**
	 * 从请求参数中获取多值(formatInit)。
	 * @param DynaformField field 字段对象
	 * @param Class<T> cls 
	 * @param HttpServletRequest request 
	 * @param boolean defaultValue 是否强制使用默认值。
	 * @return List<T>
	 */
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request,
			boolean defaultValue) {
		// Unlike getListValue, nothing is padded here, so fewer than five values, or none, gives
		// null. Only entries 3 and 4 are used; year, quarter and month are ignored.
		String[] arrayValue = getArrayValue(field, request, defaultValue);
		if (arrayValue != null && arrayValue.length >= 5) {
			//arrayValue[0]年;arrayValue[1]季度;arrayValue[2]月份;arrayValue[3]起始日期;arrayValue[4]终止日期
			String v4 = arrayValue[3];
			String v5 = arrayValue[4];
			Date date1 = null;
			Date date2 = null;
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// If parsing fails the date stays null; if only setTimeToBegin throws, the parsed
				// date is kept.
				date1 = df.parse(v4);
				date1 = DateUtils.setTimeToBegin(date1);
			} catch (Exception e) {
				//原值不动，容错
			}
			try {
				date2 = df.parse(v5);
				date2 = DateUtils.setTimeToEnd(date2);
			} catch (Exception e) {
				//原值不动，容错
			}
			
			Date[] dateArray = new Date[]{
				date1, date2
			};
			List<T> list = new ArrayList<T>();
			// The result always has two entries, start then end. For String, each date is
			// formatted with its time of day, and a null date fails to format and is stored as an
			// empty string.
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Date d : dateArray) {
				// A null date makes getTime throw, and null is stored.
				if (Timestamp.class == cls) {
					try {
						list.add((T) new Timestamp(d.getTime()));
					}catch (Exception e) {
						list.add(null);
					}
				} else if (BigDecimal.class == cls) {
					// BigDecimal, like any type other than Timestamp and String, throws
					// PlatformException while handling the first date.
					throw new PlatformException("不支持的数据类型[" + cls + "]");
				} else if (String.class == cls) {
					try {
						list.add((T) df.format(d));
					}catch (Exception e) {
						list.add((T) "");
					}
				} else {
					throw new PlatformException("不支持的数据类型[" + cls + "]");
				}
			}	
			return list;
		}
		return null;
	}
	
	/**
	 * 从请求参数中获取多值(formatInit)。
	 * @param DynaformField field 字段对象
	 * @param HttpServletRequest request 
	 * @param boolean defaultValue 是否使用默认值。
	 * @return String[]
	 */
	@Override
	protected String[] getArrayValue(DynaformField field, HttpServletRequest request, boolean defaultValue) {
		String compId = field.getId();
		// Submitted values win; the defaults below are only consulted when defaultValue is true
		// and this parameter is absent or empty.
		String[] arrayValue = request.getParameterValues(compId);
		if (defaultValue) {
			String separator = ",";
			if (arrayValue == null || arrayValue.length < 1) {
				// A request parameter init_<id> takes priority over the field's stored default;
				// its separator comes from a non-blank init_separator, otherwise a comma.
				String initValue = request.getParameter("init_" + compId);
				if (initValue != null) {
					//形如：“#QUARTER#” 、“#QUARTER_1#” 、“#QUARTER_2#” 、“#QUARTER_3#” 、“#MONTH#”
					//或 "param.填入的参数名" ，而字段默认值界面定义为类似表达式 #{param.填入的参数名}
					//故某个参数的值是，该参数的默认值为：   #param.填入的参数名#
					
					//分隔符，若请求传入初始化数据(作为默认参数)
					String initSeparator = request.getParameter("init_separator");
					if (initSeparator != null && !"".equals(initSeparator.trim())) separator = initSeparator;
					arrayValue = stringToArray(initValue, separator, request);
				} else if (field.getDefaultValue() != null && !"".equals(field.getDefaultValue())) {
					//分隔符，若数据库中初始化值存在分隔符
					try {
						String parameter = field.getParameter();
						// &#39; is turned back into ' before JSON parsing. A null parameter or a
						// missing separator key throws and keeps the comma.
						JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
						String initSeparator = jObject.getString("separator");
						if (initSeparator != null && !"".equals(initSeparator.trim())) separator = initSeparator;
					} catch (Exception e) {
						//原分隔符，容错
					}
					arrayValue = stringToArray(field.getDefaultValue(), separator, request);
				}
			}
		}
		return arrayValue;
	}
	
	/**
	 * 工具方法。
	 * 将初始化值转为查询条件值
	 * @param initValue 初始化值
	 * @param separator 分隔符，若初始化值存在分隔符
	 * @param request 
	 * @return String[]
	 * 0 => "年", 
	 * 1 => "季度", 
	 * 2 => "月",
	 * 3 => "起始日期", 
	 * 4 => "终止日期"
	 */
	String[] stringToArray(String initValue, String separator, HttpServletRequest request) {
		// A null or empty init value returns five empty strings. A value of only spaces passes the
		// check and is trimmed to empty before matching.
		String[] array = new String[]{"", "", "", "", ""};
		if (initValue != null && !"".equals(initValue)) {
			initValue = initValue.trim();
			//"#QUARTER#" 
			//"#QUARTER_1#"
			//"#QUARTER_2#"
			//"#QUARTER_3#"
			//"#MONTH#"
		if ("#QUARTER#".equalsIgnoreCase(initValue) || "#QUARTER_1#".equalsIgnoreCase(initValue) || "#QUARTER_2#".equalsIgnoreCase(initValue)
				 || "#QUARTER_3#".equalsIgnoreCase(initValue) || "#MONTH#".equalsIgnoreCase(initValue)) {
				// Keywords are matched case-insensitively after trimming and resolved against the
				// current date in the default time zone. quarter is month/3+1 with a 0-based
				// month, e.g. August (7) gives quarter 3.
				Calendar cal= Calendar.getInstance();
				int year=cal.get(Calendar.YEAR);
				int month=cal.get(Calendar.MONTH);	//0到11
				int quarter=month/3+1;
				DateFormat format= new SimpleDateFormat("yyyy-MM-dd");
				
				String strYear="";
				String strQuarter="";
				String strMonth="";
				String date1="";	
				String date2="";
				
				int month_begin=-1;	//0到11
				int month_end=-1;	//1到12
				
				if ("#QUARTER#".equalsIgnoreCase(initValue)) {
					strYear=String.valueOf(year);
					strQuarter=String.valueOf(quarter);
					strMonth="";
					// #QUARTER# covers the whole current quarter and leaves the month empty; in
					// quarter 3 this is begin index 6 (July) and end 9.
					month_begin=quarter*3-3;
					month_end=quarter*3;	
				} else if("#QUARTER_1#".equalsIgnoreCase(initValue)) {
					strYear=String.valueOf(year);
					strQuarter=String.valueOf(quarter);
					month_begin=quarter*3-3;
					// #QUARTER_1#, _2# and _3# pick the first, second or third month of the
					// current quarter, and month_end is that month's 1-based number. E.g. in
					// quarter 3, #QUARTER_1# gives month 7 with July 1 to July 31.
					month_end=month_begin+1;
					strMonth=String.valueOf(month_end);
				} else if("#QUARTER_2#".equalsIgnoreCase(initValue)) {
					strYear=String.valueOf(year);
					strQuarter=String.valueOf(quarter);
					month_begin=quarter*3-2;
					month_end=month_begin+1;
					strMonth=String.valueOf(month_end);
				} else if("#QUARTER_3#".equalsIgnoreCase(initValue)) {
					strYear=String.valueOf(year);
					strQuarter=String.valueOf(quarter);
					month_begin=quarter*3-1;
					month_end=month_begin+1;
					strMonth=String.valueOf(month_end);
				} else if("#MONTH#".equalsIgnoreCase(initValue)) {
					strYear=String.valueOf(year);
					strQuarter=String.valueOf(quarter);
					// #MONTH# uses the current month: August is index 7, stored as month 8.
					month_begin=month;
					month_end=month_begin+1;
					strMonth=String.valueOf(month_end);
				}
				
				cal.set(Calendar.MONTH, month_begin);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				date1=format.format(cal.getTime());
				// Day 0 relies on the lenient Calendar rolling back to the last day of the month
				// before, which is the range's last month. E.g. index 9 gives September 30, and
				// index 12 first rolls into January of the next year and then back to December 31.
				cal.set(Calendar.MONTH, month_end);
				cal.set(Calendar.DAY_OF_MONTH, 0);
				date2=format.format(cal.getTime());
				
				array[0]=strYear;
				array[1]=strQuarter;
				array[2]=strMonth;
				array[3]=date1;
				array[4]=date2;
				
				return array;
				
			} else {
				// Any other value of the form #param.name# is replaced by that request parameter,
				// or by an empty string when it is missing. Other text goes on unchanged to
				// convertString and the split.
				Pattern pattern = Pattern.compile("#param\\.(.+)#");
				Matcher m=pattern.matcher(initValue);
				if (m.matches()) {
					String name = m.group(1);
					initValue = (request.getParameter(name) == null ? "" : request.getParameter(name));
				}
				initValue = DynaQueryUtils.convertString(initValue);
				// The separator is quoted, so | or . are matched literally. Trailing empty parts
				// are dropped, e.g. "2024,,,," yields one
				// element; getListValue pads it and processForList returns null for it.
				return initValue.split(Pattern.quote(separator));
			}
		}
		return array;
	}

	@Override
	public String show(DynaformField field, HttpServletRequest request, DynaBean bean) {
		return null;
	}
}
