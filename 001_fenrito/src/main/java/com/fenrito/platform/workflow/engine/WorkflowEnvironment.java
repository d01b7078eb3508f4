/*
 * Resolves placeholder tokens in workflow condition and template text against a workflow, its
 * business record and the current step. parse trims the text and makes two passes. The first
 * replaces each token of B_, W_, S_ or P_ followed by capitals through
 * getWorkflowEnvironmentContext. The second replaces !B_name! tokens with business extension
 * fields. getWorkflowEnvironmentObj picks a lookup by prefix, and user ids can become names or
 * departments through the shared users cache. The held objects are set by constructor or setter
 * before parsing; a null business, workflow or step makes its internal B_, W_ or S_ tokens resolve
 * to empty text.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.WorkflowParameter;
import com.fenrito.platform.workflow.definition.WorkflowParameterType;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 定义工作流环境，该环境保存了工作流、业务和从业务角度触发节点信息，流程定义中的流程条件、以及内置变量解析通过该对象实现
 * 
 */
public class WorkflowEnvironment {
	
	/** 流程、业务以及步骤内部变量 */
	public static final String PATTERN_INTERNAL = "([BWSP][_][A-Z]+)";
	
	/** 业务拓展变量,格式!B_BUSINESSID! */
	public static final String PATTERN_EXPAND = "[!]([B][_]([a-zA-Z]+))[!]";
	
	/** 流程 */
	private IWorkflow workflow;
	
	/** 业务 */
	private IBusiness business;
	
	/** 当前节点 */
	private WorkflowStep step;
			
	public WorkflowEnvironment(IWorkflow workflow, IBusiness business,WorkflowStep step) {
		super();
		this.workflow = workflow;
		this.business = business;
		this.step = step;
	}	
	
	public WorkflowEnvironment(IWorkflow workflow, WorkflowStep step) {
		super();
		this.workflow = workflow;
		// The check comes before getBusiness, so a null workflow fails with PlatformException
		// instead of a NullPointerException.
		if(workflow == null){
			throw new PlatformException("无法使用空的IWorkflow创建WorkflowEnvironment");
		}
		// The business is taken from the workflow, so B_ tokens resolve against the workflow's own
		// business record.
		this.business = workflow.getBusiness();
		this.step = step;
	}

	/**
	 * Leaves all sources null; the setters must be called before parse for W_, B_ and S_ tokens to
	 * give anything but empty text.
	 */
	public WorkflowEnvironment() {
		super();
	}

	public IWorkflow getWorkflow() {
		return workflow;
	}

	/**
	 * Replacing the workflow does not refresh business, which keeps whatever the constructor or
	 * setBusiness stored.
	 */
	public void setWorkflow(IWorkflow workflow) {
		this.workflow = workflow;
	}


	/**
	 * 解析工作流的类表达式
	 */
	public String parse(String content) {
		// Null or blank input is returned untouched, without trimming.
		if (StringUtils.isBlank(content)) {
			return content;
		}
		// Leading and trailing whitespace is dropped before both passes, so even text with no
		// tokens comes back trimmed.
		String temp = new String(content.trim());
		// The internal pass runs first, and its pattern also matches B_ followed by capitals
		// inside !...!, so only names with a lowercase letter right after B_ reach
		// processExpandParameter intact.
		temp = processInternalParameter(temp);
		temp = processExpandParameter(temp);
		if (!content.equals(temp)) {
		}
		return temp;
	}
	
	
	/**
	 * 基于表达式处理业务相关的拓展参数
	 */
	private String processExpandParameter(String content) {
		// Without a business there is nothing to look up, so !B_...! tokens stay in the text.
		if(business == null ){
			return content;
		}
		Pattern pattern = Pattern.compile(PATTERN_EXPAND);
		Matcher matcher = pattern.matcher(content);
		Map<String,String> map = new HashMap<String,String>();
		// Each distinct token is collected once, so a field repeated in the text is fetched once.
		// Example: for !B_lxr! group 2 is lxr, the name without prefix passed to getBusinessInfo.
		while (matcher.find()) {
			String key = matcher.group();
			if(!StringUtils.isBlank(key) && !map.containsKey(key)){
				String field = matcher.group(2);
				String value = this.business.getBusinessInfo(field);
				map.put(key, value);
			}
		}
		if (map.size() > 0) {
			for (String key : map.keySet()) {
				// replaceAll reads the key as a regex, but the token holds only !, _ and letters,
				// so it matches literally; quoteReplacement keeps $ or backslash in the value from
				// being read as group references.
				content = content.replaceAll(key, Matcher.quoteReplacement(map.get(key)));
			}
		}
		return content;
	}

