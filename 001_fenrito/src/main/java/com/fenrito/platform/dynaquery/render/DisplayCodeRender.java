/*
 * Turns a stored code into its display label and wraps it in an aligned span. The field's render
 * parameter, falling back to the renderer's default, picks the source. The value USER looks up a
 * user name; anything else is parsed as JSON, where "jndi" and "dmjbh" can override the data
 * source and code set, and the label is then looked up in the code map from CommonCodeFactory.
 * Unknown values are shown greyed, and a missing code map gives a red span with an error title.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * 名称 : 编码取值.<br>
 * 描述 : 自动从数据字典表中获取编码名称显示给界面<br>
 * 
 * 
 * */
public class DisplayCodeRender extends AbstractQueryRender {

	/**
	 * Render parameter value that switches from code-table lookup to user-name lookup.
	 */
	public static final String USER = "USER"; // 用户
	
	
	/**
	 * Set only by the String constructor; getSupport falls back to SUPPORT when it is null.
	 */
	private String supportTypes;

	public DisplayCodeRender(String support) {
		super(support);
		this.supportTypes = support;
	}

	
	/*编码取值*/
	public static String SUPPORT = "String#Clob";

	public DisplayCodeRender() {
		super(SUPPORT);
	}

	public String render(Object value, DynaQueryField field, DynaBean item) {
		return execute(value, field, item, false);
	}

	@SuppressWarnings("resource")
	private String execute(Object value, DynaQueryField field, DynaBean item,
			boolean forReport) {

		// Empty when the field has no alignment, so the style attribute can be blank.
		String align = field.getAlign() == null ? "" : "text-align:"
				+ field.getAlign().toString() + ";";
		if (value == null) {
			return "<span style='" + align + "'>&nbsp;</span>";
		}

		String strValue = getStrValue(value);
		// code.trim() needs a non-null value, so a field with no render parameter relies on a
		// default parameter being configured.
		String code = field.getRenderParameter();
		if (StringUtils.isEmpty(code)) {
			code = getDefaultRenderParameter();
		}
		code = code.trim();
		String result = "";
		// Any failure in the user lookup leaves result empty and gives an empty span.
		if (USER.equals(code)) {
			try {

				result = JDBCUsersCache.getInstance().getUser(strValue)
						.getUserName();
			} catch (Exception e) {
			}
		} else {
			// The raw, untrimmed field parameter is parsed here. When parsing gives null, the
			// trimmed code is used directly as the code set with a null jndi; each JSON key that
			// cannot be read keeps its previous value.
			JSONObject json = parseJson(field.getRenderParameter(),
					getDefaultRenderParameter());
			String jndi = null;
			if (json != null) {
				try {
					jndi = json.getString("jndi");
				} catch (Exception e) {
				}
				try {
					code = json.getString("dmjbh");
				} catch (Exception e) {
				}
			}

			Map<String, CommonCode> map = CommonCodeFactory.getInstance()
					.getCodeMap(jndi, code);
			// A null map means the code set could not be resolved; the span shows the code set
			// name in red.
			if (map == null) {
				return "<span style='" + align
						+ "color:red;' title='渲染参数设置错误'>" + escapeHtml(code) + "</span>";
			}
			// A value with no entry, or with a null entry, is shown as-is in grey instead of
			// failing.
			if (!map.containsKey(strValue) || map.get(strValue) == null) {
				return "<span style='" + align + "color:gray;'>" + escapeHtml(strValue)
						+ "</span>";

			}
			CommonCode cc = map.get(strValue);
			result = cc.getLable();
		}
		return "<span style='" + align + "'>" + escapeHtml(result) + "</span>";
	}

	public String getSupport() {
		return supportTypes != null ? supportTypes : SUPPORT;
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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

	/**
	 * Goes through getSupport, so a list given to the constructor takes precedence over SUPPORT.
	 */
	public boolean support(DataType type) {
		return type == null || getSupport().indexOf(type.toString()) > -1;
	}

	public String renderReport(Object value, DynaQueryField field, DynaBean item) {
		return execute(value, field, item, true);
	}
	
	
	/**
	 * Form-field variant, with the same lookup logic as the query-field path.
	 */
	public String render(Object value, DynaformField field, DynaBean item){
		String align = field.getAlign() == null ? "" : "text-align:"
				+ field.getAlign().toString() + ";";
		if (value == null) {
			return "<span style='" + align + "'>&nbsp;</span>";
		}

		String strValue = getStrValue(value);
		String code = field.getRenderParameter();
		if (StringUtils.isEmpty(code)) {
			code = getDefaultRenderParameter();
		}
		code = code.trim();
		String result = "";
		if (USER.equals(code)) {
			try {

				result = JDBCUsersCache.getInstance().getUser(strValue)
						.getUserName();
			} catch (Exception e) {
			}
		} else {
			JSONObject json = parseJson(field.getRenderParameter(),
					getDefaultRenderParameter());
			String jndi = null;
			if (json != null) {
				try {
					jndi = json.getString("jndi");
				} catch (Exception e) {
				}
				try {
					code = json.getString("dmjbh");
				} catch (Exception e) {
				}
			}

			Map<String, CommonCode> map = CommonCodeFactory.getInstance()
					.getCodeMap(jndi, code);
			if (map == null) {
				return "<span style='" + align
						+ "color:red;' title='渲染参数设置错误'>" + escapeHtml(code) + "</span>";
			}
			if (!map.containsKey(strValue) || map.get(strValue) == null) {
				return "<span style='" + align + "color:gray;'>" + escapeHtml(strValue)
						+ "</span>";

			}
			CommonCode cc = map.get(strValue);
			result = cc.getLable();
		}
		return "<span style='" + align + "'>" + escapeHtml(result) + "</span>";
	}

}
