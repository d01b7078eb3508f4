/*
 * Holds one workflow step's button settings, each first kept as a raw definition string and then
 * unpacked into a description, an action script, an icon and a show flag. Callers fill the raw
 * strings and the valid flag through setters, then call process. Only process(true) on a valid
 * instance splits the strings on "#####" and overwrites the derived fields. Afterwards, whether
 * parsed or not, empty derived text other than the step-selection fields falls back to the class
 * constants, so getters are meant to be read after process.
 */
package com.fenrito.platform.v3.workflow.definition;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 步骤操作类型定义
 *
 */
public class WorkflowStepOptDefinition implements Serializable {
	private static final long serialVersionUID = -1005528861776087177L;
	//步骤定义对象
	private IWorkflowStepDefinition stepDef;
	//序号
	private String xh;
	//步骤编号
	private String bzbh;
	//退回定义
	private String thdy;
	//自动流转定义
	private String zdlzdy;
	//手工流转定义
	private String sglzdy;
	//抄送定义
	private String csdy;
	//流程列表定义
	private String lclbdy;
	//流程视图定义
	private String lcstdy;
	//附件信息定义
	private String fjxxdy;
	//来文已阅定义
	private String lwyydy;
	//办理完毕定义
	private String blwbdy;
	//协办办理完毕定义
	private String xbblwbdy;
	//结束流程定义
	private String jslcdy;
	//步骤选择定义
	private String bzxzdy;
	//是否有效
	private boolean valid;
	//是否显示所有用户
	private boolean showAllUsers = true;
	//转办定义
	private String jbdy;
	//默认的退回描述
	private String descTh = "退回";
	//默认的退回动作
	private String actionTh = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的退回图标
	private String imgTh = "";
	//是否显示退回
	private boolean showTh = true;
	//默认的自动流转描述
	private String descZdlz = "自动流转";
	//默认的自动流转动作
	private String actionZdlz = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的自动流转图标
	private String imgZdlz = "";
	//是否显示自动流转
	private boolean showZdlz = true;
	//默认的手工流转描述
	private String descSglz = "流转";
	//默认的手工流转动作
	private String actionSglz = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的手工流转图标
	private String imgSglz = "";
	//是否显示手工流转
	private boolean showSglz = true;
	//默认的抄送描述
	private String descCs = "抄送";
	//默认的抄送动作
	private String actionCs = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的抄送图标
	private String imgCs = "";
	//是否显示抄送
	private boolean showCs = true;
	//默认的上传人员定义
	private String scRydy;
	//默认的流程列表描述
	private String descLclb = "流程";
	//默认的流程列表动作
	private String actionLclb = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的流程列表图标
	private String imgLclb = "";
	//是否显示流程列表
	private boolean showLclb = true;
	//默认的流程视图描述
	private String descLcst = "视图";
	//默认的流程视图动作
	private String actionLcst = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的流程视图图标
	private String imgLcst = "";
	//是否显示流程视图
	private boolean showLcst = true;
	//默认的附件信息描述
	private String descFjxx = "附件";
	//默认的附件信息动作
	private String actionFjxx = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的附件信息图标
	private String imgFjxx = "";
	//是否显示附件信息
	private boolean showFjxx = true;
	//默认的来文已阅描述
	private String descLwyy = "来文已阅";
	//默认的来文已阅动作
	private String actionLwyy = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的来文已阅图标
	private String imgLwyy = "";
	//是否显示来文已阅
	private boolean showLwyy = true;
	//默认的办理完毕描述
	private String descBlwb = "完毕";
	//默认的办理完毕动作
	private String actionBlwb = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的办理完毕图标
	private String imgBlwb = "";
	//是否显示办理完毕
	private boolean showBlwb = true;
	//默认的结束流程描述
	private String descJslc = "结束";
	//默认的结束流程动作
	private String actionJslc = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的结束流程图标
	private String imgJslc = "";
	//是否显示结束流程
	private boolean showJslc = true;
	//默认的协办办理描述
	private String descXbblwb = "完毕";
	//默认的协办办理动作
	private String actionXbblwb = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的协办办理图标
	private String imgXbblwb = "";
	//是否显示协办办理完毕
	private boolean showXbblwb = true;
	//步骤选择描述
	private String descSteps = "";
	//步骤选择动作
	private String actionSteps = "";
	//步骤选择图标
	private String imgSteps = "";
	//是否显示步骤选择
	private boolean showSteps = true;
	//默认的转办描述
	private String descJb = "转办";
	//默认的转办动作
	private String actionJb = "return processWorkflowAction('#type#','#stepId#',#param#);";
	//默认的转办图标
	private String imgJb = "";
	//是否显示转办
	private boolean showJb = true;

