/*
 * Implements one dropdown form element. fetchElement builds it from a configuration row, render
 * turns it into an HTML table cell, fetchFormDataItem writes the submitted choice into the entity,
 * and renderPrint maps the stored value to display text. The dataSource string picks where
 * FormFactory gets the options: a cache subject, SQL run through a JNDI name, or the assigned
 * child list. Multiple selection renders an EasyUI combobox whose items are written as a
 * JavaScript array; single selection renders a plain select, optionally with a filter textbox and
 * an AJAX cascade to another field. Several values are stored as one string joined by separator,
 * so every read and write path splits or joins on that field.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>
 * 下拉框元素
 * </p>
 * 
 * 
 */
public class SelectElement extends AbstractElement {

	/**
	 * 是否必填
	 */
	private boolean must;

	/**
	 * 是否多选
	 */
	private boolean multiple;

	/**
	 * 是否包含“请选择”内容
	 */
	private boolean containsEmpty;

	/**
	 * 数据源
	 */
	private String dataSource;

	/**
	 * jndi数据源
	 */
	private String jndi;

	/**
	 * 码表缓存主题
	 */
	private String subject;

	/**
	 * sql语句
	 */
	private String sql;

	/**
	 * 名称+代码、代码+名称
	 */
	private String format;

	/**
	 * 保存为代码、名称
	 */
	private String saveAs;
	/**
	 * 多值分隔符
	 */
	private String separator;
	/**
	 * 代码保存字段
	 */
	private String codeSaveColumn;
	/**
	 * 是否带输入框(动态输入框)
	 */
	private boolean haveSearchInput;
	/**
	 * 级联字段
	 */
	private String cascadeColumn;

	/**
	 * Option entries used when dataSource is "assign"; processInitValue also reads their
	 * isDefaultValue flags to build a default.
	 */
	private List<ElementChild> childsList;

	@Override
	public boolean isMust() {

		return must;
	}

	@Override
	public void setMust(boolean must) {

		this.must = must;
	}

	public boolean isMultiple() {

		return multiple;
	}

	public void setMultiple(boolean multiple) {

		this.multiple = multiple;
	}

	public boolean isContainsEmpty() {

		return containsEmpty;
	}

	public void setContainsEmpty(boolean containsEmpty) {

		this.containsEmpty = containsEmpty;
	}

	@Override
	public String getSubject() {

		return subject;
	}

	@Override
	public void setSubject(String subject) {

		this.subject = subject;
	}

	@Override
	public List<ElementChild> getChildsList() {

		return childsList;
	}

	@Override
	public void setChildsList(List<ElementChild> childsList) {

		this.childsList = childsList;
	}

	@Override
	public String getDataSource() {

		return dataSource;
	}

	@Override
	public void setDataSource(String dataSource) {

		this.dataSource = dataSource;
	}

	@Override
	public String getJndi() {

		return jndi;
	}

	@Override
	public void setJndi(String jndi) {

		this.jndi = jndi;
	}

	@Override
	public String getSql() {

		return sql;
	}

	@Override
	public void setSql(String sql) {

		this.sql = sql;
	}

	public String getFormat() {

		return format;
	}

	public void setFormat(String format) {

		this.format = format;
	}

	public String getSaveAs() {

		return saveAs;
	}

	public void setSaveAs(String saveAs) {

		this.saveAs = saveAs;
	}

	public String getSeparator() {

		return separator;
	}

	public void setSeparator(String separator) {

		this.separator = separator;
	}

	public String getCodeSaveColumn() {

		return codeSaveColumn;
	}

	public void setCodeSaveColumn(String codeSaveColumn) {

		this.codeSaveColumn = codeSaveColumn;
	}

	public boolean isHaveSearchInput() {

		return haveSearchInput;
	}

	public void setHaveSearchInput(boolean haveSearchInput) {

		this.haveSearchInput = haveSearchInput;
	}

	/**
	 * @return the cascadeColumn
	 */
	public String getCascadeColumn() {

		return cascadeColumn;
	}

