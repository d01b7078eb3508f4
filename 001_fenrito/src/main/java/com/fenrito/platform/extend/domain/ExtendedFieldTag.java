/*
 * JSP body tag that prints the extension-field block for a business record. doStartTag starts a
 * fresh buffer and, when type is non-empty, fills it with the markup the extend manager builds
 * from the defineId, businessType, businessId, colNum, type and percents attributes. doEndTag then
 * appends hidden inputs carrying those same attributes and writes the whole buffer to the page.
 * doEndTag relies on the buffer that doStartTag creates, so for each use of the tag the two must
 * run in that order.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.extend.ExtendFactory;
import com.fenrito.platform.util.StringUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.taglib.TagUtils;

public class ExtendedFieldTag extends BodyTagSupport {
	
	private static final long serialVersionUID = 1L;
	
	// 设计还是展示
	private String type;
	
	// 自定义字段表的业务类型参数
	private String businessType ;
	// 自定义字段的定义标识
	private String defineId ;
	// 业务数据标识
	private String businessId ;
	// 展示自定义字段的列数
	private int colNum;
	// 服务器端生成的html代码
	private StringBuffer html;
	
	private String percents;

	@Override
	public int doStartTag() throws JspException {
		
		// A new buffer on each start keeps output from an earlier use of a reused tag instance out
		// of this one.
		html 		= new StringBuffer();
		if (StringUtils.isNotEmpty(type)){
			html.append(ExtendFactory.getExtendManager().formatExtendDefinitions(null, defineId, businessType, businessId, colNum,type,percents));
		}
		
		return BodyTagSupport.EVAL_BODY_BUFFERED;		
	}
	
	@Override
	public int doEndTag() throws JspException {
		//将组件所需要的属性，包括业务类型、单证类型、业务Id、每行展示的字段数都以隐藏域的形式放在页面上，供JS方法获取
		TagUtils tagUtils = TagUtils.getInstance();
		// Each hidden input id is the escaped businessType plus a suffix, so ORDER gives
		// ORDER_type and ORDER_colNum, and page scripts can find the settings of each block.
		String bt = tagUtils.filter(businessType);
		html.append("<input type='hidden' id='" + bt + "_type' value='" + tagUtils.filter(type) + "'/>");
		html.append("<input type='hidden' id='" + bt + "_businessType' value='" + bt + "'/>");
		html.append("<input type='hidden' id='" + bt + "_defineId' value='" + tagUtils.filter(defineId) + "'/>");
		html.append("<input type='hidden' id='" + bt + "_businessId' value='" + tagUtils.filter(businessId) + "'/>");
		html.append("<input type='hidden' id='" + bt + "_colNum' value='" + colNum + "'/>");
		html.append("<input type='hidden' id='" + bt + "_percents' value='" + tagUtils.filter(percents) + "'/>");
		TagUtils.getInstance().write(pageContext, html.toString());
		return BodyTagSupport.EVAL_PAGE;
	}
	
	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getDefineId() {
		return defineId;
	}

	public void setDefineId(String defineId) {
		this.defineId = defineId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public StringBuffer getHtml() {
		return html;
	}

	public void setHtml(StringBuffer html) {
		this.html = html;
	}

	public int getColNum() {
		return colNum;
	}
	
	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPercents() {
		return percents;
	}

	public void setPercents(String percents) {
		this.percents = percents;
	}
	
	
}
