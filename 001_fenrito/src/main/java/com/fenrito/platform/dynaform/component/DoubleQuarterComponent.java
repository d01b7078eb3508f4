/*
 * Handles a year plus a start and end quarter, rendered as a year input and two quarter selects
 * that all share the field's name. getListValue pads the request values to the order year, first
 * quarter, second quarter. display preselects the two selects through small inline scripts,
 * defaulting to quarters 1 and 4. processForList turns the three values into two bounds: the start
 * quarter's first month, passed to setFirstDayOfMonth, and the end quarter's last month, passed to
 * setLastDayOfMonth. The bounds come back as Timestamp or String. show returns null.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 类说明：起止季度类型封装
 */
public class DoubleQuarterComponent extends AbstractComponent {

	private static boolean singleValue = false;//值是否为单一值
	private static boolean formComponent = false;//是否为表单使用的组件
	@Override
	public boolean isFormComponent() {
		return formComponent;
	}

	@Override
	public boolean isSingleValue() {
		return singleValue;
	}

	/**
	 * 描述:
	 *生成年度输入框及起止季度下拉框的HTML
	 *@param field
	 *@param request
	 *@return
	 */
	@Override
	public String display(DynaformField field, HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder(512);
		String compId = field.getId();
		List<String> listValue = this.getListValue(field, request, !("true".equals(request.getParameter("FROM_SELF"))));
		// The year input's id carries the year_ prefix that WdatePicker's el option refers to,
		// while its name is the bare compId like the selects.
		buffer.append("<input type='text' id='year_").append(compId).append("' name='").append(compId).append("'")
			  .append(" style='width:45px' value='"+escapeAttribute(listValue.get(0))+"' onclick=\"WdatePicker({el:'year_"+compId+"',dateFmt:'yyyy'});\" />&nbsp;");
		// Controls sharing a name submit in document order. That gives the year, first-quarter,
		// second-quarter order that getListValue and processForList expect.
		for (int i = 1; i <= 2;i++) {
			buffer.append("<select id='quarter"+i+"_").append(compId).append("' name='").append(compId).append("' style='width:60px;'>\r\n");
			buffer.append("<option value='1'>一季度</option>\r\n");
			buffer.append("<option value='2'>二季度</option>\r\n");
			buffer.append("<option value='3'>三季度</option>\r\n");
			buffer.append("<option value='4'>四季度</option>\r\n");
			buffer.append("</select>\r\n ");
			if (i == 1) {
				buffer.append("~&nbsp;");
			}
			//对季度下拉框赋值
			String value = listValue.get(i);
			// An empty start quarter is shown as 1 and an empty end quarter as 4, so the full year
			// is preselected.
			if(StringUtils.isEmpty(value)){
				if(i==1){
					value="1";
				}else{
					value="4";
				}
			}
			if(!StringUtils.isEmpty(value)){
				//组织js段用于赋值
				buffer.append("<script type='text/javascript'>\r\n");
				// The select is set by an inline script placed after it, with the value escaped
				// for a JavaScript string literal.
				buffer.append("document.getElementById('quarter"+i+"_"+compId+"').value='"+StringEscapeUtils.escapeJavaScript(value)+"';\r\n");
				buffer.append("</script>\r\n");
			}
		}
		return buffer.toString();
	}
	
	
	/**
	 * 描述:
	 *返回组件的值按照此顺序存放在list中
	 *1：年度
	 *2：第一个季度
	 *3：第二个季度
	 *@param field
	 *@param request
	 *@param defaultValue
	 *@return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getListValue(DynaformField field, HttpServletRequest request, boolean defaultValue) {
		String[] arrayValue = this.getArrayValue(field, request, defaultValue);
		List<String> list = new ArrayList<String>();
		if(arrayValue!=null && arrayValue.length > 0){
			list = new ArrayList<String>(Arrays.asList(arrayValue));
		}
		// Pads to at least three entries with empty strings so display can index 0 to 2. For
		// example, {"2021"} becomes ["2021", "", ""].
		for(int i=0;i<=2;i++){
			try {
				list.get(i);
			} catch(Exception e) {
				list.add(i, "");
			}
		}
		return list;
	}
	
	/**
	 *描述:
	 *返回组件的值按照此顺序存放在list中
	 *1：开始日期
	 *2：结束日期
	 *@param field
	 *@param cls
	 *@param request
	 *@param defaultValue
	 *@return
	 */
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue) {
		//获取到年度，第一个季度，第二个季度
		String[] arrayValue = this.getArrayValue(field, request, defaultValue);
		// Fewer than three values, or an unparseable year below, make the whole result null rather
		// than a list.
		if(arrayValue==null||arrayValue.length<3){
			return null;
		}
		String v1 = arrayValue[0];//年度
		String v2 = arrayValue[1];//第一个季度
		String v3 = arrayValue[2];//第二个季度
		//组织一个值为当前年度的date对象
		Date date = null;
		DateFormat formater = null;
		try {
			formater = new SimpleDateFormat("yyyy");
			date = formater.parse(v1);
		} catch (Exception e) {
			return null;//年度不填不给进行查询
		}
		//给一个日历对象
		Calendar cal = Calendar.getInstance();
		//再给一个日历对象
		Calendar cal2 = Calendar.getInstance();
		// Both calendars start at 1 January of the parsed year, so setting the month below keeps
		// day 1 and cannot roll into another month.
		cal.setTime(date);
		cal2.setTime(date);
		Date date1 = null;
		Date date2 = null;
		// A non-numeric quarter throws before either bound is computed, so both bounds stay null.
		try {
			if(!"".equals(v2)){
				int quarter = Integer.parseInt(v2);//获取到当前值
				// Quarter q starts at zero-based month 3q-3 and ends at 3q-1. For example, quarter
				// 2 gives April (3) to June (5); an empty start means January and an empty end
				// means December.
				cal.set(Calendar.MONTH,3*quarter-3);
			}else{
				cal.set(Calendar.MONTH,0);
			}
			if(!"".equals(v3)){
				int quarter = Integer.parseInt(v3);//获取到当前值
				cal2.set(Calendar.MONTH,3*quarter-1);
			}else{
				cal2.set(Calendar.MONTH,11);
			}
			date1 = DateUtils.setFirstDayOfMonth(cal.getTime(), true);
			date2 = DateUtils.setLastDayOfMonth(cal2.getTime(), true);
		} catch (Exception e) {
			//不作处理
		}
		Date[] dateArray = {date1,date2};
		List<T> list = new ArrayList<T>();
		formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for(Date d : dateArray){
			// Every failure in this try is caught, including the PlatformException for an
			// unsupported class. So a null bound or an unsupported type yields a null entry rather
			// than an exception or an empty string.
			try {
				if(Timestamp.class == cls){
						list.add((T)new Timestamp(d.getTime()));
				}else if(BigDecimal.class == cls){
					throw new PlatformException("不支持的数据类型[" + cls + "]");
				}else if(String.class == cls){
						list.add((T)formater.format(d));
				}else{
					throw new PlatformException("不支持的数据类型[" + cls + "]");
				}
			} catch (Exception e) {
				list.add(null);
			}
		}
		return list;
	}

	@Override
	public String show(DynaformField field, HttpServletRequest request, DynaBean bean) {
		return null;
	}

	private static String escapeAttribute(String value) {
		String escaped = StringEscapeUtils.escapeHtml(value);
		return escaped == null ? null : escaped.replace("'", "&#39;");
	}
	
	
	
}
