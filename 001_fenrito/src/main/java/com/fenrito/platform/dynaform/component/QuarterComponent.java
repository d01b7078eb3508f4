/*
 * Renders a year-and-quarter picker and turns its two submitted values into a date range. The year
 * text input and the quarter select both use the field id as their name, so getParameterValues
 * returns [year, quarter] in page order. getArrayValue reads those values; when defaults are
 * requested and nothing was posted, it builds them from an init_ parameter or from the field
 * default through stringToArray. getListValue pads the pair for display, and processForList
 * converts it into the first day of the quarter's first month and the last day of its last month,
 * or the whole year when no quarter is chosen. Defaults can be tokens for the current, previous or
 * next quarter, or #param.name#, which copies another request parameter.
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
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 年季度选择组件
 */
public class QuarterComponent extends AbstractComponent {
    /**
     * Returned by isSingleValue; false marks the field as producing two values. It is static and
     * shared by every instance.
     */
    private static boolean singleValue = false;
    /**
     * Returned by isFormComponent; it is static and never reassigned here, so every instance
     * reports false.
     */
    private static boolean formComponent = false;

    @Override
    public boolean isFormComponent() {
        return formComponent;
    }
    
    /**
     * 判断为单值还是多组值
     * @return true 单值,false 多值
     */
    @Override
    public boolean isSingleValue(){
        return singleValue;
    }

    /**
     * On click, the year input calls a page-level WdatePicker function with a yyyy format. No
     * option is marked selected in the markup; the quarter is applied afterwards by script.
     */
    @Override
    public String display(DynaformField field, HttpServletRequest request) {
        StringBuilder buffer = new StringBuilder(512);
        String compId = field.getId();
        // Defaults are requested only when FROM_SELF is not "true". The overridden getListValue
        // always returns at least two entries, so get(0) and get(1) cannot go out of range.
        List<String> listValue = getListValue(field, request,!"true".equals(request.getParameter("FROM_SELF")));
        buffer.append("<input type='text' id='year_").append(compId).append("' name='").append(compId).append("'")
                .append(" style='width:45px' value='" + StringEscapeUtils.escapeHtml(listValue.get(0)) + "' onclick=\"WdatePicker({el:'year_" + compId
                        + "',dateFmt:'yyyy'});\" />&nbsp;");
        
        buffer.append("<select id='quarter_").append(compId).append("' name='").append(compId)
                .append("' style='width:60px;'>\r\n");
        buffer.append("<option value=''>全年</option>");
        buffer.append("<option value='1'>一季度</option>\r\n");
        buffer.append("<option value='2'>二季度</option>\r\n");
        buffer.append("<option value='3'>三季度</option>\r\n");
        buffer.append("<option value='4'>四季度</option>\r\n");
        buffer.append("</select>\r\n");
        
        // A script sets the select's value only when a quarter is present. With an empty quarter,
        // the first, empty-valued option stays selected, which stands for the whole year.
        if(!StringUtils.isEmpty(listValue.get(1))){
            buffer.append("<script type='text/javascript'>\r\n");
            buffer.append("document.getElementById('quarter_" + compId + "').value='" + StringEscapeUtils.escapeJavaScript(listValue.get(1)) + "';\r\n");
            buffer.append("</script>\r\n");
        }
        return buffer.toString();
    }

    @Override
    public List<String> getListValue(DynaformField field, HttpServletRequest request, boolean defaultValue) {
        String[] arrayValue;
        arrayValue = getArrayValue(field, request, defaultValue);
        List<String> list = new ArrayList<String>();
        if (arrayValue != null && arrayValue.length > 0) {
            list = new ArrayList<String>(Arrays.asList(arrayValue));
        }
        // Pads the list to at least two entries: get throws for a missing index, and an empty
        // string is inserted there. So ["2012"] becomes ["2012", ""], and no values at all become
        // ["", ""].
        for (int i = 0; i <= 1; i++) {
            try {
                list.get(i);
            } catch (Exception e) {
                list.add(i, "");
            }
        }
        return list;
    }

