/*
 * Gathers the outcome of a data validation as a passed flag, which starts true, and a list of
 * detail messages. Each check method clears the flag and records its message when its condition
 * fails. merge folds other results in by AND-ing the flags and appending their details.
 * throwExceptionIfNotPass turns a failed result into a PlatformException carrying the toString
 * text. The setters return this, so calls can be chained.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
	private boolean passed = true;
	
	/**
	 * getDetails hands out this list itself, so whatever a caller adds to it becomes part of this
	 * result.
	 */
	private List<String> details = new ArrayList<String>();
	
	public CheckResult(){}
	
	public CheckResult(boolean passed){
		this.passed = passed;
	}
	
	public boolean isPassed() {
		return passed;
	}

	public List<String> getDetails() {
		return details;
	}

	public CheckResult setPassed(boolean passed) {
		this.passed = passed;
		return this;
	}

	public CheckResult addDetail(String detail) {
		details.add(detail);
		return this;
	}
	
	/**
	 * 合并两个验证结果
	 * @param other
	 * @return
	 */
	public CheckResult merge(CheckResult other){
		// A failed other result makes this one fail, while a passed one leaves it unchanged; other
		// must not be null.
		passed &= other.passed;
		details.addAll(other.getDetails());
		return this;
	}
	
	/**
	 * 合并批量验证结果
	 * @param others
	 * @return
	 */
	public CheckResult merge(List<CheckResult> others){
		// A null or empty list leaves this result unchanged.
		if(others == null) return this;
		for(CheckResult other :others){
			passed &= other.passed;
			details.addAll(other.getDetails());
		}
		
		return this;
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("数据验证：" + (passed ? "通过" : "不通过"));
		// With no details the text ends with a full stop; otherwise each detail follows on its own
		// line.
		if(details != null && details.size() >0 ){
			buffer.append("，详情如下：\n");
			for(String detail :details){
				buffer.append(detail).append("\n");
			}
		}else{
			buffer.append("。\n");
		}
		
		return buffer.toString();
	}
	
	/**
	 * 如果验证结果为false，则抛出一个平台异常
	 */
	public void throwExceptionIfNotPass(){
		if(!passed){
			throw new PlatformException(this.toString());
		}
	}

	/**
	 * 如果是null则验证不通过，并记录detail
	 * @param checked 要校验的对象
	 * @param detail  
	 * @return
	 */
	public boolean checkNull(Object checked, String detail){
		// The return value is false in every case, so the outcome has to be read through isPassed.
		if(checked == null){
			setPassed(false);
			addDetail(detail);
		}
		return false;
	}
	
	/**
	 * 如果是空字符串则验证不通过，并记录detail
	 * @param checked 要校验的对象
	 * @param detail  
	 * @return
	 */
	public boolean checkEmpty(String checked, String detail){
		// Empty is judged by StringUtils.isEmpty.
		if(StringUtils.isEmpty(checked)){
			setPassed(false);
			addDetail(detail);
		}
		return false;
	}
	
	/**
	 * 如果为true则验证不通过，并记录detail
	 * @param checked 要校验的boolean逻辑
	 * @param detail  
	 * @return
	 */
	public boolean checkTrue(boolean checked, String detail){
		// The check fails when the condition is true.
		if(checked){
			setPassed(false);
			addDetail(detail);
		}
		return false;
	}
	
	/**
	 * 如果为false则验证不通过，并记录detail
	 * @param checked 要校验的boolean逻辑
	 * @param detail  
	 * @return
	 */
	public boolean checkFalse(boolean checked, String detail){
		if(!checked){
			setPassed(false);
			addDetail(detail);
		}
		return false;
	}
}
