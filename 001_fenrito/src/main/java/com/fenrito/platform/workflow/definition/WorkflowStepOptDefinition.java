/*
 * Stores the raw button definitions for one workflow step and turns them into display text, action
 * script, icon and visibility for each button. Each raw definition is one string of parts
 * separated by "#####": description, action, icon, then a show flag. The copy definition may carry
 * a fifth part. process() splits these strings into the per-button fields. It then refills any
 * empty description, action or icon from the class constants. Callers set the definition strings
 * and valid first, then call process(true), then read the getters; without that call the getters
 * return the field initializers.
 */
package com.fenrito.platform.workflow.definition;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * 定义步骤上的按钮信息，每个步骤都有一个按钮信息<br>
 * 例如：<br>
 * stepDef 指定它属于哪个步骤定义
 * xh 编号<br>
 * bzbh 步骤编号
 * thdy 退回动作<br>
 * zdlzdy 自动流转动作<br>
 * sglzdy 手工流转动作<br>
 * csdy 抄送动作<br>
 * lclbdy 流程列表动作<br>
 * lcstdy 流程视图动作<br>
 * fjxxdy 附件信息动作<br>
 * lwyydy 来文已阅动作<br>
 * blwbdy 办理完毕动作<br>
 * xbblwbdy 下班步骤完毕动作
 * jslcdy 结束流程动作<br>
 * descTh 退回的描述<br>
 * actionTh 退回的动作<br>
 * imgTh 退回的图片<br>
 * descZdlz  自动流转描述<br>
 * actionZdlz 自动流转动作<br>
 * imgZdlz 自动流转图标<br>
 * descSglz  手工流转描述<br>
 * actionSglz 手工流转动作<br>
 * imgSglz 手工流转图标<br>
 * descCs  抄送描述<br>
 * actionCs 抄送动作<br>
 * imgCs  抄送图标<br>
 * descLclb  流程列表描述<br>
 * actionLclb 流程列表动作<br>
 * imgLclb 流程列表图标<br>
 * descLcst  流程视图描述<br>
 * actionLcst 流程视图动作<br>
 * imgLcst  流程视图图标<br>
 * descFjxx 附件信息描述<br>
 * actionFjxx 附件信息动作<br>
 * imgFjxx  附件信息图标<br>
 * descLwyy 来文已阅描述<br>
 * actionLwyy 来文已阅动作<br>
 * imgLwyy 来文已阅图标<br>
 * descBlwb  办理完毕描述<br>
 * actionBlwb 办理完毕动作<br>
 * imgBlwb 办理完毕图标<br>
 * descJslc  结束流程描述<br>
 * actionJslc 结束流程动作<br>
 * imgJslc 结束流程图标<br>
 * descXbblwb 下班步骤完毕描述<br>
 * actionXbblwb 下班步骤完毕动作 <br>
 * imgXbblwb 下班步骤完毕图标 <br>
 */

public class WorkflowStepOptDefinition implements Serializable {

	/**
	 * An explicit id keeps serialized instances compatible when fields change; otherwise Java
	 * would derive an id from the class shape.
	 */
	private static final long serialVersionUID = -1005528861776087177L;
	
	/**
	 * Default action script for every button. Nothing in this class fills in its #type#, #stepId#
	 * and #param# tokens, so the string is stored with them in place.
	 */
	public static final String DEFAULT_ACTION = "return processWorkflowAction('#type#','#stepId#',#param#);";
	/**
	 * Initial and fallback value of bbzlzdzdy. It has its own token set: #BZBH#, #CHILDDEF#,
	 * #ISHQ# and #ISHB#.
	 */
	public static final String DEFAULT_FLOW_ACTION = "return processStepTransition(this,'#BZBH#','#CHILDDEF#',#ISHQ#,#ISHB#);";

	private IWorkflowStepDefinition stepDef;

	private String xh;

	private String bzbh;

	/**
	 * thdy and the other *dy definition strings hold parts separated by "#####", in the order
	 * description, action, icon, show flag. For example, "退回#####return a()#####th.gif#####0" is
	 * one full definition.
	 */
	private String thdy;

	private String zdlzdy;

	private String sglzdy;

	/**
	 * csdy may carry a fifth part, which process copies into scRydy through parseRydy.
	 */
	private String csdy;

	private String lclbdy;

	private String lcstdy;

	private String fjxxdy;

	private String lwyydy;

	private String blwbdy;
	
	private String xbblwbdy;

	private String jslcdy;
	