    @Override
    public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue) {
        String[] arrayValue;
        arrayValue = getArrayValue(field, request, defaultValue);
        // Returns null when fewer than two values are present, and also when the year cannot be
        // parsed as yyyy.
        if (arrayValue == null || arrayValue.length < 2) {
            return null;
        }
        String v1 = arrayValue[0];
        String v2 = arrayValue[1];
        Date date = null;
        DateFormat formater = null;
        try {
            formater = new SimpleDateFormat("yyyy");
            date = formater.parse(v1);
        } catch (Exception e) {
            return null;
        }
        
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal.setTime(date);
        cal2.setTime(date);
        // 季度（或全年）首月的第一天
        Date date1 = null;
        // 季度（或全年）末月的最后一天
        Date date2 = null;
        // Calendar months are zero-based, so quarter q covers months 3q-3 to 3q-1; quarter 2 sets
        // months 3 and 5, April to June. An empty quarter spans months 0 to 11, the whole year. If
        // the quarter is not a number, the exception is ignored and both dates stay null.
        try {
            if(!"".equals(v2)){
            int quarter = Integer.parseInt(v2);
            cal.set(Calendar.MONTH, 3*quarter - 3);
            cal2.set(Calendar.MONTH, 3*quarter - 1);
            } else {
                cal.set(Calendar.MONTH, 0);
                cal2.set(Calendar.MONTH, 11);
            }
            date1 = DateUtils.setFirstDayOfMonth(cal.getTime(), true);
            date2 = DateUtils.setLastDayOfMonth(cal2.getTime(), true);
        } catch (Exception e) {}

        // Exactly two entries are added, start then end: Timestamps, or strings in yyyy-MM-dd
        // HH:mm:ss when cls is String. An entry whose conversion throws is added as null.
        Date[] dateArray = { date1, date2 };
        List<T> list = new ArrayList<T>();
        formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Date d : dateArray) {
            try {
                if (Timestamp.class == cls) {
                    list.add((T) new Timestamp(d.getTime()));
                } else if (BigDecimal.class == cls) {
                    throw new PlatformException("不支持的数据类型[" + cls + "]");
                } else if (String.class == cls) {
                    list.add((T) formater.format(d));
                } else {
                    throw new PlatformException("不支持的数据类型[" + cls + "]");
                }
            } catch (Exception e) {
                list.add(null);
            }
        }

        return list;
    }

    /**
     * 重载getArrayValue方法,将年份和季度分隔存储成年份（yyyy）-季度（1、2、3、4）的形式
     */
    @Override
    protected String[] getArrayValue(DynaformField field, HttpServletRequest request, boolean defaultValue) {
        // Posted values always win. Defaults apply only when defaultValue is true and nothing was
        // posted: first the init_ parameter for this id, split on init_separator if that is
        // non-blank, then the field default, split on the "separator" key of the field's JSON
        // parameter. Both fall back to a comma.
        String compId = field.getId();
        String separator = ",";//季度字段间的分割符
        String[] arrayValue = request.getParameterValues(compId);
        if(defaultValue){ 
            //初始化默认值
            if (arrayValue == null || arrayValue.length < 1) {
                String initValue = request.getParameter("init_" + compId);
                if(initValue != null){
                    String initSeparator = request.getParameter("init_separator");
                    if(initSeparator != null && !"".equals(initSeparator.trim())){
                        separator = initSeparator;
                    }
                    arrayValue = stringToArray(initValue,separator,request);
                }else{
                    if(field.getDefaultValue() != null && !"".equals(field.getDefaultValue())){
                		try {
							String parameter = field.getParameter();
							JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
							String initSeparator = jObject.getString("separator");
							if(initSeparator != null && !"".equals(initSeparator.trim())){
								separator = initSeparator;
							}
						} catch (Exception e) {
						}
                    	arrayValue = stringToArray(field.getDefaultValue(),separator,request);
                    }
                }
            }
        }
        return arrayValue;
    }
    
    
    /**
     * 将字符串转化为数组
     * @param value 待转化字符 2012,1
     * @param separator 分隔符
     * @return
     */
    String[] stringToArray(String value, String separator, HttpServletRequest request) {
        // Starts as two empty strings, which are returned unchanged only for the quarter tokens;
        // those tokens fill both slots.
        String[] array = new String[] { "", "" };
        if (value != null) {
            value = value.trim();
        }
        // For the tokens, the quarter is month/3+1, so August (month 7) gives quarter 3.
        // #LAST_QUARTER# in quarter 1 moves to quarter 4 of the previous year, and #NEXT_QUARTER#
        // in quarter 4 moves to quarter 1 of the next year.
        if ("#QUARTER#".equalsIgnoreCase(value) || "#LAST_QUARTER#".equalsIgnoreCase(value) || "#NEXT_QUARTER#".equalsIgnoreCase(value)) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int quarter = month / 3 + 1;
            if ("#QUARTER#".equalsIgnoreCase(value)) {
            } else if ("#LAST_QUARTER#".equalsIgnoreCase(value)) {
                if (quarter == 1) {
                    year = year - 1;
                    quarter = 4;
                } else
                    quarter = quarter - 1;
            } else if ("#NEXT_QUARTER#".equalsIgnoreCase(value)) {
                if (quarter == 4) {
                    year = year + 1;
                    quarter = 1;
                } else
                    quarter = quarter + 1;
            }
            array[0] = String.valueOf(year);
            array[1] = String.valueOf(quarter);
        } else {
            //处理为参数的情形 /param\.(.+)/
            final String ps="#param\\.(.+)#";
            Pattern pattern = Pattern.compile(ps);
            Matcher m = pattern.matcher(value);
            if(m.matches()){
                String name = m.group(1);
                value = request.getParameter(name)==null?"":request.getParameter(name);
            }
            String convertString = DynaQueryUtils.convertString(value);
            array = convertString.split(Pattern.quote(separator));
        }
        return array;
    }

    /**
     * No read-only rendering is provided; show returns null.
     */
    @Override
    public String show(DynaformField field, HttpServletRequest request, DynaBean baseBean) {
        return null;
    }

}
