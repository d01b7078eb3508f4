/*
 * Produces a JSP page by filling placeholders in the template text taken from the model's config,
 * writing the result into the inherited out buffer. Because getCode tests for this class, the
 * bytes are GBK when the output declares a GBK encoding and UTF-8 otherwise. printCodeContext
 * substitutes the form table from getTableBody, the hidden fields from getFormHidden and the
 * nbean:config element from getNbeanConfig. Rows are built by createTableField, which hands each
 * cell to getFieldInput and coded fields to getInitSelect.
 */
package com.fenrito.platform.devtools.core;

import com.fenrito.platform.devtools.GeneratorUtils;
import com.fenrito.platform.devtools.bean.ModelProperty;
import com.fenrito.platform.devtools.bean.ModelTable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:GeneratorJsp </p>
 * <p>Description: 代码生成器(JSP页面生成)</p>
 *
 */
public class GeneratorJsp extends GeneratorCode{
	
	@Override
	public void printCodeContext(ModelTable model) throws PlatformException {
		String context = model.getConfig().getJspModelContext();
		// An empty template produces no output at all. replaceAll treats $ and backslash in the
		// replacement text as special, so any $ in inserted text must arrive as \$ to appear
		// literally.
		if(!StringUtils.isEmpty(context)){
			context = context.replaceAll("#TABLE_BODY#", this.getTableBody(model));
			// Each $ in the hidden-field text becomes \$, so the outer replaceAll writes it back
			// as a plain $.
			context = context.replaceAll("#FORM_HIDDEN#", this.getFormHidden(model).replaceAll("\\$", "\\\\\\$"));
			context = context.replaceAll("#NBEAN_CONFIG#", this.getNbeanConfig(model));
			this.print(context);
		}
		
	}
	
	/**
	 * 获得nbean:config节点
	 * 
	 * @param model
	 * @return
	 * @throws PlatformException 
	 */
	private String getNbeanConfig(ModelTable model) throws PlatformException {
		StringBuilder config = new StringBuilder();
		String tableName = model.getFullTableName();
		List<ModelProperty> pkList = model.getKeyFields();
		config.append("<nbean:config table=\"").append(tableName).append("\"");
		// The dataSource attribute is added only when a JNDI name is set.
		if (!StringUtils.isEmpty(model.getJndi())) {
			config.append(" dataSource=\"").append(model.getJndi()).append("\"");
		}
		config.append(">\r");
		// Each key column gets a keyGenerate entry with its name upper-cased. With no key fields,
		// the config element is left empty.
		if (pkList != null && pkList.size() > 0) {
			for (ModelProperty field : pkList) {
				String name = field.getName().toUpperCase();
				config.append("\n\t<nbean:keyGenerate column=\"").append(name).append("\" type=\"generate\"  value=\"generate\" />\r");
		    }
		}
		config.append("\n</nbean:config>");
		return config.toString();
	}
	
	/**
	 * 获得表格输入定义的内容
	 * 
	 * @param model
	 * @return
	 * @throws PlatformException 
	 */
	private String getTableBody(ModelTable model) throws PlatformException {
		StringBuilder tableBody = new StringBuilder();
		int colsNum = model.getConfig().getJspCols();
		// The first row holds only empty cells that fix the column widths: 40/60 for one column,
		// and 20/30/20/30 for two label-input pairs.
		if(colsNum == 1){
			tableBody.append("<tr><td width='40%'></td><td width='60%'></td></tr>\r");
		}else{
			tableBody.append("<tr><td width='20%'></td><td width='30%'></td><td width='20%'></td><td width='30%'></td></tr>\r");
		}
		/** 生成表格显示字段 */
		Map<Integer, ModelProperty> map = GeneratorUtils.getShowTableFields(model.getTableFields());
		Iterator<Integer> it = map.keySet().iterator();
		while (it.hasNext()) {
			if(colsNum == 1){
				this.createTableField(tableBody,map.get(it.next()));
			}else{
				// When colsNum is not 1, fields are taken two per row. With an odd count, the
				// second lookup uses key 0, and a null result becomes a blank cell in
				// createTableField.
				Integer one = it.next();
				Integer two = 0;
				if(it.hasNext()) two = it.next();
				this.createTableField(tableBody,map.get(one),map.get(two));
			}
		}
		return tableBody.toString();
	}
	
