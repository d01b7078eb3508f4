package com.fenrito.platform.v3.util;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验结果类
 */
public class CheckResult {

	/** 是否通过 */
	private boolean passed = true;
	/** 不通过时的详细信息列表 */
	private List<String> details = new ArrayList<String>();

	/**
	 * 默认认为检验通过
	 */
	public CheckResult() {
	}

	/**
	 * @param passed 设置初始的检验结果
	 */
	public CheckResult(boolean passed) {
		// A result built as failed has no details, so toString ends with "。" rather than a list.
		this.passed = passed;
	}

	/**
	 * @return 检验结果
	 */
	public boolean isPassed() {
		return passed;
	}

	/** @return 详细信息列表 */
	public List<String> getDetails() {
		// Returns the live list. Adding to it adds details without changing passed.
		return details;
	}

	/**
	 * @param passed 检验结果
	 * @return this (使用链式调用)
	 */
	public CheckResult setPassed(boolean passed) {
		this.passed = passed;
		return this;
	}

	/**
	 * 给详细信息列表添加一个条目
	 * @param detail 一条详细信息
	 * @return this (使用链式调用)
	 */
	public CheckResult addDetail(String detail) {
		this.details.add(detail);
		return this;
	}

	/**
	 * 也常用于合并并列检验的结果
	 * @param other 合并进来的检验结果
	 * @return this (使用链式调用)
	 */
	public CheckResult merge(CheckResult other) {
		// Stays true only if both results passed. Details are appended in merge order.
		this.passed &= other.passed;
		// other must not be null.
		this.details.addAll(other.getDetails());
		return this;
	}

	/**
	 * 也常用于合并并列检验的结果
	 * @param others 合并进来多个检验结果
	 * @return this (使用链式调用)
	 */
	public CheckResult merge(List<CheckResult> others) {
		// A null list is ignored, but a null element inside the list throws.
		if(others == null)
			return this;
		for (CheckResult other : others) {
			this.passed &= other.passed;
			this.details.addAll(other.getDetails());
		}
		return this;
	}
	/**
	 * toString方法
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("数据验证：" + (passed ? "通过" : "不通过"));
		// Example: failed with details "a" and "b" prints the verdict, "，详情如下：", then "a" and "b",
		// each on its own line.
		if (details != null && details.size() > 0) {
			buffer.append("，详情如下：\n");
			for (String detail : details) {
				buffer.append(detail).append("\n");
			}
		} else
			buffer.append("。\n");
		return buffer.toString();
	}

	/**
	 * 检验不通过的时候抛出异常
	 */
	public void throwExceptionIfNotPass() {
		if (!passed)
			throw new PlatformException(toString());
	}

	/**
	 * 如果检查对象为null，则设置检验结果为不通过，且添加一条详细信息
	 * @param checked 被检验的对象
	 * @param detail 详细信息
	 * @return 总是返回false
	 */
	public boolean checkNull(Object checked, String detail) {
		if (checked == null) {
			this.setPassed(false);
			this.addDetail(detail);
		}
		// The return value is always false whatever the outcome, so call isPassed to see the
		// result.
		return false;
	}

	/**
	 * 如果检查对象为空，则设置检验结果为不通过，且添加一条详细信息
	 * @param checked 被检验的对象
	 * @param detail 详细信息
	 * @return 总是返回false
	 */
	public boolean checkEmpty(String checked, String detail) {
		if (StringUtils.isEmpty(checked)) {
			this.setPassed(false);
			this.addDetail(detail);
		}
		return false;
	}

	/**
	 * 如果条件为true，则设置检验结果为不通过，且添加一条详细信息
	 * @param checked 条件
	 * @param detail 详细信息
	 * @return 总是返回false
	 */
	public boolean checkTrue(boolean checked, String detail) {
		// A true condition counts as a failure here.
		if (checked) {
			this.setPassed(false);
			this.addDetail(detail);
		}
		return false;
	}

	/**
	 * 如果条件为false，则设置检验结果为不通过，且添加一条详细信息
	 * @param checked 条件
	 * @param detail 详细信息
	 * @return 总是返回false
	 */
	public boolean checkFalse(boolean checked, String detail) {
		if (!checked) {
			this.setPassed(false);
			this.addDetail(detail);
		}
		return false;
	}
}
