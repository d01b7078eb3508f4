/*
 * Enumerates the units in which workflow time limits are measured.
 */
package com.fenrito.platform.workflow.definition;

/*
 * 流程时间类型,工作日/天/小时/工作时
 */
public enum WorkflowTimeType {

	WorkingDay, Day, Hour, WorkingHour
}
