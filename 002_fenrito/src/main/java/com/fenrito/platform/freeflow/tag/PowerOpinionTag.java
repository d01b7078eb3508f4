/*
 * Renders a JSP tag that lists the opinions recorded for one flow instance and, when allowed, an
 * input box for writing a new one. At the end tag, queryOpinionData loads opinion rows for the
 * instance, or for one step and its ancestor steps, and keeps only rows whose type prefix matches
 * opinionType. buildHtml then formats each row through pattern. It appends a textarea only when
 * input is enabled, the current user holds that opinion type and isFinish finds the instance
 * unfinished. Tag attributes arrive through the setters before doEndTag runs.
 */
package com.fenrito.platform.freeflow.tag;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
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

public class PowerOpinionTag extends TagSupport {

	private static final long serialVersionUID = -491291250743702769L;

	/**
	 * Placeholders in pattern that are replaced by the escaped opinion text and user name; the
	 * date part of pattern is a #yyyy...# token whose inner text is the date format.
	 */
	private static final String OPINION = "#opinion#";
	private static final String USERNAME = "#userName#";

	/**
	 * 流程实例ID:必填
	 */
	private String freeflowId;
	
	/**
	 * 意见类型:必填
	 */
	private String opinionType;
	
	/**
	 * 表达式
	 */
	private String pattern = "#opinion# #userName# #yyyy-MM-dd HH:mm#";
	
	/**
	 * 步骤实例ID
	 */
	private String stepId;

	/**
	 * 样式
	 */
	private String styleClass;
	
	/**
	 * 是否显示输入域
	 */
	private boolean showInput = true;
	
	/**
	 * 排序
	 */
	private String orderBy = "JSSJ ASC";
	
	/**
	 * textArea属性：输入域的行数
	 */
	private int rows = 5;
	
	/**
	 * textArea属性：输入域的列数
	 */
	private int cols = 70;
	
	/**
	 * 意见前缀
	 */
	private String prefix = "";
	
	/**
	 * 呈现意见数据条数
	 */
	private int showDataNum = -1;
	
	/**
	 * 意见内容分割线
	 */
	private boolean splitLine = true;

	
	
	public String getFreeflowId() {
		return freeflowId;
	}

	public void setFreeflowId(String freeflowId) {
		this.freeflowId = freeflowId;
	}

	public String getOpinionType() {
		return opinionType;
	}

