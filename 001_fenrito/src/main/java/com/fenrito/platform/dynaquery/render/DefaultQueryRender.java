/*
 * Renders one query or form cell value as an HTML span whose alignment and inline style come from
 * the field. BigDecimal values are written as-is, Timestamps as year-month-day, Clobs are read
 * fully into text, and anything else goes through toString; text results are HTML-escaped. For
 * query fields the text can be cut to the field's snapshot limit, with the full text kept in a
 * title attribute; the report path never cuts. A placeholder token in the opening tag is swapped
 * at the end for the title attribute or for nothing.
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

import org.apache.commons.beanutils.DynaBean;

/**
 * 默认渲染器<br>
 * 支持类型 String,BigDecimal,Timestamp,Clob<br>
 * <br>
 * 
 * 扩展Render 时，可继承此类，覆盖 render 方法 <br>
 * <code> 
 * 
 * public class MyRender extends DefaultQueryRender {
 * 
 *   public String render(Object value, DynaQueryField field, DynaBean item) {
 * 	    return super.render(value, field, item);
 *   }
 * }
 * 
 * <code/>
 * */
public class DefaultQueryRender extends AbstractQueryRender {
	/*支持的数据类型表达式 */
	public static String SUPPORT = "String#BigDecimal#Timestamp#Clob";

	
	public DefaultQueryRender() {
		super(SUPPORT);
	}

	public String render(Object value, DynaQueryField field, DynaBean item) {
		return execute(value, field, item, false);
	}

	/**
	 * Shared by render and renderReport; forReport turns off truncation and the title attribute.
	 */
	@SuppressWarnings("resource")
	private String execute(Object value, DynaQueryField field, DynaBean item,
			boolean forReport) {
		// "sstitle" is a placeholder inside the opening tag and is always replaced before
		// returning, by a title attribute or by an empty string.
		StringBuilder buffer = new StringBuilder(1024)
				.append("<span sstitle style='width:99%;text-align:");
		if (field.getAlign() != null)
			buffer.append(field.getAlign().toString());
		buffer.append(";").append(field.getStyle()).append("'>");
		String title = ""; // 全数据显示
		// A null value gives "-" for BigDecimal fields and a non-breaking space for every other
		// type; title is still empty here, so the placeholder is simply removed.
		if (value == null) {
			if (field.getType() == DataType.BigDecimal)
				buffer.append("-</span>");
			else
				buffer.append("&nbsp;</span>");
			return buffer.toString().replaceAll("sstitle", title);
		}
		if (value instanceof BigDecimal) {
			buffer.append(value.toString());
		} else if (value instanceof Timestamp) {
			Date v = (Date) value;
			// Only the date part is kept: four-digit year, two-digit month and two-digit day,
			// joined by hyphens.
			buffer.append(DateUtils.stringFormat(v, "%1$tY-%1$tm-%1$td"));
		} else if (value instanceof Clob) {
			Clob clob = (Clob) value;
			BufferedReader bf = null;
			StringBuilder bb = null;
			try {
				// Reads line by line and adds '\n' after every line, so the text always ends with
				// a newline even if the stored value did not. A read error is swallowed: text read
				// so far is kept, and if the stream could not be opened the result is "".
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
			String str = bb == null ? "" : bb.toString();// 数据内容
			// A limit of -1 or lower means no limit. Example: limit 10 and a 25-character text
			// gives the first 10 characters, then "...", and the full 25 characters are kept as
			// the title.
			if (forReport || field.getSnapshotLimit() <= -1
					|| str.length() <= field.getSnapshotLimit()) {
				buffer.append(escapeHtml(str));
			} else {
				buffer.append(escapeHtml(str.substring(0, field.getSnapshotLimit()))
						+ "...");
				title = str;
			}
		} else {
			String str = value.toString();
			if (forReport || field.getSnapshotLimit() <= -1
					|| str.length() <= field.getSnapshotLimit()) {
				buffer.append(escapeHtml(str));
			} else {
				buffer.append(escapeHtml(str.substring(0, field.getSnapshotLimit()))
						+ "...");
				title = str;
			}
		}
		// Report output never carries a title, so the placeholder is just removed.
		if (forReport) {
			return buffer.append("</span>").toString().replace("sstitle", "");
		}
		// The title is escaped because it sits inside a single-quoted attribute; an empty title
		// removes the placeholder.
		String replaced = StringUtils.isEmpty(title) ? "" : "title='" + escapeHtml(title)
				+ "'";
		return buffer.append("</span>").toString().replace("sstitle", replaced);
	}

	public String getSupport() {
		return SUPPORT;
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

	public boolean support(DataType type) {
		// Substring test against the '#'-separated list, so any type whose name appears inside
		// SUPPORT passes; a null type counts as supported.
		return type == null || SUPPORT.indexOf(type.toString()) > -1;

	}

	public String renderReport(Object value, DynaQueryField field, DynaBean item) {
		return execute(value, field, item, true);
	}
	
	/**
	 * Form-field variant: same null handling and formatting, but it never truncates, so title
	 * stays empty and the placeholder is always removed.
	 */
	public String render(Object value, DynaformField field, DynaBean item){
		StringBuilder buffer = new StringBuilder(1024)
				.append("<span sstitle style='width:99%;text-align:");
		if (field.getAlign() != null)
			buffer.append(field.getAlign().toString());
		buffer.append(";").append(field.getStyle()).append("'>");
		String title = ""; // 全数据显示
		if (value == null) {
			if (field.getDataType() == DataType.BigDecimal)
				buffer.append("-</span>");
			else
				buffer.append("&nbsp;</span>");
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
			String str = bb == null ? "" : bb.toString();// 数据内容
			buffer.append(escapeHtml(str));
		} else {
			String str = value.toString();
			buffer.append(escapeHtml(str));
		}
		String replaced = StringUtils.isEmpty(title) ? "" : "title='" + title
				+ "'";
		return buffer.append("</span>").toString().replace("sstitle", replaced);
	}

}