	//默认的操作动作
	public static final String DEFAULT_ACTION = "return processWorkflowAction('#type#','#stepId#',#param#);";
	/**
	 * Fallback values that processDefault applies when a parsed description, action or icon comes
	 * out null or empty. Each matching instance field above starts with the same value, so an
	 * unparsed instance already reads like a defaulted one. Every action constant is the same
	 * script with the tokens #type#, #stepId# and #param#, and nothing in this class replaces
	 * them.
	 */
	public static final String DESCTH = "退回";
    public static final String ACTIONTH = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGTH = "";
    public static final String DESCZDLZ = "自动流转";
    public static final String ACTIONZDLZ = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGZDLZ = "";
    public static final String DESCSGLZ = "流转";
    public static final String ACTIONSGLZ = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGSGLZ = "";
    public static final String DESCCS = "抄送";
    public static final String ACTIONCS = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGCS = "";
    public static final String DESCLCLB = "流程";
    public static final String ACTIONLCLB = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGLCLB = "";
    public static final String DESCLCST = "视图";
    public static final String ACTIONLCST = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGLCST = "";
    public static final String DESCFJXX = "附件";
    public static final String ACTIONFJXX = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGFJXX = "";
    public static final String DESCLWYY = "来文已阅";
    public static final String ACTIONLWYY = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGLWYY = "";
    public static final String DESCBLWB = "完毕";
    public static final String ACTIONBLWB = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGBLWB = "";
    public static final String DESCJSLC = "结束";
    public static final String ACTIONJSLC = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGJSLC = "";
    public static final String DESCXBBLWB = "完毕";
    public static final String ACTIONXBBLWB = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGXBBLWB = "";
    public static final String DESCJB = "转办";
    public static final String ACTIONJB = "return processWorkflowAction('#type#','#stepId#',#param#);";
    public static final String IMGJB = "";
    //默认的步骤选择自动流转动作
    public final static String DEFAULT_FLOW_ACTION = "return processStepTransition(this,'#BZBH#','#CHILDDEF#',#ISHQ#,#ISHB#);";
    //默认的步骤选择自动流转动作
    private String bbzlzdzdy = DEFAULT_FLOW_ACTION;
    /**
     * 反格式化处理
     * @param parse
     */
    public void process(boolean parse){
    	// Parsing needs both the argument and valid. Otherwise every derived field keeps its
    	// initializer or whatever an earlier process(true) left, and only the defaulting below
    	// runs. Each part is split out separately, so one definition string is split four times,
    	// or five times for csdy.
    	if(parse && valid){
	    	//退回定义的格式化
	    	descTh = parse(thdy,"desc");
	    	// Example: thdy = "Back#####doIt()" splits into two parts, so desc is "Back" and
	    	// action is "doIt()". img is "" from the caught index error, and showTh stays true.
	    	// processDefault then turns the empty img into IMGTH.
	    	actionTh = parse(thdy,"action");
	    	imgTh = parse(thdy,"img");
	    	// Only a fourth field exactly equal to "0" hides the button. A missing field, a null
	    	// definition or a value such as " 0" leaves it true.
	    	showTh = parseShow(thdy,"show");
	    	//自动流转定义的格式化
	    	descZdlz = parse(zdlzdy,"desc");
	    	actionZdlz = parse(zdlzdy,"action");
	    	imgZdlz = parse(zdlzdy,"img");
	    	showZdlz = parseShow(zdlzdy,"show");
	    	//手工流转定义的格式化
	    	descSglz = parse(sglzdy,"desc");
	    	actionSglz = parse(sglzdy,"action");
	    	imgSglz = parse(sglzdy,"img");
	    	showSglz = parseShow(sglzdy,"show");
	    	//抄送定义的格式化
	    	descCs = parse(csdy,"desc");
	    	actionCs = parse(csdy,"action");
	    	imgCs = parse(csdy,"img");
	    	showCs = parseShow(csdy,"show");
	    	// Only csdy is read for a fifth field: the "CS" name sends the "rydy" request on to
	    	// parseDefineInfo, which reads index 4.
	    	scRydy = parse(csdy,"rydy","CS");
	    	//流程列表定义的格式化
	    	descLclb = parse(lclbdy,"desc");
	    	actionLclb = parse(lclbdy,"action");
	    	imgLclb = parse(lclbdy,"img");
	    	showLclb = parseShow(lclbdy,"show");
	    	//流程视图定义的格式化
	    	descLcst = parse(lcstdy,"desc");
	    	actionLcst = parse(lcstdy,"action");
	    	imgLcst = parse(lcstdy,"img");
	    	showLcst = parseShow(lcstdy,"show");
	    	//附件信息定义的格式化
	    	descFjxx = parse(fjxxdy,"desc");
	    	actionFjxx = parse(fjxxdy,"action");
	    	imgFjxx = parse(fjxxdy,"img");
	    	showFjxx = parseShow(fjxxdy,"show");
	    	//来文已阅定义的格式化
	    	descLwyy = parse(lwyydy,"desc");
	    	actionLwyy = parse(lwyydy,"action");
	    	imgLwyy = parse(lwyydy,"img");
	    	showLwyy = parseShow(lwyydy,"show");
	    	//办理完毕定义的格式化
	    	descBlwb = parse(blwbdy,"desc");
	    	actionBlwb = parse(blwbdy,"action");
	    	imgBlwb = parse(blwbdy,"img");
	    	showBlwb = parseShow(blwbdy,"show");
	    	//结束流程定义的格式化
	    	descJslc = parse(jslcdy,"desc");
	    	actionJslc = parse(jslcdy,"action");
	    	imgJslc = parse(jslcdy,"img");
	    	showJslc = parseShow(jslcdy,"show");
	    	//协办办理完毕定义的格式化
	    	descXbblwb = parse(xbblwbdy,"desc");
	    	actionXbblwb = parse(xbblwbdy,"action");
	    	imgXbblwb = parse(xbblwbdy,"img");
	    	showXbblwb = parseShow(xbblwbdy,"show");
	    	//步骤选择定义的格式化
	    	descSteps = parse(bzxzdy,"desc");
	    	// processDefault has no fallback for these step-selection values. An empty or short
	    	// bzxzdy therefore leaves descSteps, actionSteps and imgSteps as empty strings while
	    	// showSteps stays true.
	    	actionSteps = parse(bzxzdy,"action");
	    	imgSteps = parse(bzxzdy,"img");
	    	showSteps = parseShow(bzxzdy,"show");
	    	//转办定义的格式化
	    	descJb = parse(jbdy,"desc");
	    	actionJb = parse(jbdy,"action");
	    	imgJb = parse(jbdy,"img");
	    	showJb = parseShow(jbdy,"show");
    	}
    	// Runs even when parsing was skipped. This is what turns a null scRydy into "" and
    	// restores bbzlzdzdy after a setter cleared it.
    	processDefault();
    }
    
