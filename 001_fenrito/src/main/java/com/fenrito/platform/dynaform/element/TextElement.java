/*
 * Describes one single-line input of a dynamic form and turns it into HTML. fetchElement fills a
 * new instance from a DynaBean row. render emits a label cell and an input cell, which may be
 * text, password or hidden. renderDesign emits a read-only preview span for the form designer.
 * When hasButton is set, the input becomes a searchbox, and an inline script defines a searcher
 * function that opens a user or department tree, or runs buttonScript, then writes the chosen
 * names and ids into form fields.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * 屏幕元素。用来描述表单上的一个特定元素。
 * 
 * 
 */

public class TextElement extends AbstractElement {
	private TextType textType;
	private boolean must;
	/**
	 * Inserted as text into validType, both in data-options and in the validatebox script.
	 */
	private String validateType;
	/**
	 * Boxed so that null can mean no limit; render writes maxlength only when the value is
	 * non-null and above zero.
	 */
	private Integer length;
	private boolean hasButton;
	private String buttonImage;
	private String buttonScript;
	private String buttonType;
	private String buttonSaveColumn;
	
	@Override
	public TextType getTextType(){
		return textType;
	}
	
	public void setTextType(TextType textType) {
		this.textType = textType;
	}
	
	/**
	 * fetchElement passes an Integer from BeanUtils, so Java picks this overload instead of
	 * setLength(int).
	 */
	public void setLength(Integer length) {
		this.length = length;
	}

	/**
	 * 判断是否必填。
	 * 
	 * @return true表示必填 false表示非必填。
	 */
	public boolean isMust() {
		return must;
	}

	/**
	 * 设置是否必填。
	 * 
	 * @param must
	 *            true表示必填 false表示非必填。
	 */
	public void setMust(boolean must) {
		this.must = must;
	}

	/**
	 * @return 返回验证方法。
	 */
	public String getValidateType() {
		return validateType;
	}

	/**
	 * 设置验证方法。
	 * 
	 * @param validateType
	 *            验证方法。
	 */
	public void setValidateType(String validateType) {
		this.validateType = validateType;
	}

	/**
	 * @return 文本框的最大长度。
	 */
	public int getLength() {
		return length;
	}

	/**
	 * 设置文本框的最大长度。
	 * 
	 * @param length
	 *            文本框的最大长度。
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return true为存在弹出框按钮
	 */
	public boolean isHasButton() {
		return hasButton;
	}

	/**
	 * 设置是否存在弹出按钮。
	 * 
	 * @param hasButton
	 *            true为存在弹出按钮，false为不存在弹出按钮。
	 */
	public void setHasButton(boolean hasButton) {
		this.hasButton = hasButton;
	}

	/**
	 * @return 弹出按钮图片。
	 */
	public String getButtonImage() {
		return buttonImage;
	}

	/**
	 * 设置弹出按钮图片。
	 * 
	 * @param buttonImage
	 *            弹出按钮图片。
	 */
	public void setButtonImage(String buttonImage) {
		this.buttonImage = buttonImage;
	}

	/**
	 * @return 弹出按钮 脚本。
	 */
	public String getButtonScript() {
		return buttonScript;
	}

	/**
	 * 设置弹出按钮脚本。
	 * 
	 * @param buttonScript
	 *            弹出按钮 脚本。
	 */
	public void setButtonScript(String buttonScript) {
		this.buttonScript = buttonScript;
	}
	
	/**
	 * 获取按钮类型
	 * @return   1为用户树，2为部处树。
	 */
	public String getButtonType() {
		return buttonType;
	}

	/**
	 * 设置按钮类型
	 * @param buttonType  1为用户树，2为部处树。
	 */
	public void setButtonType(String buttonType) {
		this.buttonType = buttonType;
	}
	/**
	 * 获取保存按钮选中内容的字段
	 * @return
	 */
	public String getButtonSaveColumn() {
		return buttonSaveColumn;
	}
	
	/**
	 * 设置保存按钮选中内容的字段
	 * @param buttonSaveColumn
	 */
	public void setButtonSaveColumn(String buttonSaveColumn) {
		this.buttonSaveColumn = buttonSaveColumn;
	}

