/*
 * Renders a multi-select editor for a query column or a form field. It loads a code list named by
 * the dmjbh render parameter and splits the cell value on the separator. When every part matches a
 * code value, it emits a hidden input with the raw value, a read-only text box showing the chosen
 * labels, a hidden checkbox panel, and inline script that writes the checked values back and calls
 * editText. Both render overloads store the parsed parameters in AjaxRenderSupport under a digest
 * key, and put that key plus the row's primary-key values into the element id so the save request
 * can find the row. renderReport takes a separate path through execute, which prints the value as
 * plain text with no controls.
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
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>多选下拉编辑渲染器，按公共代码表的代码项生成复选框供选择，选择结果通过AJAX保存到指定的数据表中关键值的对应字段</p>
 * <p style="color=gray">在render方法中要求传入值parameter，
 * 值的定义如下：{dmjbh:'HJJC_JCLB',separator:',',key:'RWBH',table:'T_HJJC_XXXX',column:'TEST',length:'300px'} 其中dmjbh
 * 为必填项，否则抛出异常。
 * 其中：dmjbh 代表公共代码表的代码集别号；separator 为多个值之间的分隔符，默认为逗号；key 代表要返回值保存到的字段所在表的关键键值字段名，如果有多个主键请按照
 * 此顺序定义主键：定义为 SBID,RWBH；column为要返回值保存的目标字段名。</p>
 */
public class MSelectEditorRender extends AbstractQueryRender {

	/**
	 * Accepted data types joined by '#'; support() checks a type name against it with a substring
	 * search.
	 */
	public static String SUPPORT = "String#BigDecimal";

	/**
	 * Panel style appended after the field's own style, so display:none and the absolute position
	 * here win over the same properties set in the field style.
	 */
	private String selectStyle = "display:none;position:absolute;border:1px solid;background-color:white;width:98%";

	/**
	 * Sample parameter; value:'DMNR' makes getCodeList use each code's label as its value too.
	 */
	public static String PARAMETER_DEMO = "{dmjbh:'HJJC_JCLB',value:'DMNR',separator:',',table:'T_HJJC_WTJCGZDJ',column:'JCLB',type:'String',key:'RWBH',xgr:true,xgsj:true,length:'25px'}";

	/**
	 * Returned when the render parameter cannot be parsed or parses to null.
	 */
	public static String DEFAULT_RESULT = "<span style='color:gray;font-size:10px;font-style:italic' title='未指定渲染参数'>未指定渲染参数</span>";

	/**
	 * Static so every instance hashes the same configuration to the same hex key.
	 */
	private static final MessageDigestHelper helper = new MessageDigestHelper();

	public MSelectEditorRender() {
		super(SUPPORT);
	}

