/*
 * Exposes workflow step actions as JSON endpoints. Each handler copies selected fields from the
 * posted map into a new String-to-String info map, adds the current user's id under loginUser, and
 * passes the map to the matching IWorkflowActionService method. Absent values mostly become empty
 * strings, and a few get fixed defaults. Some handlers rename the request key, so currentStepId
 * arrives at the service as stepId or currentStepIds. Most handlers return the service's map
 * unchanged; endorse and jointprocessTransition turn a returned error string into a result/message
 * map, and canRevoke forwards the request map itself.
 */
package com.fenrito.platform.workflow.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.service.IWorkflowActionService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>文件名称：WorkflowActionController.java</p>
 * <p>文件描述：流程动作操作</p>
 */
@Controller
@RequestMapping("/platform/workflowactioncontroller")
public class WorkflowActionController  extends BaseController {
	@Autowired
	private IWorkflowActionService workflowActionService;
	
	// rest风格中对空字符占位所使用的字符串常量
	private static final String REST_PLACEHOLDER = "null";

	/**
	 * 描述：流程流转
	 * 参数 info的定义如下：
	 * currentStepIds  当前工作项id
	 * opinion  意见
	 * signature  签名信息
	 * nextStep  下一步骤的步骤定义ID
	 * childId  子流程id
	 * chgStep  变更步骤
	 * readerUser  传阅人
	 * messageContent 发送的信息内容
	 */
	@RequestMapping(value = "/transition")
	@ResponseBody
	public Map<String, Object> transition(@RequestBody Map<String, Object> params) {
		// Only the keys put below reach the service, so any other fields in the request body are
		// dropped here.
		Map<String, String> info= new HashMap<String, String>();
		// The request key is currentStepId but it is stored as currentStepIds. A null value
		// becomes "", so an absent id reaches the isEmpty check as an empty string.
		String currentStepIds =(params.get("currentStepId")==null?"":params.get("currentStepId").toString());
		if (StringUtils.isEmpty(currentStepIds)) {
			// Only this handler checks its step id before calling the service. Throwing here ends
			// the request before getCurrUser() is read or the service is called.
			throw new WorkflowException("没有获取到需要流转的步骤信息!");
		}
		info.put("currentStepIds", currentStepIds);
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("signature", (params.get("signature")==null?"":params.get("signature").toString()));
		info.put("nextStep", (params.get("nextStep")==null?"":params.get("nextStep").toString()));
		info.put("childId", (params.get("childId")==null?"":params.get("childId").toString()));
		info.put("chgStep", (params.get("chgStep")==null?"":params.get("chgStep").toString()));
		info.put("readerUser", (params.get("readerUser")==null?"":params.get("readerUser").toString()));
		info.put("messageContent", (params.get("messageContent")==null?"":params.get("messageContent").toString()));
		// loginUser comes from getCurrUser() and is put after the request fields, so the body has
		// no way to supply it.
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.transition(info);
	}
	/**
	 * 描述：抄送阅读者
	 */
	@RequestMapping(value = "/copyreader")
	@ResponseBody
	public Map<String, Object> copyReader(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		info.put("currentStepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("copyReaderUserId", (params.get("copyReaderUserId")==null?"":params.get("copyReaderUserId").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		// Keys keep their request names here; each absent value is sent as an empty string rather
		// than left out of the map.
		return workflowActionService.copyReader(info);
	}
	/**
	 * 描述：退回到前一步或指定步骤
	 * 参数 info的内容定义了退回动作所拥有的参数：
	 * currentStepId  当前步骤工作项编号（currentStepId）
	 * sendbackStepId  退回的工作项编号（sendbackStepId）
	 * sendbackUserId 退回的工作项办理人（sendbackUserId）
	 * opinion 处理意见（opinion）
	 * sendbackStep 指定的退回步骤（sendbackStep）
	 */
	@RequestMapping(value = "/sendback")
	@ResponseBody
	public Map<String, Object> sendBack(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		
		info.put("currentStepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("sendbackStepId", (params.get("sendbackStepId")==null?"":params.get("sendbackStepId").toString()));
		info.put("sendbackUserId", (params.get("sendbackUserId")==null?"":params.get("sendbackUserId").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("sendbackStep", (params.get("sendbackStep")==null?"":params.get("sendbackStep").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		// Both sendbackStepId and sendbackStep are forwarded even when empty, so the service
		// receives all five keys every time.
		return workflowActionService.sendBack(info);
	}
	/**
	 * 描述：撤回到前一步或指定步骤
	 * 参数 info：
	 * BZBH  步骤编号
	 * LCSLBH  流程实例编号
	 * LCBH  流程编号
	 * BZDYBH  撤回到的步骤定义编号
	 * processer  撤回后的办理人
	 * processType  撤回要到达的步骤状态
	 */
	@RequestMapping(value = "/revoke")
	@ResponseBody
	public Map<String, Object> revoke(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		// These keys are copied under the same upper-case names the client sends, unlike most
		// handlers in this class.
		info.put("LCSLBH", (params.get("LCSLBH")==null?"":params.get("LCSLBH").toString()));
		info.put("BZBH", (params.get("BZBH")==null?"":params.get("BZBH").toString()));
		info.put("LCBH", (params.get("LCBH")==null?"":params.get("LCBH").toString()));
		info.put("BZDYBH", (params.get("BZDYBH")==null?"":params.get("BZDYBH").toString()));
		info.put("processer", (params.get("processer")==null?"":params.get("processer").toString()));
		info.put("processType", (params.get("processType")==null?"":params.get("processType").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.revoke(info);
	}
	/**
	 * 描述：步骤结束流程 
	 * 参数 info的内容定义了结束流程动作所拥有的参数：
	 * stepId  当前步骤工作项编号（stepId）
	 * opinion  意见内容（opinion）
	 * signature  签名信息（signature）
	 */
	@RequestMapping(value = "/finish")
	@ResponseBody
	public Map<String, Object> finish(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		// The value is read from currentStepId and stored as stepId. A client that sends a key
		// named stepId, as the javadoc lists, has that value ignored and the service receives "".
		info.put("stepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("signature", (params.get("signature")==null?"":params.get("signature").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.finish(info);
	}
	/**
	 * 描述：会签
	 * info可用字段：
	 * stepId  当前会签Id
	 * nextStepDefId  会签的会签步骤
	 * processor  会签的会签人
	 * opinion  会签意见
	 * opinion_processor  意见内容后最后的处理者
	 * type  会签类型
	 * status  会签完成方式，默认FINISH
	 * acvtive_point  会签方式，默认ALL
	 * signature  签名信息
	 * messageContent 发送的信息内容  (messageContent)
	 */
	@RequestMapping(value = "/countersign")
	@ResponseBody
	public Map<String, Object> countersign(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		// The same currentStepId-to-stepId rename as in finish applies here.
		info.put("stepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("nextStepDefId", (params.get("nextStepDefId")==null?"":params.get("nextStepDefId").toString()));
		info.put("processor", (params.get("processor")==null?"":params.get("processor").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("signature", (params.get("signature")==null?"":params.get("signature").toString()));
		info.put("type", (params.get("type")==null?"":params.get("type").toString()));
		// Only a null or absent status falls back to FINISH. An explicit empty string is kept as
		// "", so {"status":""} sends "" while {} sends FINISH.
		info.put("status", (params.get("status")==null?"FINISH":params.get("status").toString()));
		// The value is read from request key active_point and stored under acvtive_point, which is
		// the key the service receives. An absent value defaults to ALL.
		info.put("acvtive_point", (params.get("active_point")==null?"ALL":params.get("active_point").toString()));
		info.put("opinion_processor", (params.get("opinion_processor")==null?"":params.get("opinion_processor").toString()));
		info.put("messageContent", (params.get("messageContent")==null?"":params.get("messageContent").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.countersign(info);
	}
	/**
	 * 描述：传阅
	 * 参数说明
	 * currentStepId  当前步骤工作项编号（currentStepId）
	 * nextStepDefId  传阅步骤
	 * readerUser  传阅人
	 * opinion  意见
	 * status  传阅状态
	 * active_point  传阅返回点
	 */
	@RequestMapping(value = "/endorse")
	@ResponseBody
	public Map<String, Object> endorse(@RequestBody Map<String, Object> params) {
		// This handler builds its own response because the service's endorse returns an error
		// string rather than a map.
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, String> info=new HashMap<String, String>();
		info.put("currentStepId", MapUtils.getString(params,"currentStepId"));
		String nextStepDefId = MapUtils.getString(params, "nextStepDefId");
		// The literal string "null" (REST_PLACEHOLDER) becomes a real null, so
		// {"nextStepDefId":"null"} sends null. Any other value, including "", passes through as
		// sent.
		info.put("nextStepDefId", REST_PLACEHOLDER.equals(nextStepDefId) ? null : nextStepDefId);
		info.put("loginUser", getCurrUser().getYhid());
		
		info.put("opinion", MapUtils.getString(params, "opinion"));
		info.put("signature", MapUtils.getString(params, "signature"));
		info.put("masterUser", MapUtils.getString(params, "masterUser"));
		info.put("readerUser", MapUtils.getString(params, "readerUser"));
		info.put("status", MapUtils.getString(params, "status"));
		info.put("active_point", MapUtils.getString(params, "active_point"));
		info.put("messageContent", MapUtils.getString(params, "messageContent"));
		// An empty errorInfo counts as success. The result values are the strings "true" and
		// "false", not booleans, and message is present only on failure.
		String errorInfo = workflowActionService.endorse(info);
		if (StringUtils.isEmpty(errorInfo)) {
			result.put("result","true");
		}else{
			result.put("result","false");
			result.put("message",errorInfo);
		}
		return result;
	}
	/**
	 * 描述：会签反馈
	 * info的值定义如下
	 * stepId  当前步骤工作项编号（stepId）
	 * opinion  意见
	 * countersignOpinion  会签处理意见的主键  (countersignOpinion)
	 * updateCountersignOpinion  是否更新会签意见中的处理人意见   (updateCountersignOpinion)  
	 */
	@RequestMapping(value = "/feedback")
	@ResponseBody
	public Map<String, Object> feedback(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		// The stepId rename applies here too; countersignOpinion and updateCountersignOpinion are
		// forwarded as plain strings, with "" when absent.
		info.put("stepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("countersignOpinion", (params.get("countersignOpinion")==null?"":params.get("countersignOpinion").toString()));
		info.put("updateCountersignOpinion", (params.get("updateCountersignOpinion")==null?"":params.get("updateCountersignOpinion").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.feedback(info);
	}
	/**
	 * 描述：会办
	 * 参数说明：
	 * stepId  当前步骤Id
	 * nextStepDefId  会办步骤  
	 * masterUser  会办主办人
	 * helperUser  会办协办人
	 * readerUser  会办传阅
	 * isCollect 是否汇总
	 * opinion 会办意见
	 * opinion_processor  意见内容后最后的处理者
	 * messageContent 发送的信息内容  (messageContent)
	 */
	@RequestMapping(value = "/jointprocess")
	@ResponseBody
	public Map<String, Object> jointProcess(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		// The stepId rename applies here too, while the role keys masterUser, helperUser and
		// readerUser keep their request names.
		info.put("stepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("nextStepDefId", (params.get("nextStepDefId")==null?"":params.get("nextStepDefId").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("masterUser", (params.get("masterUser")==null?"":params.get("masterUser").toString()));
		info.put("helperUser", (params.get("helperUser")==null?"":params.get("helperUser").toString()));
		info.put("readerUser", (params.get("readerUser")==null?"":params.get("readerUser").toString()));
		info.put("isCollect", (params.get("isCollect")==null?"":params.get("isCollect").toString()));
		info.put("opinion_processor", (params.get("opinion_processor")==null?"":params.get("opinion_processor").toString()));
		info.put("messageContent", (params.get("messageContent")==null?"":params.get("messageContent").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.jointProcess(info);
	}
	/**
	 * 描述：会办流转
	 * 参数说明info
	 * currentStepId  当前步骤Id
	 * masterUser  主办人
	 * helperUser  协办人
	 * readerUser  会办传阅
	 * nextStepDefId  流程步骤定义Id
	 * messageContent 发送的信息内容  (messageContent)
	 */
	@RequestMapping(value = "/jointprocesstransition")
	@ResponseBody
	public Map<String, Object> jointprocessTransition(@RequestBody Map<String, Object> params) {
		// As in endorse, the service returns an error string that this method turns into the
		// response map.
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, String> info=new HashMap<String, String>();
		info.put("currentStepId", MapUtils.getString(params, "currentStepId"));
		info.put("loginUser", getCurrUser().getYhid());
		
		info.put("masterUser", MapUtils.getString(params, "masterUser"));
		info.put("helperUser", MapUtils.getString(params, "helperUser"));
		info.put("readerUser", MapUtils.getString(params, "readerUser"));
		
		String nextStepDefId = MapUtils.getString(params, "nextStepDefId");
		// The same "null"-string-to-null conversion as in endorse applies to the next step
		// definition id.
		info.put("nextStepDefId", REST_PLACEHOLDER.equals(nextStepDefId) ? null : nextStepDefId);
		info.put("messageContent", MapUtils.getString(params, "messageContent"));
		info.put("opinion", MapUtils.getString(params, "opinion"));
		info.put("signature", MapUtils.getString(params, "signature"));
		String errorInfo = workflowActionService.jointProcessTransition(info);
		// Success and failure are reported as the strings "true"/"false", with message added only
		// when errorInfo is non-empty.
		if (StringUtils.isEmpty(errorInfo)) {
			result.put("result","true");
		}else{
			result.put("result","false");
			result.put("message",errorInfo);
		}
		return result;
	}
	/**
	 * 描述：会办反馈
	 * info值的定义如下：
	 * stepId  当前步骤Id
	 * opinion  意见
	 * masterUser  主办人
	 */
	@RequestMapping(value = "/jointprocessfeedback")
	@ResponseBody
	public Map<String, Object> jointProcessFeedback(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		info.put("stepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("masterUser", (params.get("masterUser")==null?"":params.get("masterUser").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.jointProcessFeedback(info);
	}
	/**
	 * 描述：步骤按照原始路线进行流转，未传currentStepId时使用BZBH作为步骤编号
	 */
	@RequestMapping(value = "/autotransition")
	@ResponseBody
	public Map<String, Object> autoTransition(@RequestBody Map<String, Object> params) {
		Map<String, String> info=new HashMap<String, String>();
		// The step id can come from either key. {"BZBH":"s1"} gives stepId "s1", and when both
		// keys are sent, a non-empty currentStepId wins over BZBH.
		String stepId = (params.get("currentStepId")==null?"":params.get("currentStepId").toString());
		if (StringUtils.isEmpty(stepId)) {
			// The fallback runs only when currentStepId fails the isEmpty check; an absent BZBH
			// then leaves stepId as "".
			stepId = (params.get("BZBH")==null?"":params.get("BZBH").toString());
		}
		info.put("stepId", stepId);
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("selectStepId", (params.get("selectStepId")==null?"":params.get("selectStepId").toString()));
		info.put("selectStepState", (params.get("selectStepState")==null?"":params.get("selectStepState").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.autoTransition(info);
	}
	/**
	 * 描述：判断一个节点是否可以撤回
	 */
	@RequestMapping(value = "/canrevoke", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> canRevoke(@RequestBody Map<String, Object> params) throws WorkflowException {
		// Unlike the other handlers, canRevoke passes the caller's own map to the service, so
		// every field in the body reaches it. The put replaces any loginUser the client sent.
		params.put("loginUser",getCurrUser().getYhid());
		return workflowActionService.canRevoke(params);
	}
	/**
	 * 描述 ：单个流程直接办结
	 * info值的定义如下
	 * currentStepId			流程实例当前办理步骤ID号
	 * opinion					办结意见信息
	 * signature				办结签名信息
	 */
	@RequestMapping(value = "/singlefinish", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> singleFinish(@RequestBody Map<String, Object> params) throws WorkflowException {
		Map<String, String> info=new HashMap<String, String>();
		// singleFinish keeps the key name currentStepId, whereas finish renames the same value to
		// stepId.
		info.put("currentStepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		info.put("signature", (params.get("signature")==null?"":params.get("signature").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.singleFinish(info);
	}
	/**
	 * 描述 ：流程转办
	 * info值的定义如下
	 * currentStepId			流程实例当前办理步骤ID号
	 * opinion					意见信息
	 * userId					转办用户Id
	 */
	@RequestMapping(value = "/turndeal", method = RequestMethod.POST )
	@ResponseBody
	public Map<String,Object> turnDeal(@RequestBody Map<String, Object> params) throws WorkflowException {
		Map<String, String> info=new HashMap<String, String>();
		info.put("currentStepId", (params.get("currentStepId")==null?"":params.get("currentStepId").toString()));
		info.put("opinion", (params.get("opinion")==null?"":params.get("opinion").toString()));
		// userId from the body names the user the step is handed to, while loginUser is always the
		// acting user from getCurrUser().
		info.put("userId", (params.get("userId")==null?"":params.get("userId").toString()));
		info.put("loginUser", getCurrUser().getYhid());
		return workflowActionService.turnDeal(info);
	}
}