	/**
	 * The output is two td cells. HIDDEN hides both cells with display:none and keeps the input
	 * text type. PASSWORD changes only the input type. The input's name and id both equal getId(),
	 * so the generated script can find it by name.
	 */
	@Override
	public String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo) {
		String type = "text";
		String display = "";
		// The local variable shadows the field, so the HIDDEN, PASSWORD and READONLY checks all
		// use the text type resolved for this form.
		TextType textType = getTextTypeByForm(formInfo);
		String ctx = ActionHelperAuditor.getInstance().getRequest().getContextPath();
		
		if (textType == TextType.HIDDEN) {
			display = " style='display:none;'";
		}else if (textType == TextType.PASSWORD) {
			type = "password";
		}
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<td class='datagrid-lable'" + display + ">");
		if (must) {
			buffer.append("<font style='color:red'>*</font>");
		}
		buffer.append(getName() + "：");
		buffer.append("</td>\r\n");
		buffer.append("<td class='datagrid-text'" + display + ">");
		buffer.append("<input type='").append(type);
		buffer.append("' name='").append(getId());
		buffer.append("' id='").append(getId());
		String buttonScriptId = "button_" + getId();
		// With a button, the input is a searchbox whose searcher is the function named
		// buttonScriptId. Image code "2" adds the edit-button class, and READONLY goes into
		// data-options. Without a button, a validatebox gets validateType and a plain readonly
		// attribute.
		if(hasButton){
		    buffer.append("' class= 'easyui-searchbox' data-options=\"width:'100%',searcher:")
            .append(buttonScriptId);
		    if("2".equals(buttonImage)){
	            buffer.append(",btnCls:'edit-button'");
	        }
		    if (textType == TextType.READONLY) {
	            buffer.append(",readonly:true");
	        }
		    buffer.append("\"");
		} else {
	        buffer.append("' class='easyui-validatebox' ");
	        buffer.append("data-options=\"");
	        buffer.append("validType:'");
	        buffer.append(validateType);
	        buffer.append("'");
	        buffer.append("\"");
            if (textType == TextType.READONLY) {
                buffer.append(" readonly='readonly'");
            }
        }
		buffer.append(renderFieldAttribute(dataItem));
		// Unlike the textarea element, required='required' is written whether or not there is a
		// button.
		if (must) {
			buffer.append(" required='required' ");
		}
		if (length != null && length > 0) {
			buffer.append(" maxlength='");
			buffer.append(length);
			buffer.append("' ");
		}
		buffer.append(renderScript());

		// The value sits inside single quotes, so after HTML escaping each apostrophe becomes
		// &#39;. For example, O'Neil is written as value='O&#39;Neil'. An empty value, a null
		// dataItem or a missing column writes no value attribute.
		if (dataItem != null) {
		    if (getColumn() != null && !StringUtils.isEmpty(dataItem.getEntity().getString(getColumn().getName()))) {
	            buffer.append(" value='");
	            buffer.append(StringEscapeUtils.escapeHtml(String.valueOf(dataItem.getEntity().get(getColumn().getName()))).replace("'", "&#39;"));
	            buffer.append("'");
            }
		}
		buffer.append("/>");
		if(hasButton){
		    // Once the page is ready, a validatebox is applied to the input by name, always with
		    // validType and with ",required:true" only when the field is required.
		    buffer
		    .append("<script type='text/javascript'>")
	        .append("$(function(){$('[name=")
	        .append(getId())
	        .append("]').validatebox({")
	        .append("validType:'")
	        .append(validateType)
	        .append("'");
	        if (must) {
	            buffer.append(",required:true ");
	        }
	        buffer.append("});");
	        buffer.append("});");
            buffer.append("function ").append(buttonScriptId).append("(value,name){");
            // Button type "1" opens the user tree and joins all returned names and ids with
            // commas. Type "2" takes one department. Each leaves an if block open.
            if ("1".equals(getButtonType())) {
                buffer.append("var resultName='',resultId=''; ")
                        .append("var result = showModalDialog(\" ").append(ctx).append("/pages/platform/workflow/userTree.jsp\",\"C\");")
                        .append("if(result!=null && result.length > 0){")
                        .append("for(var i = 0 ;i <result.length ;i++){")
                        .append("if(i > 0){")
                        .append("resultName += ',';resultId += ',';")
                        .append("}")
                        .append("resultName += result[i].name;")
                        .append("resultId += result[i].id;")
                        .append("}");
            } else if ("2".equals(getButtonType())) {
                buffer.append("var resultName='',resultId=''; ")
                        .append("var result = showModalDialog(\" ").append(ctx).append("/pages/platform/workflow/departmentTree.jsp\",\"C\");")
                        .append("if(result!=null){")
                        .append("resultName = result.name;")
                        .append("resultId = result.id;");
            } else {
                // For any other button type, buttonScript is inserted unchanged.
                buffer.append(buttonScript);
            }
            // The save code and its closing brace are added only when buttonType is non-empty. A
            // custom script with an empty button type must therefore balance its own braces.
            if (StringUtils.isNotEmpty(buttonType)) {
                if (StringUtils.isNotEmpty(getButtonSaveColumn())) {
                    // A comma splits the setting into an id field and a name field. For
                    // "U_ID,U_NAME", U_ID receives resultId and U_NAME receives resultName, each
                    // prefixed with the form alias and a dot when the alias is set.
                    if (getButtonSaveColumn().indexOf(",") != -1) {
                        String id = getButtonSaveColumn().substring(0, getButtonSaveColumn().indexOf(","));
                        String value = getButtonSaveColumn().substring(getButtonSaveColumn().indexOf(",") + 1);
                        buffer.append("dynaform.setValue(dynaform.getField(\"");
                        if (dataItem != null && StringUtils.isNotEmpty(dataItem.getForm().getFormInfo().getAlias())) {
                            buffer.append(dataItem.getForm().getFormInfo().getAlias()).append(".");
                        }
                        buffer.append(id)
	                        .append("\")")
	                        .append(",resultId);")
	                        .append("dynaform.setValue(dynaform.getField(\"");
                        if (dataItem != null && StringUtils.isNotEmpty(dataItem.getForm().getFormInfo().getAlias())) {
                            buffer.append(dataItem.getForm().getFormInfo().getAlias()).append(".");
                        }
                        buffer.append(value)
	                        .append("\"),resultName);");
                    } else {
                        // With a single field name, the searchbox shows resultName and the named
                        // field's value gets resultId.
                        buffer.append("dynaform.setValue(this").append(",resultName);")
	                        .append("dynaform.getField(\"");
                        if (dataItem != null && StringUtils.isNotEmpty(dataItem.getForm().getFormInfo().getAlias())) {
                            buffer.append(dataItem.getForm().getFormInfo().getAlias()).append(".");
                        }
                        buffer.append(getButtonSaveColumn()).append("\").value=resultId;");
                    }
                    buffer.append("}");
                }else{
                    buffer.append("dynaform.setValue(this").append(",resultName);");
                    buffer.append("}");
                }
            }
            // This brace closes the searcher function.
            buffer.append("}")
            .append("</script>");
		}
		buffer.append("</td>");
		return buffer.toString();
	}

	/**
	 * Returns a new element built from the bean's fields. TextType.valueOf throws unless WBLX
	 * exactly names a constant. Required and has-button are true for any value other than "0",
	 * null included.
	 */
	@Override
	public IElement fetchElement(DynaBean bean) {
		TextElement element = new TextElement();
		element.setId(BeanUtils.getString(bean, "YSBH"));
		element.setName(BeanUtils.getString(bean, "YSMC"));
		element.setColumnId(BeanUtils.getString(bean, "ZDXH"));
		element.setDescription(BeanUtils.getString(bean, "MS"));
		element.setTextType(TextType.valueOf(BeanUtils.getString(bean, "WBLX")));
		element.setDefaultValue(BeanUtils.getString(bean, "MRZ"));
		element.setMust(!"0".equals(BeanUtils.getString(bean, "SFBT")));
		element.setValidateType(BeanUtils.getString(bean, "YZFS"));
		element.setLength(BeanUtils.getInteger(bean, "XZZS"));
		element.setHasButton(!"0".equals(BeanUtils.getString(bean, "SFDAN")));
		element.setButtonImage(BeanUtils.getString(bean, "ANTP"));
		element.setButtonScript(BeanUtils.getString(bean, "ANJB"));
		element.setButtonType(BeanUtils.getString(bean, "ANLX"));
		element.setButtonSaveColumn(BeanUtils.getString(bean, "ANSJBCZD"));
		element.setScript(BeanUtils.getString(bean, "JSSJ"));
		element.setElementType(ElementType.TEXT_ELEMENT);
		return element;
	}

	/**
	 * Builds the designer placeholder: a span that carries the id, element type, column id and
	 * required flag, a label, and a read-only text input.
	 */
	@Override
	public String renderDesign(){
			String ctx = ActionHelperAuditor.getInstance().getRequest().getContextPath();
			StringBuffer resultBuffer = new StringBuffer();
			resultBuffer.append("<span style='float: left; width: 100%;' class='assigned' ")
					.append("ysbh='" + getId() + "' yslx='" + getElementType() + "'  zdxh='" + getColumnId() + "' must='" + this.isMust() + "'>")
		        .append("<span class='label' title='" + getName() + "' style='overflow: hidden;white-space: nowrap;text-overflow: ellipsis;'>");
			resultBuffer.append(getName() + "：</span>").append("<span class='field'>");
			resultBuffer.append("<input type='text' style='width:80%' readonly> ");
				// When hasButton is true but buttonImage is null, equals throws, and the catch
				// adds a placeholder image instead. Image codes other than "1" and "2" add no
				// icon.
				try {
					if (this.isHasButton()) {
						if (buttonImage.equals("1")) {
							resultBuffer.append("<img src='").append(ctx).append("/easyui/jquery-easyui-1.3.2/themes/icons/search.png' style='position:relative;top:3px;'> ");
						} else if (buttonImage.equals("2")) {
							resultBuffer.append("<img src='").append(ctx).append("/easyui/jquery-easyui-1.3.2/themes/icons/pencil.png' style='position:relative;top:3px;'> ");
						}
					}
				} catch (Exception e) {
					resultBuffer.append("<img src='#' style='position:relative;top:3px;'> ");
				}
			resultBuffer.append("</span>").append("</span>");
			return resultBuffer.toString();
	}
}
