/*
 * JSP tag that, at its end tag, renders the recorded opinions of one flow instance for one opinion
 * type and, when allowed, an input box for a new opinion. queryOpinionData reads the CLR, JSSJ and
 * CLRYJ rows for freeflowId, keeps only those whose CLRYJ starts with opinionType followed by
 * "#####", and trims the list to showDataNum. buildHtml formats each kept row through pattern. It
 * adds the textarea only when showInput is set, the current user holds opinionType in the loaded
 * flow definition, and the instance is not finished. Tag attributes set every field these methods
 * read, so they must be set before doEndTag.
 */
package com.fenrito.platform.freeflow.tag;

import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;

/**
 * The Class PowerOpinionTag. 意见框标签 构建意见框，包括意见显示区域和意见填写区域
 */
public class PowerOpinionTag extends TagSupport {

	private static final long serialVersionUID = -491291250743702769L;
	
	/**
	 * Tokens in pattern that are replaced by the HTML-escaped opinion text and by the handler's
	 * user name.
	 */
	private static final String OPINION = "#opinion#";
	
	private static final String USERNAME = "#userName#";

	/** 流程实例ID */
	private String freeflowId;
	/** 意见类别 */
	private String opinionType;
	/**
	 * 意见输出模板 默认输出 #opinion# #userName# #yyyy-MM-dd HH:mm#,表示输出内容、空格、办理人和日期
	 */
	private String pattern = "#opinion# #userName# #yyyy-MM-dd HH:mm#";
	/**
	 * 样式控制项，默认值为空
	 * 
	 */
	private String styleClass;
	/** 是否显示意见输入框 */
	private boolean showInput = true;
	/**
	 * 排序参数，默认为JSSJ ASC
	 */
	private String orderBy = "JSSJ ASC";

	/**
	 * rows and cols are written directly as the textarea's rows and cols attributes.
	 */
	private int rows = 5;

	private int cols = 70;
	
	/**
	 * prefix is put before each rendered opinion as is, without escaping.
	 */
	private String prefix = "";
	/**
	 * 需要显示的意见数量，默认全部显示
	 */
	private int showDataNum = -1;
	
	/**
	 * When true, each opinion after the first is preceded by a grey separator div; otherwise an
	 * empty div is written.
	 */
	private boolean splitLine = true; 

	/**
	 * Gets the freeflow id.
	 *
	 * @return the freeflow id
	 */
	public String getFreeflowId() {
		return freeflowId;
	}

	/**
	 * Sets the freeflow id.
	 *
	 * @param freeflowId the new freeflow id
	 * 
	 */
	public void setFreeflowId(String freeflowId) {
		this.freeflowId = freeflowId;
	}

	/**
	 * Gets the opinion type.
	 *
	 * @return the opinion type
	 */
	public String getOpinionType() {
		return opinionType;
	}

	/**
	 * Sets the opinion type.
	 *
	 * @param opinionType the new opinion type
	 */
	public void setOpinionType(String opinionType) {
		this.opinionType = opinionType;
	}

	/**
	 * Gets the pattern.
	 *
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Sets the pattern.
	 *
	 * @param pattern the new pattern
	 * 
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Gets the style class.
	 *
	 * @return the style class
	 */
	public String getStyleClass() {
		return styleClass;
	}

	/**
	 * Sets the style class.
	 *
	 * @param styleClass the new style class
	 */
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	/**
	 * Checks if is show input.
	 *
	 * @return true, if is show input
	 */
	public boolean isShowInput() {
		return showInput;
	}

	/**
	 * Sets the show input.
	 *
	 * @param showInput the new show input
	 */
	public void setShowInput(boolean showInput) {
		this.showInput = showInput;
	}

