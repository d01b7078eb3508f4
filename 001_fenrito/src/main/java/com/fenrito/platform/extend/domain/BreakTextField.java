/*
 * Builds a three-row textarea that holds the stored value, or the definition's default when the
 * value is null, with HTML special characters escaped. Design mode and read-only definitions both
 * make the area readonly and grey. Only outside design mode does the required flag add validation.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;

public class BreakTextField extends ExtendDefinition{

	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer textareaHtml = new StringBuffer("<textarea class='easyui-validatebox break-text' ");
		if (this.isRequired() && !isDesign) {
			textareaHtml.append(" data-options='required:true' ");
		}
		if (this.isOnlyRead() || isDesign) {
			textareaHtml.append(" readonly='readonly' ");
		}
		// The name and id attributes are emitted only when the field name is non-empty, so without
		// it the textarea carries neither.
		if(StringUtils.isNotEmpty(getSingleMark())){
			textareaHtml.append(" name='E_" + this.getId() + "' ");
			textareaHtml.append(" id='E_" + this.getSingleMark() + "' ");
		}
		textareaHtml.append(" rows='3' style='width: 100%;overflow:auto;margin-top:5px;" + ((this.isOnlyRead() || isDesign) ? "color: #A8A8A8;" : "") + "'>");
		// A non-null value is cast to String. processInitValue never returns null, so escapeHtml
		// always receives text.
		textareaHtml.append(escapeHtml(value != null ? (String)value : processInitValue()));
		textareaHtml.append("</textarea>");
		return textareaHtml.toString();
	}

	/**
	 * Replaces each of & < > " ' with its entity, so "a<b" becomes "a&lt;b" and the text cannot
	 * close the textarea.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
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

}
