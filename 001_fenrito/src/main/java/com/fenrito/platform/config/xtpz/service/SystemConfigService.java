/*
 * Answers small request-driven lookups, existence checks and edits for configuration,
 * pollution-source, declaration and radiation pages. Most public methods read their inputs from
 * the current HttpServletRequest obtained through ActionHelperAuditor. They run parameterized SQL
 * through a new JdbcDAO and QueryHelper and return a plain string: a status word such as
 * ok/invalid, 1/0 or true/false, or a list that buildString encodes as label@@value pairs joined
 * by ##. Instances keep no fields; only the static context path and STANDARD_MAP are shared.
 * Multi-statement deletes and saves use TransactionManager open, commit and a close in finally,
 * and isSb chains private helpers to test each month of a range.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.log.SystemLogger;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;

import java.sql.Connection;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * @ClassName: SystemConfigService
 * @Description: 系统配置的业务类
 * 
 */
public class SystemConfigService {
	//系统的根路径
	public static String currentContextPath = ActionHelperAuditor.getInstance()
	.getRequest().getSession().getServletContext().getRealPath("");
	/**
	 * @Title: getRequest
	 * @Description: 获取HttpServletRequest
	 * @return HttpServletRequest
	 */
	public HttpServletRequest getRequest() {
		// Every parameter-reading method below goes through this call, so each invocation reads
		// whatever request ActionHelperAuditor holds at that moment.
		return ActionHelperAuditor.getInstance().getRequest();
	}
	
	/**
	 * 判断是否session失效
	 * @return 返回0，则表示失效；返回1，则表示有效
	 */
	public String isSessionTimeOut(){
		String i = "";
		// Only the session attribute named helper is tested. Its presence gives "1" and its
		// absence gives "0", so a missing attribute is reported as an expired session.
		ActionHelper helper = (ActionHelper) getRequest().getSession().getAttribute("helper");
		if (helper!=null) {
			i = "1";
		}else {
			i = "0";
		}
		return i;
	}
	
	/**
	 * 获取ActionHelper
	 * 
	 * @return ActionHelper 对象
	 */
	protected ActionHelper getActionHelper() {
		// saveGyXcjc and saveZgnr take the user name and organization id for their audit columns
		// from the helper returned here.
		return ActionHelperAuditor.getInstance().getActionHelper();
	}
	
	/** 标准类型代码与名称 */
	public static final Map<String,String> STANDARD_MAP = new HashMap<String,String>();
	static {
		// Codes "1", "2" and "3" get the same three names that the CASE expression in queryBz
		// produces for those codes.
		STANDARD_MAP.put("1", "国家标准");
		STANDARD_MAP.put("2", "地方标准");
		STANDARD_MAP.put("3", "行业标准");
	}
	
	/**
	 * 查询污染物对应的排放标准类型，地方标准排在首位
	 */
	public String queryBz() {
		// Lists the distinct standard types for the pollutant chosen by the type and wrwdm request
		// parameters, encoded through buildString.
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The CASE expression labels every BZLX other than '1' or '2' as the industry standard, so
		// an unexpected code still gets a name.
		sql.append("SELECT DISTINCT BZLX,(CASE WHEN BZLX='1' THEN '国家标准' WHEN BZLX='2' THEN '地方标准' ELSE '行业标准' END ) BZMC FROM T_COMN_WRWPFBZ ");
		sql.append("WHERE WRWLB=? AND WRWDM=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, getRequest().getParameter("type"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("wrwdm"));
		List<DynaBean> list = dao.getListValue(null, query);
		// Sorts by BZLX as strings in descending order, so codes 1, 2, 3 come out as 3, 2, 1. BZLX
		// must be non-null in every row because toString is called on it.
		Collections.sort(list, new Comparator<DynaBean>() {
			public int compare(final DynaBean first, final DynaBean second) {
				return (-first.get("BZLX").toString().compareTo(second.get("BZLX").toString()));
			}
		});
		// After sorting, the first row labelled as the local standard is moved to the head. With
		// codes 3, 2, 1 the final order becomes 2, 3, 1. If no such row exists, the descending
		// order stays.
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if("地方标准".equals(list.get(i).get("BZMC").toString())) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			DynaBean std = list.remove(index);
			list.add(0, std);
		}
		// An empty result makes buildString return null rather than an empty string.
		return buildString(list);
	}
	
	/**
	 * 查询污染物在所选标准下对应的行业
	 */
	public String queryHy() {
		// Lists industries for the chosen pollutant and standard. The inner query collects the
		// distinct HY values from the standards table, and the outer query looks up their names in
		// code set "202" of T_COMN_GGDMZ.
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DMNR BZMC,DM BZLX ");
		sql.append("FROM T_COMN_GGDMZ ");
		sql.append("WHERE DMJBH=? AND DM IN ( ");
		// TO_CHAR turns each HY value into text before it is matched against DM in the IN list.
		sql.append("  SELECT DISTINCT TO_CHAR(HY) FROM T_COMN_WRWPFBZ ");
		sql.append("  WHERE  WRWLB=? AND WRWDM=? AND BZLX=? )");
		QueryHelper query = new QueryHelper(sql.toString());
		// Parameters bind in placeholder order: the fixed code-set number first, then type, wrwdm
		// and standard from the request.
		query.addParameter(Types.VARCHAR, "202");
		query.addParameter(Types.VARCHAR, getRequest().getParameter("type"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("wrwdm"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("standard"));
		List<DynaBean> list = dao.getListValue(null, query);
		//按代码从大到小排序
		Collections.sort(list, new Comparator<DynaBean>() {
			public int compare(final DynaBean first, final DynaBean second) {
				return (-first.get("BZLX").toString().compareTo(second.get("BZLX").toString()));
			}
		});
		return buildString(list);
	}
	
	/**
	 * 查询污染物在所选标准、行业下对应的时段
	 */
	public String querySd() {
		// Narrows the chain one step further: the periods (SD) recorded for the chosen pollutant,
		// standard and industry, named through code set "191".
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DMNR BZMC,DM BZLX ");
		sql.append("FROM T_COMN_GGDMZ ");
		sql.append("WHERE DMJBH=? AND DM IN ( ");
		sql.append("  SELECT DISTINCT TO_CHAR(SD) FROM T_COMN_WRWPFBZ ");
		sql.append("  WHERE  WRWLB=? AND WRWDM=? AND BZLX=? AND HY=? )");
		QueryHelper query = new QueryHelper(sql.toString());
		// Five values fill the five placeholders in order: the fixed code set, then type, wrwdm,
		// standard and trade.
		query.addParameter(Types.VARCHAR, "191");
		query.addParameter(Types.VARCHAR, getRequest().getParameter("type"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("wrwdm"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("standard"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("trade"));
		List<DynaBean> list = dao.getListValue(null, query);
		//按代码从大到小排序
		Collections.sort(list, new Comparator<DynaBean>() {
			public int compare(final DynaBean first, final DynaBean second) {
				return (-first.get("BZLX").toString().compareTo(second.get("BZLX").toString()));
			}
		});
		return buildString(list);
	}
	
	/**
	 * 查询污染物在所选标准、行业、时段下对应的区域属性
	 */
	public String queryQysx() {
		// Returns the area attributes for the chosen pollutant, standard, industry and period.
		// QYSX serves as both label and value, so each encoded pair reads X@@X.
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT QYSX BZMC,QYSX BZLX ");
		sql.append("FROM T_COMN_WRWPFBZ ");
		sql.append("WHERE  WRWLB=? AND WRWDM=? AND BZLX=? AND HY=? AND SD=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, getRequest().getParameter("type"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("wrwdm"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("standard"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("trade"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("period"));
		List<DynaBean> list = dao.getListValue(null, query);
		
		// Only the first row whose text contains any of the four catch-all phrases moves to the
		// front; later matches keep their database position. Rows A, 其他单位, B become 其他单位, A, B.
		int index=-1;
		for(int i=0;i<list.size();i++) {
			DynaBean bean = list.get(i);
			if (bean.get("BZMC").toString().indexOf("一切单位") != -1
					|| bean.get("BZMC").toString().indexOf("一切排污单") != -1
					|| bean.get("BZMC").toString().indexOf("其它") != -1
					|| bean.get("BZMC").toString().indexOf("其他") != -1) {
				DynaBean first = bean;
				index = i;
				break;
			}
		}
		if (index != -1) {
			DynaBean first = list.remove(index);
			list.add(0,first);
		}
		
		return buildString(list);
	}
	
	/**
	 * 查询所选执行标准对应的标准值
	 */
	public String queryBzDesc() {
		// zxbz selects which limit column is read. Only "1", "2" and "3" are accepted. Any other
		// value, including a missing one, returns a single space without touching the database.
		String fieldName = null;
		String zxbz = getRequest().getParameter("zxbz");
		if("1".equals(zxbz)) {
			fieldName = "BZZ1";
		}else if("2".equals(zxbz)) {
			fieldName = "BZZ2";
		}else if("3".equals(zxbz)) {
			fieldName = "BZZ3";
		}else {
			return " ";
		}
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The column name joined into the SQL can only be one of the three literals chosen above,
		// never request text.
		sql.append("SELECT " + fieldName + " ");
		sql.append("FROM T_COMN_WRWPFBZ ");
		sql.append("WHERE  WRWLB=? AND WRWDM=? AND BZLX=? AND HY=? AND SD=? AND QYSX LIKE ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, getRequest().getParameter("type"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("wrwdm"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("standard"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("trade"));
		query.addParameter(Types.VARCHAR, getRequest().getParameter("period"));
		// range is wrapped in wildcards so QYSX only has to contain it: range X binds as %X%, and
		// a missing range binds as %null% through string concatenation.
		query.addParameter(Types.VARCHAR, "%"+getRequest().getParameter("range")+"%");
		// When no row matches the bean is null and the method returns an empty string.
		DynaBean bean = dao.getSingleRow(null, query);
		String returnStr = "";
		if (bean != null) {
			// The zxbz choice is repeated here so the same column that was selected is read back.
			// A null column value yields an empty string rather than the text null.
			if("1".equals(zxbz)) {
				if(bean.get("BZZ1") != null) {
					returnStr = bean.get("BZZ1").toString();
				}else {
					returnStr = "";
				}
			}else if("2".equals(zxbz)) {
				if(bean.get("BZZ2") != null) {
					returnStr = bean.get("BZZ2").toString();
				}else {
					returnStr = "";
				}
			}else if("3".equals(zxbz)) {
				if(bean.get("BZZ3") != null) {
					returnStr = bean.get("BZZ3").toString();
				}else {
					returnStr = "";
				}
			}
		}
		return returnStr;
	}
	
	/**
	 * 将从数据库中查询到的实体集合转化为拼音码能识别的字符串
	 * 
	 * @param list
	 * @return list转化后的字符串
	 */
	public String buildString(List<DynaBean> list) {
		// Null or empty input returns null, so callers receive null rather than an empty string
		// when nothing was found.
		if (list == null || list.size() == 0)
			return null;

		StringBuilder result = new StringBuilder(200).append("");
		// Every pair except the last ends in ##, and the last pair has no trailing separator. Rows
		// (A, 1) and (B, 2) give A@@1##B@@2; a single row gives just label@@value.
		String formater = "%1$s@@%2$s##";// 前n-1项，以##结尾
		String formaterEnd = "%1$s@@%2$s"; // 格式化最后一项

		// This is always true after the guard above. The loop runs size minus one times, and the
		// last row is appended separately with the end format.
		if (list.size() > 0) {
			for (int i = 0; i < list.size() - 1; i++) {
				DynaBean bean = list.get(i);
				// String.format writes a null BZMC or BZLX as the text null.
				result.append(String.format(formater, bean.get("BZMC"), bean
						.get("BZLX")));
			}
			DynaBean bean = list.get(list.size() - 1);
			result.append(String.format(formaterEnd, bean.get("BZMC"), bean
					.get("BZLX")));
		}
		return result.toString();
	}
	
	/**
	 * 编辑页面验证行政区划唯一性
	 * @return
	 */
	public String checkXzqhdm(){
		// Returns "invalid" when the division code from msg already exists and an empty string
		// otherwise; this check never returns "ok".
		String result = "";
		String xzqhdm = this.getRequest().getParameter("msg");
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT  XZQHDM,XZQH,XZH,JC,YZBM,CJR,CJSJ,XGR,XGSJ,FDM,ORGID,PXM ");
		sql.append(" FROM T_COMN_XZQHDM ");
		sql.append(" WHERE XZQHDM = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, xzqhdm);
		BasicDynaBean bean =(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result = "invalid";
		}
		return result;
	}
	
	
	/**
	 * 验证行业类型代码是否已经存在
	 * @return
	 */
	public String checkId(){
		// Looks up T_COMN_HYLX by HYLXDM: "invalid" when a row is found, "ok" when none is.
		String id = this.getRequest().getParameter("id");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM T_COMN_HYLX WHERE HYLXDM = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, id);
		BasicDynaBean bean =(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result = "invalid";
		}else{
			result = "ok";
		}
		return result;
	}
	
	/**
	 * 验证污染物代码Id是否已经存在
	 * @return
	 */
	public String checkWRWDMId(){
		// Both category (wrwlbId) and code (wrwdmId) must match, so the same code may already
		// exist under another category and still pass.
		HttpServletRequest request = this.getRequest();
		String wrwlbId = request.getParameter("wrwlbId");
		String wrwdmId = request.getParameter("wrwdmId");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM T_COMN_WRWDM WHERE WRWLB = ? AND WRWDM = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrwlbId);
		query.addParameter(Types.VARCHAR, wrwdmId);
		BasicDynaBean bean =(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result = "invalid";
		}else{
			result = "ok";
		}
		return result;
	}
	
	
	/**
	 * 验证序号是否已经存在
	 * @return
	 */
	public String checkXHId(){
		// The id parameter is bound as text and matched against XH of T_COMN_WRWPFBZ: "invalid" if
		// present, "ok" if not.
		String id = this.getRequest().getParameter("id");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM T_COMN_WRWPFBZ WHERE XH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, id);
		BasicDynaBean bean =(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result = "invalid";
		}else{
			result = "ok";
		}
		return result;
	}
	
	/**
	 * 验证T_COMN_WRWSFBZ中的ID是否已经存在
	 * @return
	 */
	public String checkSFBZId(){
		// Same existence pattern for the ID column of T_COMN_WRWSFBZ.
		String id = this.getRequest().getParameter("id");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_COMN_WRWSFBZ WHERE ID = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, id);
		BasicDynaBean bean =(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result = "invalid";
		}else{
			result = "ok";
		}
		return result;
	}
	
	/**
	 * 更新行业类型--排序码
	 * @return
	 */
	public String updateHYLXPXM(){
		// Sets the sort code of one industry type. "ok" means at least one row changed; "invalid"
		// means no row has the given HYLXDM.
		HttpServletRequest request = this.getRequest();
		String pxmid = request.getParameter("pxmid");
		String hdmid = request.getParameter("hdmid");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_COMN_HYLX SET PXM = ? WHERE HYLXDM = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, pxmid);
		query.addParameter(Types.VARCHAR, hdmid);
		int num = dao.executeSQL(null, query);
		if(num>0){
			result="ok";
		}else{
			result="invalid";
		}
		return result;
	}
	
	
	/**
	 * 更新污染物类别下的污染物代码 --排序码
	 * @return
	 */
	public String updateWRWDMPXM(){
		// Works like updateHYLXPXM, but the row is keyed by both the pollutant code (hdmid) and
		// the category (hlbid).
		HttpServletRequest request = this.getRequest();
		String pxmid = request.getParameter("pxmid");
		String hdmid = request.getParameter("hdmid");
		String hlbid = request.getParameter("hlbid");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE t_comn_wrwdm SET PXM = ? WHERE WRWDM = ? AND WRWLB = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, pxmid);
		query.addParameter(Types.VARCHAR, hdmid);
		query.addParameter(Types.VARCHAR, hlbid);
		int num = dao.executeSQL(null, query);
		if(num>0){
			result="ok";
		}else{
			result="invalid";
		}
		return result;
	}
	
	// 更新污染物代码---分组
	public String updateWrwfz(){
		// Returns a ready-made success or failure message. The failure text is chosen only when no
		// row matched; exceptions from executeSQL propagate to the caller.
		HttpServletRequest request=this.getRequest();
		String wrwdm=request.getParameter("qWrwdm");
		String wrwlb=request.getParameter("qWrwlb");
		String wrwfz=request.getParameter("qWrwfz");
		String result="";
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		sql.append("UPDATE T_COMN_WRWDM SET WRWFZ = ? WHERE WRWDM = ? AND WRWLB = ?");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrwfz);
		query.addParameter(Types.VARCHAR, wrwdm);
		query.addParameter(Types.VARCHAR, wrwlb);
		int num=dao.executeSQL(null, query);
		if(num>0){
			result="修改污染物分组成功！";
		}else{
			result="修改污染物分组失败！";
		}
		return result;
	}
	
	/**
	 * 判断数据是否存在--判断表T_COMN_SPBZYJ
	 * @return
	 */
	public String isExistSPBZ(){
		// Existence check over the composite key LB, DM and ORGID, returning "1" or "0".
		HttpServletRequest request=this.getRequest();
		String lb=request.getParameter("lb");
		String dm=request.getParameter("dm");
		String orgID=request.getParameter("orgID");
		String result="";
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT  LB ");
		sql.append("FROM T_COMN_SPBZYJ ");
		sql.append("WHERE LB = ? and DM = ? and ORGID = ?");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,lb);
		query.addParameter(Types.VARCHAR,dm);
		query.addParameter(Types.VARCHAR,orgID);
		BasicDynaBean bean=(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result="1";
		}else{
			result="0";
		}
		return result;
	}
	
