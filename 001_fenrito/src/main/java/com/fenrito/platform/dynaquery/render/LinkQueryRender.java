/*
 * Renders a value inside a span and optionally wraps it in a link, based on JSON settings from the
 * field's render parameter or the renderer's default. A "url" setting produces an href anchor, and
 * relative addresses get a "#CTX#" prefix. Otherwise an "onclick" setting produces a javascript
 * anchor in which '#' characters become double quotes. The value is formatted the same way as in
 * the default renderer, without truncation, and report output never includes a link.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * 名称 : 列表链接渲染器.<br>
 * 描述 : 支持点击转入新页面或执行点击脚本<br>
 * 
 * 
 * */
public class LinkQueryRender extends AbstractQueryRender {

	public LinkQueryRender(String support) {
		super(support);
	}

	/* 支持的数据类型表达式 */
	public static String SUPPORT = "String#BigDecimal#Timestamp#Clob";

	public LinkQueryRender() {
		super(SUPPORT);
	}

	public String render(Object value, DynaQueryField field, DynaBean item) {
		return execute(value, field, item, false);
	}

	@SuppressWarnings("resource")
	private String execute(Object value, DynaQueryField field, DynaBean item,
			boolean forReport) {
		StringBuilder buffer = new StringBuilder(1024)
				.append("<span style='width:99%;text-align:");
		if (field.getAlign() != null)
			buffer.append(field.getAlign().toString());
		buffer.append(";").append(field.getStyle()).append(";")
				.append(field.getStyle()).append("'>");
		String title = ""; // 全数据显示
		// A null value returns before any JSON is parsed: "-" for BigDecimal fields, a
		// non-breaking space otherwise.
		if (value == null) {
			if (field.getType() == DataType.BigDecimal)
				buffer.append("-</span>");
			else
				buffer.append("&nbsp;</span>");
			return buffer.toString().replaceAll("sstitle", title);
		}

		// Each key is read on its own, so a missing key leaves only that setting null.
		JSONObject json = parseJson(field.getRenderParameter(),
				getDefaultRenderParameter());
		String format = null;
		String url = null;
		String target = null;
		String type = null;
		String onclick = null;
		if (json != null) {
			try {
				format = json.getString("format");
			} catch (Exception e) {
			}
			try {
				url = json.getString("url");
			} catch (Exception e) {
			}

			try {
				target = json.getString("target");
			} catch (Exception e) {
			}

			try {
				type = json.getString("type");
			} catch (Exception e) {
			}
			try {
				onclick = json.getString("onclick");
			} catch (Exception e) {
			}

			// url takes precedence over onclick, and report rendering skips both, so the value
			// appears as plain text.
			if (!StringUtils.isEmpty(url) && !forReport) {
				String parsedUrl = parseRef(url, item);
				// The check is made on the raw url, not the parsed one. Only all-lowercase or
				// all-uppercase http and https prefixes count as absolute, as does type "OUTER";
				// for example "/a.do" becomes "#CTX#" followed by the parsed url.
				if (!"OUTER".equals(type) && !url.startsWith("http://")
						&& !url.startsWith("HTTP://") && !url.startsWith("https://")
						&& !url.startsWith("HTTPS://")) {
					parsedUrl = "#CTX#" + parsedUrl;
				}
				buffer.append("<a href='").append(parsedUrl).append("' ");
				if (!StringUtils.isEmpty(target))
					buffer.append(" target='").append(target).append("' ");
				buffer.append(">");
			} else if (!StringUtils.isEmpty(onclick) && !forReport) {
				// parseRef is called with its third argument true. Every '#' is then turned into a
				// double quote, so a configured foo(#x#) ends up as foo("x").
				String parsedOnclick = parseRef(onclick, item, true);
				parsedOnclick = parsedOnclick.replaceAll("#", "\"");
				buffer.append("<a href='javascript:void(0)' onclick='")
						.append(parsedOnclick).append("'>");
			}
		}

		// Numbers and dates are written without escaping; Clob text and toString output are
		// escaped, and nothing is truncated.
		if (value instanceof BigDecimal) {
			buffer.append(value.toString());
		} else if (value instanceof Timestamp) {
			Date v = (Date) value;
			buffer.append(DateUtils.stringFormat(v, "%1$tY-%1$tm-%1$td"));
		} else if (value instanceof Clob) {
			Clob clob = (Clob) value;
			BufferedReader bf = null;
			StringBuilder bb = null;
			try {
				bf = new BufferedReader(clob.getCharacterStream());
				String str = null;
				bb = new StringBuilder(1024);
				while ((str = bf.readLine()) != null) {
					bb.append(str).append('\n');
				}
			} catch (Exception e) {

			} finally {
				CloseUtils.close(bf);
			}
			buffer.append(escapeHtml(bb == null ? "" : bb.toString()));// 数据内容
		} else {
			buffer.append(escapeHtml(value.toString()));
		}

		// Uses the same conditions that opened the anchor: url or onclick set, and not a report.
		// When the JSON was null, both are null and no closing tag is added.
		if ((!StringUtils.isEmpty(url) || !StringUtils.isEmpty(onclick))
				&& !forReport)
			buffer.append("</a>");
		return buffer.append("</span>").toString();
	}

