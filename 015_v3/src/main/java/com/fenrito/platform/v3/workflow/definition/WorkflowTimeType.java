/*
 * Names four time units: natural or working days and hours.
 */
package com.fenrito.platform.v3.workflow.definition;

public enum WorkflowTimeType {
	WorkingDay, Day, Hour, WorkingHour
	//WorkingDay 工作日，Day自然日，Hour自然小时，WorkingHour工作小时
}