    /**
     * Replaces each null or empty derived string with its constant. The show flags, showAllUsers
     * and the step-selection text are not touched here.
     */
    private void processDefault(){
    	//退回描述处理
    	descTh = processDefault(descTh, DESCTH);
    	//退回动作处理
    	actionTh = processDefault(actionTh, ACTIONTH);
    	//退回图标处理
    	imgTh = processDefault(imgTh, IMGTH);
    	//自动流转描述处理
    	descZdlz = processDefault(descZdlz, DESCZDLZ);
    	//自动流转动作处理
    	actionZdlz = processDefault(actionZdlz, ACTIONZDLZ);
    	//自动流转图标处理
    	imgZdlz = processDefault(imgZdlz, IMGZDLZ);
    	//手工流转描述处理
    	descSglz = processDefault(descSglz, DESCSGLZ);
    	//手工流转动作处理
    	actionSglz = processDefault(actionSglz, ACTIONSGLZ);
    	//手工流转图标处理
    	imgSglz = processDefault(imgSglz, IMGSGLZ);
    	//抄送描述处理
    	descCs = processDefault(descCs, DESCCS);
    	//抄送动作处理
    	actionCs = processDefault(actionCs, ACTIONCS);
    	//抄送图标处理
    	imgCs = processDefault(imgCs, IMGCS);
    	//上传人员定义的默认配置
    	scRydy = processDefault(scRydy, "");
    	//显示流程列表默认配置
    	descLclb = processDefault(descLclb, DESCLCLB);
    	actionLclb = processDefault(actionLclb, ACTIONLCLB);
    	imgLclb = processDefault(imgLclb, IMGLCLB);
    	//显示流程视图默认配置
    	descLcst = processDefault(descLcst, DESCLCST);
    	actionLcst = processDefault(actionLcst, ACTIONLCST);
    	imgLcst = processDefault(imgLcst, IMGLCST);
    	//显示附件信息默认配置
    	descFjxx = processDefault(descFjxx, DESCFJXX);
    	actionFjxx = processDefault(actionFjxx, ACTIONFJXX);
    	imgFjxx = processDefault(imgFjxx, IMGFJXX);
    	//显示来文已阅默认配置
    	descLwyy = processDefault(descLwyy, DESCLWYY);
    	actionLwyy = processDefault(actionLwyy, ACTIONLWYY);
    	imgLwyy = processDefault(imgLwyy, IMGLWYY);
    	//显示办理完毕默认配置
    	descBlwb = processDefault(descBlwb, DESCBLWB);
    	actionBlwb = processDefault(actionBlwb, ACTIONBLWB);
    	imgBlwb = processDefault(imgBlwb, IMGBLWB);
    	//显示结束流程默认配置
    	descJslc = processDefault(descJslc, DESCJSLC);
    	actionJslc = processDefault(actionJslc, ACTIONJSLC);
    	imgJslc = processDefault(imgJslc, IMGJSLC);
    	//显示协办办理完毕默认配置
    	descXbblwb = processDefault(descXbblwb, DESCXBBLWB);
    	actionXbblwb = processDefault(actionXbblwb, ACTIONXBBLWB);
    	imgXbblwb = processDefault(imgXbblwb, IMGXBBLWB);
    	//步骤选择定义自动流转
    	bbzlzdzdy = processDefault(bbzlzdzdy, DEFAULT_FLOW_ACTION);
    	//显示转办默认配置
    	descJb = processDefault(descJb, DESCJB);
    	actionJb = processDefault(actionJb, ACTIONJB);
    	imgJb = processDefault(imgJb, IMGJB);
    }
    
