/*
 * Expands variable placeholders in workflow text, using values from a business object, a freeflow
 * instance and a step. parse trims the text and first replaces each bare token, such as W_BH or
 * S_CLR, through getWorkflowEnvironmentContext. It then replaces each !B_field! token with
 * business.getBusinessInfo(field). The token prefix picks the source: B_ reads the business, W_
 * the freeflow and S_ the step, and a token whose source is null becomes empty text. Each distinct
 * token is resolved once and turned into text, with dates written as year-month-day
 * hour:minute:second, and user ids are looked up in JDBCUsersCache to give names or departments.
 */
package com.fenrito.platform.freeflow.engine;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FreeflowEnvironment {

	// 内置参数匹配标识
	public static final String PATTERN_INTERNAL = "([BWSP][_][A-Z]+)";
	// 扩展参数匹配标识
	public static final String PATTERN_EXPAND = "[!]([B][_]([a-zA-Z]+))[!]";

	/**
	 * Source for W_ tokens; it may stay null with the three-argument or no-argument constructor,
	 * and W_ tokens then become empty text.
	 */
	private IFreeflow freeflow;
	/**
	 * Source for B_ and !B_x! tokens; when it is null the expand pass is skipped and B_ tokens
	 * resolve to empty text.
	 */
	private IBusiness business;
	/**
	 * Source for S_ tokens.
	 */
	private IFreeflowStep step;

	// 根据业务和工作流实例传参的构造函数
	public FreeflowEnvironment(IFreeflow freeflow, IBusiness business, IFreeflowStep step) {
		// Nothing is checked here: any of the three may be null, and that only empties the
		// matching token group.
		this.freeflow = freeflow;
		this.business = business;
		this.step = step;

	}

	// 根据工作流实例传参的构造函数
	public FreeflowEnvironment(IFreeflow freeflow, IFreeflowStep step) {
		this.freeflow = freeflow;
		if (freeflow == null) {
			throw new PlatformException("无法使用空的IFreeflow创建FreeflowEnvironment");
		}
		// The business is copied from the freeflow once, so a later freeflow.setBusiness is not
		// seen by this environment unless setBusiness is also called here.
		this.business = freeflow.getBusiness();
		this.step = step;
	}

	/**
	 * Leaves all three sources null, so until the setters run, every B_/W_/S_/P_ token becomes
	 * empty text and !B_x! tokens pass through unchanged.
	 */
	public FreeflowEnvironment() {
	}

	public IFreeflow getFreeflow() {
		return freeflow;
	}

	public void setFreeflow(IFreeflow freeflow) {
		this.freeflow = freeflow;
	}

	/**
	 * 分析变量表达式并进行替换
	 */
	public String parse(String content) {
		// Blank input is returned as given, without trimming.
		if (StringUtils.isBlank(content)) {
			return content;
		}
		String result = new String(content.trim());
		// Bare tokens are replaced before !B_x! tokens, so the expand pass works on text that has
		// already had its B_/W_/S_/P_ tokens substituted.
		result = processInternalParameter(result);
		result = processExpandParameter(result);
		return result;
	}

	private String processExpandParameter(String content) {
		// 为空表示不是业务流程，这里暂时不处理
		if (business == null) {
			return content;
		}
		Pattern pattern = Pattern.compile(PATTERN_EXPAND);
		Matcher matcher = pattern.matcher(content);
		Map<String, String> map = new HashMap<String, String>();
		// Each distinct !B_x! token is looked up once; group(2) is the field name without the B_
		// prefix or the exclamation marks, so !B_dwmc! asks getBusinessInfo for dwmc.
		while (matcher.find()) {
			String key = matcher.group();
			if (StringUtils.isBlank(key) || map.containsKey(key)) {
				continue;
			}
			String field = matcher.group(2);
			String value = business.getBusinessInfo(field);
			map.put(key, value);
		}
		if (!map.isEmpty()) {
			for (String key : map.keySet()) {
				// replaceAll treats the key as a regex, but the key holds only !, _ and letters,
				// so it matches literally; quoteReplacement keeps any $ or \ in the value literal.
				content = content.replaceAll(key, Matcher.quoteReplacement(map.get(key)));
			}
		}
		return content;
	}

	private String processInternalParameter(String content) {
		Pattern pattern = Pattern.compile(PATTERN_INTERNAL);
		Matcher matcher = pattern.matcher(content);
		Map<String, String> map = new HashMap<String, String>();
		// This first pass collects distinct tokens, so W_BH appearing twice triggers one lookup.
		// The pattern has no word boundary, so in NEW_ITEM the part W_ITEM is taken as a token,
		// and as an unknown W_ name it throws WorkflowException when a freeflow is set.
		while (matcher.find()) {
			String key = matcher.group();
			if (StringUtils.isBlank(key) || map.containsKey(key)) {
				continue;
			}
			map.put(key, getWorkflowEnvironmentContext(key));
		}
		if (!map.isEmpty()) {
			// reset rewinds the matcher so the second pass walks the same matches and rebuilds the
			// text; the map never returns null here because getWorkflowEnvironmentContext yields
			// empty text instead.
			matcher.reset();
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(sb, Matcher.quoteReplacement(map.get(matcher.group())));
			}
			matcher.appendTail(sb);
			content = sb.toString();
		}
		return content;
	}

	/**
	 * The prefix decides the source, and a null source or a P_ key leaves the result null; the key
	 * must not be null because startsWith is called on it.
	 */
	public Object getWorkflowEnvironmentObj(String key) {
		Object value = null;
		if (key.startsWith("B_") && business != null) {
			value = processBusiInternal(key);
		} else if (key.startsWith("W_") && freeflow != null) {
			value = processFlowInternal(key);
		} else if (key.startsWith("S_") && step != null) {
			value = processStepInternal(key);
		} else if (key.startsWith("P_")) {
		}
		return value;
	}

	/**
	 * Null becomes empty text, a Date is formatted as zero-padded year-month-day
	 * hour:minute:second, and any other value uses toString.
	 */
	public String getWorkflowEnvironmentContext(String key) {
		String context = "";
		Object value = getWorkflowEnvironmentObj(key);
		if (value != null) {
			if (value instanceof Date) {
				context = DateUtils.stringFormat((Date) value, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS");
			} else {
				context = value.toString();
			}
		}
		return context;
	}

	/**
	 * 处理业务信息参数
	 */
	private String processBusiInternal(String key) {
		if (business == null) {
			return key;
		}
		String word = "";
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
			// Resolves the id from getSlr to a user name, falling back to the id itself when the
			// cache has no such user.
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
			// An unknown B_ key is passed whole, prefix included, to getBusinessInfo, whereas the
			// expand pass strips B_ first.
			word = business.getBusinessInfo(key);
		}
		return word;
	}

	/**
	 * 处理流程信息参数
	 */
	private Object processFlowInternal(String key) {
		if (freeflow == null) {
			return key;
		}
		Object word = "";
		if ("W_BH".equals(key)) {
			word = freeflow.getFreeflowId();
		} else if ("W_MC".equals(key)) {
			// getName is called directly on the definition, so W_MC needs a definition set on the
			// freeflow.
			word = freeflow.getFreeflowDef().getName();
		} else if ("W_LCLXBH".equals(key)) {
			word = freeflow.getFreeflowDefId();
		} else if ("W_YWXTBH".equals(key)) {
			// Taken from the business rather than the freeflow, and empty when no business is set.
			word = business == null ? "" : business.getBusinessId();
		} else if ("W_SLR".equals(key)) {
			word = freeflow.getStarter();
		} else if ("W_SLRMC".equals(key)) {
			word = this.parseUserName(freeflow.getStarter());
		} else if ("W_KSSJ".equals(key)) {
			// Dates are returned as Date objects so that getWorkflowEnvironmentContext formats
			// them.
			word = freeflow.getStartDate();
		} else if ("W_ZT".equals(key)) {
			word = freeflow.getFreeflowState().toString();
		} else if ("W_YWZT".equals(key)) {
			word = freeflow.getState();
		} else if ("W_BJR".equals(key)) {
			word = freeflow.getFinisher();
		} else if ("W_BJRMC".equals(key)) {
			word = this.parseUserName(freeflow.getFinisher());
		} else if ("W_BJSJ".equals(key)) {
			word = freeflow.getFinishDate();
		} else if ("W_RWQX".equals(key)) {
			word = freeflow.getTimeLimit();
		} else if ("W_ORGID".equals(key)) {
			word = freeflow.getOrgId();
		} else {
			// Unlike B_, an unknown W_ name throws instead of falling back, which aborts the whole
			// parse call.
			throw new WorkflowException("不支持的内置流程变量[" + key + "]，请查看工作流文档...");
		}
		return word;
	}

	/**
	 * 处理步骤信息参数
	 * 说明：S_CJSJ、S_CJR、S_CJRMC、S_CJRBM要求步骤对象为FreeflowStep
	 */
	private Object processStepInternal(String key) {
		if (step == null) {
			return key;
		}
		Object word = "";
		if ("S_BZBH".equals(key)) {
			word = step.getStepId();
		} else if ("S_LCSLBH".equals(key)) {
			word = step.getFreeflowId();
		} else if ("S_CLR".equals(key)) {
			word = step.getProcessor();
		} else if ("S_CLRMC".equals(key)) {
			word = this.parseUserName(step.getProcessor());
		} else if ("S_CLRBM".equals(key)) {
			word = this.parseUserDepartment(step.getProcessor());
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
		} else if ("S_QZYJ".equals(key)) {
			word = step.getDescription();
		} else if ("S_QZJG".equals(key)) {
			word = step.getSignature();
		} else if ("S_CJSJ".equals(key)) {
			word = ((FreeflowStep) step).getCjsj();
		} else if ("S_CJR".equals(key)) {
			word = ((FreeflowStep) step).getCjr();
		} else if ("S_CJRMC".equals(key)) {
			word = this.parseUserName(((FreeflowStep) step).getCjr());
		} else if ("S_CJRBM".equals(key)) {
			word = this.parseUserDepartment(((FreeflowStep) step).getCjr());
		} else if ("S_DQCLRMC".equals(key)) {
			// Looks up the user returned by ActionHelper.getShareName rather than a value stored
			// on the step.
			word = this.parseUserName(ActionHelper.getShareName());
		} else if ("S_XGR".equals(key)) {
			word = step.getXgr();
		} else if ("S_XGRMC".equals(key)) {
			word = this.parseUserName(step.getXgr());
		} else if ("S_XGSJ".equals(key)) {
			// Formatted to a string here, so the Date branch of getWorkflowEnvironmentContext
			// never applies to S_XGSJ.
			word = DateUtils.stringFormat(step.getXgsj(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS");
		} else {
			throw new WorkflowException("不支持的内置步骤变量[" + key + "]，请查看工作流文档...");
		}
		return word;
	}

	/**
	 * 获取用户姓名
	 */
	protected String parseUserName(String userID) {
		// Returns the user's name from JDBCUsersCache, or the given id unchanged when it is empty
		// or no user is found.
		if (!StringUtils.isEmpty(userID)) {
			IUser user = JDBCUsersCache.getInstance().getUser(userID);
			if (user != null) {
				userID = user.getUserName();
			}
		}
		return userID;
	}

	/**
	 * 获取用户所在部门
	 */
	protected String parseUserDepartment(String userID) {
		// Returns empty text when the id is empty or the user is unknown.
		String department = "";
		if (!StringUtils.isEmpty(userID)) {
			IUser user = JDBCUsersCache.getInstance().getUser(userID);
			if (user != null) {
				department = user.getDepartmentName();
			}
		}
		return department;
	}

	public IBusiness getBusiness() {
		return business;
	}

	public void setBusiness(IBusiness business) {
		this.business = business;
	}

	public IFreeflowStep getStep() {
		return step;
	}

	public void setStep(IFreeflowStep step) {
		this.step = step;
	}

}