	public String getSupport() {
		return super.getSupport();
	}

	/**
	 * Replaces the five HTML-significant characters with entities; text must not be null.
	 */
	private static String escapeHtml(String text) {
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
	 * A null type counts as supported; otherwise the type name is matched as a substring of the
	 * support list.
	 */
	public boolean support(DataType type) {
		return type == null || getSupport().indexOf(type.toString()) > -1;
	}

	public String renderReport(Object value, DynaQueryField field, DynaBean item) {
		return execute(value, field, item, true);
	}

	/**
	 * Form-field variant: same logic with no report mode, so a configured url or onclick always
	 * produces a link.
	 */
	public String render(Object value, DynaformField field, DynaBean item) {
		StringBuilder buffer = new StringBuilder(1024)
				.append("<span style='width:99%;text-align:");
		if (field.getAlign() != null)
			buffer.append(field.getAlign().toString());
		buffer.append(";").append(field.getStyle()).append(";")
				.append(field.getStyle()).append("'>");
		String title = ""; // 全数据显示
		if (value == null) {
			if (field.getDataType() == DataType.BigDecimal)
				buffer.append("-</span>");
			else
				buffer.append("&nbsp;</span>");
			return buffer.toString().replaceAll("sstitle", title);
		}

		JSONObject json = parseJson(field.getRenderParameter(),
				getDefaultRenderParameter());
		String format = null;
		String url = null;
		String target = null;
		String type = null;
		String onclick = null;
		if (json != null) {
			try {
				format = json.getString("format");
			} catch (Exception e) {
			}
			try {
				url = json.getString("url");
			} catch (Exception e) {
			}

			try {
				target = json.getString("target");
			} catch (Exception e) {
			}

			try {
				type = json.getString("type");
			} catch (Exception e) {
			}
			try {
				onclick = json.getString("onclick");
			} catch (Exception e) {
			}

			if (!StringUtils.isEmpty(url)) {
				String parsedUrl = parseRef(url, item);
				if (!"OUTER".equals(type) && !url.startsWith("http://")
						&& !url.startsWith("HTTP://") && !url.startsWith("https://")
						&& !url.startsWith("HTTPS://")) {
					parsedUrl = "#CTX#" + parsedUrl;
				}
				buffer.append("<a href='").append(parsedUrl).append("' ");
				if (!StringUtils.isEmpty(target))
					buffer.append(" target='").append(target).append("' ");
				buffer.append(">");
			} else if (!StringUtils.isEmpty(onclick)) {
				String parsedOnclick = parseRef(onclick, item, true);
				parsedOnclick = parsedOnclick.replaceAll("#", "\"");
				buffer.append("<a href='javascript:void(0)' onclick='")
						.append(parsedOnclick).append("'>");
			}
		}

		if (value instanceof BigDecimal) {
			buffer.append(value.toString());
		} else if (value instanceof Timestamp) {
			Date v = (Date) value;
			buffer.append(DateUtils.stringFormat(v, "%1$tY-%1$tm-%1$td"));
		} else if (value instanceof Clob) {
			Clob clob = (Clob) value;
			BufferedReader bf = null;
			StringBuilder bb = null;
			try {
				bf = new BufferedReader(clob.getCharacterStream());
				String str = null;
				bb = new StringBuilder(1024);
				while ((str = bf.readLine()) != null) {
					bb.append(str).append('\n');
				}
			} catch (Exception e) {

			} finally {
				CloseUtils.close(bf);
			}
			buffer.append(escapeHtml(bb == null ? "" : bb.toString()));// 数据内容
		} else {
			buffer.append(escapeHtml(value.toString()));
		}

		if ((!StringUtils.isEmpty(url) || !StringUtils.isEmpty(onclick)))
			buffer.append("</a>");
		return buffer.append("</span>").toString();
	}
}
