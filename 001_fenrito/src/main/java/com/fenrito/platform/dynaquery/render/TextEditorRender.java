/*
 * Renders a field value as an inline text input that submits edits through the editText script.
 * Each render digests the renderer id, the field id and the render-parameter JSON into a key and
 * registers one AjaxRenderSupport.TextEditorData under it. That entry supplies the primary-key
 * names, the width and an optional beforeChange script. The input's id carries the key plus the
 * row's primary-key values. Report output is a read-only span built by execute.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.security.MessageDigestHelper;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class TextEditorRender extends AbstractQueryRender {
	/**
	 * Includes Timestamp and Clob besides String and BigDecimal, so support accepts any type whose
	 * name is a substring of this string.
	 */
	public static String SUPPORT = "String#BigDecimal#Timestamp#Clob";
	private final static MessageDigestHelper helper = new MessageDigestHelper();
	public static String PARAMETER_DEMO = "{table:'T_COMN_GGDMZ',column:'DMNR',type:'String',key:'DMJBH,DM',xgr:true,xgsj:true,length:'25px',beforeChange:'test()'}";
	public static String DEFAULT_RESULT = "<span style='color:gray;font-size:10px;font-style:italic' title='未指定渲染参数'>未指定渲染参数</span>";


	public TextEditorRender() {
		super(SUPPORT);
	}

	/** 按Json渲染参数渲染文本编辑框
	 *  <p>
	 * 	table:'表名'
	 * 	column:'字段名'
	 * 	type:'字段类型'
	 * 	key:'主键字段名','主键2字段名'
	 * 	beforeChange:'修改前执行的脚本,返回false时不提交修改'
	 */
	@Override
	public String render(Object value, DynaQueryField field, DynaBean item){
		JSONObject json = null;
		try{
			// Unlike the select renderer, no parameter is required; only a parse failure or a null
			// result yields the DEFAULT_RESULT placeholder.
			json = parseJson(field.getRenderParameter(), getDefaultRenderParameter());
		}catch(Exception f){
			return DEFAULT_RESULT;
		}if(json==null)
			return DEFAULT_RESULT;
		String valString = getStrValue(value);

		StringBuilder buffer = new StringBuilder(1024);
		// Equal renderer, field and parameters give an equal digest, so the editor data is built
		// once and shared by all rows.
		String key = getId()+field.getId()+json.toString();
		key = helper.getHexStringDigest(key);
		if(!AjaxRenderSupport.contains(key)){
			AjaxRenderSupport.TextEditorData textEditorData = new AjaxRenderSupport.TextEditorData(json,field);
			AjaxRenderSupport.put(key, textEditorData);
		}

		AjaxRenderSupport.TextEditorData textEditorData = AjaxRenderSupport.get(key);
		String beforeChange = textEditorData.getBeforeChange();
		//查看渲染表达式
		if(StringUtils.isNotEmpty(beforeChange)){
			//去除最后一个分号
			if(";".equals(beforeChange.substring(beforeChange.length()-1))){
				beforeChange = beforeChange.substring(0,beforeChange.length()-1);			}
			// parseRef is given the row item, so row-specific values can be resolved into the
			// script before it is wrapped.
			beforeChange = parseRef(beforeChange, item, true);
			beforeChange = "if(false != "+beforeChange+")   ";
		}else{
			beforeChange = "";
		}
		Iterator<String> keySet = textEditorData.getPrimaryKeys();
		// For primary keys DMJBH and DM this yields {uid:'<digest>',DMJBH:'x',DM:'y'}, with null
		// row values written as empty strings.
		StringBuilder hiddenValues = new StringBuilder("{uid:'"+key+"',");
		//取得所有主键信息
		while(keySet.hasNext()){
			String strKey = keySet.next();
			Object o = item.get(strKey);
			hiddenValues.append(strKey).append(":'").append(o==null?"":o.toString()).append("',");
		}int len = hiddenValues.length();
		//去除最后一个逗号
		hiddenValues.deleteCharAt(len-1);
		hiddenValues.append("}");

		// Both the key object and the current value are HTML-escaped because they sit inside
		// double-quoted attributes.
		buffer.append(" <input type=\"text\" id=\""+escapeHtml(hiddenValues.toString())+"\"");
		buffer.append(" value=\"").append(escapeHtml(valString)).append("\"");
		buffer.append(" style=\"width:").append(textEditorData.getLength()).append("\"");
		buffer.append(" onchange='"+beforeChange+"editText(this);' />");
		return buffer.toString();
	}

	/**
	 * 对于长度超过指定长度返回的结果集.
	 */
	private String execute(Object value, DynaQueryField field, DynaBean item, boolean forReport){
		// The "sstitle" placeholder in the opening tag is later replaced with a title attribute,
		// or removed.
		StringBuilder buffer = new StringBuilder(1024).append("<span sstitle style='width:99%;text-align:");
		if(field.getAlign()!=null)
			buffer.append(field.getAlign().toString());
		buffer.append(";").append(field.getStyle()).append("'>");
		String title = "";
		if(value==null){
			if(field.getType()==DataType.BigDecimal)
				buffer.append("-</span>");
			else
				buffer.append("&nbsp;</span>");
			return buffer.toString().replaceAll("sstitle", title);
		}if(value instanceof BigDecimal){
			buffer.append(value.toString());
		}else if(value instanceof Timestamp){
			Date v = (Date)value;
			buffer.append(DateUtils.stringFormat(v, "%1$tY-%1$tm-%1$td"));
		}else if(value instanceof Clob){
			Clob clob = (Clob) value;
			BufferedReader bf = null;
			StringBuilder bb = null;
			try {
				// Clob text is read line by line with '\n' after each line; on a read error the
				// text read so far is kept.
				bf = new BufferedReader(clob.getCharacterStream());
				String str = null;
				bb = new StringBuilder(1024);
				while(  (str=bf.readLine())!=null  ){
					bb.append(str).append('\n');
				}
			} catch(Exception f){
			}finally {
				CloseUtils.close(bf);
			}String str = bb == null ? "" : bb.toString();
			// A snapshot limit above -1 truncates long text outside reports and keeps the full
			// text for the title; reports always show the full text.
			if(!forReport && field.getSnapshotLimit()>-1 && str.length()>field.getSnapshotLimit()){
				buffer.append(escapeHtml(str.substring(0, field.getSnapshotLimit())));
				title = str;
			}else{
				buffer.append(escapeHtml(str));
			}
		}else{
			String str = value.toString();
			if(!forReport && field.getSnapshotLimit()>-1 && str.length()>field.getSnapshotLimit()){
				buffer.append(escapeHtml(str.substring(0, field.getSnapshotLimit())));
				title = str;
			}else{
				buffer.append(escapeHtml(str));
			}
		}if(forReport)
			return buffer.append("</span>").toString().replace("sstitle", "");
		String replaced = StringUtils.isEmpty(title)?"":"title='"+escapeHtml(title)+"\"";
		return buffer.append("</span>").toString().replace("sstitle", replaced);
	}

	/**
	 * Replaces &, <, >, " and ' with entities and passes null through unchanged.
	 */
	private static String escapeHtml(String text){
		if(text==null)
			return null;
		StringBuilder sb = new StringBuilder(text.length()+16);
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch(c){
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



	@Override
	public String getSupport() {
		return SUPPORT;
	}

	@Override
	public boolean support(DataType type) {
		return type==null || SUPPORT.indexOf(type.toString())>-1;
	}

	@Override
	public String renderReport(Object value, DynaQueryField field, DynaBean item){
		// Reports never get an input box, only the span from execute.
		return execute(value, field, item, true);
	}

	@Override
	public String render(Object value, DynaformField field, DynaBean item) {
		JSONObject json = null;
		try{
			json = parseJson(field.getRenderParameter(), getDefaultRenderParameter());
		}catch(Exception f){
			return DEFAULT_RESULT;
		}if(json==null)
			return DEFAULT_RESULT;
		String valString = getStrValue(value);
		StringBuilder buffer = new StringBuilder(1024);
		String key = getId()+field.getId()+json.toString();
		key = helper.getHexStringDigest(key);
		if(!AjaxRenderSupport.contains(key)){
			AjaxRenderSupport.TextEditorData textEditorData = new AjaxRenderSupport.TextEditorData(json,field);
			AjaxRenderSupport.put(key, textEditorData);
		}
		AjaxRenderSupport.TextEditorData textEditorData = AjaxRenderSupport.get(key);
		String beforeChange = textEditorData.getBeforeChange();
		if(StringUtils.isNotEmpty(beforeChange)){
			if(";".equals(beforeChange.substring(beforeChange.length()-1)))
				beforeChange = beforeChange.substring(0,beforeChange.length()-1);
			beforeChange = parseRef(beforeChange, item, true);
			beforeChange = "if(false != "+beforeChange+")   ";
		}else{
			beforeChange = "";
		}
		Iterator<String> keySet = textEditorData.getPrimaryKeys();
		StringBuilder hiddenValues = new StringBuilder("{uid:'"+key+"',");
		while(keySet.hasNext()){
			String strKey = keySet.next();
			Object o = item.get(strKey);
			hiddenValues.append(strKey).append(":'").append(o==null?"":o.toString()).append("',");
		}int len = hiddenValues.length();
		hiddenValues.deleteCharAt(len-1);
		hiddenValues.append("}");

		buffer.append(" <input type=\"text\" id=\""+escapeHtml(hiddenValues.toString())+"\"");
		buffer.append(" value=\"").append(escapeHtml(valString)).append("\"");
		buffer.append(" style=\"width:").append(textEditorData.getLength()).append("\"");
		buffer.append(" onchange='"+beforeChange+"editText(this);' />");
		return buffer.toString();
	}
}
