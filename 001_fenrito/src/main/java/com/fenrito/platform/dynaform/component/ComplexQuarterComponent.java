/*
 * Renders a query filter for a date range chosen by a year plus a start and an end quarter, and
 * turns the submitted values back into a start and end date. display writes a year box, two
 * quarter selects and two date boxes, all named after the field id. A submit therefore gives one
 * value list in this order: year, start quarter, end quarter, start date, end date. Client script
 * keeps the date boxes in step with the year and quarters. getListValue pads that list for
 * display, and processForList parses only the two dates; getArrayValue, which both call, is not
 * overridden in this class.
 */
package com.fenrito.platform.dynaform.component;

import java.sql.Timestamp;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>Title: 进行季度筛选的控件</p>
 *
 */
public class ComplexQuarterComponent extends AbstractComponent {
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
		String compId = field.getId();
		// Default values are applied unless the page was resubmitted with FROM_SELF=true.
		boolean defaultValue = !"true".equals(request.getParameter("FROM_SELF"));
		List<String> listValue = getListValue(field, request, defaultValue);
		
		//==========年份===========================================================+
		buffer.append("<input type='text' id='year_").append(compId)
			.append("' name='").append(compId).append("' style='width:45px'")
			.append(" value='" + escapeValue(listValue.get(0)) + "' onclick=\"WdatePicker({el:'year_" + compId + "',dateFmt:'yyyy'});\" onchange=\"chgQuarter('"+compId+"')\" />&nbsp;");
		
		//=========季度===========================================================
		for (int i=1;i<=2;i++) {
			// These selects have no empty option; quarter1_ is the start and quarter2_ the end,
			// read back as list entries 1 and 2.
			buffer.append("<select id='quarter"+i+"_").append(compId).append("' name='").append(compId).append("'style='width:60px;' onchange=\"chgQuarter('"+compId+"')\" >\r\n");
			buffer.append("<option value='1'>一季度</option>\r\n");
			buffer.append("<option value='2'>二季度</option>\r\n");
			buffer.append("<option value='3'>三季度</option>\r\n");
			buffer.append("<option value='4'>四季度</option>\r\n");
			buffer.append("</select>\r\n ");
			if (i==1) {
				buffer.append("~&nbsp;");
			}
			
			// An empty start quarter shows as 1 and an empty end quarter as 4, so with no values
			// the selects show the whole year while the date boxes stay as given.
			String value=listValue.get(i);
			if (StringUtils.isEmpty(value)) {
				if(i==1) {
					value="1";
				} else {
					value="4";
				}
			}
			if (!StringUtils.isEmpty(value)) {
				buffer.append("<script type='text/javascript'>\r\n");
				buffer.append("document.getElementById('quarter"+i+"_" + compId + "').value='" + escapeValue(value)+ "';\r\n");
				buffer.append("</script>\r\n");
			}
		}
		
		
		//==========起止日期======================================================+
		buffer.append("&nbsp;起止日期:");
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
		//========================================================================+
		
		
		if (request.getAttribute("complexQuarter")==null || !(Boolean)request.getAttribute("complexQuarter")) {
			// The attribute makes chgQuarter be written only once per request; it finds each
			// field's controls through compId.
			request.setAttribute("complexQuarter", true);
			buffer.append("<script type='text/javascript'>\r\n");
			buffer.append("function chgQuarter(compId){var year=document.getElementById('year_'+compId).value;var dateObj1=document.getElementById('date1_'+compId);var dateObj2=document.getElementById('date2_'+compId);");
			buffer.append("var quarter1=document.getElementById('quarter1_'+compId).value;var quarter2=document.getElementById('quarter2_'+compId).value;");
			// An empty year clears both dates; if one quarter is empty, the other is used for
			// both.
			buffer.append("if(year==''){dateObj1.value='';dateObj2.value=''; return;}if(quarter1==''){quarter1=quarter2}else if(quarter2==''){quarter2=quarter1}");
			// month1 is the first month of the start quarter and month2 the month after the end
			// quarter. E.g. quarters 2 to 3 of 2024 give 4 and 10, so the dates become 2024-04-01
			// and, as day 0 of October, 2024-09-30.
			buffer.append("var month1=1;var month2=13;if(quarter1 != '' || quarter2 != ''){month1=3*quarter1-2;month2=3*quarter2+1;}var date1=new Date(year+'/'+month1+'/'+1);var date2=new Date(year,month2-1,0);");
			buffer.append("var m1=(date1.getMonth()+1)+'';var d1=(date1.getDate())+'';var m2=(date2.getMonth()+1)+'';var d2=(date2.getDate())+''; ");
			// The padding gives the yyyy-MM-dd form that processForList parses.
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
	 * 从请求参数中获取多值(formatInit)
	 * @param field
	 * @param request
	 * @param defaultValue
	 * @return List<String>
	 * 0 => "年", 
	 * 1 => "季度(起始)", 
	 * 2 => "季度(终止)",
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
		
		// When get(i) throws, the list size equals i, so add(i, "") appends; the list ends with at
		// least five entries.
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
	 * 从请求参数中获取多值(formatInit)
	 * @param field
	 * @param cls
	 * @param request
	 * @param defaultValue 
	 * @return List<T>
	 */
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request,
			boolean defaultValue) {
		String[] arrayValue = getArrayValue(field, request, defaultValue);
		// All five values are required, or the result is null. Only the dates at index 3 and 4 are
		// used; the year and quarters are ignored.
		if (arrayValue != null && arrayValue.length >= 5) {
			//arrayValue[0]年;arrayValue[1]季度(起始);arrayValue[2]季度(终止);arrayValue[3]起始日期;arrayValue[4]终止日期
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
			// The result always has two entries. String output includes the time of day, with an
			// empty string for a null date; Timestamp and String are the only types accepted, and
			// any other throws PlatformException.
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Date d : dateArray) {
				// A null date stores null.
				if (Timestamp.class == cls) {
					try {
						list.add((T) new Timestamp(d.getTime()));
					}catch (Exception e) {
						list.add(null);
					}
				} else if (BigDecimal.class == cls) {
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
	
	
	

	@Override
	public String show(DynaformField field, HttpServletRequest request, DynaBean bean) {
		return null;
	}
}