	/**
	 * 基于表达式处理内置参数，这里需要先找出所有的内置变量表达式
	 */
	private String processInternalParameter(String content) {
		Pattern pattern = Pattern.compile(PATTERN_INTERNAL);
		Matcher matcher = pattern.matcher(content);
		Map<String,String> map = new HashMap<String,String>();
		// Each distinct token is resolved once. Example: in W_BH==W_BH both occurrences share one
		// lookup; an unsupported W_ or S_ name throws WorkflowException here and aborts parse.
		while (matcher.find()) {
			String key = matcher.group();
			if(!StringUtils.isBlank(key) && !map.containsKey(key)){
				map.put(key, this.getWorkflowEnvironmentContext(key));
			}
		}
		if (map.size() > 0) {
			// The matcher is rewound so the second scan visits the same matches in order, copying
			// the text between them and substituting each from the map; appendTail adds what
			// follows the last token.
			matcher.reset();
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				// quoteReplacement stops $ or backslash in a resolved value from being read as
				// group references.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(map.get(matcher.group())));
			}
			matcher.appendTail(sb);
			content = sb.toString();
		}		
		return content;
	}
	
	/**
	 * 解析参数的内部变量
	 */
	private String processParameterInternal(String key) {
		// The key arrives without its P_ prefix; through parse, only all-capital names reach here.
		WorkflowParameter parameter = workflow.getParameter(key);
		if (parameter == null) {
			// An undefined parameter becomes empty text rather than an error.
			return "";
		}
		WorkflowParameterType type = parameter.getParameterDefinition().getParameterType();
		if (type == WorkflowParameterType.STRING) {
			return parameter.getStrValue();
		} else if (type == WorkflowParameterType.INT) {
			return String.valueOf(parameter.getIntValue());
		} else if (type == WorkflowParameterType.DOUBLE) {
			return String.valueOf(parameter.getDoubleValue());
		} else {
			// Every type other than STRING, INT and DOUBLE is formatted as a date, year-month-day
			// hour:minute:second.
			return DateUtils.stringFormat(parameter.getDateValue(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS");
		}
	}


	public Object getWorkflowEnvironmentObj(String key) {
		// Dispatch is on the two-character prefix; a B_, W_ or S_ key whose source is null, or an
		// unknown prefix, leaves value null, which getWorkflowEnvironmentContext turns into empty
		// text.
		Object value = null;
		/**
		 * 工作流条件解析，必须要考虑业务在这里做条件支持
		 */
		if(key.startsWith("B_") && business!=null){
			// Business keys raise no error for unknown names; they fall back to business extension
			// info.
			value = this.processBusiInternal(key);
		}else if (key.startsWith("W_") && this.workflow!=null) {
			value = this.processFlowInternal(key);
		} else if (key.startsWith("S_") && this.step!=null) {
			value = this.processStepInternal(key);
		} else if(key.startsWith("P_")){
			// substring(2) strips P_, so P_AMOUNT looks up the parameter AMOUNT.
			value = this.processParameterInternal(key.substring(2));
		}		
		return value;
	}
	
	public String getWorkflowEnvironmentContext(String key) {
		// Starts as empty text so an unresolved key yields "" rather than null, which the
		// replacement in processInternalParameter needs.
		String context = "";
		Object value = this.getWorkflowEnvironmentObj(key);
		if(value!=null){
			// Date values from the flow or step lookups use the same year-month-day
			// hour:minute:second format as date parameters; everything else uses toString.
			if(value instanceof Date){
				context = DateUtils.stringFormat((Date)value, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS");
			}else{
				context = value.toString();
			}
		}
		return context;
	}

	/**
	 * 解析业务变量
	 */
	private String processBusiInternal(String key) {
		String word = "";
		// Fixed names map to the business getters; B_SLRMC passes the value of getSlr through
		// parseUserName.
		if ("B_BUSINESSID".equals(key)) {
			word = business.getBusinessId();
		} else if ("B_WORKFLOWID".equals(key)) {
			word = business.getWorkflowId();
		} else if ("B_RWMS".equals(key)) {
			word = business.getRwms();
		} else if ("B_YWBM".equals(key)) {
			word = business.getYwbm();
		} else if ("B_SLR".equals(key)) {
			word = business.getSlr();
		} else if ("B_SLRMC".equals(key)) {
			word = this.parseUserName(business.getSlr());
		} else if ("B_DWMC".equals(key)) {
			word = business.getDwmc();
		} else if ("B_DWDZ".equals(key)) {
			word = business.getDwdz();
		} else if ("B_DWBH".equals(key)) {
			word = business.getDwbh();
		} else if ("B_YZBM".equals(key)) {
			word = business.getYzbm();
		} else if ("B_XZQH".equals(key)) {
			word = business.getXzqh();
		} else if ("B_JDB".equals(key)) {
			word = business.getJdb();
		} else if ("B_FRDB".equals(key)) {
			word = business.getFrdb();
		} else if ("B_FRDH".equals(key)) {
			word = business.getFrdh();
		} else if ("B_FRSJ".equals(key)) {
			word = business.getFrsj();
		} else if ("B_FRYX".equals(key)) {
			word = business.getFryx();
		} else if ("B_LXR".equals(key)) {
			word = business.getLxr();
		} else if ("B_LXRDH".equals(key)) {
			word = business.getLxrdh();
		} else if ("B_LXRSJ".equals(key)) {
			word = business.getLxrsj();
		} else if ("B_LXRYX".equals(key)) {
			word = business.getLxryx();
		} else {
			// Any other name falls back to getBusinessInfo with the full key, prefix included,
			// unlike processExpandParameter, which passes the name without B_.
			word = business.getBusinessInfo(key);
		}
		return word;
	}

	/**
	 * 处理流程内置变量
	 */
	private Object processFlowInternal(String key) {
		// Values are returned as objects so Dates reach getWorkflowEnvironmentContext unformatted
		// and are formatted there; W_ZT is converted with toString here.
		Object word = "";
		if ("W_BH".equals(key)) {
			word = workflow.getWorkflowInfo().getWorkflowId();
		} else if ("W_MC".equals(key)) {
			// W_MC alone reads from the workflow definition rather than the instance info.
			word = workflow.getWorkflowDefinition().getFlowDesc();
		} else if ("W_LCLXBH".equals(key)) {
			word = workflow.getWorkflowInfo().getFlowType();
		} else if ("W_YWXTBH".equals(key)) {
			word = workflow.getWorkflowInfo().getBusinessId();
		} else if ("W_SLR".equals(key)) {
			word = workflow.getWorkflowInfo().getStarter();
		} else if ("W_SLRMC".equals(key)) {
			word = this.parseUserName(workflow.getWorkflowInfo().getStarter());
		} else if ("W_KSSJ".equals(key)) {
			word = workflow.getWorkflowInfo().getStartDate();
		} else if ("W_ZT".equals(key)) {
			word = workflow.getWorkflowInfo().getWorkflowState().toString();
		} else if ("W_YWZT".equals(key)) {
			word = workflow.getWorkflowInfo().getState();
		} else if ("W_BJR".equals(key)) {
			word = workflow.getWorkflowInfo().getFinisher();
		} else if ("W_BJRMC".equals(key)) {
			word = this.parseUserName(workflow.getWorkflowInfo().getFinisher());
		} else if ("W_BJSJ".equals(key)) {
			word = workflow.getWorkflowInfo().getFinishDate();
		} else if ("W_FWRMC".equals(key)) {
			word = this.parseUserName(workflow.getWorkflowInfo().getDispatcher());
		} else if("W_FWR".equals(key)) {
			word = workflow.getWorkflowInfo().getDispatcher();
		} else if ("W_JSSJ".equals(key)) {
			word = workflow.getWorkflowInfo().getDispatchDate();
		} else if ("W_RWQX".equals(key)) {
			word = workflow.getWorkflowInfo().getTimeLimit();
		} else if ("W_BZ".equals(key)) {
			word = workflow.getWorkflowInfo().getDesc();
		} else if ("W_ORGID".equals(key)) {
			word = workflow.getWorkflowInfo().getOrgId();
		} else {
			// Unlike business keys, an unknown flow name is an error, so a misspelt W_ token in an
			// expression makes parse throw.
			throw new WorkflowException("不支持的内置流程变量["+key+"]，请查看工作流文档...");
		}
		return word;
	}

	/**
	 * 处理步骤内置变量
	 */
	private Object processStepInternal(String key) {
		Object word = "";
		if ("S_BZBH".equals(key)) {
			word = step.getStepId();
		} else if ("S_LCSLBH".equals(key)) {
			word = step.getWorkflowId();
		} else if ("S_BZDYBH".equals(key)) {
			word = step.getStepDefId();
		} else if ("S_CLR".equals(key)) {
			word = step.getProcesser();
		} else if ("S_CLRMC".equals(key)) {
			word = this.parseUserName(step.getProcesser());
		} else if ("S_CLRBM".equals(key)) {
			word = this.parseUserDepartment(step.getProcesser());
		} else if ("S_CLLX".equals(key)) {
			word = step.getProcessType().toString();
		} else if ("S_KSSJ".equals(key)) {
			word = step.getBegin();
		} else if ("S_JSSJ".equals(key)) {
			word = step.getEnd();
		} else if ("S_RWQX".equals(key)) {
			word = step.getTimeLimit();
		} else if ("S_DQZT".equals(key)) {
			word = step.getState().toString();
		} else if ("S_QZJG".equals(key)) {
			word = step.getSignature();
		} else if ("S_QZYJ".equals(key)) {
			word = step.getDescription();
		} else if ("S_BZ".equals(key)) {
			word = step.getRemark();
		} else if ("S_CJSJ".equals(key)) {
			word = step.getCjsj();
		} else if ("S_CJR".equals(key)) {
			word = step.getCjr();
		} else if ("S_CJRMC".equals(key)) {
			word = this.parseUserName(step.getCjr());
		} else if ("S_CJRBM".equals(key)) {
			word = this.parseUserDepartment(step.getCjr());
		} else if("S_DQCLRMC".equals(key)) {
			// S_DQCLRMC ignores the step and converts the id from ActionHelper.getShareName
			// instead.
			word = this.parseUserName(ActionHelper.getShareName());
		} else if ("S_XGR".equals(key)) {
			word = step.getXgr();
		} else if ("S_XGRMC".equals(key)) {
			word = this.parseUserName(step.getXgr());
		} else if ("S_XGSJ".equals(key)) {
			// S_XGSJ is formatted to text here, while S_KSSJ, S_JSSJ and S_CJSJ are returned raw
			// and formatted later if they are Dates.
			word = DateUtils.stringFormat(step.getXgsj(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS");
		} else {
			// Unknown step names throw, as for flow names.
			throw new WorkflowException("不支持的内置步骤变量["+key+"]，请查看工作流文档...");
		}		
		return word;
	}

	/**
	 * 将用户ID转换为用户名称
	 */
	protected String parseUserName(String userID) {
		// An empty or null id, or one missing from the cache, is returned unchanged, so the caller
		// sees the raw id rather than empty text.
		if (!StringUtils.isEmpty(userID)) {
			IUser user = JDBCUsersCache.getInstance().getUser(userID);
			if (user != null) {
				userID = user.getUserName();
			}
		}
		return userID;
	}
	
	/**
	 * 将用户ID转换为用户Department
	 */
	protected String parseUserDepartment(String userID) {
		// Unlike parseUserName, a missing id or unknown user yields empty text.
		String department = "";
		if (!StringUtils.isEmpty(userID)) {
			IUser user = JDBCUsersCache.getInstance().getUser(userID);
			if (user != null) {
				department = user.getDepartmentName();
			}
		}		
		return department;
	}
	
	public static void main(String args[]){
		// Prints abc, showing the substring(2) that strips the P_ prefix.
		System.out.println("P_abc".substring(2));
	}

	public IBusiness getBusiness() {
		return business;
	}

	/**
	 * Overrides the business taken from the workflow; null makes B_ tokens empty and turns the
	 * !B_...! pass into a no-op.
	 */
	public void setBusiness(IBusiness business) {
		this.business = business;
	}

	public WorkflowStep getStep() {
		return step;
	}

	/**
	 * Changing the step retargets S_ tokens without touching workflow or business.
	 */
	public void setStep(WorkflowStep step) {
		this.step = step;
	}

}