	/**
	 * Gates parsing. While valid is false, process(true) skips the definition strings and only the
	 * default filling runs.
	 */
	private boolean valid;
	
	/**
	 * Source of the Steps fields. Those fields have no class constants, so an empty part stays "".
	 */
	private String bzxzdy;
	
	private String bbzlzdzdy = DEFAULT_FLOW_ACTION;
	
	/**
	 * Stored only; process never reads or changes it.
	 */
	private boolean showAllUsers = true;
	
	private String jbdy;

	/**
	 * These initial values equal the matching constants below, so an unparsed definition still
	 * shows default text and action. Show flags start true, and processDefault never resets them.
	 */
	private String descTh = "退回"; // 退回的描述
	private String actionTh = DEFAULT_ACTION; // 退回的动作
	private String imgTh = ""; // 退回的图片
	private boolean showTh = true;

	private String descZdlz = "自动流转"; // 自动流转描述
	private String actionZdlz = DEFAULT_ACTION; // 自动流转动作
	private String imgZdlz = ""; // 自动流转图标
	private boolean showZdlz = true;

	private String descSglz = "手工流转"; // 手工流转描述
	private String actionSglz = DEFAULT_ACTION; // 手工流转动作
	private String imgSglz = ""; // 手工流转图标
	private boolean showSglz = true;

	private String descCs = "抄送"; // 抄送描述
	private String actionCs = DEFAULT_ACTION; // 抄送动作
	private String imgCs = ""; // 抄送图标
	private boolean showCs = true;
	/**
	 * processDefault does not cover scRydy, so it stays "" when csdy has no fifth part.
	 */
	private String scRydy = ""; // 抄送人员定义

	private String descLclb = "流程列表"; // 流程列表描述
	private String actionLclb = DEFAULT_ACTION; // 流程列表动作
	private String imgLclb = ""; // 流程列表图标
	private boolean showLclb = true;

	private String descLcst = "流程视图"; // 流程视图描述
	private String actionLcst = DEFAULT_ACTION; // 流程视图动作
	private String imgLcst = ""; // 流程视图图标
	private boolean showLcst = true;

	private String descFjxx = "附件信息"; // 附件信息描述
	private String actionFjxx = DEFAULT_ACTION; // 附件信息动作
	private String imgFjxx = ""; // 附件信息图标
	private boolean showFjxx = true;

	private String descLwyy = "来文已阅"; // 来文已阅描述
	private String actionLwyy = DEFAULT_ACTION; // 来文已阅动作
	private String imgLwyy = ""; // 来文已阅图标
	private boolean showLwyy = true;

	private String descBlwb = "办理完毕"; // 办理完毕描述
	private String actionBlwb = DEFAULT_ACTION; // 办理完毕动作
	private String imgBlwb = ""; // 办理完毕图标
	private boolean showBlwb = true;

	private String descJslc = "结束流程"; // 结束流程描述
	private String actionJslc = DEFAULT_ACTION; // 结束流程动作
	private String imgJslc = ""; // 结束流程图标
	private boolean showJslc = true;
	
	/**
	 * Uses the same default text as descBlwb, so both buttons show the same label unless a
	 * definition overrides it.
	 */
	private String descXbblwb = "办理完毕"; // 下班步骤完毕描述
	private String actionXbblwb = DEFAULT_ACTION; // 下班步骤结束动作
	private String imgXbblwb = ""; // 下班步骤完毕图标
	private boolean showXbblwb = true;

	/**
	 * The Steps set starts empty and has no entry in processDefault.
	 */
	private String descSteps = ""; // 办事步骤描述
	private String actionSteps = ""; // 办事步骤动作
	private String imgSteps = ""; // 办事步骤图标
	private boolean showSteps = true;
	
	private String descJb = "转办"; // 转办描述
	private String actionJb = DEFAULT_ACTION; // 转办动作
	private String imgJb = ""; // 转办图标
	private boolean showJb = true;
	
	/**
	 * Fallback values that processDefault applies. They match the field initializers above, so a
	 * blank part falls back to the same value a fresh instance starts with.
	 */
	public static final String DESCTH = "退回"; // 退回的描述
	public static final String ACTIONTH = DEFAULT_ACTION; // 退回的动作
	public static final String IMGTH = ""; // 退回的图片
	
	public static final String DESCZDLZ = "自动流转"; // 自动流转描述
	public static final String ACTIONZDLZ =DEFAULT_ACTION; // 自动流转动作
	public static final String IMGZDLZ = ""; // 自动流转图标

