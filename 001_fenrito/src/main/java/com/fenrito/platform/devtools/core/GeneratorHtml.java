/*
 * Renders a model table as a plain HTML page with a bordered form table, written into the
 * inherited out buffer that getCode clears and encodes as UTF-8. printCodeContext writes the page
 * shell and printTableBody walks the displayed fields one or two per row. printTableField lays out
 * each row, getFieldInput builds each label and input cell, and getInitSelect turns coded fields
 * into a select of cached system code values.
 */
package com.fenrito.platform.devtools.core;

import com.fenrito.platform.devtools.GeneratorUtils;
import com.fenrito.platform.devtools.bean.ModelProperty;
import com.fenrito.platform.devtools.bean.ModelTable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:GeneratorHtml </p>
 * <p>Description: 代码生成器(Html页面生成)</p>
 *
 */
public class GeneratorHtml extends GeneratorCode{
	
	@Override
	public  void printCodeContext(ModelTable model) throws PlatformException  {
		println("<html>");
		println(String.format("<head><title>%1$s</title>", model.getConfig().getJspName()));
		println("</head>");
		println("<body><br><br>");
		println("<table width=\"80%\" align=\"center\" cellspacing=\"0\" cellpadding=\"0\" border=1 bordercolor='#B6C1CD'>");
		this.printTableBody(model);
		println("</table>");
		println("</body>");
		println("</html>");
	}
	
	/**
	 * 输出表格内容
	 * 
	 * @param model
	 * @throws PlatformException
	 */
	private void printTableBody(ModelTable model) throws PlatformException {
		/** 生成表格显示字段 */
		int colsNum = model.getConfig().getJspCols();
		// Keys are walked in the map's iteration order. When colsNum is not 1 they are consumed in
		// pairs, so five fields give three rows.
		Map<Integer, ModelProperty> map = GeneratorUtils.getShowTableFields(model.getTableFields());
		Iterator<Integer> it = map.keySet().iterator();
		while (it.hasNext()) {
			if(colsNum == 1){
				this.printTableField(map.get(it.next()));
			}else{
				Integer one = it.next();
				// With an odd field count, the last pair looks up key 0 as its second field. A
				// null result there is drawn by printTableField as a blank two-column cell.
				Integer two = 0;
				if(it.hasNext()) two = it.next();
				this.printTableField(map.get(one),map.get(two));
			}
		}
	}
	
	/**
	 * 输出表行信息
	 * 
	 * @param propertyModels
	 */
	private void printTableField(ModelProperty... propertyModels){
		int length = propertyModels.length;
		// nextapp records that the first field of a pair was a long field (over 1000) that already
		// filled a row, so the second field must open a new row.
		boolean nextapp = false;
		printlnTab("<tr>");
		for(int i = 0 ; i < propertyModels.length ; i++){
			ModelProperty propertyModel = propertyModels[i];
			if(propertyModel != null){
				// In a two-field row, a field longer than 1000 gets a full-width row. As the
				// second field, it first pads and closes the current row unless nextapp already
				// did. As the first field, it closes its row when a second field follows. Example:
				// long A with short B gives <tr>A</tr><tr>B, blank</tr>.
				if(propertyModel.getLimitLength() > 1000){
					if(length > 1){
						if( i != 0){
							if(!nextapp){
								printlnTab("\n\t\t\t<td colspan=2>&nbsp;</td>");
								printlnTab("\n\t\t </tr>");
							}
							printlnTab("\n\t\t <tr>");
						}
						printlnTab(getFieldInput(propertyModel,true).toString());
						if(i == 0){
							// Index 1 exists here because length is greater than 1.
							if(propertyModels[i + 1] != null){
								printlnTab("</tr>");
							}
							nextapp = true;
						}
					}else{
						printlnTab(getFieldInput(propertyModel,false).toString());
					}
				}else{
					if(nextapp && length > 1) printlnTab("\n\t\t <tr>");
					printlnTab(getFieldInput(propertyModel,false).toString());
					if(nextapp && length > 1) printlnTab("\n\t\t\t<td colspan=2>&nbsp;</td>");
				}
			}else{
				// A missing second field becomes a blank cell spanning the label and input
				// columns, except after a long first field whose row is already full.
				if(length != 1 && !nextapp) printlnTab("\n\t\t\t<td colspan=2>&nbsp;</td>");
			}
		}
		printlnTab("</tr>");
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
		// Required fields get a red asterisk before their description.
		String label = propertyModels.isMust() ? "<font color=red>*</font>"+ propertyModels.getDesc() : propertyModels.getDesc();
		String htmltyp = "text";
		String property = GeneratorUtils.getFieldName(propertyModels.getName());
		String format = propertyModels.getFormat();
		String onClick = "";
		String maxLength = "";
		String InputCss = "class='td-text'";
		String htmlText = "\n\t\t\t <td %1$s><input type='%2$s' name=\"%3$s\" onchange=\"return checkValid(this, '%4$s')\" %5$s %6$s/></td>";
		// Over 1000 characters, the input becomes a textarea, with htmltyp supplying the tag name
		// and its attributes. A limit of exactly 1000 gets neither a textarea nor a maxlength.
		if(propertyModels.getLimitLength() > 1000){ 
			htmltyp = "textarea rows=\"5\" cols=\"70\"";
			htmlText = "\n\t\t\t <td %1$s><%2$s row=5 cols=70 name=\"%3$s\" onchange=\"return checkValid(this, '%4$s')\" %5$s %6$s></textarea></td>";
		}
		if("DATE".equals(format)) onClick = "ondblclick=\"calendar(this)\"";
		if("STRING".equals(format) && propertyModels.getLimitLength() < 1000) {
			maxLength = String.format("maxlength='%1$s'", propertyModels.getLimitLength());
		}
		// colspan=3 lets a long field's input fill the remaining three cells of a four-column row.
		if(isCols) InputCss = InputCss + " colspan=\"3\"";
		trHTML.append(String.format("\n\t\t\t <td %1$s>%2$s：</td>", "class='td-lable'", label));
		// A select replaces the input only when both subject and fdm are non-empty.
		if(!StringUtils.isEmpty(propertyModels.getSubject()) && !StringUtils.isEmpty(propertyModels.getFdm())){
			trHTML.append(getInitSelect(propertyModels.getSubject(),propertyModels.getFdm(),InputCss,property));
		}else{
			trHTML.append(String.format(htmlText, InputCss, htmltyp, property, format, onClick, maxLength));
		}
		return trHTML;
	}
	
	/**
	 * 获取Select下拉框
	 * 
	 * @param subject
	 * @param fdm
	 * @param InputCss
	 * @param property
	 * @return
	 * @throws PlatformException 
	 */
	private StringBuilder getInitSelect(String subject,String fdm,String InputCss, String property) throws PlatformException {
		StringBuilder tdHTML = new StringBuilder();
		String select	= "\n\t\t\t <td %1$s><select name=\"%2$s\">";
		String option	= "\n\t\t\t\t <option value=\"%1$s\">%2$s</option>";
		// Each cached code for subject becomes an option, using its code id as the value and its
		// value as the text. An empty list gives an empty select.
		List<SystemCode> list = SystemCodesCache.getInstance().getSystemCodeList(subject);
		tdHTML.append(String.format(select,InputCss,property));
		for(SystemCode code : list){
			tdHTML.append(String.format(option, code.getCodeId(),code.getValue()));
		}
		tdHTML.append("\n\t\t\t\t</select>");
		tdHTML.append("\n\t\t\t</td>");
		return tdHTML;
	}

}
