/*
 * Serializable bean for one dynamic query page: its number and name, the list configuration both
 * as JSON text and as an object, query-condition JSON, script, style, header and footer HTML,
 * generated page HTML and export fields. deepClone returns an independent copy by round-tripping
 * the object through Java serialization.
 */
package com.fenrito.platform.common.component.queryservice.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 动态查询配置（列表、查询条件、脚本、样式、页头页尾）
 */
public class ConfigVO implements Serializable
{

	private static final long serialVersionUID = -4557398124506873190L;
	/**
	 * 序号
	 */
	private String xh;
	/**
	 * 编号
	 */
	private String no;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 列表配置 JSON（PZLB）
	 */
	private String listConfigJson;
	/**
	 * 列表配置对象
	 */
	private ListConfigVO listConfig;
	/**
	 * 查询条件配置 JSON（PZCX）
	 */
	private String queryConfigJson;
	/**
	 * 脚本（JB）
	 */
	private String javascript;
	/**
	 * 样式（YS）
	 */
	private String style;
	/**
	 * 页头 HTML（TBXX）
	 */
	private String pageHeaderHtml;
	/**
	 * 页尾 HTML（WBXX）
	 */
	private String pageFooterHtml;
	/**
	 * 生成的页面 HTML
	 */
	private String htmlContent;
	/**
	 * 导出字段（逗号分隔）
	 */
	private String exportFilds;

	public String getXh()
	{
		return xh;
	}

	public void setXh(String xh)
	{
		this.xh = xh;
	}

	public String getNo()
	{
		return no;
	}

	public void setNo(String no)
	{
		this.no = no;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getListConfigJson()
	{
		return listConfigJson;
	}

	public void setListConfigJson(String listConfigJson)
	{
		this.listConfigJson = listConfigJson;
	}

	/**
	 * listConfig and listConfigJson are separate fields; setting one does not update the other, so
	 * code that changes one must refresh the other if both are read later.
	 */
	public ListConfigVO getListConfig()
	{
		return listConfig;
	}

	public void setListConfig(ListConfigVO listConfig)
	{
		this.listConfig = listConfig;
	}

	public String getQueryConfigJson()
	{
		return queryConfigJson;
	}

	public void setQueryConfigJson(String queryConfigJson)
	{
		this.queryConfigJson = queryConfigJson;
	}

	public String getJavascript()
	{
		return javascript;
	}

	public void setJavascript(String javascript)
	{
		this.javascript = javascript;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public String getPageHeaderHtml()
	{
		return pageHeaderHtml;
	}

	public void setPageHeaderHtml(String pageHeaderHtml)
	{
		this.pageHeaderHtml = pageHeaderHtml;
	}

	public String getPageFooterHtml()
	{
		return pageFooterHtml;
	}

	public void setPageFooterHtml(String pageFooterHtml)
	{
		this.pageFooterHtml = pageFooterHtml;
	}

	public String getHtmlContent()
	{
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent)
	{
		this.htmlContent = htmlContent;
	}

	public String getExportFilds()
	{
		return exportFilds;
	}

	public void setExportFilds(String exportFilds)
	{
		this.exportFilds = exportFilds;
	}

	/**
	 * 深Clone方法
	 * 
	 * @return 属性相同的 ConfigVO
	 */
	public ConfigVO deepClone() throws Exception {
		// Writes this object and everything it references into an in-memory byte array; any
		// referenced object that is not Serializable makes writeObject throw
		// NotSerializableException.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		// Closing the output stream flushes its buffered bytes; reading bos before this call would
		// see an incomplete stream.
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		try {
			// readObject builds new instances of every nested object, so the copy shares no
			// mutable state with the original; the String fields are immutable either way.
			return (ConfigVO) ois.readObject();
		} finally {
			// The input stream is closed even when readObject throws ClassNotFoundException or a
			// stream error, and that exception then propagates to the caller.
			ois.close();
		}
	}

}