	/**
	 * Query-column editor; the form-field overload below differs only in the text box width and
	 * the field type given to TextEditorData.
	 */
	@Override
	public String render(Object value, DynaQueryField field, DynaBean item) {
		JSONObject json = null;
		String separator = ",";
		try {
			// Any parse failure yields the placeholder markup instead of an error.
			json = parseJson(field.getRenderParameter(), getDefaultRenderParameter());
		} catch (Exception f) {
			return DEFAULT_RESULT;
		}
		if (json == null) {
			return DEFAULT_RESULT;
		}
		// A missing or blank dmjbh goes to the else branch and throws PlatformException rather
		// than returning the placeholder.
		if (json.containsKey("dmjbh") && !"".equals(json.getString("dmjbh").trim())) {
			// 添加分隔符
			try {
				// getString throws when the key is absent, and the empty catch keeps the comma
				// default.
				separator = json.getString("separator");
			} catch (Exception e) {
			}
			String valString = getStrValue(value);
			StringBuilder buffer = new StringBuilder(1024);
			// Renderer id, field id and the full JSON text are hashed, so the same configuration
			// on the same field gives one key for every row.
			String key = this.getId() + field.getId() + json.toString();
			key = MSelectEditorRender.helper.getHexStringDigest(key);
			// Only the first render for a key creates and stores the editor data; later rows read
			// back the stored instance.
			if (!AjaxRenderSupport.contains(key)) {
				AjaxRenderSupport.TextEditorData textEditorData = new AjaxRenderSupport.TextEditorData(json, field);

				AjaxRenderSupport.put(key, textEditorData);
			}
			AjaxRenderSupport.TextEditorData textEditorData = AjaxRenderSupport.get(key);
			Iterator<String> keySet = textEditorData.getPrimaryKeys();
			// Builds an id such as {uid:'<key>',RWBH:'42'} from the key columns of the current
			// row; a null column contributes an empty string.
			StringBuilder hiddenValues = new StringBuilder("{uid:'" + key + "',");

			while (keySet.hasNext()) {
				String strKey = keySet.next();
				Object o = item.get(strKey);
				hiddenValues.append(strKey).append(":'").append(o == null ? "" : o.toString()).append("',");
			}
			int len = hiddenValues.length();
			// Drops the comma after the last pair; with no primary keys it drops the comma after
			// uid, giving {uid:'...'}.
			hiddenValues = hiddenValues.deleteCharAt(len - 1);
			hiddenValues.append("}");
			List<CommonCode> list = getCodeList(json);
			List<String> listValue = new ArrayList<String>();
			if (list != null && list.size() > 0) {
				boolean hasValue = true;
				// An empty value skips the check, so hasValue stays true and every checkbox
				// renders unchecked.
				if (!StringUtils.isEmpty(valString)) {
					List<String> codeValueList = new ArrayList<String>();
					for (CommonCode code : list) {
						codeValueList.add(code.getValue());
					}
					// Pattern.quote makes the separator literal, so '|' or '.' split as plain
					// characters. Example: "A,B" with ',' gives [A, B]; if B is not a code value,
					// hasValue turns false and the raw text is shown instead.
					String[] arr = valString.split(Pattern.quote(separator));
					listValue = new ArrayList<String>(Arrays.asList(arr));
					for (String str : arr) {
						if (!codeValueList.contains(str)) {
							hasValue = false;
						}
					}
				}
				if (hasValue) {// 公共代码值肯定在公共代码表中找得到
					String compId = hiddenValues.toString();
					// compId holds quotes and colons, so it is HTML-escaped inside attributes and
					// JS-escaped where it is passed as a script argument.
					buffer.append("<input type='hidden' id=\"").append(escapeHtml(compId)).append("\" name=\"").append(escapeHtml(compId)).append("\" value='" + escapeHtml(valString) + "' />");
					// Width comes from the length parameter held in TextEditorData.
					buffer.append("<input type='text' readonly='readonly' id=\"" + escapeHtml(compId) + "_text\" name=\"" + escapeHtml(compId) + "_text\" style='width:" + textEditorData.getLength()
							+ "' onclick=showOptions(this,\"" + escapeJs(compId) + "\") /><br/>");
					// The panel's blur hands chooseOpt the same separator used for splitting, so
					// saved values can be split again on the next render.
					buffer.append("<div id=\"" + escapeHtml(compId) + "_options\" style='" + field.getStyle() + this.selectStyle + "' onblur=chooseOpt(this,\"" + escapeJs(compId) + "\",'" + separator
							+ "') />");
					String initLable = "";
					if (list != null && list.size() > 0) {
						for (CommonCode code : list) {
							String lable = code.getLable();
							buffer.append("<input type='checkbox' value='" + escapeHtml(code.getValue()) + "' name=\"" + escapeHtml(compId) + "_ck\" unselectable='on'");
							// A box is checked only when a split part equals its code value
							// exactly.
							if (listValue != null && listValue.contains(code.getValue())) {
								buffer.append(" checked='checked'");
								initLable += lable + ",";
							}
							buffer.append("><span>" + escapeHtml(lable) + "</span><br/>\r\n");
						}
					}
					buffer.append("</div>\r\n");
					// initLable gathers labels of checked codes with a trailing comma; after
					// trimming, a script puts them in the text box while the hidden input keeps
					// the values.
					if (!"".equals(initLable)) {
						initLable = initLable.substring(0, initLable.lastIndexOf(","));
						buffer.append("<script>document.getElementById(\"" + escapeJs(compId) + "_text\").value = '" + escapeJs(initLable) + "'</script>");
					}
					// The helpers are written again for every rendered cell; currentFocusPanel is
					// global, so opening one panel hides the one opened before.
					buffer.append("<script type='text/javascript'>");
					buffer.append("var currentFocusPanel=null;");
					buffer.append("function showOptions(obj,id){if(currentFocusPanel != null){currentFocusPanel.style.display = 'none';}");
					buffer.append("var optPanel=document.getElementById(id+'_options');optPanel.style.display='block';optPanel.focus();currentFocusPanel = optPanel;}");
					// Labels are always joined with commas, values with the separator; the panel
					// is then hidden and the hidden input is passed to editText.
					buffer.append("function chooseOpt(obj,id,separator){var cks = document.getElementsByName(id+'_ck');var texts = '';var values = '';");
					buffer.append("for(var i=0; i<cks.length;i++){if(cks[i].checked){texts += cks[i].nextSibling.innerText + ',';values += cks[i].value + separator;}}");
					buffer.append("if(texts != ''){texts = texts.substring(0,texts.lastIndexOf(','));}");
					buffer.append("if(values != ''){values = values.substring(0,values.lastIndexOf(separator));}");
					buffer.append("document.getElementById(id).value = values;document.getElementById(id+'_text').value = texts;");
					buffer.append("document.getElementById(id+'_options').style.display = 'none';editText(document.getElementById(id));}");
					buffer.append("</script>");
				} else {
					// Shown when at least one stored part has no matching code value.
					buffer.append("<span style='color:gray;font-size:12px;' title='在指定的公共代码值中找不到对应的项'>&nbsp;" + escapeHtml(valString) + "</span>");
				}
			} else {
				// Shown when the code list is null or empty.
				buffer.append("<span style='color:gray;font-size:12px;' title='不存在指定的公共代码值'>&nbsp;" + escapeHtml(valString) + "</span>");
			}
			return buffer.toString();
		} else {
			throw new PlatformException("没有指定显示下拉框所需的dmjbh!");
		}
	}