	/**
	 * 判断数据是否存在--判断表T_COMN_GGDMJ
	 * @return
	 */
	
	public String isExistDMJ(){
		// Checks whether code-set number bh exists. Only the presence of a row matters; the
		// selected columns are not read.
		String bh=this.getRequest().getParameter("bh");
		String result="";
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT  DMJBH,DMJMC,LX,SXMK,CJR,CJSJ,XGR,XGSJ,SFYXZJXG,ORGID,PYJX ");
		sql.append("FROM T_COMN_GGDMJ ");
		sql.append("WHERE DMJBH = ? ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, bh);
		BasicDynaBean bean=(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result="1";
		}else{
			result="0";
		}
		return result;
	}
	
	/**
	 * 判断数据是否存在--判断表T_COMN_GGDMZ
	 * @return
	 */
	
	public String isExistDMZ(){
		// A code counts as existing only within its code set and organization, so all three
		// parameters take part in the match.
		HttpServletRequest request=this.getRequest();
		String dmjbh=request.getParameter("dmjbh");
		String dm=request.getParameter("dm");
		String orgID=request.getParameter("orgID");
		String result="";
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		sql.append(" SELECT  DMJBH,DM ");
		sql.append(" FROM T_COMN_GGDMZ ");
		sql.append(" WHERE DMJBH = ? AND DM = ? AND ORGID = ? ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,dmjbh);
		query.addParameter(Types.VARCHAR,dm);
		query.addParameter(Types.VARCHAR,orgID);
		BasicDynaBean bean=(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result="1";
		}else{
			result="0";
		}
		return result;
	}
	
	/**
	 * 判断节假日数据是否存在--判断表t_pd_holiday
	 * @return
	 */
	
	public String isExistHoliday() {
		// rq must be in yyyy-MM-dd form. If parsing fails, the stack trace is printed and date
		// stays null, and that null is bound as the DATE parameter.
		String rq=this.getRequest().getParameter("rq");
		String result="";
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//指定日期格式yyyy-MM-dd
		Date date = null;
		try {
			date=sdf.parse(rq);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sql.append("SELECT  RQ,SFXX,ORGID,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_PD_HOLIDAY ");
		sql.append("WHERE RQ = ? ");
		QueryHelper query=new QueryHelper(sql.toString());
		// Binding as Types.DATE compares RQ with the parsed day.
		query.addParameter(Types.DATE, date);
		BasicDynaBean bean=(BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null){
			result="1";
		}else{
			result="0";
		}
		return result;
	}
	
	/**
	 * 判断功能是否存在
	 *
	 */
	public String isExistGN() {
		// mkmc must be present, because trim is called on it directly and a missing parameter
		// throws before any query. Surrounding spaces are removed before the exact name match.
		String mkmcStr = getRequest().getParameter("mkmc").trim();
		//验证模块名称是否存在
		JdbcDAO dao = new JdbcDAO();
		StringBuilder sql = new StringBuilder(100);
		sql.append("SELECT * FROM T_ADMIN_SOFT_MODULE WHERE MKMC = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, mkmcStr);
		DynaBean bean = dao.getSingleRow(null, query);
		// Returns "1" when a module with this name exists and "0" otherwise.
		return null == bean ? "0" : "1";
	}
	
	/**将实体集合按指定的显示字段和值字段转化为字符串*/
	public String buildString(List<DynaBean> list, String label, String value) {
		// Generic form of buildString: label and value name the bean properties to use, so DMNR
		// and DM produce DMNR@@DM pairs joined by ##. Null or empty input returns null.
		if (list == null || list.size() == 0)
			return null;

		StringBuilder result = new StringBuilder(200);
		String formater = "%1$s@@%2$s##";// 前n-1项，以##结尾
		String formaterEnd = "%1$s@@%2$s"; // 格式化最后一项

		for (int i = 0; i < list.size() - 1; i++) {
			DynaBean bean = list.get(i);
			result.append(String.format(formater, bean.get(label), bean
					.get(value)));
		}
		DynaBean bean = list.get(list.size() - 1);
		// The last pair is read through BeanUtils.getString, while the earlier pairs use bean.get
		// directly, so null handling for the final pair follows BeanUtils.
		result.append(String.format(formaterEnd, BeanUtils.getString(bean, label), BeanUtils.getString(bean, value)));
		return result.toString();
	}
	
	/** 根据部件大类获得部件小类*/
	public String gainBjxlBydl(){
		// Sub-categories are limited to the current user's organization through helper.getOrgId
		// and sorted by XL_CODE. Any failure inside the try, including a null helper at getOrgId,
		// is rethrown as PlatformException with the message prefix.
		String result = "";
		String bjdl = this.getRequest().getParameter("qBjdl");
		ActionHelper helper = ActionHelperAuditor.getInstance()
				.getActionHelper();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT XL_CODE,XL_NAME FROM BJPC_CODE_BJFL_XL \n");
			sql.append("WHERE ORGID = ? AND CODE = ? \n");
			sql.append("ORDER BY XL_CODE ");
			QueryHelper qHelper = new QueryHelper(sql.toString());
			qHelper.addParameter(Types.VARCHAR, helper.getOrgId());
			qHelper.addParameter(Types.VARCHAR, bjdl);
			JdbcDAO dao = new JdbcDAO();
			List<DynaBean> list = dao.getListValue(null, qHelper);
			result = buildString(list, "XL_NAME", "XL_CODE");
		} catch (Exception e) {
			throw new PlatformException("根据部件大类获得部件小类" + e.getMessage(), e);
		}
		return result;
	}
	
	/** 根据收费员查询所属街道办*/
	public String gainJdbBySfy(){
		String result = "";
		// q_YH carries a collector number. It is printed to standard output, as is the final
		// result.
		String sfybh = this.getRequest().getParameter("q_YH");
		System.out.println(sfybh);
		ActionHelper helper = ActionHelperAuditor.getInstance()
				.getActionHelper();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT distinct DMZ.DM,DMZ.DMNR FROM T_WRY_JBXX WRYXX  \n");
			// The inner join to code set '1' names each source's JGFZ. The two LEFT JOINs let a
			// source match either through its fee collector or through its responsible person.
			sql.append("INNER JOIN T_COMN_GGDMZ DMZ ON WRYXX.JGFZ = DMZ.DM AND DMJBH = '1' \n");
			sql.append("LEFT JOIN T_WRY_SFYGL SFY ON SFY.WRYBH = WRYXX.WRYBH \n");
			sql.append("LEFT JOIN T_WRY_WRYZRR ZRR ON ZRR.ZRRBH = WRYXX.WRYBH \n");
			sql.append("WHERE  WRYXX.ORGID = ? \n");
			// The same number is bound twice, once for SFY.SFYBH and once for ZRR.ZRRBH, so the
			// user matches in either role. DISTINCT collapses sources that share one code.
			sql.append(" AND (SFY.SFYBH = ? OR ZRR.ZRRBH = ? )  \n");
			QueryHelper qHelper = new QueryHelper(sql.toString());
			qHelper.addParameter(Types.VARCHAR, helper.getOrgId());
			qHelper.addParameter(Types.VARCHAR, sfybh);
			qHelper.addParameter(Types.VARCHAR, sfybh);
			JdbcDAO dao = new JdbcDAO();
			List<DynaBean> list = dao.getListValue(null, qHelper);
			result = buildString(list, "DMNR", "DM");
			System.out.println(result);
		} catch (Exception e) {
			throw new PlatformException("根据收费员查询街道办" + e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 获取污染源所属的责任人信息
	 * @return 责任人名字，以空格分隔
	 */
	public String getWryZrrxx(){
		// Each name is followed by one space, so two persons give "A B ". A person without a
		// matching user row adds an empty name plus the space, and no rows give an empty string.
		String result = "";
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT YH.YHMC AS ZRRMZ ");
		sql.append("FROM T_WRY_WRYZRR ZRR ");
		sql.append("LEFT JOIN T_ADMIN_RMS_YH YH ON ZRR.ZRRBH = YH.YHID ");
		sql.append("WHERE ZRR.WRYBH = ? ");
		HttpServletRequest request = this.getRequest();
		String wrybh = request.getParameter("WRYBH");
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter(Types.VARCHAR, wrybh);
		JdbcDAO dao = new JdbcDAO();
		try {
			List<DynaBean> beans = dao.getListValue(null, qHelper);
			if(beans != null && beans.size() > 0){
				for(DynaBean bean:beans){
					result += this.getString(bean.get("ZRRMZ")) + " ";
				}
			}
		} catch (PlatformException e) {
			throw new PlatformException("根据污染源编号获取责任人信息异常:"+e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 保存污染源的责任人信息
	 * @return 保存结果
	 */
	public String saveWryZrr(){
		// Replaces the responsible persons of one source. The old rows are deleted and the new
		// list is inserted on the same connection between open and commit, so both steps belong to
		// one transaction.
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		TransactionManager tran = TransactionManager.getInstance();
		StringBuilder sql = new StringBuilder();
		StringBuffer sqlDel = new StringBuffer();
		HttpServletRequest request = this.getRequest();
		String wrybh = request.getParameter("WRYBH");
		// ZRRBHS is #-separated and must be present, since split is called on it directly. Empty
		// pieces are skipped: "A##B#" splits into A, an empty string and B, and inserts two rows.
		String[] zrrbhs = request.getParameter("ZRRBHS").split("#");
		StringBuffer logZrrbh = new StringBuffer();
		
		sql.append("INSERT INTO T_WRY_WRYZRR(WRYBH,ZRRBH,ORGID,CJR,XGR,XGSJ,CJSJ) ");
		sql.append("VALUES(?,?,?,?,?,sysdate,sysdate) ");
		
		sqlDel.append("DELETE FROM T_WRY_WRYZRR WHERE WRYBH=?");
		try {
			tran.open();
			Connection conn = tran.getConnection();
			//先删除再插入
			QueryHelper queryDel = new QueryHelper(sqlDel.toString());
			queryDel.addParameter(Types.VARCHAR, wrybh);
			// The delete runs first so that repeated saves do not duplicate rows. With an
			// all-empty list, the source ends up with no responsible persons.
			dao.executeSQL(conn, queryDel);
			
			for(int i=0; i<zrrbhs.length; i++) {
				if(!"".equals(zrrbhs[i])) {
					QueryHelper query = new QueryHelper(sql.toString());
					query.addParameter(Types.VARCHAR, wrybh);
					// Ids are trimmed before the insert, but the log below records them untrimmed.
					query.addParameter(Types.VARCHAR, zrrbhs[i].trim());
					// ORGID, CJR and XGR come from ActionHelper's shared values; both timestamps
					// are set by sysdate in the SQL.
					query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
					query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					dao.executeSQL(conn, query);
					logZrrbh.append(zrrbhs[i]).append(",");
				}
			}
			// The commit happens before logging, so a logging failure reaches the catch after the
			// data is already committed.
			tran.commit();
			
			//日志记录
			if (!"".equals(logZrrbh.toString())) {
				Calendar cal = Calendar.getInstance();
				String time = DateUtils.stringFormat(cal.getTime(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL");
				SystemLogger.getInstance().message(ActionHelper.getShareName() + "在" + time +"调整了污染源编号为" + wrybh + "的企业的责任人信息,"
						+ "责任人编号调整为【" + logZrrbh.substring(0, logZrrbh.length() - 1) + "】");
			}
		} catch (Exception e) {
			result = "false";
			throw new PlatformException("根据污染源编号获取责任人信息异常:"+e.getMessage(), e);
		}finally{
			// close runs on both paths. Because the catch rethrows, a caller only ever receives
			// "true" from this method.
			tran.close();
		}
		result = "true";
		return result;
	}
	
	/**
	 * 获取污染源的收费员信息
	 * @return 收费员名字
	 */
	public String getWrySfyxx(){
		// Collects the user names of the source's fee collectors, each followed by a space, as in
		// getWryZrrxx.
		String result = "";
		StringBuilder sql = new StringBuilder();
		sql.append("select yh.yhmc AS SFYMZ FROM t_admin_rms_yh yh ");
		sql.append("left JOIN t_wry_sfygl sfy on sfy.sfybh=yh.yhid ");
		sql.append("LEFT JOIN T_PD_USER_MASTER MAS ON SFY.SFYBH = MAS.UM_LOGIN_ID ");
		sql.append("where sfy.wrybh=? ");
		HttpServletRequest request = this.getRequest();
		String wrybh = request.getParameter("WRYBH");
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter(Types.VARCHAR, wrybh);
		JdbcDAO dao = new JdbcDAO();
		try {
			List<DynaBean> beans = dao.getListValue(null, qHelper);
			if(beans != null && beans.size() > 0){
				for(DynaBean bean:beans){
					result += this.getString(bean.get("SFYMZ")) + " ";
				}
			}
		} catch (PlatformException e) {
			throw new PlatformException("根据污染源编号获取收费员信息异常:"+e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 保存污染源的收费员信息
	 * @return 保存结果
	 */
	public String saveWrySfy(){
		// Same delete-then-insert transaction as saveWryZrr, applied to T_WRY_SFYGL with the
		// #-separated SFYBHS list.
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		TransactionManager tran = TransactionManager.getInstance();
		StringBuilder sql = new StringBuilder();
		StringBuffer sqlDel = new StringBuffer();
		HttpServletRequest request = this.getRequest();
		String wrybh = request.getParameter("WRYBH");
		// SFYBHS must be present; empty pieces between # separators are skipped.
		String[] sfybhs = request.getParameter("SFYBHS").split("#");
		StringBuffer logSfybh = new StringBuffer();
		sql.append("INSERT INTO T_WRY_SFYGL(WRYBH,SFYBH,ORGID,CJR,XGR,CJSJ,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,sysdate,sysdate) ");
		
		sqlDel.append("DELETE FROM T_WRY_SFYGL WHERE WRYBH=?");
		try {
			tran.open();
			Connection conn = tran.getConnection();
			//先删除，再插入
			QueryHelper queryDel = new QueryHelper(sqlDel.toString());
			queryDel.addParameter(Types.VARCHAR, wrybh);
			dao.executeSQL(conn, queryDel);
			
			for(int i=0; i<sfybhs.length; i++) {
				if(!"".equals(sfybhs[i])) {
					QueryHelper query = new QueryHelper(sql.toString());
					query.addParameter(Types.VARCHAR, wrybh);
					query.addParameter(Types.VARCHAR, sfybhs[i].trim());
					query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
					query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					dao.executeSQL(conn, query);
					logSfybh.append(sfybhs[i]).append(",");
				}
			}
			// The commit comes before the log line is built, as in saveWryZrr.
			tran.commit();
			
			//日志记录
			if (!"".equals(logSfybh.toString())) {
				Calendar cal = Calendar.getInstance();
				String time = DateUtils.stringFormat(cal.getTime(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL");
				SystemLogger.getInstance().message(ActionHelper.getShareName() + "在" + time +"调整了污染源编号为" + wrybh + "的企业的收费员,"
						 +"收费员编号调整为【" + logSfybh.substring(0, logSfybh.length() - 1) + "】");
			}
		} catch (Exception e) {
			result = "false";
			throw new PlatformException("根据污染源编号获取收费员信息异常:"+e.getMessage(), e);
		}finally{
			tran.close();
		}
		result = "true";
		return result;
	}
	
	/** 根据项目编号从表T_XMSP_PW中获得审批意见 */
	public String getSpyj() {
		// Reads the SPYJ column for one project and converts it with PowerELFuncUtil.mClob. A
		// missing row returns an empty string; a conversion error is printed and rethrown.
		String xmbh = this.getRequest().getParameter("xmbh");
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT SPYJ FROM T_XMSP_PW WHERE XMBH=?");
		query.addParameter(Types.VARCHAR, xmbh);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		String spyj = "";
		if (null != bean) {
			try {
				spyj = PowerELFuncUtil.mClob(bean.get("SPYJ"));
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException("获取审批意见时出现异常：" + e.toString(),e);
			}
		}
		return spyj;
	}
	
	/**
	 * 根据项目编号通过数据库函数getJzqkByXMBH获得进展情况
	 * 
	 * @return
	 */
	public String getJzqk() {
		String xmbh = this.getRequest().getParameter("xmbh");
		JdbcDAO dao = new JdbcDAO();
		// The value is computed by the database function getJzqkByXMBH and selected from dual, so
		// one row comes back per call.
		QueryHelper query = new QueryHelper("SELECT getJzqkByXMBH(?) as jzqk FROM dual");
		query.addParameter(Types.VARCHAR, xmbh);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		String jzqk = "";
		if (null != bean) {
			jzqk = BeanUtils.getString(bean, "jzqk");
		}
		return jzqk;
	}
	
	/**
	 * Works like getJzqk but calls the database function getClyjByXMBH, returning its result for
	 * xmbh, or an empty string when no row is read.
	 */
	public String getClyjByXmbh(){
		String xmbh = this.getRequest().getParameter("xmbh");
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT getClyjByXMBH(?) as clyj FROM dual");
		query.addParameter(Types.VARCHAR, xmbh);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		String clyj = "";
		if (null != bean) {
			clyj = BeanUtils.getString(bean, "clyj");
		}
		return clyj;
	}
	
	/**
	 * 删除放射性同位素转让表中的同位素信息
	 * @return
	 */
	public String delFsxtws() {
		// Deletes one transfer-list isotope by XH inside a transaction and logs the operator and
		// time.
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuilder sql = new StringBuilder();
		TransactionManager tran = TransactionManager.getInstance();
		HttpServletRequest request = this.getRequest();
		String xh = request.getParameter("XH");
		
		sql.append("DELETE FROM T_FSGL_TWSZR_TWSQD WHERE XH=? ");
		try {
			tran.open();
			Connection conn = tran.getConnection();
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, xh);
			dao.executeSQL(conn, query);
				
			// Here the log line is written before commit, so an exception from the logger reaches
			// the catch while the delete is still uncommitted.
			Calendar cal = Calendar.getInstance();
			// The pattern renders a four-digit year, two-digit month and day, then hours, minutes,
			// seconds and milliseconds.
			String time = DateUtils.stringFormat(cal.getTime(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL");
			SystemLogger.getInstance().message(ActionHelper.getShareName() + "在" + time +"删除了编号为【" + xh + "】放射性同位素信息");
			tran.commit();
			result = "true";
		}catch(Exception e) {
			result = "false";
			throw new PlatformException("删除放射性放射性同位素转让表---放射性同位素表中的放射性同位素异常:"+e.getMessage(), e);
		}finally{
			tran.close();
		}
		return result;
	}
	/**
	 * Deletes one exempt isotope by TWSBH, commits, then writes the audit log with a millisecond
	 * timestamp. Returns "true" or rethrows as PlatformException.
	 */
	public String delHmFsxtws() {
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuilder sql = new StringBuilder();
		TransactionManager tran = TransactionManager.getInstance();
		HttpServletRequest request = this.getRequest();
		String twsbh = request.getParameter("TWSBH");
		
		sql.append("DELETE FROM T_FSGL_TWSYSXZZ_HM_TWS WHERE TWSBH=? ");
		try {
			tran.open();
			Connection conn = tran.getConnection();
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, twsbh);
			dao.executeSQL(conn, query);
			tran.commit();
			
			Calendar cal = Calendar.getInstance();
			String time = DateUtils.stringFormat(cal.getTime(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL");
			SystemLogger.getInstance().message(ActionHelper.getShareName() + "在" + time +"删除了放射性同位素与射线装置豁免子表---放射性同位素表中的同位素编号为【" + twsbh + "】放射性同位素信息");
			
			result = "true";
		}catch(Exception e) {
			result = "false";
			throw new PlatformException("删除放射性同位素与射线装置豁免子表---放射性同位素表中的放射性同位素异常:"+e.getMessage(), e);
		}finally{
			tran.close();
		}
		return result;
	}
	
	/**
	 * Same pattern as delHmFsxtws, for exempt ray devices keyed by SXBH.
	 */
	public String delHmSxzz() {
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuilder sql = new StringBuilder();
		TransactionManager tran = TransactionManager.getInstance();
		HttpServletRequest request = this.getRequest();
		String sxbh = request.getParameter("SXBH");
		
		sql.append("DELETE FROM T_FSGL_TWSYSXZZ_HM_SXZZ WHERE SXBH=? ");
		try {
			tran.open();
			Connection conn = tran.getConnection();
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, sxbh);
			dao.executeSQL(conn, query);
			tran.commit();
			
			Calendar cal = Calendar.getInstance();
			String time = DateUtils.stringFormat(cal.getTime(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL");
			SystemLogger.getInstance().message(ActionHelper.getShareName() + "在" + time +"删除了放射性同位素与射线装置豁免子表---射线装置素表中的射线编号为【" + sxbh + "】射线装置信息");
			
			result = "true";
		}catch(Exception e) {
			result = "false";
			throw new PlatformException("删除放射性同位素与射线装置豁免子表---放射性同位素表中的射线装置信息异常:"+e.getMessage(), e);
		}finally{
			tran.close();
		}
		return result;
	}
	
	/**
	 * Same pattern, for the radiation-source status rows of an on-site check, keyed by FSYBH.
	 */
	public String delFsyzk() {
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuilder sql = new StringBuilder();
		TransactionManager tran = TransactionManager.getInstance();
		HttpServletRequest request = this.getRequest();
		String fsybh = request.getParameter("FSYBH");
		
		sql.append("DELETE FROM T_FSGL_XCJCB_FSYZK WHERE FSYBH=? ");
		try {
			tran.open();
			Connection conn = tran.getConnection();
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, fsybh);
			dao.executeSQL(conn, query);
			tran.commit();
			
			Calendar cal = Calendar.getInstance();
			String time = DateUtils.stringFormat(cal.getTime(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL");
			SystemLogger.getInstance().message(ActionHelper.getShareName() + "在" + time +"删除了现场检查信息子表---辐射源状况表中的辐射源编号为【" + fsybh + "】辐射源状况信息");
			
			result = "true";
		}catch(Exception e) {
			result = "false";
			throw new PlatformException("删除现场检查信息子表---辐射源状况表中的辐射源状况信息异常:"+e.getMessage(), e);
		}finally{
			tran.close();
		}
		return result;
	}
	
	/**
	 * Same pattern, for the isotopes of a transfer record, keyed by XH in T_FSGL_FSXTWSZY_TWSQD.
	 */
	public String delZyFsxtws(){
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuilder sql = new StringBuilder();
		TransactionManager tran = TransactionManager.getInstance();
		HttpServletRequest request = this.getRequest();
		String xh = request.getParameter("XH");
		
		sql.append("DELETE FROM T_FSGL_FSXTWSZY_TWSQD WHERE XH=? ");
		try {
			tran.open();
			Connection conn = tran.getConnection();
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, xh);
			dao.executeSQL(conn, query);
			tran.commit();
			
			Calendar cal = Calendar.getInstance();
			String time = DateUtils.stringFormat(cal.getTime(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL");
			SystemLogger.getInstance().message(ActionHelper.getShareName() + "在" + time +"删除了放射性同位素转移子表---放射性同位素表中的同位素序号为【" + xh + "】放射性同位素信息");
			
			result = "true";
		}catch(Exception e) {
			result = "false";
			throw new PlatformException("删除放射性同位素转移子表---放射性同位素表中的放射性同位素信息异常:"+e.getMessage(), e);
		}finally{
			tran.close();
		}
		return result;
	}
	
	/**
	 * Same pattern, for the ray devices of a transfer record, keyed by XH in
	 * T_FSGL_FSXTWSZY_SXZZQD.
	 */
	public String delZySxzz(){
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuilder sql = new StringBuilder();
		TransactionManager tran = TransactionManager.getInstance();
		HttpServletRequest request = this.getRequest();
		String xh = request.getParameter("XH");
		
		sql.append("DELETE FROM T_FSGL_FSXTWSZY_SXZZQD WHERE XH=? ");
		try {
			tran.open();
			Connection conn = tran.getConnection();
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, xh);
			dao.executeSQL(conn, query);
			tran.commit();
			
			Calendar cal = Calendar.getInstance();
			String time = DateUtils.stringFormat(cal.getTime(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL");
			SystemLogger.getInstance().message(ActionHelper.getShareName() + "在" + time +"删除了放射性同位素转移子表---射线装置表中的射线装置序号为【" + xh + "】射线装置信息");
			
			result = "true";
		}catch(Exception e) {
			result = "false";
			throw new PlatformException("删除放射性同位素转移子表---射线装置表中的射线装置信息异常:"+e.getMessage(), e);
		}finally{
			tran.close();
		}
		return result;
	}
	
	/** 根据污染物类别获得污染物*/
	public String gainWrwByWrwlb(){
		// Pollutants of category qWrwlb come from code set '2060', filtered on the parent code
		// FDM, ordered by PXM and encoded as DMNR@@DM pairs.
		String result = "";
		try {
			String wrwlb = this.getRequest().getParameter("qWrwlb");
			JdbcDAO dao = new JdbcDAO();
			String sql = "SELECT DM,DMNR FROM T_COMN_GGDMZ WHERE DMJBH = '2060' AND FDM=? ORDER BY PXM ";
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, wrwlb);
			List<DynaBean> list = dao.getListValue(null, query);
			result = buildString(list, "DMNR", "DM");
		} catch (Exception e) {
			throw new PlatformException("根据污染物类别获取对应的污染物" + e.getMessage(), e);
		}
		return result;
	}
	
	/** 根据行业大类获得对应的行业小类*/
	public String gainHyxlByHydl(){
		// Same lookup in code set 'YS01': child industry classes under the parent qHydl.
		String result = "";
		try {
			String hydl = this.getRequest().getParameter("qHydl");
			JdbcDAO dao = new JdbcDAO();
			String sql = "SELECT DM,DMNR FROM T_COMN_GGDMZ WHERE DMJBH = 'YS01' AND FDM=? ORDER BY PXM ";
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, hydl);
			List<DynaBean> list = dao.getListValue(null, query);
			result = buildString(list, "DMNR", "DM");
		} catch (Exception e) {
			throw new PlatformException("根据行业大类获取对应的行业小类" + e.getMessage(), e);
		}
		return result;
	}
	
	/** 根据进展阶段获得对应的处理意见*/
	public String gainClyjByJzjd(){
		String result = "";
		try {
			String jzjd = this.getRequest().getParameter("qJzjd");
			String type = this.getRequest().getParameter("qType");
			JdbcDAO dao = new JdbcDAO();
			String sql = "";
			// qType picks the statement: xmgz lists every opinion under the stage, and syx only
			// those with codes '2' and '3'. Only these two values produce a statement; otherwise
			// the SQL text stays empty.
			if("xmgz".equals(type)){
				sql = "SELECT DM,DMNR FROM T_COMN_GGDMZ WHERE DMJBH = 'xmgzclyj' AND FDM=? ORDER BY PXM ";
			}else if("syx".equals(type)){
				sql = "SELECT DM,DMNR FROM T_COMN_GGDMZ WHERE DMJBH = 'xmgzclyj' AND DM IN ('2','3') AND FDM=? ORDER BY PXM ";
			}
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, jzjd);
			List<DynaBean> list = dao.getListValue(null, query);
			result = buildString(list, "DMNR", "DM");
		} catch (Exception e) {
			throw new PlatformException("根据进展阶段获取处理意见" + e.getMessage(), e);
		}
		return result;
	}

	/** 根据部门查询用户*/
	public String gainRy(){
		String result = "";
		try {
    		String fqks = this.getRequest().getParameter("fqks");
    		StringBuffer sql =new StringBuffer(100);
    		// The inner join keeps only users who appear as initiator (fqr) of a task, and the
    		// department filter uses the joined organization table. DISTINCT removes users who
    		// have several tasks.
    		sql.append("select distinct a.yhid,a.yhmc ")
    		.append("  from t_admin_rms_yh a inner join t_gzfw_clbs_bsrw b on a.yhid = b.fqr ")
    		.append("  left join t_admin_rms_zzjg c on a.bmbh = c.zzbh  ")
    		.append(" where c.zzbh = ?     ");
    		JdbcDAO dao = new JdbcDAO();
    		QueryHelper helper = new QueryHelper(sql.toString());
			helper.addParameter(Types.VARCHAR, fqks);
    		List<DynaBean> yhBeanList = dao.getListValue(null, helper);
    		result = buildString(yhBeanList, "YHMC", "YHID");
		} catch (Exception e) {
			throw new PlatformException("根据部门查询用户出错" + e.getMessage(), e);
		}
		return result;
	}
	
	/** 根据排污许可证编号查询排污许可证*/
	public String gainPwxkzInfo(){
		String xkzbh = this.getRequest().getParameter("qXkzbh");
		// The default sentence says no record exists. It is replaced by the existence sentence
		// when the licence number is found, so one of these two sentences is returned.
		String result = "系统中没有排污许可证编号为"+ xkzbh + "的办理记录！请最好选择提取方式来换证！";
		JdbcDAO dao = new JdbcDAO();
		String sql = "SELECT XKZBH FROM T_JDGL_PWXKZ WHERE XKZBH=?";
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, xkzbh);
		DynaBean dynaBean = dao.getSingleRow(null, query);
		if(null!=dynaBean){
			result = "系统中存在排污许可证编号为"+ xkzbh + "的办理记录！请最好选择提取方式来换证！";
		}
		return result;
	}
	
	/** 生成编号*/
	public String gainNumber(){
		String result = "";
		String numName = this.getRequest().getParameter("qNumName");
		ActionHelper helper = ActionHelperAuditor.getInstance()
				.getActionHelper();
		String orgid = helper.getOrgId();
		// Numbering is delegated to IDGenerator with the current organization id and the requested
		// number name, and its result is returned unchanged.
		result = IDGenerator.getInstance().generate(null, orgid, numName, false);

		return result;
	}
	
	/**
	 * 
	 * 修改办件用户在用户组中的排序号
	 * 
	 * @return
	 */
	public String updateYhzPxh() {
		String bh = this.getRequest().getParameter("bh");
		String spxh = this.getRequest().getParameter("pxh");
		// pxh is converted by NumericUtils.parseInteger before the try block. The update count is
		// not checked, so "true" comes back even when no row has the given BH, while any exception
		// returns its message.
		int pxh = NumericUtils.parseInteger(spxh);
		String message = "";
		try {
			JdbcDAO dao = new JdbcDAO();
			String sql = " UPDATE T_WORKFLOW_YHZ SET PXH = ? WHERE BH = ?";
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.INTEGER, Integer.valueOf(pxh));
			query.addParameter(Types.VARCHAR, bh);
			dao.executeSQL(null, query);
			message = "true";
		} catch (Exception e) {
			message = e.getMessage();
		}
		return message;
	}
	
	/**
	 * 获取代码集的内容
	 * 
	 * 
	 */
	public String getDmnrByDmjbh() {
		String dmjbh = this.getRequest().getParameter("qDmjbh");
		String fdm = this.getRequest().getParameter("qFdm");
		String result = "";
		// An empty qDmjbh returns an empty string without a query. Code-set rows are ordered by
		// PXM.
		if(StringUtils.isNotEmpty(dmjbh)){
			JdbcDAO dao = new JdbcDAO();
			String sql = " SELECT DM,DMNR FROM T_COMN_GGDMZ WHERE DMJBH=? ";
			// The FDM condition and its parameter are guarded by the same test, which keeps
			// placeholders and bound values in step; changing one without the other misaligns the
			// parameters.
			if(StringUtils.isNotEmpty(fdm)){
				sql += " AND FDM=? ";
			}
			sql += "ORDER BY PXM ";
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, dmjbh);
			if(StringUtils.isNotEmpty(fdm)){
				query.addParameter(Types.VARCHAR, fdm);
			}
			List<DynaBean> list = dao.getListValue(null, query);
			result = buildString(list, "DMNR", "DM");
		}
		return result;
	}
	
	/**
	 * 获取代码集中代码的备注，以逗号拼接
	 * 
	 * @return
	 */
	public String getBzByDmjbh() {
		String dmjbh = this.getRequest().getParameter("qDmjbh");
		String fdm = this.getRequest().getParameter("qFdm");
		String result = "";
		if(StringUtils.isNotEmpty(dmjbh)){
			JdbcDAO dao = new JdbcDAO();
			String sql = "SELECT BZ FROM T_COMN_GGDMZ WHERE DMJBH=? ";
			if(StringUtils.isNotEmpty(fdm)){
				// In this method qFdm filters on DM rather than FDM, so it selects a single code's
				// remark.
				sql += " AND DM=? ";
			}
			sql += "ORDER BY PXM";
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, dmjbh);
			if(StringUtils.isNotEmpty(fdm)){
				query.addParameter(Types.VARCHAR, fdm);
			}
			List<DynaBean> list = dao.getListValue(null, query);
			// No rows returns null, whereas an empty qDmjbh returns an empty string.
			if (list == null || list.size() == 0){
				return null;
			}
			for(int i = 0 ; i < list.size() ; i++ ){
				DynaBean bean = list.get(i);
				String bz = (String) bean.get("BZ");
				// Each remark is prefixed with a comma, so remarks a and b give ",a,b". A null
				// remark is appended as the text null.
				result = result +","+ bz;
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 根据流程实例编号，转变流程当前办件用户
	 * 
	 * @return
	 */
	public String changeCurUserId() {
		// Returns {result:true} only when at least one row was updated. A missing userid or lcslbh
		// returns {result:false} without a query.
		String message = "{result:false}";
		String userid = this.getRequest().getParameter("userid");
		String lcslbh = this.getRequest().getParameter("lcslbh");
		if(StringUtils.isNotEmpty(userid) && StringUtils.isNotEmpty(lcslbh)){
			String[] lcslbhArray = lcslbh.split(",");
			String lcslbhSql = "";
			// One placeholder is built per comma-separated id, so "a,b,c" gives IN(?,?,?). The
			// user id is bound first to fill CLR=?, then the ids in the same order.
			for(int i=0; i<lcslbhArray.length; i++){
				if(i==0){
					lcslbhSql += "?";
				}else{
					lcslbhSql += ",?";
				}
			}
			
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper("UPDATE T_WORKFLOW_DQBZ SET CLR=? WHERE LCSLBH IN("+lcslbhSql+")");
			query.addParameter(Types.VARCHAR, userid);
			for(int i=0; i<lcslbhArray.length; i++){
				query.addParameter(Types.VARCHAR, lcslbhArray[i]);
			}
			int rows = dao.executeSQL(query);
			if(rows > 0){
				message = "{result:true}";
			}
		}
		return message;
	}
	
	/**
	 * 验证污染源是否还有排放口未申报
	 * 
	 * @return true：存在未申报的排放口，false：不存在或参数为空
	 */
	public String isWsbFs() {
		// Returns "true" while the source still has outlets in T_WRY_FSPFK that are not listed
		// under declaration SBXH.
		JdbcDAO dao = new JdbcDAO();
		HttpServletRequest request = this.getRequest();
		String sbxh = request.getParameter("SBXH");
		String wrybh = request.getParameter("WRYBH");
		String result = "true";
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT PWKBH,PWKMC FROM T_WRY_FSPFK WHERE WRYBH = ? ");
		sql.append("AND PWKBH NOT IN( ");
		sql.append("SELECT DISTINCT PWKBH FROM T_JCGL_PWSF_YSBFSPF WHERE SBXH = ?)");
		// The early "false" applies only when both SBXH and WRYBH are empty. With just one of them
		// present, the query still runs and binds the other as given.
		if(StringUtils.isEmpty(sbxh) && StringUtils.isEmpty(wrybh)) {
			return "false";
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybh);
		query.addParameter(Types.VARCHAR, sbxh);
		List<DynaBean> beanL = dao.getListValue(null, query);
		// No remaining outlet means everything is declared, giving "false"; any leftover row keeps
		// "true".
		if(BeanUtils.emptyCollection(beanL)) {
			result = "false";
		}
		return result;
	}
	
	/**
	 * 验证污染源是否还有废气排放口未申报
	 * 
	 * @return true：存在未申报的排放口，false：不存在或参数为空
	 */
	public String isWsbFq() {
		// Same check for the outlets in T_WRY_FQPFK against T_JCGL_PWSF_YSBFQPF.
		JdbcDAO dao = new JdbcDAO();
		HttpServletRequest request = this.getRequest();
		String sbxh = request.getParameter("SBXH");
		String wrybh = request.getParameter("WRYBH");
		String result = "true";
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT PWKBH,PWKMC FROM T_WRY_FQPFK WHERE WRYBH = ? ");
		sql.append("AND PWKBH NOT IN( ");
		sql.append("SELECT DISTINCT PWKBH FROM T_JCGL_PWSF_YSBFQPF WHERE SBXH = ?)");
		if(StringUtils.isEmpty(sbxh) && StringUtils.isEmpty(wrybh)) {
			return "false";
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybh);
		query.addParameter(Types.VARCHAR, sbxh);
		List<DynaBean> beanL = dao.getListValue(null, query);
		if(BeanUtils.emptyCollection(beanL)) {
			result = "false";
		}
		return result;
	}
	
	/**
	 * 验证污染源是否还有噪声源未申报
	 * 
	 * @return true：存在未申报的噪声源，false：不存在或参数为空
	 */
	public String isWsbZs() {
		// Noise sources are matched by ZSYBH against the PWKBH column of the noise declaration
		// table.
		JdbcDAO dao = new JdbcDAO();
		HttpServletRequest request = this.getRequest();
		String sbxh = request.getParameter("SBXH");
		String wrybh = request.getParameter("WRYBH");
		String result = "true";
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ZSYBH,ZSYMC FROM T_WRY_WRYZS WHERE WRYBH = ? ");
		sql.append("AND ZSYBH NOT IN( ");
		sql.append("SELECT DISTINCT PWKBH FROM T_JCGL_PWSF_YSBZSPF WHERE SBXH = ?)");
		if(StringUtils.isEmpty(sbxh) && StringUtils.isEmpty(wrybh)) {
			return "false";
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybh);
		query.addParameter(Types.VARCHAR, sbxh);
		List<DynaBean> beanL = dao.getListValue(null, query);
		if(BeanUtils.emptyCollection(beanL)) {
			result = "false";
		}
		return result;
	}
	
	/**
	 * 验证污染源是否还有固体废物未申报
	 * 
	 * @return true：存在未申报的固体废物，false：不存在或参数为空
	 */
	public String isWsbFz() {
		// Solid-waste items are compared through a text key joined with '#': GTFWLBBH and GTFWFLDM
		// must together equal GFDM and GFFL, so A and 01 compare as A#01.
		JdbcDAO dao = new JdbcDAO();
		HttpServletRequest request = this.getRequest();
		String sbxh = request.getParameter("SBXH");
		String wrybh = request.getParameter("WRYBH");
		String result = "true";
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WRY_GTFW GF ");
		sql.append("WHERE WRYBH = ? AND GF.GTFWLBBH||'#'||GF.GTFWFLDM NOT IN(");
		sql.append("SELECT GFDM||'#'||GFFL  FROM T_JCGL_PWSF_YSBFZ WHERE SBXH=?)");
		if(StringUtils.isEmpty(sbxh) && StringUtils.isEmpty(wrybh)) {
			return "false";
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybh);
		query.addParameter(Types.VARCHAR, sbxh);
		List<DynaBean> beanL = dao.getListValue(null, query);
		if(BeanUtils.emptyCollection(beanL)) {
			result = "false";
		}
		return result;
	}
	
    /**
     * 验证污染源在核定任务的各月份是否都已申报
     * 
     * @return 第一个未申报的月份；全部已申报返回true；任务信息不全返回invalidata；无任务返回false
     */
    public String isSb() {
    	// Resolves the verification task by XH = BUSINESSID. Results: "false" with no task;
    	// "invalidata" when the source or either month bound is blank; the first month still
    	// needing declaration; or "true" when every month passes or is skipped.
    	String result = "true";
    	HttpServletRequest request = this.getRequest();// 请求对象
    	JdbcDAO dao = new JdbcDAO();
        String businessId = request.getParameter("BUSINESSID");
        // The month bounds are read as YYYY-MM-DD text so countHdyf can parse them with the
        // matching pattern.
        String rwSql = "SELECT WRYBH,TO_CHAR(HDYFKS,'YYYY-MM-DD') HDYFKS,TO_CHAR(HDYFJS,'YYYY-MM-DD') HDYFJS FROM T_JCGL_PWSF_PWSFHDRW WHERE XH = ? ";
		QueryHelper query = new QueryHelper(rwSql);
		query.addParameter(Types.VARCHAR, businessId);
		DynaBean bean = dao.getSingleRow(null, query);
		if(bean != null) {
			String hdyfks =getString(bean.get("HDYFKS"));
			String hdyfjs =getString(bean.get("HDYFJS"));
			String wrybh =getString(bean.get("WRYBH"));
			if(StringUtils.isEmpty(wrybh) || StringUtils.isEmpty(hdyfks) || StringUtils.isEmpty(hdyfjs)) {
				return "invalidata";
			}
			// Months are checked in ascending order, so the earliest undeclared month is the one
			// returned.
			String[] sbyfs = countHdyf(hdyfks,hdyfjs);
			if(sbyfs!=null && sbyfs.length>0) {
				for(int i=0;i<sbyfs.length;i++){//只要有一个不符合，就返回该月份。
					// A month with a shutdown record needs no declaration and is skipped.
					if(isTcty(wrybh,sbyfs[i])) {//停车停业的月份不需申报
						 continue;
					}
					// getSbInfo yields the newest declaration number for the month, or an empty
					// string when there is none.
					String sbxh = getSbInfo(wrybh,sbyfs[i]);
					if("".equals(sbxh)) {//如果未申报提示申报年月份。
						return sbyfs[i];
					}else {
						// A declaration record alone is not enough: isYsb must also find at least
						// one category with a positive total.
						if(!isYsb(sbxh)) {
							return sbyfs[i];
						}else {
							continue;
						}
					}
				}
			}
		}else {
			result = "false";
		}
        return result;
	}
    
    /**
     * Tries each category in turn and stops at the first that reports a positive total: isSbFssl,
     * gas, noise, construction noise, solid waste, then other. The first two require a sum above
     * 0.0001, the rest a sum above 0.
     */
    private boolean isYsb(String sbxh) {
    	boolean flag = false;
    	flag = isSbFssl(sbxh);
    	if(!flag) flag = isSbfq(sbxh);
    	if(!flag) flag = isSbcjzs(sbxh);
    	if(!flag) flag = isSbjzsgzs(sbxh);
    	if(!flag) flag = isSbgf(sbxh);
    	if(!flag) flag = isSbqt(sbxh);
		return flag;
	}

    /**
     * 验证其他申报信息--排放量合计大于0则视为已申报
     * @param sbxh 申报序号
     * @return 标识
     */
	private boolean isSbqt(String sbxh) {
		boolean flag = true;
		StringBuffer sql = new StringBuffer();
        JdbcDAO dao = new JdbcDAO();
        
    	// SUM over no matching rows still yields one row, with a null total. getDouble turns that
    	// null into 0, so a declaration without detail rows counts as not declared.
    	sql.append("SELECT SUM(NVL(PFL,0)) QTPFL FROM T_JCGL_PWSF_YSBQTQKPF WHERE SBXH = ? ");
    	QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,sbxh);
        DynaBean bean = dao.getSingleRow(null, query);
        if(bean != null){
        	Double pfl = getDouble(bean.get("QTPFL"),0d);
        	// A total of exactly zero, or a negative total, counts as not declared.
        	if(pfl <= 0) {
        		flag = false;
        	}
        	
        }else {
        	flag = false;
        }
        return flag;
	}
	
    /**
     * 验证固废申报信息--排放量合计大于0则视为已申报
     * @param sbxh 申报序号
     * @return 标识
     */
	private boolean isSbgf(String sbxh) {
		boolean flag = true;
		StringBuffer sql = new StringBuffer();
        JdbcDAO dao = new JdbcDAO();
        
    	sql.append("SELECT SUM(NVL(PFL,0)) FZPFL FROM T_JCGL_PWSF_YSBFZ WHERE SBXH = ? ");
    	QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,sbxh);
        DynaBean bean = dao.getSingleRow(null, query);
        if(bean != null){
        	// Sum of PFL over the solid-waste rows of the declaration, with the same null-to-zero
        	// rule as isSbqt.
        	Double pfl = getDouble(bean.get("FZPFL"),0d);
        	if(pfl <= 0) {
        		flag = false;
        	}
        	
        }else {
        	flag = false;
        }
        return flag;
	}
	
    /**
     * 验证建筑施工噪声申报信息--噪声值合计大于0则视为已申报
     * @param sbxh 申报序号
     * @return 标识
     */
	private boolean isSbjzsgzs(String sbxh) {
		boolean flag = true;
		StringBuffer sql = new StringBuffer();
        JdbcDAO dao = new JdbcDAO();
        
    	sql.append("SELECT SUM(NVL(SJZ,0)) JZZSPFL FROM T_JCGL_PWSF_YSBJZSGZS JZSGZS ");
    	// The LEFT JOIN keeps declarations that have no measurement detail. Their SJZ is null, and
    	// NVL counts it as 0.
    	sql.append("LEFT JOIN T_JCGL_PWSF_YSBJZSGZSCLQK JZSGZSQK ON JZSGZSQK.ZSSBXH = JZSGZS.ZSSBXH ");
    	sql.append("WHERE JZSGZS.SBXH = ? ");
    	QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,sbxh);
        DynaBean bean = dao.getSingleRow(null, query);
        if(bean != null){
        	Double pfl = getDouble(bean.get("JZZSPFL"),0d);
        	if(pfl <= 0) {
        		flag = false;
        	}
        	
        }else {
        	flag = false;
        }
        return flag;
	}
	
    /**
     * 验证噪声申报信息--噪声值合计大于0则视为已申报
     * @param sbxh 申报序号
     * @return 标识
     */
	private boolean isSbcjzs(String sbxh) {
		boolean flag = true;
		StringBuffer sql = new StringBuffer();
        JdbcDAO dao = new JdbcDAO();
        
    	sql.append("SELECT  SUM(NVL(SJZ,0)) ZSPFL FROM T_JCGL_PWSF_YSBZSPF ZSPF ");
    	// SJZ comes from the detail table; NVL turns missing details into 0 before summing.
    	sql.append("LEFT JOIN T_JCGL_PWSF_YSBZSPFCLQK ZSQK ON ZSQK.ZSSBXH = ZSPF.ZSSBXH ");
    	sql.append("WHERE ZSPF.SBXH =? ");
    	QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,sbxh);
        DynaBean bean = dao.getSingleRow(null, query);
        if(bean != null){
        	Double pfl = getDouble(bean.get("ZSPFL"),0d);
        	if(pfl <= 0) {
        		flag = false;
        	}
        	
        }else {
        	flag = false;
        }
        return flag;
	}

	/**
     * 验证废气申报信息--排放量合计大于0.0001则视为已申报
     * @param sbxh 申报序号
     * @return 标识
     */
	private boolean isSbfq(String sbxh) {
		boolean flag = true;
		StringBuffer sql = new StringBuffer();
        JdbcDAO dao = new JdbcDAO();
        
    	sql.append("SELECT SUM(NVL(YPFL,0)) WRWPFL FROM T_JCGL_PWSF_YSBFQPF FQPF  ");
    	sql.append("LEFT JOIN T_JCGL_PWSF_YSBFQPFCLQK FQQK ON FQQK.FQXBXH = FQPF.FQXBXH ");
    	sql.append("WHERE FQPF.SBXH = ? ");
    	QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,sbxh);
        DynaBean bean = dao.getSingleRow(null, query);
        if(bean != null){
        	Double pfl = getDouble(bean.get("WRWPFL"),0d);
        	// The threshold is 0.0001 rather than 0, so a total of 0.00005 still counts as not
        	// declared.
        	if(pfl <= 0.0001) {//有些污染物可能为0
        		flag = false;
        	}
        	
        }else {
        	flag = false;
        }
        return flag;
	}

	/**
     * 验证T_JCGL_PWSF_YSBFSPF中的申报信息--排放量合计大于0.0001则视为已申报
     * @param sbxh 申报序号
     * @return 标识
     */
	private boolean isSbFssl(String sbxh) {
		boolean flag = true;
		StringBuffer sql = new StringBuffer();
        JdbcDAO dao = new JdbcDAO();
        
    	sql.append("SELECT SUM(NVL(ASLZSPFL,0)) FSPFL FROM T_JCGL_PWSF_YSBFSPF WHERE SBXH = ? ");
    	QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,sbxh);
        DynaBean bean = dao.getSingleRow(null, query);
        if(bean != null){
        	Double sl = getDouble(bean.get("FSPFL"),0d);
        	// The same 0.0001 threshold applies to the ASLZSPFL sum.
        	if(sl <= 0.0001) {
        		flag = false;
        	}
        	
        }else {
        	flag = false;
        }
        return flag;
	}
	
	/**
	 * 获取申报信息
	 * @param wrybh 污染源编号
	 * @param hdyf 核定月份
	 * @return 最新的申报序号，未申报时为空串
	 */
	private String getSbInfo(String wrybh, String hdyf) {
		String sbxh = "";
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // SBRQ must equal the first day of the month given as text. Ordering CJSJ descending puts
        // the newest matching declaration first.
        sql.append("SELECT SBXH FROM T_JCGL_PWSF_YSBSH WHERE WRYBH = ? AND SBRQ = TO_DATE(?,'YYYY-MM') ORDER BY CJSJ DESC ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,wrybh);
        query.addParameter(Types.VARCHAR,hdyf);
        DynaBean bean = dao.getSingleRow(null, query);
        if(bean != null) {
        	sbxh = getString(bean.get("SBXH"));
        }
		return sbxh;
	}

	/**
	 * 验证污染源在申报月份是否停车停业
	 * @return 是否停车停业
	 */
	public String sfTcty() {
		String result = "";
		HttpServletRequest request = this.getRequest();
		String wrybh = request.getParameter("WRYBH");
		// SBYF is a year-month string. Returns "true" when isTcty finds a shutdown record for that
		// month.
		String sbyf = request.getParameter("SBYF");//申报月份 类型为 2019-03
		if(isTcty(wrybh,sbyf)) {
			result = "true";
		}else {
			result = "false";
		}
		return result;
	}
	
	/**
	 * 验证污染源在指定月份是否停车停业
	 * @param wrybh 污染源编号
	 * @param hdyf 月份
	 * @return boolean
	 */
	private boolean isTcty(String wrybh,String hdyf) {
		boolean flag = false;
		StringBuffer sql = new StringBuffer();
        JdbcDAO dao = new JdbcDAO();
		
		sql.append("SELECT * FROM T_WRY_TCTY TC ");
		sql.append("LEFT JOIN T_WRY_TCTYSJ SJ ON TC.TCBH = SJ.TCBH ");
		// The condition on SJ.TCSJ in WHERE drops the rows the LEFT JOIN adds without a time row,
		// so a shutdown header without months never matches. TO_DATE with YYYY-MM yields the first
		// day of the month.
		sql.append("WHERE TC.WRYBH = ? AND SJ.TCSJ = TO_DATE(?,'YYYY-MM')");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybh);
		query.addParameter(Types.VARCHAR, hdyf);
        DynaBean bean = dao.getSingleRow(null, query);
        if(bean != null) {
    		flag = true;
        }
		return flag;
	}
		
	/**
	 * 判断废气排放口是否没有申报记录
	 * @param pwkbh
	 * @return 没有申报记录时为true
	 */
	private boolean isFqSb(String pwkbh) {
		boolean flag = false;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_JCGL_PWSF_YSBSH YSB LEFT JOIN T_JCGL_PWSF_YSBFQPF FQSB ");
		sql.append("ON YSB.SBXH = FQSB.SBXH WHERE FQSB.PWKBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,pwkbh);
        List<DynaBean> beanL = dao.getListValue(null, query);
        // True when the query finds no gas-declaration row for the outlet number; the WHERE on
        // FQSB.PWKBH removes joined rows without a matching detail.
        flag = BeanUtils.emptyCollection(beanL);
		return flag;
	}
	
	/**
	 * 判断排放口在T_JCGL_PWSF_YSBFSPF中是否没有申报记录
	 * @param pwkbh
	 * @return 没有申报记录时为true
	 */
	private boolean isFsSb(String pwkbh) {
		boolean flag = false;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_JCGL_PWSF_YSBSH YSB LEFT JOIN T_JCGL_PWSF_YSBFSPF FSSB ");
		sql.append("ON YSB.SBXH = FSSB.SBXH WHERE FSSB.PWKBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,pwkbh);
        List<DynaBean> beanL = dao.getListValue(null, query);
        // Same test against T_JCGL_PWSF_YSBFSPF.
        flag = BeanUtils.emptyCollection(beanL);
		return flag;
	}
	
	/**
	 * 判断噪声源是否没有申报记录
	 * @param pwkbh
	 * @return 没有申报记录时为true
	 */
	private boolean isZsSb(String pwkbh) {
		boolean flag = false;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_JCGL_PWSF_YSBSH YSB LEFT JOIN T_JCGL_PWSF_YSBZSPF ZSSB ");
		sql.append("ON YSB.SBXH = ZSSB.SBXH WHERE ZSSB.PWKBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,pwkbh);
        List<DynaBean> beanL = dao.getListValue(null, query);
        // Same test against the noise declaration table, matching its PWKBH column.
        flag = BeanUtils.emptyCollection(beanL);
		return flag;
	}

	/**
     * 将对象转换成字符串输出
     * 
     * @param o
     * @return 字符串
     */
    public String getString(Object o) {
        // Null becomes an empty string; every other object uses its toString.
        if (o == null)
            return "";
        return o.toString();
    }
	
	/**
	 * 将对象转化为double类型
	 * @param o
	 * @return
	 */
	public Double getDouble(Object o,Double defaultDouble) {
		// Parses the object's text with Double.valueOf. Null or unparsable text returns
		// defaultDouble, so a numeric 12.5 gives 12.5 while the text abc gives the default.
		Double result=defaultDouble;
		if(o!=null) {
			try {
				result=Double.valueOf(o.toString());
			}catch(Exception e) {
			}
		}
		return result;
	}
	
	
	/**
	 * 计算两个日期之间的月份，格式为yyyy-M
	 * @param sdate
	 * @param edate
	 * @return
	 */
	private String[] countHdyf(String sdate,String edate) {
		Date start = DateUtils.parseDate(sdate, "yyyy-MM-dd");
		Date end = DateUtils.parseDate(edate, "yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;//从0开始计算起
		// diffs is the month count from DateUtils.dateDiff. The array holds diffs + 1 entries, so
		// both the start and the end month are included.
		int diffs = DateUtils.dateDiff(start, end, Calendar.MONTH);
		String[] result = new String[diffs + 1];// 从开始月份到结束月份（包括开始月份和结束月份）。
		for(int i = 0; i <= diffs; i++) {
			// temp counts months onward from the start month. (temp - 1) / 12 adds whole years,
			// and (temp - 1) % 12 + 1 wraps back into 1..12. Start year Y, month 11 and diffs 3
			// give Y-11, Y-12, (Y+1)-1, (Y+1)-2, without zero padding.
			int temp = month + i;
			// 每超过12个月，年份加一
			result[i] = (year + (temp - 1) / 12) + "-" + ((temp - 1) % 12 + 1);
		}
		return result;
	}
	
	/**
	 * Returns "true" when at least one invoice exists for notice number tzsbh and "false"
	 * otherwise.
	 */
	public String selectedFph() {
		String result = "false";
		HttpServletRequest request = getRequest();
		String tzsbh = request.getParameter("tzsbh");
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT FPBH FROM T_JCGL_PWSF_FP ");
		sql.append("where TZSBH=?");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tzsbh);
		List<DynaBean> beanL = dao.getListValue(null, query);
		if(beanL.size()>0) {
			result = "true";
		}
		return result;
	}
	
	/**
	 * 发票是否已打印标志
	 * @return
	 */
	public String updateFpPrint() {
		// FPBH must be present, because toString on the parameter runs outside the try block. The
		// update marks IFPRINT as '1' and records the editor and date; any exception in the update
		// becomes "failed".
		String fpbh = this.getRequest().getParameter("FPBH").toString();
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_JCGL_PWSF_FP SET IFPRINT='1',XGR=?,XGSJ=? WHERE FPBH = ?");
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		
		try {
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, helper.getName());
			query.addParameter(Types.DATE, new Date());
			query.addParameter(Types.VARCHAR, fpbh);
			dao.executeSQL(query);
			return "success";
		}catch(Exception e) {
			return "failed";
		}
	}
	
	/**
	 * 验证废水治理设施编号是否已经存在
	 * 
	 * @return
	 */
	public String checkFSZLSSId() {
		// Duplicate check for a treatment facility in T_WRY_FSZLSS: the number counts as taken
		// only within the same source.
		HttpServletRequest request = this.getRequest();
		String wrybhId = request.getParameter("wrybhId");
		String sclssbhId = request.getParameter("sclssbhId");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WRY_FSZLSS WHERE WRYBH = ? AND SCLSSBH = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybhId);
		query.addParameter(Types.VARCHAR, sclssbhId);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			result = "invalid";
		} else {
			result = "ok";
		}
		return result;
	}
	
	/**
	 * 验证废气治理设施编号是否已经存在
	 * 
	 * @return
	 */
	public String checkFQZLSSId() {
		// Same check for T_WRY_FQZLSS, keyed by source and JHZZBH.
		HttpServletRequest request = this.getRequest();
		String wrybhId = request.getParameter("wrybhId");
		String jhzzbhId = request.getParameter("jhzzbhId");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WRY_FQZLSS WHERE WRYBH = ? AND JHZZBH = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybhId);
		query.addParameter(Types.VARCHAR, jhzzbhId);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			result = "invalid";
		} else {
			result = "ok";
		}
		return result;
	}
	
	/**
	 * 验证噪声治理设施序号是否已经存在
	 * 
	 * @return
	 */
	public String checkZSZLSSId() {
		HttpServletRequest request = this.getRequest();
		String wrybhId = request.getParameter("wrybhId");
		// xhId must be an integer string, or Integer.parseInt throws NumberFormatException before
		// any query. The parsed value is bound as NUMERIC.
		Integer xhId = Integer.parseInt(request.getParameter("xhId"));
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WRY_ZSZLSS WHERE WRYBH = ? AND XH = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybhId);
		query.addParameter(Types.NUMERIC, xhId);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			result = "invalid";
		} else {
			result = "ok";
		}
		return result;
	}
	
	/**
	 * 验证固废治理设施序号是否已经存在
	 * 
	 * @return
	 */
	public String checkGFZLSSId() {
		HttpServletRequest request = this.getRequest();
		String wrybhId = request.getParameter("wrybhId");
		// Same integer requirement as checkZSZLSSId, here for T_WRY_GFZLSS.
		Integer xhId = Integer.parseInt(request.getParameter("xhId"));
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WRY_GFZLSS WHERE WRYBH = ? AND XH = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybhId);
		query.addParameter(Types.NUMERIC, xhId);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			result = "invalid";
		} else {
			result = "ok";
		}
		return result;
	}
	
	/**
	 * 保存污染源变更历史
	 * 
	 * @return
	 */
	public String saveWryBgls() {
		String result = "0";
		JdbcDAO dao = new JdbcDAO();
		HttpServletRequest request = this.getRequest();
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		
		String wrybh = request.getParameter("qWrybh");
		String bgsx = request.getParameter("qBgsx");
		String bgqnr = request.getParameter("qBgqnr");
		String bghnr = request.getParameter("qBghnr");
		// The change author comes from the user held in the helper's permissions, while ORGID
		// comes from the helper itself.
		String userName = helper.getUserPermissions().getUser().getName();
		String orgid = helper.getOrgId();
		
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO T_WRY_BG(WRYBH, BGSJ, BGSX, BGQNR, BGHNR, BGSM, CJR, CJSJ, XGR, XGSJ, ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
		
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter(Types.VARCHAR, wrybh);
		qHelper.addParameter(Types.DATE, new Date());
		qHelper.addParameter(Types.VARCHAR, bgsx);
		qHelper.addParameter(Types.VARCHAR, bgqnr);
		qHelper.addParameter(Types.VARCHAR, bghnr);
		// BGSM is always inserted as an empty string. The change, creation and edit times each
		// come from a separate new Date().
		qHelper.addParameter(Types.VARCHAR, "");
		qHelper.addParameter(Types.VARCHAR, userName);
		qHelper.addParameter(Types.DATE, new Date());
		qHelper.addParameter(Types.VARCHAR, userName);
		qHelper.addParameter(Types.DATE, new Date());
		qHelper.addParameter(Types.VARCHAR, orgid);
		try {
			// Success returns "1". A PlatformException is rethrown with the prefix, so "0" is
			// never returned.
			dao.executeSQL(null, qHelper);
			result = "1";
		} catch (PlatformException e) {
			throw new PlatformException("保存变更历史发生异常" + e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 更新管理机构名称及电话
	 * 
	 * 
	 * @return
	 */
	public String updateGLRY() {
		HttpServletRequest request = this.getRequest();
		String sqwh = request.getParameter("sqwh");
		String gljgmc = request.getParameter("gljgmc");//管理机构
		String gljgdh = request.getParameter("gljgdh");//管理机构电话
		String result = "invalid";
		
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_FSGL_FSXKZ SET GLJGMC=?,GLJGDH=? ");
		sql.append("WHERE SQWH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, gljgmc);
		query.addParameter(Types.VARCHAR, gljgdh);
		query.addParameter(Types.VARCHAR, sqwh);
		try {
			// The update count is not checked, so "ok" is returned even when no licence has the
			// given SQWH. A failure is rethrown, so the initial "invalid" is never returned.
			dao.executeSQL(null, query);
			result = "ok";
		} catch (PlatformException e) {
			throw new PlatformException("更新机构名称及电话发生异常" +e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 更新辐射防护用品
	 * 
	 * 
	 * @return
	 */
	public String updateFHYP() {
		HttpServletRequest request = this.getRequest();
		String sqwh = request.getParameter("sqwh");
		String fsfhyp = request.getParameter("fsfhyp");
		String result = "invalid";
		
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_FSGL_FSXKZ SET FSFHYP=? ");
		sql.append("WHERE SQWH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, fsfhyp);
		query.addParameter(Types.VARCHAR, sqwh);
		try {
			// Same pattern as updateGLRY, for the FSFHYP column.
			dao.executeSQL(null, query);
			result = "ok";
		} catch (PlatformException e) {
			throw new PlatformException("更新辐射防护用品发生异常" +e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Returns XZB and YZB of the T_SH_DL row with this id, joined by #: values 12 and 34 give
	 * 12#34, and no row gives an empty string. Both columns must be non-null, since toString is
	 * called on each.
	 */
	public String gainWryJwd() {
		HttpServletRequest request = this.getRequest();
		String id = request.getParameter("id");
		String result = "";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_SH_DL WHERE ID = ?");
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter(Types.VARCHAR, id);
		DynaBean bean = dao.getSingleRow(null, qHelper);
		if (bean != null) {
			result = result + bean.get("XZB").toString() + "#" + bean.get("YZB").toString();
		}
		return result;
	}

	/**
	 * 根据污染源编号和申报日期获取申报信息序号
	 * @return 申报信息
	 * @throws PlatformException 
	 */	
	public String getSbxxByWrybh() {
		String result = "false";
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		HttpServletRequest request = this.getRequest();
		String wrybh = request.getParameter("WRYBH");
		String sbrq = request.getParameter("SBRQ");
		sql.append("SELECT SB.SBXH,SB.SBCS FROM T_JCGL_PWSF_YSBSH SB ");
		sql.append("WHERE SB.WRYBH=? AND SBRQ =? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, wrybh);
		// SBRQ is a year-month string. "-01" is appended and the text is parsed as a day, so a
		// value Y-03 becomes the first day of that month.
		query.addParameter(Types.DATE, DateUtils.parseDate(StringUtils.trim(sbrq) + "-01","yyyy-MM-dd"));
		DynaBean bYsbsh = dao.getSingleRow(null, query);
		
		StringBuffer rs = new StringBuffer();
		String sbxh = "";
		String sbcs = "";
        if(bYsbsh != null) {
        	sbxh = getString(bYsbsh.get("SBXH"));
        	sbcs = getString(bYsbsh.get("SBCS"));
        }
        // The result is SBXH@SBCS. When no record exists, both parts are empty and the result is
        // just @.
        rs.append(sbxh).append("@").append(sbcs);
        result = rs.toString();
		return result;
	}
	
	/**
	 * 保存工业现场检查情况
	 * @return
	 */
	public String saveGyXcjc() {
		String result = "";
		StringBuilder updateSql = new StringBuilder();
		updateSql.append("UPDATE T_YDZF_GYWRY_XCJCB SET JCZ = ?, XGR = ?, XGSJ = ? \n");
		updateSql.append("WHERE XCZFBH = ? AND JCXBH = ? ");
		
		StringBuilder insertSql = new StringBuilder();
		insertSql.append("INSERT INTO T_YDZF_GYWRY_XCJCB(XCZFBH, JCXBH, JCZ, ORGID, CJR, CJSJ) \n");
		insertSql.append("VALUES(?,?,?,?,?,?)");
		
		HttpServletRequest request = this.getRequest();
		String xczfbh = request.getParameter("XCZFBH");
		String jcxbh = request.getParameter("JCXBH");
		String jcz = request.getParameter("JCZ");
		
		QueryHelper updateHelper = new QueryHelper(updateSql.toString());
		updateHelper.addParameter(Types.VARCHAR, jcz);
		updateHelper.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		updateHelper.addParameter(Types.DATE, new Date());
		updateHelper.addParameter(Types.VARCHAR, xczfbh);
		updateHelper.addParameter(Types.VARCHAR, jcxbh);
		
		QueryHelper insertHelper = new QueryHelper(insertSql.toString());
		insertHelper.addParameter(Types.VARCHAR, xczfbh);
		insertHelper.addParameter(Types.VARCHAR, jcxbh);
		insertHelper.addParameter(Types.VARCHAR, jcz);
		insertHelper.addParameter(Types.VARCHAR, this.getActionHelper().getOrgId());
		insertHelper.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		insertHelper.addParameter(Types.DATE, new Date());
		
		JdbcDAO dao = new JdbcDAO();
		try {
			// Update first and insert only when no row matched, so XCZFBH and JCXBH act as the
			// key. The two statements run outside any TransactionManager block.
			int judge = dao.executeSQL(updateHelper);
			if(judge == 0) {
				dao.executeSQL(insertHelper);
			}
			
		} catch (PlatformException e) {
			result = "false";
			throw new PlatformException("保存工业现场监察异常:" + e.getMessage(), e);
		}
		// Reaching this line means no exception occurred. "true" is the only value returned, since
		// failures are rethrown.
		result = "true";
		return result;
	}
	
	/**
	 * 保存工业现场检查整改措施
	 * @return result
	 */
	public String saveZgnr() {
		String result = "";
		StringBuilder insertSql = new StringBuilder();
		insertSql.append("INSERT INTO T_YDZF_GYWRY_ZGCS(XCZFBH,JCXBH,JCXBTBH,ZGCS,WCQX,ORGID,CJR,CJSJ) \n");
		insertSql.append("VALUES(?,?,?,?,?,?,?,?)");
		
		StringBuilder updateSql = new StringBuilder();
		updateSql.append("UPDATE T_YDZF_GYWRY_ZGCS SET ZGCS = ?,WCQX = ?,XGR = ?,XGSJ = ? \n");
		updateSql.append("WHERE XCZFBH = ? AND JCXBH = ?");
		HttpServletRequest request = this.getRequest();
		String xczfbh = request.getParameter("XCZFBH");
		String jcxbh = request.getParameter("JCXBH");
		String jcxbtbh = request.getParameter("JCXBTBH");
		String zgcs = request.getParameter("ZGCS");
		// WCQX must be in yyyy-MM-dd form for DateUtils.parseDate; the parsed date feeds both
		// statements.
		Date wcqx = DateUtils.parseDate(request.getParameter("WCQX"), "yyyy-MM-dd");
		ActionHelper actionHelper = this.getActionHelper();
		
		// The update leaves JCXBTBH unchanged; that column is only set when the row is first
		// inserted.
		QueryHelper updateHelper = new QueryHelper(updateSql.toString());
		updateHelper.addParameter(Types.VARCHAR, zgcs);
		updateHelper.addParameter(Types.DATE, wcqx);
		updateHelper.addParameter(Types.VARCHAR, actionHelper.getName());
		updateHelper.addParameter(Types.DATE, new Date());
		updateHelper.addParameter(Types.VARCHAR, xczfbh);
		updateHelper.addParameter(Types.VARCHAR, jcxbh);
				
		
		QueryHelper insertHelper = new QueryHelper(insertSql.toString());
		insertHelper.addParameter(Types.VARCHAR, xczfbh);
		insertHelper.addParameter(Types.VARCHAR, jcxbh);
		insertHelper.addParameter(Types.VARCHAR, jcxbtbh);
		insertHelper.addParameter(Types.VARCHAR, zgcs);
		insertHelper.addParameter(Types.DATE, wcqx);
		insertHelper.addParameter(Types.VARCHAR, actionHelper.getOrgId());
		insertHelper.addParameter(Types.VARCHAR, actionHelper.getName());
		insertHelper.addParameter(Types.DATE, new Date());
		
		JdbcDAO dao = new JdbcDAO();
		try {
			// Same update-then-insert order as saveGyXcjc, keyed by XCZFBH and JCXBH.
			int judge = dao.executeSQL(updateHelper);
			if(judge == 0) {
				dao.executeSQL(insertHelper);
			}
			
		} catch (PlatformException e) {
			result = "false";
			throw new PlatformException("保存工业现场监察整改措施异常:" + e.getMessage(), e);
		}
		result = "true";
		return result;
	}
	
	/**
	 * 获得整改措施
	 * @return result
	 */
	public String gainZgcs() {
		String result = "";
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ZGCS,WCQX FROM T_YDZF_GYWRY_ZGCS WHERE XCZFBH = ? AND JCXBH = ?");
		HttpServletRequest request = this.getRequest();
		String xczfbh = request.getParameter("XCZFBH");
		String jcxbh = request.getParameter("JCXBH");
		
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter(Types.VARCHAR, xczfbh);
		qHelper.addParameter(Types.VARCHAR, jcxbh);
		JdbcDAO dao = new JdbcDAO();
		try {
			DynaBean bean = dao.getSingleRow(null, qHelper);
			if (bean != null) {
				// Returns ZGCS#WCQX, with WCQX rendered by its toString. Both columns must be
				// non-null in an existing row, since toString is called on each.
				result = result + bean.get("ZGCS").toString() + "#" + bean.get("WCQX").toString();
			}
		} catch (PlatformException e) {
			result = "false";
			throw new PlatformException("获得整改措施异常:" + e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Returns the PWSBHDBH of the declaration-verification link for SBXH, or an empty string when
	 * there is none.
	 */
	public String getSbhdxx() {
		String result = "";
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM T_JCGL_PWSB_SBHDGX WHERE SBXH = ?");
		HttpServletRequest request = this.getRequest();
		String sbxh = request.getParameter("SBXH");
		
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter(Types.VARCHAR, sbxh);
		JdbcDAO dao = new JdbcDAO();
		try {
			DynaBean bean = dao.getSingleRow(null, qHelper);
			if (bean != null) {
				result = result + this.getString(bean.get("PWSBHDBH"));
			}
		} catch (PlatformException e) {
			throw new PlatformException("获得申报核定信息异常:" + e.getMessage(), e);
		}
		return result;
	}
}