	/**
	 * @param cascadeColumn
	 *            the cascadeColumn to set
	 */
	public void setCascadeColumn(String cascadeColumn) {

		this.cascadeColumn = cascadeColumn;
	}

	/**
	 * Builds a label cell and a value cell. A required element gets a red asterisk. Any configured
	 * script is inserted through renderScript, and extra attributes through renderFieldAttribute.
	 */
	@Override
	public String render(FormDataItem dataItem, boolean view,
			WorkflowFormInfo formInfo) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("<td class='datagrid-lable'>");
		if (must)
			buffer.append("<font style='color:red'>*</font>");
		buffer.append(getName() + "：");
		buffer.append("</td>");
		buffer.append("<td class='datagrid-text'>");
		String value = null;
		// The stored value is read by column name. With no data item or no column it stays null,
		// and no option is preselected.
		if (dataItem != null && getColumn() != null)
			value = dataItem.getEntity().getString(
					getColumn().getName());
		List<CommonCode> codeList = null;
		// An unknown or null dataSource leaves codeList null, so the empty-list branch below
		// renders a placeholder-only select.
		if ("cache".equals(dataSource))
			codeList = FormFactory.getInstance().getCodesByCache(jndi, subject);
		else if ("sql".equals(dataSource)) {
			// SQL that contains "#" is not run here. codeList stays null, and the placeholder
			// select is rendered instead.
			if (sql.indexOf("#") == -1)
				codeList = FormFactory.getInstance().getCodesBySql(jndi, sql);
		} else if ("assign".equals(dataSource))
			codeList = FormFactory.getInstance().getCodesByAssign(childsList);
		// Both a null list and an empty list fall through to the final else, which writes a select
		// whose only option is "---请选择---".
		if (codeList != null && codeList.size() > 0) {
			if (multiple) {
				buffer.append("<input name='").append(getId()).append("'");
				buffer.append(renderFieldAttribute(dataItem));
				buffer.append("class='easyui-combobox' ");
				buffer.append(renderScript());
				buffer
						.append("data-options=\"multiple:true,valueField:'id',textField:'text',editable:false,width:'100%',");
				buffer.append("required:").append(must).append(",");
				// fetchElement replaces an empty separator with ",", so a fetched element always
				// writes this option.
				if (!StringUtils.isEmpty(getSeparator()))
					buffer.append("separator:'").append(getSeparator()).append(
							"',");
				buffer.append("data:[");
				for (int i = 0; i < codeList.size(); i++) {
					if (i != 0)
						buffer.append(",");
					CommonCode code = codeList.get(i);
					String saveValue = code.getValue();
					buffer.append("{");
					// When codes are saved by name, the code goes into saveid and the label
					// becomes the item id. The combobox then submits labels. For example, code
					// "01" with label "North" yields saveid:'01', id:'North'.
					if ("DMNR".equals(saveAs)) {
						buffer.append("saveid:'").append(escapeJs(saveValue)).append(
								"',");
						saveValue = code.getLable();
					}
					buffer.append("id:'").append(escapeJs(saveValue)).append("',text:'");
					// A format other than these three values leaves the item text empty.
					if ("DMNR".equals(format))
						buffer.append(escapeJs(code.getLable()));
					else if ("DM_DMNR".equals(format))
						buffer.append(escapeJs(code.getValue())).append("-").append(
								escapeJs(code.getLable()));
					else if ("DMNR_DM".equals(format))
						buffer.append(escapeJs(code.getLable())).append("-").append(
								escapeJs(code.getValue()));
					buffer.append("'");
					if (!StringUtils.isEmpty(value)) {
						// indexOf checks the separator literally, and String.split is given it
						// quoted, so a separator such as "|" or "." splits the same way it is
						// found.
						if (value.indexOf(getSeparator()) != -1) {
							// With value "01,03" and separator ",", the split gives ["01","03"],
							// so the item whose saveValue is "03" gets selected:true.
							String[] values = value.split(Pattern.quote(getSeparator()));
							for (String v : values) {
								if (v.equals(saveValue)) {
									buffer.append(",");
									buffer.append(" selected:true");
								}
							}
						} else if (value.equals(saveValue)) {
							buffer.append(",");
							buffer.append(" selected:true");
						}
					}
					buffer.append("}");
				}
				buffer.append("]\" />");
				// When names are saved and a separate code column is configured, client script
				// copies the saveid of each chosen item into that column. It does this by matching
				// each hidden combo-value input against the text of the combobox data entries.
				if ("DMNR".equals(getSaveAs())
						&& StringUtils.isNotEmpty(getCodeSaveColumn())) {
					StringBuffer setValueBuffer = new StringBuffer();
					setValueBuffer.append("var setValue='';");
					setValueBuffer
							.append("$('input[class=combo-value][name="
									+ getId()
									+ "]').each(function(id,obj){var $obj=$(obj);");
					setValueBuffer
							.append("$($('input[comboname="
									+ getId()
									+ "]').combobox('getData')).each(function(index,value){var $value=$(value);");
					setValueBuffer.append(
							"if($value.attr('text') == $obj.val()){").append(
							"setValue += $value.attr('saveid') + '").append(
							getSeparator()).append("'");
					setValueBuffer.append("}");
					setValueBuffer.append("});");
					setValueBuffer.append("});");
					// This removes the trailing separator: "01,03," becomes "01,03". If nothing
					// matched, lastIndexOf gives -1 and JavaScript substring(0,-1) yields an empty
					// string.
					setValueBuffer.append("setValue=setValue.substring(0,setValue.lastIndexOf('"
							+ getSeparator() + "'));");
					setValueBuffer.append("dynaform.setValue(");
					setValueBuffer.append("dynaform.getField('");
					// When there is a data item, its form alias is read to prefix the target
					// field name.
					if (dataItem != null && StringUtils.isNotEmpty(dataItem.getForm()
							.getFormInfo().getAlias())) {
						setValueBuffer.append(
								dataItem.getForm().getFormInfo().getAlias())
								.append(".");
					}
					setValueBuffer.append(getCodeSaveColumn())
							.append("'),setValue);");
					// The same script runs once when the document is ready and again on every
					// click inside the combobox's inner div. This keeps the code column in step
					// with the selection.
					buffer.append("<script type='text/javascript'>");
					buffer.append("$(function(){");
					buffer.append(setValueBuffer);
					buffer.append("$('div[name="
							+ getId()
							+ "] > div').bind('click',function(){");
					buffer.append(setValueBuffer);
					buffer.append("});");
					buffer.append("});");
					buffer.append("</script>");
				}
			} else {
				// The select fills the cell by default. With the filter textbox it drops to 82.5%
				// to leave room for the textbox's 15%.
				String width = "100";
				if (this.haveSearchInput) {
					width = "82.5";
					buffer.append("<script type='text/javascript'>");
					// 脚本执行过程：
					// 1.判断文本框输入的值和option文本或value值是否有匹配的。
					buffer
							.append("function changeHy(textObj,selObj){")
							.append("var curHy = textObj.value;")
							.append("var list = selObj.options; ")
							.append(
									"for(var i=0;i<list.length;i = i + 1) ")
							// 2.是的话，把该option设为选中状态，并执行文本框的change事件。
							.append(
									"{if(list[i].value.indexOf(curHy)!=-1 || $(list[i]).text().indexOf(curHy) != -1){list[i].selected = true;$(selObj).change();");
					// 选中即跳出循环。
					buffer.append("break;").append("}").append("}").append(
							"};");
					// 3.脚本第一次执行时，下拉框的change事件是还没绑定的。在触发前就赋值，把选中比较用的值存下来
					buffer.append("$(function(){$('#").append(getId()).append(
							"').bind('change',function(){$('#").append(getId())
							.append("_1').val($('#").append(getId()).append(
									"').val());})}); ");
					buffer.append("</script>");
					// 4.用这个值去比较
					buffer.append("<input type='text' id='").append(getId())
							.append(
									"_1' value='' onkeyup=\"changeHy(this,$('#"
											+ getId()
											+ "').get(0));\" style='width:15%' />&nbsp;");

				}
				//添加级联的js
				if(StringUtils.isNotEmpty(getCascadeColumn())){
					// On change, this POSTs method getChildren with the formVersionId input's
					// value, the cascade column, the selected value and the select's field
					// attribute. On success it replaces the cascade field's HTML with msg.result;
					// otherwise it shows msg.message. The trailing change() fires once when the
					// page is ready, so the child list loads for the initial value.
					buffer.append("<script type='text/javascript'>");
					buffer.append("$(function(){$('#").append(getId()).append(
							"').bind('change', ").append(
							"function(){" +
							"$.ajax({ ").append("" +
									"type:'POST',url:ctx+'/pages/platform/dynaform/exec/ajax.jsp',dataType:'json', ").append(
							"data:{method:'getChildren',formId:$('#formVersionId').val(), ").append(
							"columnName:'").append(getCascadeColumn()).append("'," +
							"parentValue:this.value,parentField:$(this).attr('field')}, ").append(
						"success:function(msg){" +
						"if(msg.result != 'fail'){" +
						"$(dynaform.getField('").append(getCascadeColumn()).append("')).html(msg.result);} ").append(
						"else{$.messager.alert('提示信息',msg.message,'warning');}}, ").append(
						"error:function(msg,textStatus, errorThrown){" +
						"$.messager.alert('提示信息',ctx+'/pages/platform/dynaform/exec/ajax.jsp','warning');}" +
							"});}); $('#").append(getId()).append("').change();}); ");
					buffer.append("</script>");
				}
				// The id and name are both set from getId. The filter textbox, the cascade script
				// and the saveid lookup all find this select through them.
				buffer.append("<select style='width:").append(width).append(
						"%' id='").append(getId()).append("' name='").append(
						getId()).append("'");
				buffer.append(renderFieldAttribute(dataItem));
				if (must)
					buffer.append("class='easyui-validatebox' ").append(
							"required='required' ");
				buffer.append(renderScript());
				buffer.append(">");
				// In this branch the placeholder option appears only when containsEmpty is set.
				// The empty-list branch always writes it.
				if (containsEmpty)
					buffer
							.append("<option value=''>---请选择---</option>");
				for (CommonCode code : codeList) {
					String saveValue = code.getValue();
					buffer.append("<option ");
					// As in the multiple branch, saving by name puts the code in a saveid
					// attribute and the label in value, so the form submits the label.
					if ("DMNR".equals(saveAs)) {
						buffer.append(" saveid='").append(escapeHtml(saveValue)).append(
								"' ");
						saveValue = code.getLable();
					}
					buffer.append("name='" + getId() + "'").append(" value='")
							.append(escapeHtml(saveValue)).append("'");

					// A single select compares the whole stored value, with no splitting on the
					// separator.
					if (!StringUtils.isEmpty(value) && value.equals(saveValue))
						buffer.append(" selected='selected'");
					buffer.append(">");
					if ("DMNR".equals(format))
						buffer.append(escapeHtml(code.getLable()));
					else if ("DM_DMNR".equals(format))
						buffer.append(escapeHtml(code.getValue())).append("-").append(
								escapeHtml(code.getLable()));
					else if ("DMNR_DM".equals(format))
						buffer.append(escapeHtml(code.getLable())).append("-").append(
								escapeHtml(code.getValue()));
					buffer.append("</option>");
					buffer.append("");
				}
				buffer.append("</select>");
				// This reads the saveid attribute of the selected option named by the element id
				// and writes it to the code column. It runs once when the page is ready and again
				// on each change of the select.
				if ("DMNR".equals(getSaveAs())
						&& StringUtils.isNotEmpty(getCodeSaveColumn())) {
					StringBuffer setValueBuffer = new StringBuffer(
							"dynaform.setValue(");
					setValueBuffer.append("dynaform.getField('");
					if (dataItem != null && StringUtils.isNotEmpty(dataItem.getForm()
							.getFormInfo().getAlias())) {
						setValueBuffer.append(
								dataItem.getForm().getFormInfo().getAlias())
								.append(".");
					}
					setValueBuffer.append(getCodeSaveColumn()).append(
							"'), $('option[name=" + getId()
									+ "]:selected').attr('saveid'));");
					buffer.append("<script type='text/javascript'>");
					buffer.append("$(function(){").append(setValueBuffer)
							.append(
									"$('select[name="
											+ getId()
											+ "]').bind('change',function(){")
							.append(setValueBuffer).append("});").append("});");
					buffer.append("</script>");
				}
			}
		} else {
			// This fallback select has a name but no id. No filter textbox, cascade script or
			// code-column script is written for it.
			buffer.append("<select name='").append(getId()).append("'");
			buffer.append(renderFieldAttribute(dataItem));
			if (must)
				buffer.append("class='easyui-validatebox' ").append(
						"required='required' ");
			buffer.append(renderScript());
			buffer.append(">");
			buffer.append("<option value=''>---请选择---</option>");
			buffer.append("</select>");
		}
		buffer.append("</td>");
		return buffer.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a quote in a label cannot end
	 * the single-quoted value attribute. Null is returned as null, which StringBuffer.append
	 * writes as the text "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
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
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Each property is read from a fixed column code of the configuration bean. A flag is false
	 * only when its column holds "0"; a null or any other value makes it true, so a missing SFBT
	 * gives a required element.
	 */
	@Override
	public IElement fetchElement(DynaBean bean) {

		SelectElement element = new SelectElement();
		element.setId(BeanUtils.getString(bean, "YSBH"));
		element.setName(BeanUtils.getString(bean, "YSMC"));
		element.setColumnId(BeanUtils.getString(bean, "ZDXH"));
		element.setDescription(BeanUtils.getString(bean, "MS"));
		element.setMust(!"0".equals(BeanUtils.getString(bean, "SFBT")));
		element.setStyle(BeanUtils.getString(bean, "YS"));
		element.setDataSource(BeanUtils.getString(bean, "SJLY"));
		element.setJndi(BeanUtils.getString(bean, "JNDI"));
		element.setSubject(BeanUtils.getString(bean, "DMJBH"));
		element.setSql(BeanUtils.getString(bean, "SQLYJ"));
		element.setSaveAs(BeanUtils.getString(bean, "BCW"));
		element.setFormat(BeanUtils.getString(bean, "GS"));
		element.setContainsEmpty(!"0".equals(BeanUtils.getString(bean, "SFXSQXZ")));
		element.setMultiple(!"0".equals(BeanUtils.getString(bean, "SFKDX")));
		element.setSeparator(BeanUtils.getString(bean, "CZFGF"));
		element.setDefaultValue(BeanUtils.getString(bean, "MRZ"));
		element.setCodeSaveColumn(BeanUtils.getString(bean, "DMBCZD"));
		element.setHaveSearchInput(!"0".equals(BeanUtils.getString(bean, "SFDSSK")));
		element.setScript(BeanUtils.getString(bean, "JSSJ"));
		element.setCascadeColumn(BeanUtils.getString(bean, "JLZD"));
		if (StringUtils.isEmpty(element.getSeparator()))
			element.setSeparator(",");
		element.setElementType(ElementType.SELECT_ELEMENT);
		return element;

	}