	/**
	 * Replaces the five characters that can open or close a tag or a quoted attribute with
	 * entities; null passes through as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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

	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Fetches the codes for dmjbh from CommonCodeFactory, using the optional jndi; any exception
	 * returns whatever list was fetched so far, which is null if the factory call failed.
	 */
	protected List<CommonCode> getCodeList(JSONObject jObject) {
		List<CommonCode> list = null;
		try {
			String dmjbh = jObject.getString("dmjbh");
			String jndi = null;
			if (jObject != null) {
				try {
					// An absent jndi leaves null, which is passed to the factory as is.
					jndi = jObject.getString("jndi");
				} catch (Exception e) {
				}
			}
			list = CommonCodeFactory.getInstance().getCodeList(jndi, dmjbh);
			try {
				// An absent "value" key throws here and is swallowed, so the original list is
				// returned.
				String value = jObject.getString("value");
				if (value != null && "DMNR".equals(value) && list != null) {
					// Copies are built so the label-as-value form does not alter the CommonCode
					// objects the factory returned.
					List<CommonCode> list2 = new ArrayList<CommonCode>();
					for (CommonCode code : list) {
						CommonCode c = new CommonCode();
						c.setLable(code.getLable());
						c.setValue(code.getLable());
						list2.add(c);
					}
					return list2;
				}
			} catch (Exception e) {
			}
			return list;
		} catch (Exception e) {
			return list;
		}
	}

	/**
	 * Wraps the value in a span with the field's alignment and style; the sstitle marker is later
	 * replaced by a title attribute or removed. Timestamps print as year-month-day, and CLOBs are
	 * read line by line. Outside reports, text longer than a non-negative snapshotLimit is cut and
	 * the full text goes to the title. For example, limit 5 and "abcdefgh" show "abcde".
	 */
	private String execute(Object value, DynaQueryField field, DynaBean item, boolean forReport) {
		StringBuilder buffer = new StringBuilder(1024).append("<span sstitle style='width:99%;text-align:");
		if (field.getAlign() != null) {
			buffer.append(field.getAlign().toString());
		}
		buffer.append(";").append(field.getStyle()).append("'>");
		String title = "";
		if (value == null) {
			// A null value prints '-' for BigDecimal fields and a non-breaking space for all
			// others.
			if (field.getType() == DataType.BigDecimal) {
				buffer.append("-</span>");
			} else {
				buffer.append("&nbsp;</span>");
			}
			// title is still empty here, so the marker is simply removed.
			return buffer.toString().replaceAll("sstitle", title);
		}

		if (value instanceof BigDecimal) {
			buffer.append(value.toString());
		} else if (value instanceof Timestamp) {
			Date v = (Date) value;
			buffer.append(DateUtils.stringFormat(v, "%1$tY-%1$tm-%1$td"));
		} else if (value instanceof Clob) {
			Clob clob = (Clob) value;
			BufferedReader bf = null;
			String str = null;
			StringBuilder bb = null;
			try {
				bf = new BufferedReader(clob.getCharacterStream());
				str = null;
				bb = new StringBuilder(1024);
				// readLine strips line ends and each line gets '\n' back, so the text always ends
				// with a newline; a read error keeps the lines read so far.
				while ((str = bf.readLine()) != null) {
					bb.append(str).append('\n');
				}
			} catch (Exception f) {
			} finally {
				CloseUtils.close(bf);
			}
			// bb stays null only when opening the character stream fails, which yields an empty
			// string.
			str = bb == null ? "" : bb.toString();
			if (!forReport) {
				if (field.getSnapshotLimit() > -1 && str.length() > field.getSnapshotLimit()) {
					buffer.append(str.substring(0, field.getSnapshotLimit()));
					title = str;
				} else {
					buffer.append(str);
				}
			} else {
				buffer.append(str);
			}
		} else {
			String str = value.toString();
			if (!forReport) {
				if (field.getSnapshotLimit() > -1 && str.length() > field.getSnapshotLimit()) {
					buffer.append(str.substring(0, field.getSnapshotLimit()));
					title = str;
				} else {
					buffer.append(str);
				}
			} else {
				buffer.append(str);
			}
		}
		// Report output is never cut and carries no title.
		if (forReport)
			return buffer.append("</span>").toString().replace("sstitle", "");
		String replaced = StringUtils.isEmpty(title) ? "" : ("title='" + title + "\"");
		return buffer.append("</span>").toString().replace("sstitle", replaced);
	}

