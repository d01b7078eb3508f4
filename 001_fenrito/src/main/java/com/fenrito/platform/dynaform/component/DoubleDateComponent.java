/*
 * Handles a start–end date range as two text inputs sharing the field's name, and turns the two
 * submitted strings into a pair of range bounds. getListValue pads the request values to at least
 * two entries so display can index 0 and 1. processForList parses both strings with the pattern
 * the parameter selects. It passes the start through setTimeToBegin, setFirstDayOfMonth or
 * setFirstMonthOfYear, and the end through setTimeToEnd, setLastDayOfMonth or setEndOfYear. The
 * component is neither single-valued nor a form component, and show returns null.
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
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 类说明：起止时间类型封装
 */
public class DoubleDateComponent extends AbstractComponent {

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

	@Override
	public String display(DynaformField field, HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder(512);
		String compId = field.getId();
		List<String> listValue = this.getListValue(field, request, !("true".equals(request.getParameter("FROM_SELF"))));
		for (int i = 0; i <= 1; i++) {
			// Ids get the suffix 0 or 1 so each input and its image can be addressed alone. The
			// shared name makes both values submit under compId.
			buffer.append("<input type='text' id='").append(compId).append(i).append("' name='").append(compId).append("'");
			
			String strAlign = StringUtils.isEmpty(field.getAlign())?"":"text-align:"+field.getAlign()+";";
			buffer.append( " value='" + escapeAttribute(listValue.get(i)) + "' " );
			String width = "width: 90px;";//时间类型不需要setwidth
			if ("DOUBLE_DATE_YYYY_MM_DD".equals(getParameter())) {
				buffer.append(" onchange=\"return checkValid(this, 'DATE')\" ondblclick='calendar(this)' ");
			}
			if ("DOUBLE_DATE_YYYY_MM".equals(getParameter())) {
				buffer.append(" ondblclick=\"WdatePicker({el:'"+compId+i+"',dateFmt:'yyyy-MM'});\" ");
			}
			if ("DOUBLE_DATE_YYYY".equals(getParameter())) {
				buffer.append(" ondblclick=\"WdatePicker({el:'"+compId+i+"',dateFmt:'yyyy'});\" ");
			}
			buffer.append( " style = '"+StringUtils.defaultString(field.getStyle())+strAlign+width+"' />");
			buffer.append("&nbsp;<img src='"+request.getContextPath()+"/skins/default/images/ebcm/common/BUTTON_time.gif' onclick=\"JavaScript:document.getElementById('"+compId+i+"').ondblclick();\" />");
			// The tilde separator goes only between the first and second input.
			if(i==0){
				buffer.append("&nbsp;～&nbsp;");
			}
		}
		return buffer.toString();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getListValue(DynaformField field, HttpServletRequest request, boolean defaultValue) {
		String[] arrayValue = this.getArrayValue(field, request, defaultValue);
		List<String> list = new ArrayList<String>();
		// Copies into a new ArrayList because Arrays.asList is fixed-size and the padding below
		// inserts into the list.
		if(arrayValue!=null && arrayValue.length > 0){
			list = new ArrayList<String>(Arrays.asList(arrayValue));
		}
		// Pads to at least two entries: get throws IndexOutOfBoundsException for a missing index,
		// and an empty string is inserted there. For example, {"2020-01-05"} becomes
		// ["2020-01-05", ""]. Extra values are kept.
		for(int i=0;i<=1;i++){
			try {
				list.get(i);
			} catch(Exception e) {
				list.add(i, "");
			}
		}
		return list;
	}
	
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue) {
		String[] arrayValue = this.getArrayValue(field, request, defaultValue);
		List<T> list = new ArrayList<T>();
		Date date1 = null;
		Date date2 = null;
		if ("DOUBLE_DATE_YYYY_MM_DD".equals(getParameter())) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Each bound is parsed on its own, and any failure leaves that bound null instead of
			// aborting. This includes an unparseable string or a null or one-element array.
			try {
				date1 = df.parse(arrayValue[0]);
				date1 = DateUtils.setTimeToBegin(date1);
			} catch (Exception e) {
			}
			try {
				date2 = df.parse(arrayValue[1]);
				date2 = DateUtils.setTimeToEnd(date2);
			} catch (Exception e) {
			}
		}else if ("DOUBLE_DATE_YYYY_MM".equals(getParameter())) {
			DateFormat df = new SimpleDateFormat("yyyy-MM");
			try {
				date1 = df.parse(arrayValue[0]);
				date1 = DateUtils.setFirstDayOfMonth(date1, true);
			} catch (Exception e) {
			}
			try {
				date2 = df.parse(arrayValue[1]);
				date2 = DateUtils.setLastDayOfMonth(date2, true);
			} catch (Exception e) {
			}
		}else if ("DOUBLE_DATE_YYYY".equals(getParameter())) {
			DateFormat df = new SimpleDateFormat("yyyy");
			try {
				date1 = df.parse(arrayValue[0]);
				date1 = DateUtils.setFirstMonthOfYear(date1, true);
			} catch (Exception e) {
			}
			try {
				date2 = df.parse(arrayValue[1]);
				date2 = DateUtils.setEndOfYear(date2, true);
			} catch (Exception e) {
			}
		}
		// An unrecognised parameter skips all parsing above, so both bounds are null here.
		Date[] dateArray = {date1,date2};
		// String results use this full timestamp pattern whatever pattern parsed the input.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for(Date d : dateArray){
			// A null bound throws on getTime and is stored as null; for String, the catch below
			// stores an empty string instead.
			if(Timestamp.class == cls){
				try {
					list.add((T)new Timestamp(d.getTime()));
				} catch (Exception e) {
					list.add(null);
				}
			}else if(BigDecimal.class == cls){
				throw new PlatformException("不支持的数据类型[" + cls + "]");
			}else if(String.class == cls){
				try {
					list.add((T)format.format(d));
				} catch (Exception e) {
					list.add((T)"");
				}
			}else{
				throw new PlatformException("不支持的数据类型[" + cls + "]");
			}
		}
		for(int i=0;i<=1;i++){
			try {
				list.get(i);
			} catch(Exception e) {
				if (String.class == cls) {
					list.add(i, (T)"");
				} else {
					list.add(i, null);
				}
			}
		}
		return list;
	}

	@Override
	public String show(DynaformField field, HttpServletRequest request, DynaBean bean) {
		return null;
	}

	/**
	 * The attribute values are single-quoted, so apostrophes left by escapeHtml become &#39;; null
	 * in gives null out.
	 */
	private static String escapeAttribute(String value) {
		String escaped = StringEscapeUtils.escapeHtml(value);
		return escaped == null ? null : escaped.replace("'", "&#39;");
	}
	
	
	
}
