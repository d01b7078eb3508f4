/*
 * Read-only set of the ways a step's time limit can be given: a fixed integer, a unit name, a
 * workflow variable name and an expression. All four are set once in the constructor and can only
 * be read afterwards.
 */
package com.fenrito.platform.workflow.definition;

/**
 * 步骤期限定义：固定期限、期限单位、期限参数及期限表达式
 */
public class WorkflowTimeLimitDefinition {

	/**
	 * 固定期限
	 */
	private int timeLimit;

	/**
	 * 期限单位（WorkflowTimeType 的名称）
	 */
	private String timeType;

	/**
	 * 期限参数（流程变量名）
	 */
	private String param;

	/**
	 * 期限表达式
	 */
	private String expression;

	public WorkflowTimeLimitDefinition(int timeLimit, String timeType, String param, String expression) {
		this.timeLimit = timeLimit;
		this.timeType = timeType;
		this.param = param;
		this.expression = expression;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public String getTimeType() {
		return timeType;
	}

	public String getParam() {
		return param;
	}

	public String getExpression() {
		return expression;
	}
}