    /**
     * 如果为空则使用默认处理
     * @param str
     * @param defaultValue
     * @return
     */
    private String processDefault(String str,String defaultValue){
    	// StringUtils.isEmpty treats null and "" alike, but a blank string such as " " counts as
    	// set and is kept.
    	if(StringUtils.isEmpty(str)){
    		str = defaultValue;
    	}
    	return str;
    }
    
    /**
     * 解析定义信息
     * @param strs
     * @param field
     * @return
     */
    private String parse(String strs,String field){
    	// With a null name only desc, action, img and show can be returned; any other field name
    	// yields "".
    	return parse(strs,field,null);
    }
    
    /**
     * 解析定义信息
     * @param strs
     * @param field
     * @param name
     * @return
     */
    private String parse(String strs,String field,String name){
    	// This empty string is the result both for unknown fields and for every failure caught
    	// below.
    	String str = "";
    	try{
    		// String.split takes a regular expression and drops trailing empty parts.
    		// "a#####b#####c#####" gives three elements, so a show request fails on index 3 and
    		// falls back to "". A null strs throws here and likewise returns "".
    		String[] array = strs.split("#####");
    		if("desc".equals(field)){
    			// Every field gets the same four replacements; only &lt;, &gt;, %22 and &#39; are
    			// decoded. None of these patterns holds a regex metacharacter, so replaceAll
    			// matches them literally.
    			return array[0].replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
    		}else if("action".equals(field)){
    			return array[1].replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
    		}else if("img".equals(field)){
    			return array[2].replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
    		}else if("show".equals(field)){
    			return array[3].replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
    		}else if(StringUtils.isNotEmpty(name)){
    			return this.parseDefineInfo(name, field, array);
    		}
    		return str;
    	}catch(Exception e){
    		// Catches the NullPointerException of a null definition and the
    		// ArrayIndexOutOfBoundsException of a short one. Both become "", which processDefault
    		// later replaces where a constant exists.
    		return str;
    	}
    }
    