	/**
	 * 获得隐藏域定义的内容
	 * 
	 * @param model
	 * @return
	 * @throws PlatformException 
	 */
	private String getFormHidden(ModelTable model) throws PlatformException {
		StringBuilder froHidden = new StringBuilder();
		/** 生成隐藏字段 */
		List<ModelProperty> list = GeneratorUtils.getHiddenTableFields(model.getTableFields());
		for (ModelProperty pmodel : list) {
			// property and styleId both use the upper-cased field name, the same form
			// getFieldInput gives the visible inputs.
			String name = GeneratorUtils.getFieldName(pmodel.getName()).toUpperCase();
			froHidden.append(String.format("\n\t<html:hidden property=\"%1$s\" styleId=\"%2$s\" />", name, name));
		}
		return froHidden.toString();
	}
	
	/**
	 * 生成表行信息
	 * 
	 * @param tableBody
	 * @param propertyModels
	 */
	protected void createTableField(StringBuilder tableBody,ModelProperty... propertyModels){
		// Row layout follows the same rule as the HTML generator. In a two-field row, a field
		// longer than 1000 takes a whole row, and nextapp marks that the first field did so,
		// making the second open a new row padded with a blank cell. Example: short A with long B
		// gives <tr>A, blank</tr><tr>B</tr>.
		int length = propertyModels.length;
		boolean nextapp = false;
		tableBody.append("\n\t\t<tr>");
		for(int i = 0 ; i < propertyModels.length ; i++){
			ModelProperty propertyModel = propertyModels[i];
			if(propertyModel != null){
				if(propertyModel.getLimitLength() > 1000){
					if(length > 1){
						if( i != 0){
							if(!nextapp){
								tableBody.append("\n\t\t\t<td colspan=2>&nbsp;</td>");
								tableBody.append("\n\t\t</tr>");
							}
							tableBody.append("\n\t\t<tr>");
						}
						tableBody.append(getFieldInput(propertyModel,true));
						if(i == 0){
							if(propertyModels[i + 1] != null){
								tableBody.append("\n\t\t</tr>");
							}
							nextapp = true;
						}
					}else{
						tableBody.append(getFieldInput(propertyModel,false));
					}
				}else{
					if(nextapp && length > 1) tableBody.append("\n\t\t<tr>");
					tableBody.append(getFieldInput(propertyModel,false));
					if(nextapp && length > 1) tableBody.append("\n\t\t\t<td colspan=2>&nbsp;</td>");
				}
			}else{
				if(length != 1 && !nextapp) tableBody.append("\n\t\t\t<td colspan=2>&nbsp;</td>");
			}
		}
		tableBody.append("\n\t\t</tr>");
	}