	/**
	 * Renders the static designer placeholder. The ysbh, yslx, zdxh and must attributes carry the
	 * id, element type, column id and required flag. The select is narrowed when a filter textbox
	 * is shown beside it.
	 */
	@Override
	public String renderDesign() {

		StringBuffer resultBuffer = new StringBuffer();
		resultBuffer
				.append(
						"<span style='float: left; width: 100%;' class='assigned' ")
				.append(
						"ysbh='" + getId() + "' yslx='" + getElementType()
								+ "' zdxh='" + getColumnId() + "' must='"
								+ isMust() + "'>").append(
						"<span class='label' title='" + getName() + "'"
								+ " style='overflow: hidden;"
								+ "white-space: nowrap;"
								+ "text-overflow: ellipsis;'>");
		resultBuffer.append(getName() + "：</span>").append(
				"<span class='field' >");
		if (haveSearchInput)
			resultBuffer
					.append(
							"<input type='text' style='width:50px;' readonly>&nbsp;&nbsp;<select style='width:61%'></select>");
		else
			resultBuffer.append("<select style='width:82%'></select>");
		resultBuffer.append("</span></span>");
		return resultBuffer.toString();
	}

	/**
	 * A dropdown has no text type, so null is returned.
	 */
	@Override
	public TextType getTextType() {
		return null;
	}

