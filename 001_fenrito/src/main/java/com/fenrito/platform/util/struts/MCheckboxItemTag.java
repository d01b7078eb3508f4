/*
 * Adds one label/value option to an enclosing mcheckbox tag by appending a LabelValueBean to the
 * collection found under the page attribute M_CHECKBOX_TAG.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.LabelValueBean;

import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 多选框选项标签，只能在mcheckbox内部使用
 */
public class MCheckboxItemTag extends TagSupport {

	private static final long serialVersionUID = 4278446362814018836L;
	
	private String label;
	
	private String value;

	public int doEndTag() throws JspException {
		MCheckboxTag parent = (MCheckboxTag) TagSupport.findAncestorWithClass(
				this, MCheckboxTag.class);
		// The work happens in doEndTag, after any body. Outside an MCheckboxTag the item throws
		// instead of adding anything.
		if (parent == null) {
			throw new PlatformException("checkboxItem标签只能在mcheckbox内部使用!");
		}
		LabelValueBean bean = new LabelValueBean(this.label,this.value);
		
		Object container = pageContext.getAttribute("M_CHECKBOX_TAG");
		// If the page attribute is absent or not a Collection, the bean is dropped without error,
		// so no option appears.
		if (container!=null && container instanceof Collection){
			Collection<LabelValueBean> coll = (Collection<LabelValueBean>)container;
			coll.add(bean);
		}
		
		return EVAL_PAGE;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