	/**
	 * <p>
	 * 查询列渲染器支持的数据类型定义。查询列渲染器的支持类型分别由DataType枚举中的String、Long、Integer、Double、
	 * BigDecimal、Date、Date
	 * 这几种数据类型通过井字号#进行分隔组成。返回结果可供设计期设计查询模板实现渲染器类型时进行数据类型验证检查，配置错误的数据类型将不能针对查询列进行渲染器配置。
	 * </p>
	 * 
	 * @return（String）该查询渲染器的数据类型定义。
	 */
	@Override
	public String getSupport() {
		return MSelectEditorRender.SUPPORT;
	}

	/**
	 * <p>
	 * 判断本渲染引擎是否适用于对应的数据类型。如果type为null，则该渲染引擎适用于所有类型的数据，否则进行判断是否符合getSupport方法返回值支持的类型。
	 * </p>
	 * 
	 * @param type
	 *            - （DataType）需要判断的数据类型，该值为null的话默认支持所有。
	 * @return （boolean）true，该渲染器支持需要判断的数据类型；false，该渲染器不支持需要判断的数据类型。
	 */
	@Override
	public boolean support(DataType type) {
		// For example, BigDecimal is found in "String#BigDecimal" and passes, while Long is not
		// found and fails.
		return (type == null || MSelectEditorRender.SUPPORT.indexOf(type.toString()) > -1);
	}

	/**
	 * <p>
	 * 获得用于报表输出的渲染后的内容，报表输出时不进行内容截取。
	 * </p>
	 * 
	 * @param value
	 *            - （Object）查询对应列的值。该对象需要与getSupport方法定义的数据类型吻合，才能进行类型强制转换。
	 * @param field
	 *            - （DynaQueryField）待渲染的字段。
	 * @param item
	 *            - DynaBean查询列所属行的对应DynaBean。
	 * @return （String）获得用于报表输出的渲染内容。
	 */
	@Override
	public String renderReport(Object value, DynaQueryField field, DynaBean item) {
		// execute reads only value and field; item is passed along unused.
		return execute(value, field, item, true);
	}

