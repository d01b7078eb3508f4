/*
 * Renders a field value as an HTML select whose options come from the common-code list named by
 * the JSON render parameter's dmjbh. Each render call digests the renderer id, the field id and
 * the merged parameter JSON into a hex key. It registers one AjaxRenderSupport.TextEditorData
 * under that key and reuses it for later rows. The select's id carries that key plus the row's
 * primary-key values, so the editText onchange handler can tell which row changed. When the value
 * matches no code, or no codes exist, a gray span with the escaped value is returned instead.
 * Report output goes through execute as a plain read-only span.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.security.MessageDigestHelper;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class SelectEditorRender extends AbstractQueryRender {
	public static String SUPPORT = "String#BigDecimal";
	private final static MessageDigestHelper helper = new MessageDigestHelper();
	public static String PARAMETER_DEMO = "{dmjbh:'HJJC_JCLB',value:'DMNR',table:'T_HJJC_WTJCGZDJ',column:'JCLB',type:'String',key:'RWBH',xgr:true,xgsj:true,length:'25px'}";
	public static String DEFAULT_RESULT = "<span style='color:gray;font-size:10px;font-style:italic' title='未指定渲染参数'>未指定渲染参数</span>";


	public SelectEditorRender() {
		super(SUPPORT);
	}

	/** 按Json渲染参数渲染下拉框
	 *  <p>
	 * 	它的格式为: dmjbh:'SELECT_JBH', value:'DMBH'[,jndi:'数据库连接池'][,containsEmpty:true]<br>
	 * 	dmjbh为必填字段,指定公共代码集标准; jndi可指定jndi连接,value为DMNR时以公共代码内容作为选项值
	 */
	@Override
	public String render(Object value, DynaQueryField field, DynaBean item){
		JSONObject json = null;
		try{
			// A parse failure or a null result gives the DEFAULT_RESULT placeholder, but a
			// parameter that parses without a non-blank dmjbh throws PlatformException.
			json = parseJson(field.getRenderParameter(), getDefaultRenderParameter());
		}catch(Exception f){
			return DEFAULT_RESULT;
		}if(json==null)
			return DEFAULT_RESULT;
		if(!json.containsKey("dmjbh")||"".equals(json.getString("dmjbh").trim())){
			throw new PlatformException("没有指定显示下拉框所需的dmjbh!");
		}
		String valString = getStrValue(value);
		StringBuilder buffer = new StringBuilder(1024);
		// The same renderer, field and parameters always give the same digest, so one
		// TextEditorData serves every row; changing any parameter value gives a new key and a new
		// entry.
		String key = getId()+field.getId()+json.toString();
		key = helper.getHexStringDigest(key);
		if(!AjaxRenderSupport.contains(key)){
			AjaxRenderSupport.TextEditorData textEditorData = new AjaxRenderSupport.TextEditorData(json,field);
			AjaxRenderSupport.put(key, textEditorData);
		}
		AjaxRenderSupport.TextEditorData textEditorData = AjaxRenderSupport.get(key);
		Iterator<String> keySet = textEditorData.getPrimaryKeys();
		// For a primary key RWBH whose row value is A1, this builds {uid:'<digest>',RWBH:'A1',}
		// and the next lines drop the trailing comma; with no primary keys the comma after uid is
		// the one removed.
		StringBuilder hiddenValues = new StringBuilder("{uid:'"+key+"',");
		while(keySet.hasNext()){
			String strKey = keySet.next();
			Object o = item.get(strKey);
			hiddenValues.append(strKey).append(":'").append(o==null?"":o.toString()).append("',");
		}int len = hiddenValues.length();
		hiddenValues.deleteCharAt(len-1);
		hiddenValues.append("}");

		List<CommonCode> list = getCodeList(json);
		boolean hasValue = false;
		// An empty or null code list skips straight to the "no such common code" span.
		if(list!=null&&list.size()>0){
			for(CommonCode code:list){
				if(code.getValue().equals(valString))
					hasValue = true;
			}boolean containsEmpty = false;
			try{
				containsEmpty = json.getBoolean("containsEmpty");
			}catch(Exception f){

			}if(containsEmpty&&StringUtils.isEmpty(valString)){
				// An empty value is accepted when a blank option is offered; no option then gets a
				// selected attribute, so the browser shows the first one, the blank option.
				hasValue = true;
			}if(hasValue){
				// The whole key object is HTML-escaped into the id attribute, so quotes inside it
				// survive as entities.
				buffer.append("<select id=\"").append(escapeHtml(hiddenValues.toString())).append("\"");
				buffer.append(" style=\"width:").append(textEditorData.getLength()).append("\"");
				buffer.append(" onchange='editText(this)' >\r\n");
				if(containsEmpty)
					buffer.append("<option value=''>--请选择--&nbsp;&nbsp;</option>");
				for(CommonCode code:list){
					buffer.append("<option value='"+escapeHtml(code.getValue())+"'");
					if(code.getValue().equals(valString)){
						buffer.append(" selected='selected' ");
						hasValue = true;
					}buffer.append(">"+escapeHtml(code.getLable())+"</option>\r\n");
				}buffer.append("</select>");
			}else{
				buffer.append("<span style='color:gray;font-size:12px;' title='在指定的公共代码值中找不到对应的项'>&nbsp;")
					  .append(escapeHtml(valString)).append("</span>");
			}
		}else{
			buffer.append("<span style='color:gray;font-size:12px;' title='不存在指定的公共代码值'>&nbsp;")
				  .append(escapeHtml(valString)).append("</span>");
		}
		return buffer.toString();
	}

	/**
	 * Looks up codes by dmjbh, with an optional jndi connection name, through CommonCodeFactory.
	 * If anything throws before the factory returns, the result is null; callers treat null like
	 * an empty list.
	 */
	protected List<CommonCode> getCodeList(JSONObject jObject){
		List<CommonCode> list = null;
		try{
			String dmjbh = jObject.getString("dmjbh");
			String jndi = null;
			if(jObject!=null)
			try{
				jndi = jObject.getString("jndi");
			}catch(Exception e){

			}
			list = CommonCodeFactory.getInstance().getCodeList(jndi, dmjbh);
			try{
				String value = jObject.getString("value");
				// With value DMNR each code is copied with its label as the value too, e.g. value
				// 01 and label X become value X and label X. The factory's list is left unchanged.
				if(null != value && "DMNR".equals(value) && list != null){
					//选择公共代码内容时，value应为内容
					List<CommonCode> list2 = new ArrayList<CommonCode>();
					for (CommonCode code : list) {
						CommonCode c = new CommonCode();
						c.setLable(code.getLable());
						c.setValue(code.getLable());
						list2.add(c);
					}
					return list2;
				}
			}catch(Exception e){

			}
		}catch(Exception e){
		}return list;
	}

	/**
	 * 对于长度超过指定长度返回的结果集.
	 */
	private String execute(Object value, DynaQueryField field, DynaBean item, boolean forReport){
		// "sstitle" is a placeholder inside the opening tag and is swapped for a title attribute,
		// or for nothing, once the body is known.
		StringBuilder buffer = new StringBuilder(1024).append("<span sstitle style='width:99%;text-align:");
		if(field.getAlign()!=null)
			buffer.append(field.getAlign().toString());
		buffer.append(";").append(field.getStyle()).append("'>");
		String title = "";
		if(value==null){
			// A null BigDecimal shows "-" while other null types show a non-breaking space.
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
				// The Clob is read line by line and each line gets '\n' appended; a read error
				// keeps whatever text was read before it.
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
			// Outside reports a snapshot limit above -1 truncates long text and keeps the full
			// text for the title. With a limit of 10, a 25-character value shows its first 10
			// characters.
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
	 * Escapes the five HTML-special characters and returns null for null input, so callers'
	 * appends print "null" in that case.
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

	/** 判断是否支持指定的数据类型
	 *  type为null时视为支持
	 * */
	@Override
	public boolean support(DataType type) {
		// This is a substring test against "String#BigDecimal", so a type is supported when its
		// name appears anywhere in that string.
		return type==null || SUPPORT.indexOf(type.toString())>-1;
	}

	@Override
	public String renderReport(Object value, DynaQueryField field, DynaBean item){
		// Reports always get the plain span, never an editable select.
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
		if(!json.containsKey("dmjbh")||"".equals(json.getString("dmjbh").trim())){
			throw new PlatformException("没有指定显示下拉框所需的dmjbh!");
		}
		String valString = getStrValue(value);
		StringBuilder buffer = new StringBuilder(1024);
		String key = getId()+field.getId()+json.toString();
		key = helper.getHexStringDigest(key);
		if(!AjaxRenderSupport.contains(key)){
			AjaxRenderSupport.TextEditorData textEditorData = new AjaxRenderSupport.TextEditorData(json,field);
			AjaxRenderSupport.put(key, textEditorData);
		}
		AjaxRenderSupport.TextEditorData textEditorData = AjaxRenderSupport.get(key);
		Iterator<String> keySet = textEditorData.getPrimaryKeys();
		StringBuilder hiddenValues = new StringBuilder("{uid:'"+key+"',");
		while(keySet.hasNext()){
			String strKey = keySet.next();
			Object o = item.get(strKey);
			hiddenValues.append(strKey).append(":'").append(o==null?"":o.toString()).append("',");
		}int len = hiddenValues.length();
		hiddenValues.deleteCharAt(len-1);
		hiddenValues.append("}");

		List<CommonCode> list = getCodeList(json);
		boolean hasValue = false;
		if(list!=null&&list.size()>0){
			for(CommonCode code:list){
				if(code.getValue().equals(valString))
					hasValue = true;
			}if(hasValue){
				buffer.append("<select id=\"").append(escapeHtml(hiddenValues.toString())).append("\"");
				buffer.append(" style=\"width:").append(textEditorData.getLength()).append("\"");
				buffer.append(" onchange='editText(this)' >\r\n");
				for(CommonCode code:list){
					buffer.append("<option value='"+escapeHtml(code.getValue())+"'");
					if(code.getValue().equals(valString)){
						buffer.append(" selected='selected' ");
						hasValue = true;
					}buffer.append(">"+escapeHtml(code.getLable())+"</option>\r\n");
				}buffer.append("</select>");
			}else{
				buffer.append("<span style='color:gray;font-size:12px;' title='在指定的公共代码值中找不到对应的项'>&nbsp;")
					.append(escapeHtml(valString)).append("</span>");
			}
		}else{
			buffer.append("<span style='color:gray;font-size:12px;' title='不存在指定的公共代码值'>&nbsp;")
				.append(escapeHtml(valString)).append("</span>");
		}
		return buffer.toString();
	}
}