    /**
     * 解析定义信息
     * @param name
     * @param field
     * @param datas
     * @return
     */
    private String parseDefineInfo(String name,String field,String[] datas){
    	if(StringUtils.isEmpty(name)){
    		return "";
    	}
    	String str = "";
    	// Only the "CS" name with the "rydy" field is recognised; any other combination returns
    	// "".
    	if("CS".equals(name)){
    		if("rydy".equals(field)){
    			// The receiver field at index 4 is read when at least five fields are present;
    			// with four or fewer it comes back empty.
    			if(datas.length >= 5){
    				// Example: "Copy#####act#####img#####1#####u1,u2" gives five elements, and
    				// this returns "u1,u2". If the fifth field is empty, split drops it, and the
    				// else branch gives "".
    				str = datas[4].replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
    			}else{
    				str = "";
    			}
    		}
    	}
    	return str;
    }
    
    /**
     * Unlike parse, this defaults to true and uses field only in the final comparison. A button is
     * shown unless its definition holds exactly "0" in the fourth slot.
     */
    private boolean parseShow(String strs,String field){
    	boolean b = true;
    	try{
    		// A null definition, or one with fewer than four non-trailing fields, throws here; the
    		// empty catch keeps b true.
    		strs = strs.split("#####")[3];
    		strs = strs.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
    		if("0".equals(strs) && "show".equals(field)){
    			b = false;
    		}
    	}catch(Exception e){
    		
    	}
    	return b;
    }

	
	/**
	 * Stored alongside the parsed settings; process never reads it.
	 */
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
	/**
	 * Returns the raw "#####"-delimited string; its parsed parts live in descTh, actionTh, imgTh
	 * and showTh.
	 */
	public String getThdy() {
		return thdy;
	}
	/**
	 * Setting a raw definition does not update the parsed fields. process(true) must run
	 * afterwards, with valid set.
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

	/**
	 * Before process runs this is the initializer. After process it may hold any parsed text, but
	 * never an empty one, because DESCTH is not empty.
	 */
	public String getDescTh() {
		return descTh;
	}

	public String getActionTh() {
		return actionTh;
	}

	/**
	 * Can be empty even after processing, since the fallback IMGTH is itself empty.
	 */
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

	public String getImgCs() {
		return imgCs;
	}

	/**
	 * Null until process has run at least once; after that it is "" or the decoded fifth field of
	 * csdy.
	 */
	public String getScRydy() {
		return scRydy;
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

	/**
	 * valid gates parsing in process. It is false by default, so a fresh instance keeps the
	 * constant-based values.
	 */
	public boolean isValid() {
		return valid;
	}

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
	 * Starts as "" and stays "" unless bzxzdy supplies a description, since no fallback constant
	 * exists for the step-selection text.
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

	public void setBzxzdy(String bzxzdy) {
		this.bzxzdy = bzxzdy;
	}

	/**
	 * Starts as DEFAULT_FLOW_ACTION, which carries the tokens #BZBH#, #CHILDDEF#, #ISHQ# and
	 * #ISHB#. The setter may store anything, but process turns null or empty back into the
	 * default.
	 */
	public String getBbzlzdzdy() {
		return bbzlzdzdy;
	}

	public void setBbzlzdzdy(String bbzlzdzdy) {
		this.bbzlzdzdy = bbzlzdzdy;
	}

	/**
	 * process neither reads nor changes this flag; it only travels with this object.
	 */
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
	 * As with the other raw definition setters, new text reaches descJb, actionJb, imgJb and
	 * showJb only on the next process(true) with valid set.
	 */
	public void setJbdy(String jbdy) {
		this.jbdy = jbdy;
	}
}
