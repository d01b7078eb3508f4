/*
 * Describes a heading row of a dynamic form that holds no data. fetchElement builds it from a
 * DynaBean row, reading the title text, the type code and an optional style. render and
 * renderDesign turn it into HTML for the live form and for the designer.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**
 * 标题元素。<br>
 */
public class TitleElement extends AbstractElement {

    private String type;

    @Override
    public String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo) {
        StringBuffer buffer = new StringBuffer();

        // The cell spans four columns, which is the width of two label and value pairs, so the
        // heading fills the whole row.
        buffer.append("<td colspan='4'");
        // A non-empty style replaces the type-based class completely. Without a style, type "1"
        // uses bigTitle, "2" uses smallTitle, and any other code gets no class.
        if (StringUtils.isEmpty(getStyle())) {
            if ("1".equals(type)) {
                buffer.append(" class='bigTitle' ");
            } else if ("2".equals(type)) {
                buffer.append(" class='smallTitle'");
            }
        } else {
            buffer.append(" style='" + getStyle() + "' ");
        }
        buffer.append(">");
        buffer.append(getName());
        buffer.append("</td>");
        return buffer.toString();
    }

    @Override
    public IElement fetchElement(DynaBean bean) {
        TitleElement element = new TitleElement();
        element.setId(BeanUtils.getString(bean, "YSBH"));
        element.setName(BeanUtils.getString(bean, "YSMC"));
        element.setType(BeanUtils.getString(bean, "LX"));
        element.setStyle(BeanUtils.getString(bean, "YS"));
        element.setElementType(ElementType.TITLE_ELEMENT);
        return element;
    }

    /**
     * @return 1 表示大标题，2 表示小标题
     */
    public String getType() {
        return type;
    }

    /**
     * @param type 1 表示大标题，2 表示小标题
     */
    public void setType(String type) {
        this.type = type;
    }

	@Override
	public String renderDesign(){
		StringBuffer resultBuffer = new StringBuffer();
		String ctx = ActionHelperAuditor.getInstance().getRequest().getContextPath();
		String style = "title_label";
		// Type "3" switches the designer label to describe_label. Types "1" and "2" also get a
		// title icon, and all other types get neither.
		if("3".equals(getType())){
			style = "describe_label";
		}
		resultBuffer.append("<span style='float: left; width: 100%;' class='assigned' ")
				.append("ysbh='" + getId() + "' yslx='" + getElementType() + "' lx='" + getType() + "'>")
		        .append("<span class=' ").append(style).append("'  title='" + getName() + "' style='overflow: hidden;white-space: nowrap;text-overflow: ellipsis;'>");
		if ("1".equals(getType())) {
			resultBuffer.append("<img src='")
						.append(ctx).append("/pages/platform/dynaform/style/images/bigTitle.png' style='position:relative;top:3px;'> ");
		} else if ("2".equals(getType())) {
			resultBuffer.append("<img src='").append(ctx).append("/pages/platform/dynaform/style/images/smallTitle.gif'> ");
		}
		resultBuffer.append(getName() + "</span>");
		resultBuffer.append("</span>");
		return resultBuffer.toString();
	}

	/**
	 * A title has no text type, so this always returns null.
	 */
	@Override
	public TextType getTextType() {
		return null;
	}
}
