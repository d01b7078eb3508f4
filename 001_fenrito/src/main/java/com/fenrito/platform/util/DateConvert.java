/*
 * Acts as a Commons BeanUtils Converter that turns strings into java.util.Date. Null or blank
 * input becomes null, a Date is passed through unchanged, and any other type raises
 * ConversionException. For a string, the parser is chosen by the string's length and is one of the
 * Struts StandardFormaters formatters, looked up by key.
 */
package com.fenrito.platform.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;
import org.apache.struts.taglib.StandardFormaters;

public class DateConvert implements Converter {
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
    static SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
    static SimpleDateFormat dfff= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public Object convert(Class type, Object value) {

    if (value == null) {
        return null;
       }
    // Blankness is tested after trimming, but the untrimmed string is what gets measured and
    // parsed, so surrounding spaces count toward its length.
    if (value instanceof String && ((String)value).trim().length() == 0) {
        return null;
       }

    if (value instanceof String) {
     try{ 
     	String str = (String)value;
        	 Date date = null;
             // Length picks the parser: 28 or more characters use the Date(String) constructor, 19
             // to 27 use key "", 16 to 18 key "8", 8 to 15 key "1", and 6 or 7 key "7". For
             // example, a 10-character string goes to key "1". Below 6 characters, date stays
             // null.
             if (str.length() >= 28) {
            	 date=  new Date(value.toString());
             }else if(str.length() >= 19) {
            	 date=  ((StandardFormaters.Formater) StandardFormaters.FORMATERS.get("")).formater.parse(str);
             } else if(str.length() >= 16) {
            	 date= ((StandardFormaters.Formater) StandardFormaters.FORMATERS.get("8")).formater.parse(str);
             }else if(str.length() >= 8) {
            	 date= ((StandardFormaters.Formater) StandardFormaters.FORMATERS.get("1")).formater.parse(str);
             }else if(str.length() >= 6) {
            	 date= ((StandardFormaters.Formater) StandardFormaters.FORMATERS.get("7")).formater.parse(str);
             }
             if(date!=null){
            	 return date;
             }else{
            	 throw new RuntimeException("无法使用现有的日期解析器来格式化字符串["+str+"]"); 
             }
 			}catch(RuntimeException e){
 				// Runtime exceptions, including the one above, pass through unchanged; checked
 				// ones such as ParseException become a ConversionException naming the value's
 				// class.
 				throw e;
 			}catch (Exception ex) {
             throw new ConversionException( "输入的日期类型不合乎yyyy-MM-dd" + value.getClass());
            } 
   }
 // A Date (copied from another bean) stays as it is; every other non-String value is rejected.
 if (value instanceof Date) {
     return value;
    }
 throw new ConversionException( "输入的不是字符类型" + value.getClass());
  }
}