	/**
	 * 获得输入框的定义
	 * 
	 * @param propertyModels
	 * @param isCols
	 * @return
	 */
	private StringBuilder getFieldInput(ModelProperty propertyModels, boolean isCols) {
		StringBuilder trHTML = new StringBuilder();
		String label = propertyModels.isMust() ? "<font color=red>*</font>"+ propertyModels.getDesc() : propertyModels.getDesc();
		String htmltyp = "text";
		String property = GeneratorUtils.getFieldName(propertyModels.getName()).toUpperCase();
		String format = propertyModels.getFormat();
		String onClick = "";
		String maxLength = "";
		String InputCss = "class='td-text'";
		if(propertyModels.getLimitLength() > 1000){ 
			htmltyp = "textarea rows=\"5\" cols=\"70\"";
		}
		if("DATE".equals(format)) onClick = "ondblclick=\"calendar(this)\"";
		if("STRING".equals(format) && propertyModels.getLimitLength() < 1000) {
			maxLength = String.format("maxlength='%1$s'", propertyModels.getLimitLength());
		}
		if(isCols) InputCss = InputCss + " colspan=\"3\"";
		trHTML.append(String.format("\n\t\t\t <td %1$s>%2$s：</td>", "class='td-lable'", label));
		// Unlike the HTML generator, a subject alone is enough to render a select here.
		if(!StringUtils.isEmpty(propertyModels.getSubject())){
			trHTML.append(getInitSelect(propertyModels.getSubject(),InputCss, GeneratorUtils.getFieldName(propertyModels.getName()).toUpperCase()));
		}else{
			// propertyId is the text after the last dot, or the whole name when there is no dot;
			// for example, A.B gives B. It serves as the styleId and, for dates, as the calendar
			// argument.
			String propertyId = property.substring(property.lastIndexOf(".")+1);
			// Dates get a 90px input beside a calendar image button. This test ignores case, while
			// the double-click handler above needs exactly DATE.
			if ("DATE".equalsIgnoreCase(format)) {
				trHTML.append(
				String.format(
				"\n\t\t\t <td %1$s>" +
				"\n\t\t\t    <span style=\"float: left;\">" +
				"\n\t\t\t       <html:%2$s property=\"%3$s\" styleId=\"%4$s\" onchange=\"return checkValid(this, '%5$s')\" %6$s %7$s style=\"width: 90px;\"/>" +
				"\n\t\t\t    </span>" +
				"\n\t\t\t    <span style=\"float: left;margin-top: 3px;\">" +
				"\n\t\t\t       <nbean:img alt=\"%8$s\" hiddenInView=\"true\" src=\"images/ebcm/common/BUTTON_time.gif\" onclick=\"calendar(%9$s)\"/>" +
				"\n\t\t\t    </span>" +
				"\n\t\t\t  </td>", InputCss, htmltyp, property, propertyId, format, onClick, maxLength, label, propertyId));
			} else if ("FLOAT".equalsIgnoreCase(format) || "INTEGER".equalsIgnoreCase(format)) {
				// The width text is swapped before formatting, so the %% escape disappears and
				// FLOAT or INTEGER values are right-aligned in a 90px box.
				trHTML.append(
				String.format(
				"\n\t\t\t <td %1$s><html:%2$s property=\"%3$s\" styleId=\"%4$s\" onchange=\"return checkValid(this, '%5$s')\" %6$s %7$s style=\"width: 100%%\"/></td>".replace("width: 100%%", "text-align:right;width: 90px"), 
				InputCss, htmltyp, property, propertyId, format, onClick, maxLength));
			} else {
				trHTML.append(
				String.format(
				"\n\t\t\t <td %1$s><html:%2$s property=\"%3$s\" styleId=\"%4$s\" onchange=\"return checkValid(this, '%5$s')\" %6$s %7$s style=\"width: 100%%\"/></td>", 
				InputCss, htmltyp, property, propertyId, format, onClick, maxLength));
			}
		}
		return trHTML;
	}
	
	/**
	 * 获取Select下拉框
	 * 
	 * @param subject
	 * @param InputCss
	 * @param property
	 * @return
	 * @throws PlatformException 
	 */
	private StringBuilder getInitSelect(String subject,String InputCss, String property) throws PlatformException {
		StringBuilder tdHTML = new StringBuilder();
		// The Java text \\$ puts a backslash before ${autoform.map.PROPERTY}, so the later
		// replaceAll into #TABLE_BODY# writes a literal $. Option labels and values are read from
		// DMNR and DM.
		tdHTML.append(String.format(
		"\n\t\t\t <td %1$s>"+
		"\n\t\t\t\t <nbean:bselect dmjbh=\"%2$s\" id=\"%3$s\" name=\"%3$s\" labelName=\"%4$s\" valueName=\"%5$s\" value=\"%6$s\" style=\"%7$s\">",
		InputCss, subject, property, "DMNR", "DM","\\${autoform.map."+property+"}", "width:100%;"));
		// An option with an empty value comes first as the default choice.
		tdHTML.append("\n\t\t\t\t\t <option value=\"\">--请选择--</option>");
		tdHTML.append("\n\t\t\t\t </nbean:bselect>");
		tdHTML.append("\n\t\t\t </td>");
		return tdHTML;
	}
}
