/*
 * Shows a code-list field as checkboxes, or as a comma-joined list of labels for read-only
 * display. The stored value is a comma-separated list of code ids. Both methods fetch the codes
 * for this definition's code list from the system code cache and test each id with containsCode. A
 * null value or a missing code list gives an empty display string.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.util.List;

public class CheckboxField extends ExtendDefinition {

	@Override
	public String renderShow(Object value) {
		if (value != null) {
			List<SystemCode> codes = SystemCodesCache.getInstance().getSystemCodeList(this.getPublicCodeList());
			if (codes != null) {
				StringBuffer showText = new StringBuffer();
				for (SystemCode code : codes) {
					if (containsCode(value.toString(), code.getCodeId())) {
						// Separators go only between labels, so ids "1,3" with labels A, B, C show
						// "A,C".
						if (showText.length() > 0) {
							showText.append(",");
						}
						showText.append(code.getValue());
					}
				}
				return showText.toString();
			}
		}
		return "";
	}

	/**
	 * Wrapping both sides in commas matches whole ids only: "1,12" contains ",12," but not ",2,".
	 */
	private static boolean containsCode(String value, String codeId) {
		return ("," + value + ",").contains("," + codeId + ",");
	}

	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer checkboxHtml = new StringBuffer("");
		List<SystemCode> codes = SystemCodesCache.getInstance().getSystemCodeList(this.getPublicCodeList());
		if (codes != null) {
			for (SystemCode code : codes) {
				// The buffer is empty only before the first code, so exactly one hidden,
				// pre-checked, empty-valued input with this name is added. The form then still
				// sends the name when no visible box is ticked. An empty code list adds nothing.
				if (StringUtils.isEmpty(checkboxHtml.toString())) {
					checkboxHtml.append("<input type='checkbox' checked='checked' value='' name='E_" + this.getId() + "' style='display:none'/>");
				}
				checkboxHtml.append("<label><input type='checkbox' value='" + code.getCodeId() + "' ");
				// In design mode required validation is left off, as in the other field types.
				if (this.isRequired() && !isDesign) {
					checkboxHtml.append(" class=\"easyui-validatebox\" data-options=\"validType:'checked',tipPosition:'top'\" ");
				}
				if(StringUtils.isNotEmpty(getSingleMark())){
					checkboxHtml.append(" name='E_" + this.getId() + "' ");
					checkboxHtml.append(" id='E_" + this.getSingleMark() + "' ");
				}
				if (value != null) {
					if (containsCode(value.toString(), code.getCodeId())) {
						checkboxHtml.append(" checked='checked' ");
					}
				}
				checkboxHtml.append("/>" + code.getValue() + "</label>");
			}
		}
		return checkboxHtml.toString();
	}

	

}
