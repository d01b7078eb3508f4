/*
 * Computes the due date of a workflow step from the time-limit settings in its step definition.
 * The constructor builds a WorkflowEnvironment for the workflow and step and takes the step
 * definition's time-limit definition. When only the step is given, the workflow is first loaded by
 * the step's workflow id. getLimitDate tries three sources in order: a script expression, a
 * positive fixed limit, then an environment parameter. It passes the amount and time unit to
 * DateUtils.calcuteTaskDue, counting from the current time.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.engine.WorkflowEnvironment;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.util.Date;

import javax.script.ScriptEngine;

import org.apache.log4j.Logger;

public class WorkflowTimeLimitProcesser {

	private Logger log = Logger.getLogger(this.getClass());
	
	private WorkflowEnvironment workflowEnvironment = null;
	private WorkflowTimeLimitDefinition workflowTimeLimitDefinition = null;

	public WorkflowTimeLimitProcesser(IWorkflow workflow,WorkflowStep workflowStep) {
		workflowEnvironment = new WorkflowEnvironment(workflow,workflowStep);
		workflowTimeLimitDefinition = workflowStep.getDefinition().getWorkflowTimeLimit();
	}
	
	public WorkflowTimeLimitProcesser(WorkflowStep workflowStep) {
		IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowStep.getWorkflowId());
		workflowEnvironment = new WorkflowEnvironment(workflow,workflowStep);
		workflowTimeLimitDefinition = workflowStep.getDefinition().getWorkflowTimeLimit();
	}

	/**
	 * If none of the three sources applies and the fixed limit is zero, the current time is
	 * returned; if the fixed limit is negative, null is returned. Any failure is printed and
	 * rethrown wrapped in a PlatformException.
	 */
	public Date getLimitDate() {
		Date limitDate = null;
		try {
			int fixedTime = workflowTimeLimitDefinition.getTimeLimit();
			String timeType = workflowTimeLimitDefinition.getTimeType();
			String express =  workflowTimeLimitDefinition.getExpression();

			
			String param = workflowTimeLimitDefinition.getParam();
			//根据表达式期限值
			if (!StringUtils.isEmpty(express)) {
				try {
					ScriptEngine engine = workflowEnvironment.getWorkflow().getScriptEngine(workflowEnvironment.getStep());
					// The expression runs in the script engine the workflow supplies for this
					// step. A Number result is truncated by intValue, so 2.7 becomes 2. Any other
					// result is parsed from its string form, so a non-numeric result fails.
					Object obj = engine.eval(express);
					if (obj == null) {
						throw new PlatformException("函数调用返回空值无法进行计算,请确定函数的正确性");
					} else {
						int time = 0;
						if (obj instanceof Number) {
							Number numberValue = (Number) obj;
							time = numberValue.intValue();
						} else {
							time = Integer.valueOf(obj.toString());
						}
						limitDate = DateUtils.calcuteTaskDue(new Date(), time, timeType);
					}
				} catch (Exception e) {
					// This also catches the null-result exception thrown above, so that error
					// reaches the caller wrapped twice: here and in the outer catch.
					throw new PlatformException("使用表达式异常！", e);
				} 
			}else if (fixedTime > 0) {
				//固定期限值
				limitDate = DateUtils.calcuteTaskDue(new Date(), fixedTime, timeType);
			}else if(!StringUtils.isEmpty(param)){
				//根据参数值计算期限
				
				String value = null;
				String parameter = param;
				//自定义期限参数表达式 如  VAR_TS#d  ,表示取流程环境变量TS的值，单位为天
				if (param.indexOf("#") > 0) {
					String[] params = param.split("#");
					if (params.length == 2) {

						parameter = params[0];
						timeType = params[1];
					}
				}

				// The environment resolves the reference to its value. An empty value is rejected,
				// and a non-integer value makes Integer.valueOf throw.
				value = workflowEnvironment.parse(parameter);
				
				if(StringUtils.isEmpty(value)){
					throw new PlatformException("尚未设置环境变量["+parameter+"]的值");
				}
				int time = Integer.valueOf(value);
				limitDate = DateUtils.calcuteTaskDue(new Date(), time, timeType);
				
				log.info("使用["+param+"]计算步骤期限,参数值["+time+" "+timeType+"],期限为"+DateUtils.stringFormat(limitDate, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS"));
			}
			if(fixedTime==0&&limitDate == null){
				limitDate = new Date();
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new PlatformException("计算流程步骤期限出错：",e);
		}
		return limitDate;
	}
}
