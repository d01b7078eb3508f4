/*
 * Checks the next-step processors of a workflow and returns the outcome with a readable
 * description rather than throwing.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.BeanUtils;

import java.util.List;

/**
 * 流程校验帮助类
*
 */
public class WorkflowHelper {
	/**
	 * 校验流程处理人信息
	 * @param processers 流程处理人列表
	 * @return 校验流程处理人的结果
	 */
	public static WorkflowCheckResult checkProcessers(List <WorkflowProcesser> processers){
		WorkflowCheckResult result = new WorkflowCheckResult();
		// An empty list fails at once with its own message.
		if(BeanUtils.emptyCollection(processers)){
			result.setValid(false);
			result.setDescription("没有为流程设置下一节点的处理人！");
			return result;
		}
		boolean valid1 = true;
		boolean valid2 = false;
		StringBuilder buffer = new StringBuilder(1024);
		for(WorkflowProcesser processer : processers){
			// Each processor without a type adds a line and fails the check, but the loop goes on
			// so that every such processor is reported.
			if(processer.getType() == null){
				buffer.append("没有为下一节点处理人[" + processer.getUserInfo().getUserName() + "]设置处理类型!\n");
				valid1 = false;
				continue;
			}
			if(processer.getType().isMaster()){
				valid2 = true;
			}
		}
		//最终的校验结果，处理人必须有，且处理者必须设置处理类型，且必须要设置主办人
		result.setValid(valid1 && valid2);
		if(!valid2){
			buffer.append("没有为下一节点设置主办人!\n");
		}
		if(result.isValid()){
			result.setDescription("处理人验证成功，已经为每个处理人员设置了处理类型，并设置了主处理人员！");
		}else
			result.setDescription("处理人验证失败：\n" + buffer.toString());
		return result;			
	}
}