	public static final String DESCSGLZ = "手工流转"; // 手工流转描述
	public static final String ACTIONSGLZ = DEFAULT_ACTION; // 手工流转动作
	public static final String IMGSGLZ = ""; // 手工流转图标

	public static final String DESCCS = "抄送"; // 抄送描述
	public static final String ACTIONCS = DEFAULT_ACTION; // 抄送动作
	public static final String IMGCS = ""; // 抄送图标

	public static final String DESCLCLB = "流程列表"; // 流程列表描述
	public static final String ACTIONLCLB = DEFAULT_ACTION; // 流程列表动作
	public static final String IMGLCLB = ""; // 流程列表图标

	public static final String DESCLCST = "流程视图"; // 流程视图描述
	public static final String ACTIONLCST = DEFAULT_ACTION; // 流程视图动作
	public static final String IMGLCST = ""; // 流程视图图标

	public static final String DESCFJXX = "附件信息"; // 附件信息描述
	public static final String ACTIONFJXX = DEFAULT_ACTION; // 附件信息动作
	public static final String IMGFJXX = ""; // 附件信息图标

	public static final String DESCLWYY = "来文已阅"; // 来文已阅描述
	public static final String ACTIONLWYY = DEFAULT_ACTION; // 来文已阅动作
	public static final String IMGLWYY = ""; // 来文已阅图标

	public static final String DESCBLWB = "办理完毕"; // 办理完毕描述
	public static final String ACTIONBLWB = DEFAULT_ACTION; // 办理完毕动作
	public static final String IMGBLWB = ""; // 办理完毕图标

	public static final String DESCJSLC = "结束流程"; // 结束流程描述
	public static final String ACTIONJSLC = DEFAULT_ACTION; // 结束流程动作
	public static final String IMGJSLC = ""; // 结束流程图标

	public static final String DESCXBBLWB = "办理完毕";// 下班步骤完毕描述
	public static final String ACTIONXBBLWB = DEFAULT_ACTION; // 下班步骤结束动作
	public static final String IMGXBBLWB = ""; // 下班步骤完毕图标
	
	public static final String DESCJB = "转办"; // 转办描述
	public static final String ACTIONJB = DEFAULT_ACTION; // 转办动作
	public static final String IMGJB = ""; // 转办图标

	
	/**
	 * 处理解析
	 */
	public void process(boolean parse){
		// Both flags must be true. Otherwise the values from an earlier parse, or the
		// initializers, stay in place. Example: thdy "退回#####return a()#####th.gif#####0" gives
		// descTh "退回", actionTh "return a()", imgTh "th.gif" and showTh false.
		if(parse && valid){
			descTh = parse(this.thdy,"desc");
			actionTh = parse(this.thdy,"action");
			imgTh = parse(this.thdy,"img");
			// The flag goes through parseShow rather than parse, so a missing or unreadable part
			// gives true instead of "".
			showTh = parseShow(this.thdy,"show");
			
			descZdlz = parse(this.zdlzdy,"desc");
			actionZdlz = parse(this.zdlzdy,"action");
			imgZdlz = parse(this.zdlzdy,"img");
			showZdlz = parseShow(this.zdlzdy,"show");
			
			descSglz = parse(this.sglzdy,"desc");
			actionSglz = parse(this.sglzdy,"action");
			imgSglz = parse(this.sglzdy,"img");
			showSglz = parseShow(this.sglzdy,"show");
			
			descCs = parse(this.csdy,"desc");
			actionCs = parse(this.csdy,"action");
			imgCs = parse(this.csdy,"img");
			showCs = parseShow(this.csdy,"show");
			// scRydy is refreshed only from csdy, and only inside this parsing branch.
			scRydy = parseRydy(this.csdy);
			
			descLclb = parse(this.lclbdy,"desc");
			actionLclb = parse(this.lclbdy,"action");
			imgLclb = parse(this.lclbdy,"img");
			showLclb = parseShow(this.lclbdy,"show");
			
			descLcst = parse(this.lcstdy,"desc");
			actionLcst = parse(this.lcstdy,"action");
			imgLcst = parse(this.lcstdy,"img");
			showLcst = parseShow(this.lcstdy,"show");
			
			descFjxx = parse(this.fjxxdy,"desc");
			actionFjxx = parse(this.fjxxdy,"action");
			imgFjxx = parse(this.fjxxdy,"img");
			showFjxx = parseShow(this.fjxxdy,"show");
			
			descLwyy = parse(this.lwyydy,"desc");
			actionLwyy = parse(this.lwyydy,"action");
			imgLwyy = parse(this.lwyydy,"img");
			showLwyy = parseShow(this.lwyydy,"show");
			
			descBlwb = parse(this.blwbdy,"desc");
			actionBlwb = parse(this.blwbdy,"action");
			imgBlwb = parse(this.blwbdy,"img");
			showBlwb = parseShow(this.blwbdy,"show");
			
			descJslc = parse(this.jslcdy,"desc");
			actionJslc = parse(this.jslcdy,"action");
			imgJslc = parse(this.jslcdy,"img");
			showJslc = parseShow(this.jslcdy,"show");
			
			descXbblwb = parse(this.xbblwbdy,"desc");
			actionXbblwb = parse(this.xbblwbdy,"action");
			imgXbblwb = parse(this.xbblwbdy,"img");
			showXbblwb = parseShow(this.xbblwbdy,"show");
			
			// 解析自定义的办事步骤数据
			descSteps = parse(this.bzxzdy,"desc");
			// For bzxzdy "a#####" the split keeps one part, so action, icon and the flag fall back
			// to "", "" and true.
			actionSteps = parse(this.bzxzdy,"action");
			imgSteps = parse(this.bzxzdy,"img");
			showSteps = parseShow(this.bzxzdy,"show");
			
			descJb = parse(this.jbdy,"desc");
			actionJb = parse(this.jbdy,"action");
			imgJb = parse(this.jbdy,"img");
			showJb = parseShow(this.jbdy,"show");
		}
		// Runs on every call, even when parsing is skipped. It replaces any description, action or
		// icon left empty by a short or null definition. Show flags, the Steps set and scRydy are
		// not touched.
		processDefault();
	}
	
