/*
 * Converts dictionary-coded column values in result rows into their display names and turns
 * database LOB values into strings for full-text search. replaceSingleDataDic looks up the names
 * for one row through the Spring-managed ICommonCodeService, and both replaceListDic overloads
 * apply it to every row. mClob reads Clob or Blob content and closes Blob streams through
 * closeInputStream.
 */
package com.fenrito.platform.search.utils;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全文检索工具类
 */
public class CommonSearchTools extends Toolkit {
	
	private final static String STR_SEPARATOR = ",";
	
	
	/**
     * 替换单条记录
     * @param data
     * @param column4dic
     * @param splitStr
     * @return
     */
    public static Map<String, Object> replaceSingleDataDic(Map<String, Object> data, Map<String, String> column4dic, String splitStr){
    	// A null or empty row is returned unchanged before the service bean is fetched.
    	if(CollectionUtils.isEmpty(data)){
    		return data;
    	}
    	if(StringUtils.isEmpty(splitStr)){
    		splitStr=","; //默认为逗号分割
    	}
    	Set<String> keys = column4dic.keySet();
    	ICommonCodeService commonCodeService = (ICommonCodeService)Toolkit.getSpringBean(ICommonCodeService.class);
    	
    	for(String key: keys){
    		String dbValue = MapUtils.getString(data, key); // 字典项的值 可能会是多个字典项的值，字典项每个值以逗号分割
    		if(StringUtils.isEmpty(dbValue)){
    			continue;
    		}else{
    			String dicKey = column4dic.get(key); // 获取字典项key
    			// String.split interprets splitStr as a regular expression, not a literal
    			// separator.
    			String[] dbValues = dbValue.split(splitStr);
    			String resultValue = "";
    			for(int i=0;i<dbValues.length;i++){
    				// Each code is looked up on its own, and codes with no matching entry are
    				// skipped, so they leave no empty slot in the joined names.
    				Map<String, Object> commonCode = commonCodeService.getCommonCodeByCode(dicKey, dbValues[i]); // 获取到的字典项的值
    				if(!CollectionUtils.isNotEmpty(commonCode)){
    					continue;
    				}
    				resultValue += MapUtils.getString(commonCode, "DMMC")+splitStr;
    			}
    			if(StringUtils.hasText(resultValue)){
    				// For dbValue "1,3" with names A and B, the loop builds "A,B,", and cutting at
    				// the last separator stores "A,B" under key+"_ZHNR" while the original column
    				// is kept; if no code matched, no key is added.
    				data.put(key+"_ZHNR", resultValue.substring(0, resultValue.lastIndexOf(splitStr))); // 组合内容
    			}
    		}
    	}
    	return data;
    }
    
    /**
     * 字典替换，下面key为字段名，value为字典项的key
     * @param list
     * @param column4dic
     * @return
     */
    public static List<Map<String, Object>> replaceListDic(List<Map<String, Object>> list, Map<String, String> column4dic, String splitStr){
    	for(Map<String, Object> data: list){
    		// replaceSingleDataDic edits and returns the same map, so the rows of list are updated
    		// in place; the assignment only rebinds the loop variable.
    		data = replaceSingleDataDic(data, column4dic, splitStr);
    	}
    	return list;
    }
    
    /**
     * 字典替换，适用于一个大字段多个字典项
     * @param list
     * @param column4dic
     * @return
     */
    public static List<Map<String, Object>> replaceListDic(List<Map<String, Object>> list, Map<String, String> column4dic){
    	for(Map<String, Object> data: list){
    		// Same as the other overload with the separator fixed to a comma.
    		data = replaceSingleDataDic(data, column4dic, ",");
    	}
    	return list;
    }
    
    /**
     * Clob or Blob转换为字符串
     * @param clob
     * @return
     */
    public static String mClob(Object clob) throws Exception{
    	if (clob == null){
    		return  "";
    	}else{
    		StringBuffer clobString = new StringBuffer();
    		if(clob instanceof Clob){
    			Reader reader = null;
    			int y;
    			char[] ac = new char[4096];

    			reader = ((Clob)clob).getCharacterStream();
    			try {
    				// Reads up to 4096 characters per call until the reader reports -1.
    				while ((y = reader.read(ac, 0, 4096)) != -1) {
    					clobString.append(new String(ac, 0, y));
    				}
    			} finally {
    				reader.close();
    			}
    		}else if(clob instanceof Blob){
    			InputStream instream = null;
    			try {
    				Blob tempBlob = (Blob)clob;
    				// 获得文件的输入流 得到一个内存流
    				instream = tempBlob.getBinaryStream();
    				// 确定文件的大小 不能用available()
    				int size = (int) tempBlob.length();
    				// 确定大小数组
    				byte[] b = new byte[size];
    				// 开始读取，每次读取的大小读取的实际大小
    				int length = 0;
    				int n;
    				// read may return fewer bytes than requested, so the loop keeps filling from
    				// the offset reached until size bytes or end of stream; the bytes are then
    				// decoded with the platform default charset.
    				while (length < size && (n = instream.read(b, length, size - length)) != -1) {
    					length += n;
    				}
    				// 将读到的数据转换显示
    				clobString.append(new String(b, 0, length));
    			} catch (Exception e) {
    				// Blob failures are printed rather than thrown, so the caller usually gets an
    				// empty string, while Clob read errors propagate.
    				e.printStackTrace();
    			} finally {
    				closeInputStream(instream);
    			}
    		}else{
    			// Any other non-null value is returned through its toString.
    			return clob.toString();
    		}
    		return clobString.toString();
    	}
    }
    
    /**
     * 关闭InputStream
     * @param iss
     */
    public static void closeInputStream(InputStream... iss){
    	if(iss != null && iss.length > 0){
    		for(InputStream is : iss){
    			if(is != null){
    				try {
    					// Each close is guarded separately so one IOException does not stop the
    					// remaining streams from closing.
    					is.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    }
}
