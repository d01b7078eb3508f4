/*
 * A JSP simple tag that renders an HTML select of administrative divisions for one level of a
 * cascade. The container sets the attributes through the setters and then calls doTag. doTag picks
 * rows by parentCode and can narrow them to one code held in the session as province, city or
 * county. It marks the row equal to valueCode as selected and writes the markup only after the
 * query succeeds.
 */
package com.fenrito.platform.mobile.util;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.beanutils.DynaBean;

/**
 * 级联行政区划传递
 */
public class XzqhTag extends SimpleTagSupport {

	/** 父级行政区划代码 */
	private String parentCode;
	/** 当前级行政区划代码 */
	private String valueCode;
	/** id属性值 */
	private String styleId;
	/** name属性值 */
	private String property;
	/** class属性值 */
	private String styleClass;

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public void setValueCode(String valueCode) {
		this.valueCode = valueCode;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	@Override
	public void doTag() throws JspException, IOException {
		JspWriter writer = this.getJspContext().getOut();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<select id=\"").append(styleId).append("\" ");
		buffer.append("name=\"").append(property).append("\" ");
		buffer.append("class=\"").append(styleClass).append("\">");

		JdbcDAO dao = new JdbcDAO();
		Connection connection = null;
		try {
			connection = dao.getConnection();
			QueryHelper helper = new QueryHelper();
			String province = (String)((PageContext) this.getJspContext()).getSession().getAttribute("province");
			String city = (String)((PageContext) this.getJspContext()).getSession().getAttribute("city");
			String county = (String)((PageContext) this.getJspContext()).getSession().getAttribute("county");
			StringBuffer sql = new StringBuffer("SELECT XZQHDM,XZQH FROM T_COMN_XZQHDM WHERE 1 = 1");
			// An empty parentCode adds 1 = 2, so only the placeholder option is rendered.
			if (StringUtils.isNotEmpty(parentCode)) {
				// "#" requests the top level: rows with no FDM and XZJB '1'. When the session
				// holds no province but the control is disabled and has a value, that value
				// narrows the list to itself.
				if ("#".equals(parentCode)) {
					if(StringUtils.isEmpty(province) && styleClass.indexOf("disabled") > -1 && StringUtils.isNotEmpty(valueCode)) {
						province = valueCode;
					}
					if(StringUtils.isNotEmpty(province)) {
						sql.append(" AND XZQHDM = ? ");
						helper.addParameter(java.sql.Types.VARCHAR, province);
					}
					sql.append(" AND (FDM IS NULL OR FDM='') AND XZJB = '1' ORDER BY XZQHDM ASC");
				} else {
					// A two-character parent lists its children, narrowed to the session city if
					// one is set. A four-character parent is narrowed to the session county and
					// leaves out rows named 市辖区. Other lengths get no narrowing. For example,
					// parentCode "32" lists the rows whose FDM is "32".
					if(parentCode.length() == 2) {
						if(StringUtils.isNotEmpty(city)) {
							sql.append(" AND XZQHDM = ? ");
							helper.addParameter(java.sql.Types.VARCHAR, city);
						}
					} else if(parentCode.length() == 4) {
						if(StringUtils.isNotEmpty(county)) {
							sql.append(" AND XZQHDM = ? AND XZQH <> '市辖区' ");
							helper.addParameter(java.sql.Types.VARCHAR, county);
						}
					}
					// FDM is bound last, after any narrowing code, to match the placeholder order.
					sql.append(" AND FDM = ? ORDER BY XZQHDM ASC");
					helper.addParameter(java.sql.Types.VARCHAR, parentCode);
				}
			} else {
				sql.append(" AND 1 = 2");
			}
			
			helper.setHql(sql.toString());

			List<DynaBean> beans = dao.getListValue(connection, helper);
			buffer.append("<option value=\"\">--请选择--</option>");
			for (DynaBean bean : beans) {
				// equals compares against the column's Object value, so the option is selected
				// only when that value is a String equal to valueCode.
				if (null != valueCode && valueCode.equals(bean.get("XZQHDM"))) {
					buffer.append("<option value=\"" + bean.get("XZQHDM") + "\" selected=\"selected\">"
							+ bean.get("XZQH") + "</option>");
				} else {
					buffer.append("<option value=\"" + bean.get("XZQHDM") + "\">" + bean.get("XZQH") + "</option>");
				}
			}
			buffer.append("</select>");
			writer.write(buffer.toString());
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
		} finally {
			// Closes the connection opened above on every path.
			if (null != connection) {
				CloseUtils.close(connection);
			}
		}
		super.doTag();
	}
}