	/**
	 * Example: thdy is null, so parse returns "" for each part. descTh then becomes "退回", actionTh
	 * DEFAULT_ACTION, and imgTh stays "" because IMGTH is "".
	 */
	private void processDefault(){
		descTh = processDefault(descTh,DESCTH);
		actionTh = processDefault(actionTh,ACTIONTH);
		imgTh = processDefault(imgTh,IMGTH);
		
		descZdlz = processDefault(descZdlz,DESCZDLZ);
		actionZdlz = processDefault(actionZdlz,ACTIONZDLZ);
		imgZdlz = processDefault(imgZdlz,IMGZDLZ);
		
		descSglz = processDefault(descSglz,DESCSGLZ);
		actionSglz = processDefault(actionSglz,ACTIONSGLZ);
		imgSglz = processDefault(imgSglz,IMGSGLZ);
		
		descCs = processDefault(descCs,DESCCS);
		actionCs = processDefault(actionCs,ACTIONCS);
		imgCs = processDefault(imgCs,IMGCS);
		
		descLclb = processDefault(descLclb,DESCLCLB);
		actionLclb = processDefault(actionLclb,ACTIONLCLB);
		imgLclb = processDefault(imgLclb,IMGLCLB);
		
		descLcst = processDefault(descLcst,DESCLCST);
		actionLcst = processDefault(actionLcst,ACTIONLCST);
		imgLcst = processDefault(imgLcst,IMGLCST);
		
		descFjxx = processDefault(descFjxx,DESCFJXX);
		actionFjxx = processDefault(actionFjxx,ACTIONFJXX);
		imgFjxx = processDefault(imgFjxx,IMGFJXX);
		
		descLwyy = processDefault(descLwyy,DESCLWYY);
		actionLwyy = processDefault(actionLwyy,ACTIONLWYY);
		imgLwyy = processDefault(imgLwyy,IMGLWYY);
		
		descBlwb = processDefault(descBlwb,DESCBLWB);
		actionBlwb = processDefault(actionBlwb,ACTIONBLWB);
		imgBlwb = processDefault(imgBlwb,IMGBLWB);
		
		descJslc = processDefault(descJslc,DESCJSLC);
		actionJslc = processDefault(actionJslc,ACTIONJSLC);
		imgJslc = processDefault(imgJslc,IMGJSLC);
		
		descXbblwb = processDefault(descXbblwb,DESCXBBLWB);
		actionXbblwb = processDefault(actionXbblwb,ACTIONXBBLWB);
		imgXbblwb = processDefault(imgXbblwb,IMGXBBLWB);
		
		// Restores DEFAULT_FLOW_ACTION if setBbzlzdzdy stored null or "".
		bbzlzdzdy = processDefault(bbzlzdzdy,DEFAULT_FLOW_ACTION);
		
		descJb = processDefault(descJb,DESCJB);
		actionJb = processDefault(actionJb,ACTIONJB);
		imgJb = processDefault(imgJb,IMGJB);
	}
	