	public void setOpinionType(String opinionType) {
		this.opinionType = opinionType;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public boolean isShowInput() {
		return showInput;
	}

	public void setShowInput(boolean showInput) {
		this.showInput = showInput;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	
	public int getRows() {
        return rows;
    }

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

    @Override
	public int doEndTag() throws JspException{
		try {
			List<DynaBean> beans = this.queryOpinionData();
			IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null,freeflowId,false);
			String html = this.buildHtml(freeflow, beans);
			this.pageContext.getOut().write(html);
		} catch (IOException e) {
			// Only the IOException from writing is handled; its message is logged and the tag
			// still returns normally.
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
		// 6 is the value of Tag.EVAL_PAGE, so the rest of the JSP page continues to be evaluated.
		return 6;
	}
	
	public String buildHtml(IFreeflow freeflow,List<DynaBean> beans){
		StringBuffer html = new StringBuffer();
		if(!BeanUtils.emptyCollection(beans)){
		    boolean first = true;
			for(DynaBean bean : beans){
				String clryj = BeanUtils.getString(bean, "CLRYJ");
				// Stored text has the form type#####text; everything up to and including the five
				// hashes is dropped, e.g. 'A#####Agreed' becomes 'Agreed'.
				int index = clryj.indexOf("#####");
				if(index!=-1){
				    clryj = clryj.substring(index+5);
				}
				// CLR is resolved through the shared user cache to get the display name.
				IUser user = JDBCUsersCache.getInstance().getUser(BeanUtils.getString(bean, "CLR"));
				// The prefix is put before every entry; with the default pattern this gives e.g.
				// 'Agreed Tom #yyyy-MM-dd HH:mm#' before the date step.
				String opinion = prefix + pattern.replace(OPINION,escapeHtml(clryj)).replace(USERNAME, escapeHtml(user.getUserName()));
				Date time = BeanUtils.getDateValue(bean, "JSSJ");
				// The date token is replaced only when the row has a JSSJ time and pattern
				// contains #yyyy; otherwise the token text stays in the output.
				if(time!=null&&pattern.indexOf("#yyyy")>-1){
					// The format is read from the already substituted opinion, so 'Agreed Tom
					// #yyyy-MM-dd HH:mm#' yields 'yyyy-MM-dd HH:mm', and the whole #...# token is
					// swapped for the formatted time.
					String formatStr = this.getDateformatStr(opinion);
					opinion = opinion.replace("#"+formatStr+"#", DateUtils.simpleDateFormat(time, formatStr));
				}
				// The first entry never gets a divider line; later entries get one only when
				// splitLine is set, and an empty div otherwise.
				if(splitLine&&!first){
				    html.append("<div style='margin-top:5px;margin-bottom:5px;border-bottom:#CCCCCC 1px solid;'></div>");
				}else{
				    html.append("<div></div>");
				}
				html.append("<span style=\"text-align:left;\">").append(opinion).append("</span>");
				first = false;
			}
		}
		// Permission to write comes from the cache: whether the current share user holds
		// opinionType in this flow's definition.
		boolean contains = FreeflowFactory.getCache().isUserContainsOpinionType(ActionHelper.getShareId(), freeflow.getFreeflowDef(), opinionType);
		// isFinish runs a database query, and short-circuit evaluation means it runs only when
		// showInput and contains are both true.
		if(showInput && contains && !isFinish()){
		    
		    // Header showing the current user's name and the current time, plus a button that
		    // calls underway.selectOpinion with the textarea id and a key made of opinionType and
		    // the user id.
		    String kjyj = "<div style=\"height:18px;line-height:18px;float:left;color:#0089CD;font-size:12px;\">"+ActionHelper.getShareName()+" 于 "+ DateUtils.simpleDateFormat(new Date(), "yyyy-M-d HH:mm")+"："+
		                        "</div><div style=\"float:left;width:20px;height:18px;font-size:12px;font-family:微软雅黑,Arial;cursor:pointer;margin:1px;background:#A8E1FF;color:#FFFFFF;text-align:center;\" onclick=\"underway.selectOpinion('#"+opinionType+"','"+opinionType+"_"+ActionHelper.getShareId()+"');\">···</div>";
		    
		    StringBuffer input = new StringBuffer();
			// The textarea id is opinionType, which the button above refers to, and freeflowId is
			// written as an extra attribute.
			input.append("<div class=\"opinionAreaDiv\" style=\"text-align:center;\">").append(kjyj).append("<textarea id=\"")
			    .append(opinionType).append("\" name=\"opinion\" rows=\"").append(rows)
				.append("\" cols=\"").append(cols).append("\" freeflowId=\"")
				.append(freeflowId).append('"');
			// An empty styleClass falls back to a fixed inline style; otherwise only the class
			// attribute is set.
			if(StringUtils.isEmpty(styleClass)){
				input.append(" style=\"margin:5 auto;width: 100%;border:1px solid #f8cd59;outline: 1px solid #f8cd59;\" ");
			}else{
				input.append(" class=\"").append(styleClass).append("\" ");
			}
			input.append("></textarea></div>");
			html.append(input);
		}
		return html.toString();
	}
	
	
	
	private List<DynaBean> queryOpinionData(){
		JdbcDAO dao = new JdbcDAO();
		NamedQueryHelper query = new NamedQueryHelper();
		String sql = "";
		boolean bindStep = false;
		// With a step ID, the query covers that step and each ancestor step found through
		// V_WORKFLOW_BZGX; without one, it covers every step of the instance.
		if(StringUtils.isNotEmpty(stepId)){
			bindStep = true;
			// Oracle walks the parent links with CONNECT BY, starting from the step itself.
			if(dao.getDatabaseType() == DatabaseType.ORACLE){
				sql = "SELECT CLR,JSSJ,CLRYJ FROM V_WORKFLOW_BZXX BZ,(SELECT BZBH FROM V_WORKFLOW_BZGX START WITH BZBH = #STEPID# CONNECT BY PRIOR FBZBH = BZBH) P  WHERE LCSLBH = #LCSLBH# AND BZ.BZBH = P.BZBH ORDER BY " + orderBy;
			}else if(dao.getDatabaseType() == DatabaseType.MYSQL){
				// A recursive query walks from stepId up through each parent step.
				sql = "WITH RECURSIVE P(BZBH) AS (SELECT #STEPID# UNION SELECT G.FBZBH FROM V_WORKFLOW_BZGX G, P WHERE G.BZBH = P.BZBH) SELECT CLR,JSSJ,CLRYJ FROM V_WORKFLOW_BZXX BZ, P WHERE LCSLBH = #LCSLBH# AND BZ.BZBH = P.BZBH ORDER BY " + orderBy;
			}else{
				// Other databases get the step set from the U_POWER.P_GetParentSetps function,
				// joined on its BH column.
				sql = "SELECT CLR,JSSJ,CLRYJ FROM V_WORKFLOW_BZXX BZ,U_POWER.P_GetParentSetps(#STEPID#) P  WHERE LCSLBH = #LCSLBH# AND BZ.BZBH = P.BH ORDER BY " + orderBy;
			}
		}else{
			// orderBy is concatenated into the SQL text as is, so it must be a valid ORDER BY
			// clause such as the default JSSJ ASC.
			sql = "SELECT CLR,JSSJ,CLRYJ FROM V_WORKFLOW_BZXX WHERE LCSLBH = #LCSLBH#  ORDER BY " + orderBy;
		}
		query.setUsql(sql);
		// STEPID is bound only when the chosen SQL contains that placeholder.
		if(bindStep){
			query.bindParameter("STEPID", Types.VARCHAR, this.stepId);
		}
		query.bindParameter("LCSLBH", Types.VARCHAR, freeflowId);
		List<DynaBean> beans = dao.getListValue(null, query);
		List<DynaBean> result = new ArrayList<DynaBean>();
		if(!BeanUtils.emptyCollection(beans)){
		    for (DynaBean bean : beans) {
		        String opinion = BeanUtils.getString(bean, "CLRYJ");
		        // Rows whose text has no ##### marker have no type and are dropped, as are rows of
		        // any other type.
		        int index = opinion.indexOf("#####");
		        if(index!=-1){
		            String opinionType = opinion.substring(0,index);
		            if(opinionType.equals(this.opinionType)){
		                result.add(bean);
		            }
		        }
		    }
		}
		// -1 means no limit; otherwise the first showDataNum matches in query order are kept, e.g.
		// 3 of 5 rows, or both of 2 rows. The returned list is a subList view of result.
		if(showDataNum!=-1){
		    return result.subList(0, Math.min(showDataNum, result.size()));
		}
		return result;
	}
	
	/**
	 * Escapes the five HTML-significant characters and turns null into an empty string, so a
	 * missing user name renders as nothing.
	 */
	private static String escapeHtml(String text){
		if(text == null){
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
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
	
	/**
	 * True when a T_WORKFLOW_GZLCSL row with this instance's BH has YWZT 'Finished'; any other
	 * status, or no row, gives false.
	 */
	private boolean isFinish(){
		JdbcDAO dao = new JdbcDAO();
		String sql = "SELECT BH FROM T_WORKFLOW_GZLCSL WHERE BH=#BH# AND YWZT='Finished' ";
		NamedQueryHelper helper = new NamedQueryHelper(sql);
		helper.bindParameter("BH", Types.VARCHAR, this.freeflowId);
		if(dao.getSingleRow(null, helper) != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the text between the '#' of '#yyyy' and the next '#', e.g. 'yyyy-MM-dd HH:mm' from
	 * '... #yyyy-MM-dd HH:mm#'.
	 */
	public String getDateformatStr(String opinion) {
		String str = "yyyy-MM-dd";
		// Checks one character at a time at offsets 1 to 24 after '#yyyy', so the closing '#' must
		// lie at most 24 characters after the opening one.
		for (int i = 1; i < 25; i++) {
			str = opinion.substring(
					opinion.indexOf("#yyyy") + i,
					opinion.indexOf("#yyyy") + (i+1));
			// When '#' is found, i is its offset, so the substring from offset 1 to i leaves out
			// both hashes.
			if ("#".equals(str)) {
				str = opinion.substring(
						opinion.indexOf("#yyyy") + 1, opinion.indexOf("#yyyy")
								+ i);
				break;
			}
		}
		return str;
	}

	

}
