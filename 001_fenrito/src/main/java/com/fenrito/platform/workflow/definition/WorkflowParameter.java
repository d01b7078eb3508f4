/*
 * Holds one named workflow parameter whose value sits in one of four typed slots: int, double,
 * String or Date. toString and setValue convert that value to and from text. Both choose the slot
 * by the type in the attached WorkflowParameterDefinition, not by the parameterType field, so
 * setParameterDefinition must be called before either one or they throw NullPointerException.
 * Until set, the int and double slots hold 0 and 0.0, and the String and Date slots hold null.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.NumericUtils;

import java.util.Date;

/**
 * 工作流中使用的参数
 */
public class WorkflowParameter {

	/*实例对应的工作流*/
	private IWorkflow workflow = null;
	/*参数主键(数据库中主键，用于定位唯一一条参数)*/
	private String parameterId;
	/*参数名*/
	private String name;
	/*参数值,整型专用*/
	private int intValue;
	/*参数值,小数专用*/
	private double doubleValue;
	/*参数值,字符串专用*/
	private String strValue;
	/*参数类型*/
	private WorkflowParameterType parameterType;
	/*参数值,日期专用*/
	private Date dateValue;
	/*参数定义*/
	private WorkflowParameterDefinition parameterDefinition;
	
	public WorkflowParameterDefinition getParameterDefinition() {
		return parameterDefinition;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WorkflowParameterType getParameterType() {
		return parameterType;
	}

	public void setParameterType(WorkflowParameterType parameterType) {
		this.parameterType = parameterType;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	public IWorkflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(IWorkflow workflow) {
		this.workflow = workflow;
	}

	/**
	 * @param dateValue the dateValue to set
	 */
	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	/**
	 * @return the dateValue
	 */
	public Date getDateValue() {
		return dateValue;
	}

	/**
	 * 
	 * @param definition the parameterDefinition to set
	 */
	public void setParameterDefinition(WorkflowParameterDefinition definition) {
		this.parameterDefinition = definition;
	}

	public String getParameterId() {
		return parameterId;
	}

	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}
	
	@Override
	public String toString(){
		// Starts empty, so a definition type matching none of the four branches yields an empty
		// string; a STRING parameter whose strValue is null still returns null.
		String val = "";
		if(this.parameterDefinition.getParameterType() == WorkflowParameterType.STRING){
			val = this.getStrValue();
		}else if(this.parameterDefinition.getParameterType() == WorkflowParameterType.DATE){
			// The Formatter codes give a four-digit year, a two-digit month and a two-digit day
			// joined by hyphens, dropping any time of day.
			val = DateUtils.stringFormat(this.getDateValue(),"%1$tY-%1$tm-%1$td");
		}else if(this.parameterDefinition.getParameterType() == WorkflowParameterType.INT){
			// An intValue of 42 gives "42"; the DOUBLE branch below gives "2.5" for 2.5 and "3.0"
			// for 3.
			val = String.valueOf(this.getIntValue());
		}else if(this.parameterDefinition.getParameterType() == WorkflowParameterType.DOUBLE){
			val = String.valueOf(this.getDoubleValue());
		}
		return val;
		
	}
	
	/**
	 * Writes only the slot that matches the definition's type and leaves the other slots and the
	 * parameterType field unchanged; text parsing is handed to DateUtils and NumericUtils.
	 */
	public void setValue(String value){
		if(this.parameterDefinition.getParameterType() == WorkflowParameterType.STRING){
			this.setStrValue(value);
		}else if(this.parameterDefinition.getParameterType() == WorkflowParameterType.DATE){
			this.setDateValue(DateUtils.parseDate(value));
		}else if(this.parameterDefinition.getParameterType() == WorkflowParameterType.INT){
			this.setIntValue(NumericUtils.parseInteger(value));
		}else if(this.parameterDefinition.getParameterType() == WorkflowParameterType.DOUBLE){
			this.setDoubleValue(NumericUtils.parseDouble(value));
		}
	}
}