	private String processDefault(String value,String defaultValue){
		// StringUtils.isEmpty treats null and "" as empty but not whitespace, so " " is kept as
		// given.
		if(StringUtils.isEmpty(value)){
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * Returns "" in three cases: strs is null (the NullPointerException is caught), the part is
	 * missing (the index error is caught), or the field name is unknown.
	 */
	private String parse(String strs, String field) {
		String result = "";
		try {
			// "#####" has no special meaning as a regex, so the split is literal. Trailing empty
			// parts are dropped: "退回#####a()#####" splits into two parts, so asking for img falls
			// into the catch.
			String[] array = strs.split("#####");
			// Each part turns &lt;, &gt;, %22 and &#39; back into <, >, a double quote and a
			// single quote. No other entity is decoded.
			if ("desc".equals(field))
				return array[0].replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
			if ("action".equals(field))
				return array[1].replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
			if ("img".equals(field))
				return array[2].replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
			if ("show".equals(field))
				return array[3].replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
		} catch (Exception exception) {
		}
		// Reached only on an exception or an unrecognised field name.
		return result;
	}
	
	/**
	 * Hides the button only when the fourth part decodes to exactly "0" and field is "show". A
	 * null string, fewer than four parts, "false" or " 0" all keep it visible.
	 */
	private boolean parseShow(String strs, String field) {
		boolean show = true;
		try {
			// A definition with fewer than four parts throws here; the catch leaves show at true.
			strs = strs.split("#####")[3];
			strs = strs.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
			if ("0".equals(strs) && "show".equals(field)){
				show = false;
			}
		} catch (Exception exception) {
		}
		return show;
	}

	public IWorkflowStepDefinition getStepDef() {
		return stepDef;
	}

	public void setStepDef(IWorkflowStepDefinition stepDef) {
		this.stepDef = stepDef;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getBzbh() {
		return bzbh;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getThdy() {
		return thdy;
	}

	/**
	 * Setters only store the raw string. The derived fields change at the next process(true) while
	 * valid is true.
	 */
	public void setThdy(String thdy) {
		this.thdy = thdy;
	}

	public String getZdlzdy() {
		return zdlzdy;
	}

	public void setZdlzdy(String zdlzdy) {
		this.zdlzdy = zdlzdy;
	}

	public String getSglzdy() {
		return sglzdy;
	}

	public void setSglzdy(String sglzdy) {
		this.sglzdy = sglzdy;
	}

	public String getCsdy() {
		return csdy;
	}

	public void setCsdy(String csdy) {
		this.csdy = csdy;
	}

	public String getLclbdy() {
		return lclbdy;
	}

	public void setLclbdy(String lclbdy) {
		this.lclbdy = lclbdy;
	}

	public String getLcstdy() {
		return lcstdy;
	}

	public void setLcstdy(String lcstdy) {
		this.lcstdy = lcstdy;
	}

	public String getFjxxdy() {
		return fjxxdy;
	}

	public void setFjxxdy(String fjxxdy) {
		this.fjxxdy = fjxxdy;
	}

	public String getLwyydy() {
		return lwyydy;
	}

	public void setLwyydy(String lwyydy) {
		this.lwyydy = lwyydy;
	}

	public String getBlwbdy() {
		return blwbdy;
	}

	public void setBlwbdy(String blwbdy) {
		this.blwbdy = blwbdy;
	}

	public String getJslcdy() {
		return jslcdy;
	}

	public void setJslcdy(String jslcdy) {
		this.jslcdy = jslcdy;
	}

	public String getDescTh() {
		return descTh;
	}

	public String getActionTh() {
		return actionTh;
	}

	public String getImgTh() {
		return imgTh;
	}

	public String getDescZdlz() {
		return descZdlz;
	}

	public String getActionZdlz() {
		return actionZdlz;
	}

	public String getImgZdlz() {
		return imgZdlz;
	}

	public String getDescSglz() {
		return descSglz;
	}

	public String getActionSglz() {
		return actionSglz;
	}

	public String getImgSglz() {
		return imgSglz;
	}

	public String getDescCs() {
		return descCs;
	}

	public String getActionCs() {
		return actionCs;
	}

	/**
	 * 抄送人员定义: the fifth "#####" part of the copy definition, read only when at least five parts
	 * are present; otherwise "".
	 */
	private String parseRydy(String strs) {
		try {
			String[] array = strs.split("#####");
			// Trailing empty parts are dropped, so "a#####b#####c#####1#####" yields four parts
			// and returns "".
			if (array.length >= 5)
				return array[4].replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
		} catch (Exception exception) {
		}
		return "";
	}

	public String getScRydy() {
		return scRydy;
	}

	public String getImgCs() {
		return imgCs;
	}

	public String getDescLclb() {
		return descLclb;
	}

	public String getActionLclb() {
		return actionLclb;
	}

	public String getImgLclb() {
		return imgLclb;
	}

	public String getDescLcst() {
		return descLcst;
	}

	public String getActionLcst() {
		return actionLcst;
	}

	public String getImgLcst() {
		return imgLcst;
	}

	public String getDescFjxx() {
		return descFjxx;
	}

	public String getActionFjxx() {
		return actionFjxx;
	}

	public String getImgFjxx() {
		return imgFjxx;
	}

	/**
	 * Static accessor for the serialization id; it takes no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDescLwyy() {
		return descLwyy;
	}

	public String getActionLwyy() {
		return actionLwyy;
	}

	public String getImgLwyy() {
		return imgLwyy;
	}

	public String getDescBlwb() {
		return descBlwb;
	}

	public String getActionBlwb() {
		return actionBlwb;
	}

	public String getImgBlwb() {
		return imgBlwb;
	}

	public String getDescJslc() {
		return descJslc;
	}

	public String getActionJslc() {
		return actionJslc;
	}

	public String getImgJslc() {
		return imgJslc;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Must be true before process(true) for any definition string to be read.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getXbblwbdy() {
		return xbblwbdy;
	}

	public void setXbblwbdy(String xbblwbdy) {
		this.xbblwbdy = xbblwbdy;
	}

	public String getDescXbblwb() {
		return descXbblwb;
	}

	public String getActionXbblwb() {
		return actionXbblwb;
	}

	public String getImgXbblwb() {
		return imgXbblwb;
	}
	
	
	/**
	 * Show getters reflect the last parse. They stay true until a definition's fourth part is "0".
	 */
	public boolean isShowTh() {
		return showTh;
	}
	
	public boolean isShowZdlz() {
		return showZdlz;
	}
	
	public boolean isShowSglz() {
		return showSglz;
	}
	
	public boolean isShowCs() {
		return showCs;
	}
	
	public boolean isShowLclb() {
		return showLclb;
	}
	
	public boolean isShowLcst() {
		return showLcst;
	}
	
	public boolean isShowFjxx() {
		return showFjxx;
	}
	
	public boolean isShowLwyy() {
		return showLwyy;
	}
	
	public boolean isShowBlwb() {
		return showBlwb;
	}
	
	
	public boolean isShowJslc() {
		return showJslc;
	}
	
	public boolean isShowXbblwb() {
		return showXbblwb;
	}

	/**
	 * May return "", because the Steps set has no default.
	 */
	public String getDescSteps() {
		return descSteps;
	}

	public String getActionSteps() {
		return actionSteps;
	}

	public String getImgSteps() {
		return imgSteps;
	}

	public boolean isShowSteps() {
		return showSteps;
	}

	public String getBzxzdy() {
		return bzxzdy;
	}

	/**
	 * The Steps fields pick up the new value only at the next process(true) with valid true.
	 */
	public void setBzxzdy(String bzxzdy) {
		this.bzxzdy = bzxzdy;
	}

	public String getBbzlzdzdy() {
		return bbzlzdzdy;
	}

	/**
	 * A null or "" value here is replaced by DEFAULT_FLOW_ACTION at the next process call,
	 * whatever the parse flag.
	 */
	public void setBbzlzdzdy(String bbzlzdzdy) {
		this.bbzlzdzdy = bbzlzdzdy;
	}

	public boolean isShowAllUsers() {
		return showAllUsers;
	}

	public void setShowAllUsers(boolean showAllUsers) {
		this.showAllUsers = showAllUsers;
	}

	public String getDescJb() {
		return descJb;
	}

	public String getActionJb() {
		return actionJb;
	}

	public String getImgJb() {
		return imgJb;
	}

	public boolean isShowJb() {
		return showJb;
	}

	public String getJbdy() {
		return jbdy;
	}

	/**
	 * The Jb fields pick up the new value only at the next process(true) with valid true; an empty
	 * description or action then falls back to "转办" and DEFAULT_ACTION.
	 */
	public void setJbdy(String jbdy) {
		this.jbdy = jbdy;
	}
}