	/**
	 * A non-empty value from the parent implementation takes precedence. Otherwise the values of
	 * all children flagged as defaults are appended in list order, with separator between them.
	 */
	@Override
	public String processInitValue(HttpServletRequest request) {
		String defaultValue = super.processInitValue(request);
		if (!StringUtils.isEmpty(defaultValue))
			return defaultValue;
		if (childsList != null && childsList.size() > 0) {
			for (ElementChild child : childsList) {
				if (child.isDefaultValue()) {
					if (!StringUtils.isEmpty(defaultValue))
						defaultValue += separator;
					defaultValue += child.getElementValue();
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Every submitted value for the parameter named by the element id is joined with separator;
	 * ["01","03"] is stored as "01,03". With no parameter the empty string is stored. Nothing is
	 * written when the element has no column.
	 */
	@Override
	public void fetchFormDataItem(HttpServletRequest request, FormDataItem item) {
		String[] values = request.getParameterValues(getId());
		String value = "";
		if (values != null && values.length > 0)
			for (int i = 0; i < values.length; i++) {
				value += values[i];
				if (i != values.length - 1)
					value += separator;
			}
		if (getColumn() != null) {
			String name = getColumn().getName();
			item.getEntity().put(name, value);
		}
	}

	/**
	 * Returns a map whose only possible key is "TEXT_" plus the column name. The map is empty when
	 * the column name, the data item or the stored value is missing.
	 */
	@Override
	public Map<String, String> renderPrint(FormDataItem dataItem) {
		List<CommonCode> codeList = null;
		if ("cache".equals(dataSource))
			codeList = FormFactory.getInstance().getCodesByCache(jndi, subject);
		else if ("sql".equals(dataSource)) {
			codeList = FormFactory.getInstance().getCodesBySql(jndi, sql);
		} else if ("assign".equals(dataSource))
			codeList = FormFactory.getInstance().getCodesByAssign(childsList);
		Map<String, String> map = new HashMap<String, String>();
		if (!StringUtils.isEmpty(getColumnName()) && dataItem != null
				&& dataItem.getEntity().get(getColumnName()) != null) {
			String value = dataItem.getEntity().getString(getColumnName());
			// 打印直接取名称值
			if ("DMNR".equals(saveAs)) {
				map.put("TEXT_" + getColumnName(), value);
			} else {
				// 打印时，若多选的值因排序并非此原来顺序显示，则需遍历多选值，去取名称。(此处以保存码表代码为例)
				String str = "";
				boolean first = true;
				if (codeList != null)
				for (CommonCode code : codeList) {
					String saveValue = code.getValue();
					if ("DMNR".equals(saveAs)) {
						saveValue = code.getLable();
					}
					// Wrapping both sides in the separator keeps a code from matching as the
					// prefix or suffix of a longer stored code: with value "10,2" and separator
					// ",", code "1" looks for ",1," in ",10,2," and does not match. Labels come
					// out in code-list order, not in stored order.
					if (!StringUtils.isEmpty(value)
							&& (separator + value + separator).contains(separator
									+ saveValue + separator)) {
						// Matched labels are joined with separator. With stored "01,03" and codes
						// 01/A, 02/B, 03/C, the result is "A,C".
						if (!first)
							str += separator;
						str += code.getLable();
						first = false;
					}
					// The entry is rewritten on every pass with the labels gathered so far, so the
					// last pass leaves the full result. A null or empty code list adds no entry at
					// all.
					map.put("TEXT_" + getColumnName(), str);
				}
			}
		}
		return map;
	}

}