	/**
	 * @return the orderBy
	 */
	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * @param orderBy the orderBy to set
	 */
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * get rows
	 * @return int
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * set rows
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}
	
	
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	

	public int getShowDataNum() {
		return showDataNum;
	}

	public void setShowDataNum(int showDataNum) {
		this.showDataNum = showDataNum;
	}
	
	
	public boolean isSplitLine() {
		return splitLine;
	}
	
	public void setSplitLine(boolean splitLine) {
		this.splitLine = splitLine;
	}

	/**
	 * Instantiates a new power opinion tag.
	 */
	public PowerOpinionTag() {
		super();
	}


	@Override
	public int doEndTag() throws JspException {
		try {
			List<DynaBean> beans = queryOpinionData();
			// The loaded flow is used only by buildHtml, which passes its definition to the
			// opinion-type permission check.
			IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
			String html = buildHtml(freeflow,beans);
			pageContext.getOut().write(html);
		} catch (IOException e) {
			// Only write failures are caught and printed; any call that reaches the return lets
			// the rest of the page render.
			e.printStackTrace();
		}
		return EVAL_PAGE;
	}
	

	/**
	 * Builds the html.
	 *
	 * @param beans the beans
	 * @return the string
	 */
	public String buildHtml(IFreeflow freeflow , List<DynaBean> beans) {
		StringBuffer html = new StringBuffer();
		if (!BeanUtils.emptyCollection(beans)) {
			boolean first = true;
			for (DynaBean bean : beans) {
				String CLRYJ = BeanUtils.getString(bean, "CLRYJ");
				// Stored text has the form "<type>#####<opinion>", so the type and the
				// five-character separator are dropped; for example "audit#####Agreed" becomes
				// "Agreed".
				int index = CLRYJ.indexOf("#####");
				if (index != -1) {
					CLRYJ = CLRYJ.substring(index + 5);
				}
				IUser user = JDBCUsersCache.getInstance().getUser(BeanUtils.getString(bean, "CLR"));
				// With the default pattern, opinion "Agreed" by user u1 gives "Agreed u1
				// #yyyy-MM-dd HH:mm#" at this point.
				String opinion = prefix+pattern.replace(OPINION, escapeHtml(CLRYJ)).replace(USERNAME, escapeHtml(user.getUserName()));
				Date time = BeanUtils.getDateValue(bean, "JSSJ");
				if (time != null && pattern.indexOf("#yyyy")>-1) {
					// The format is the text from just after the first "#yyyy" marker up to the
					// last "#", here "yyyy-MM-dd HH:mm", and the whole "#...#" token is replaced
					// by JSSJ in that format. A row with no JSSJ keeps the raw token.
					String formatStr = opinion.substring(opinion.indexOf("#yyyy")+1, opinion.lastIndexOf("#"));
					opinion = opinion.replace("#"+formatStr+"#", DateUtils.simpleDateFormat(time, formatStr));
				}
				if(splitLine && !first) {
					html.append("<div style='margin-top:5px;margin-bottom:5px;border-bottom:#CCCCCC 1px solid;'></div>");
				} else {
					html.append("<div></div>");
				}
				html.append("<span style=\"text-align:left;\">").append(opinion).append("</span>");
				first = false;
			}
		}
		// The permission is checked against the current share id even when there are no opinions,
		// so freeflow must be non-null here.
		boolean contains = FreeflowFactory.getCache().isUserContainsOpinionType(ActionHelper.getShareId(),
				freeflow.getFreeflowDef(),
				opinionType);
		// isFinish is evaluated last and runs only when the first two conditions hold.
		if (showInput && contains && !isFinish()) {
			// The header shows the current user and the current time as yyyy-M-d HH:mm, followed
			// by a button that calls underway.selectOpinion with "#" + opinionType and with
			// opinionType_shareId.
			String kjyj = new StringBuilder().append("<div style=\"height:18px;line-height:18px;float:left;color:#0089CD;font-size:12px;\">")
					.append(ActionHelper.getShareName())
					.append(" 于 ")
					.append(DateUtils.simpleDateFormat(new Date(), "yyyy-M-d HH:mm"))
					.append("：</div>")
					.append("<div style=\"float:left;width:20px;height:18px;font-size:12px;font-family:微软雅黑,Arial;cursor:pointer;margin:1px;background:#A8E1FF;color:#FFFFFF;text-align:center;\" ")
					.append("onclick=\"underway.selectOpinion('#").append(opinionType)
					.append("','").append(opinionType).append("_").append(ActionHelper.getShareId()).append("');\">···</div>")
					.toString();
			StringBuffer input = new StringBuffer();
			// The textarea id is opinionType, the same id the button's "#" + opinionType argument
			// refers to, and freeflowId is carried as an extra attribute.
			input.append("<div style=\"text-align:center;\">")
				.append(kjyj)
				.append("<textarea id=\"").append(opinionType).append("\" name=\"opinion\" rows=\"").append(rows).append("\" cols=\"").append(cols)
					.append("\" freeflowId=\"").append(freeflowId).append("\"");
			// An empty styleClass gets inline default styling; otherwise only the class attribute
			// is written.
			if (StringUtils.isEmpty(styleClass)) {
				input.append(" style=\"margin:5 auto;width: 100%;border:1px solid #f8cd59;outline: 1px solid #f8cd59;\" ");
			} else {
				input.append(" class=\"").append(styleClass).append("\" ");
			}
			input.append("></textarea></div>");
			html.append(input);
		}
		return html.toString();
	}

	/**
	 * Query opinion data.
	 *
	 * @return the list
	 */
	private List<DynaBean> queryOpinionData() {
		JdbcDAO dao = new JdbcDAO();
		NamedQueryHelper query = new NamedQueryHelper();
		// Every opinion row for the instance is fetched in orderBy order (JSSJ ASC by default),
		// and the type filtering is done below.
		String sql = "SELECT CLR,JSSJ,CLRYJ FROM V_WORKFLOW_BZXX WHERE LCSLBH = #LCSLBH#  ORDER BY " + orderBy;
		query.setUsql(sql);
		query.bindParameter("LCSLBH",Types.VARCHAR,freeflowId);
		List<DynaBean> beans = dao.getListValue(null, query);
		List<DynaBean> result = new ArrayList<DynaBean>();
		if (!BeanUtils.emptyCollection(beans)) {
			for (DynaBean bean : beans) {
				String opinion = BeanUtils.getString(bean, "CLRYJ");
				int index = opinion.indexOf("#####");
				// Rows without "#####" are dropped, and a row is kept only when the text before
				// the first separator equals opinionType exactly.
				if (index != -1) {
					String opinionType = opinion.substring(0, index);
					if (opinionType.equals(this.opinionType)) {
						result.add(bean);
					}
				}
			}
		}
		// -1 means no limit. Any other value must be zero or more: 2 with five matches returns the
		// first two, and 2 with one match returns one. The returned subList is a view backed by
		// result.
		if(showDataNum !=-1) {
			return result.subList(0, Math.min(showDataNum, result.size()));
		}
		return result;
	}
	
	/**
	 * & is replaced first so the entities added afterwards are not escaped again; single quotes
	 * pass through unchanged.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * The instance counts as finished only when a T_WORKFLOW_GZLCSL row with BH equal to
	 * freeflowId has YWZT 'Finished'; if there is no such row, it is not finished.
	 */
	private boolean isFinish() {
		JdbcDAO dao = new JdbcDAO();
		String sql = "SELECT BH FROM T_WORKFLOW_GZLCSL WHERE BH=#BH# AND YWZT='Finished' ";
		NamedQueryHelper helper = new NamedQueryHelper(sql);
		helper.bindParameter("BH",Types.VARCHAR,freeflowId);
		if (dao.getSingleRow(null, helper)!=null)  {
			return true;
		}
		return false;
	}

}