	/**
	 * Form-field editor; same flow as the query overload, with TextEditorData built from the form
	 * field.
	 */
	@Override
	public String render(Object value, DynaformField field, DynaBean item) {
		JSONObject json = null;
		String separator = ",";
		try {
			json = parseJson(field.getRenderParameter(), getDefaultRenderParameter());
		} catch (Exception f) {
			return DEFAULT_RESULT;
		}
		if (json == null) {
			return DEFAULT_RESULT;
		}
		if (json.containsKey("dmjbh") && !"".equals(json.getString("dmjbh").trim())) {
			// 添加分隔符
			try {
				separator = json.getString("separator");
			} catch (Exception e) {
			}
			String valString = getStrValue(value);
			StringBuilder buffer = new StringBuilder(1024);
			String key = this.getId() + field.getId() + json.toString();
			key = MSelectEditorRender.helper.getHexStringDigest(key);
			if (!AjaxRenderSupport.contains(key)) {
				AjaxRenderSupport.TextEditorData textEditorData = new AjaxRenderSupport.TextEditorData(json, field);

				AjaxRenderSupport.put(key, textEditorData);
			}
			AjaxRenderSupport.TextEditorData textEditorData = AjaxRenderSupport.get(key);
			Iterator<String> keySet = textEditorData.getPrimaryKeys();
			StringBuilder hiddenValues = new StringBuilder("{uid:'" + key + "',");

			while (keySet.hasNext()) {
				String strKey = keySet.next();
				Object o = item.get(strKey);
				hiddenValues.append(strKey).append(":'").append(o == null ? "" : o.toString()).append("',");
			}
			int len = hiddenValues.length();
			hiddenValues = hiddenValues.deleteCharAt(len - 1);
			hiddenValues.append("}");
			List<CommonCode> list = getCodeList(json);
			List<String> listValue = new ArrayList<String>();
			if (list != null && list.size() > 0) {
				boolean hasValue = true;
				if (!StringUtils.isEmpty(valString)) {
					List<String> codeValueList = new ArrayList<String>();
					for (CommonCode code : list) {
						codeValueList.add(code.getValue());
					}
					String[] arr = valString.split(Pattern.quote(separator));
					listValue = new ArrayList<String>(Arrays.asList(arr));
					for (String str : arr) {
						if (!codeValueList.contains(str)) {
							hasValue = false;
						}
					}
				}
				if (hasValue) {// 公共代码值肯定在公共代码表中找得到
					String compId = hiddenValues.toString();
					buffer.append("<input type='hidden' id=\"").append(escapeHtml(compId)).append("\" name=\"").append(escapeHtml(compId)).append("\" value='" + escapeHtml(valString) + "' />");
					// Width is fixed at 98% here rather than taken from the length parameter.
					buffer.append("<input type='text' readonly='readonly' id=\"" + escapeHtml(compId) + "_text\" name=\"" + escapeHtml(compId) + "_text\" style='width:98%" + "' onclick=showOptions(this,\""
							+ escapeJs(compId) + "\") /><br/>");
					buffer.append("<div id=\"" + escapeHtml(compId) + "_options\" style='" + field.getStyle() + this.selectStyle + "' onblur=chooseOpt(this,\"" + escapeJs(compId) + "\",'" + separator
							+ "') />");
					String initLable = "";
					if (list != null && list.size() > 0) {
						for (CommonCode code : list) {
							String lable = code.getLable();
							buffer.append("<input type='checkbox' value='" + escapeHtml(code.getValue()) + "' name=\"" + escapeHtml(compId) + "_ck\" unselectable='on'");
							if (listValue != null && listValue.contains(code.getValue())) {
								buffer.append(" checked='checked'");
								initLable += lable + ",";
							}
							buffer.append("><span>" + escapeHtml(lable) + "</span><br/>\r\n");
						}
					}
					buffer.append("</div>\r\n");
					if (!"".equals(initLable)) {
						initLable = initLable.substring(0, initLable.lastIndexOf(","));
						buffer.append("<script>document.getElementById(\"" + escapeJs(compId) + "_text\").value = '" + escapeJs(initLable) + "'</script>");
					}
					buffer.append("<script type='text/javascript'>");
					buffer.append("var currentFocusPanel=null;");
					buffer.append("function showOptions(obj,id){if(currentFocusPanel != null){currentFocusPanel.style.display = 'none';}");
					buffer.append("var optPanel=document.getElementById(id+'_options');optPanel.style.display='block';optPanel.focus();currentFocusPanel = optPanel;}");
					buffer.append("function chooseOpt(obj,id,separator){var cks = document.getElementsByName(id+'_ck');var texts = '';var values = '';");
					buffer.append("for(var i=0; i<cks.length;i++){if(cks[i].checked){texts += cks[i].nextSibling.innerText + ',';values += cks[i].value + separator;}}");
					buffer.append("if(texts != ''){texts = texts.substring(0,texts.lastIndexOf(','));}");
					buffer.append("if(values != ''){values = values.substring(0,values.lastIndexOf(separator));}");
					buffer.append("document.getElementById(id).value = values;document.getElementById(id+'_text').value = texts;");
					buffer.append("document.getElementById(id+'_options').style.display = 'none';editText(document.getElementById(id));}");
					buffer.append("</script>");
				} else {
					buffer.append("<span style='color:gray;font-size:12px;' title='在指定的公共代码值中找不到对应的项'>&nbsp;" + escapeHtml(valString) + "</span>");
				}
			} else {
				buffer.append("<span style='color:gray;font-size:12px;' title='不存在指定的公共代码值'>&nbsp;" + escapeHtml(valString) + "</span>");
			}
			return buffer.toString();
		} else {
			throw new PlatformException("没有指定显示下拉框所需的dmjbh!");
		}
	}

}
