/*
 * Parses an underscore-separated trace such as "1_2_3" into a stack of segments and keeps the raw
 * string and the parsed stack in step. The string constructor, setStrStack and push each store a
 * new string and then call init to rebuild the stack, while pop works the other way, removing from
 * the stack and rewriting the string from it. Relations between traces are plain prefix tests on
 * the trimmed raw strings, and equality also uses the raw string.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.util.Iterator;
import java.util.Stack;

/**
 * 流程数据栈踪迹
 * 
 */
public class WorkflowStackTrace {

	private String strStack;
	/**
	 * Parsed segments in insertion order: index 0 holds the first segment of the string and the
	 * top of the stack holds the last.
	 */
	private Stack<String> stack = new Stack<String>();

	public WorkflowStackTrace() {
		super();
	}

	/**
	 * Parses the given string at once, so a malformed trace fails here with a WorkflowException.
	 */
	public WorkflowStackTrace(String strStack) {
		this.strStack = strStack;
		init();
	}

	/**
	 * 初始化堆栈数据
	 */
	private void init() {
		// A blank string empties the stack and returns.
		if (StringUtils.isBlank(strStack)) {
			stack.clear();
			return;
		}
		// Splits on each underscore; empty pieces from doubled or edge underscores are skipped
		// below, so "1__2" yields the segments 1 and 2.
		String[] array = strStack.split("[_]");
		// split never returns null, but a string made only of underscores such as "___" yields an
		// empty array and ends in this exception.
		if (array == null || array.length < 1) {
			throw new WorkflowException("指定的字符串[" + strStack + "]记录流程轨迹跟踪信息");
		}
		stack.clear();
		for (String str : array) {
			if (StringUtils.isBlank(str)) {
				continue;
			}
			stack.push(str);
		}
	}

	/**
	 * 重新打包成字符串
	 * 
	 * @return
	 */
	public String toString() {
		// A Stack iterates bottom to top, so the segments come back in their original order.
		Iterator<String> iter = stack.iterator();
		StringBuilder buffer = new StringBuilder(100);
		while (iter.hasNext()) {
			String str = iter.next();
			if (StringUtils.isBlank(str)) {
				continue;
			}
			if (buffer.length() != 0) {
				buffer.append("_");
			}
			buffer.append(str);
		}
		return buffer.toString();
	}

	public String getStrStack() {
		return strStack;
	}

	public void setStrStack(String strStack) {
		this.strStack = strStack;
		init();
	}

	/** 生成比较hash值 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((stack == null) ? 0 : stack.hashCode());
		result = PRIME * result + ((strStack == null) ? 0 : strStack.hashCode());
		return result;
	}

	/** 比较两个数据栈是否相同 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final WorkflowStackTrace other = (WorkflowStackTrace) obj;
		// Only the raw string is compared, so "1__2" and "1_2" are unequal although both parse to
		// the same two segments.
		if (strStack == null) {
			if (other.strStack != null) {
				return false;
			}
		} else if (!strStack.equals(other.strStack)) {
			return false;
		}
		return true;
	}

	/** 根据指定的流程数据栈信息，判定两个数据栈是否是子流程分支 */
	public boolean isSubflowBrother(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof WorkflowStackTrace)) {
			return false;
		}
		final WorkflowStackTrace other = (WorkflowStackTrace) obj;
		// 取得另一个对象的值
		String oStack = other.getStrStack();
		// 当另一个对象的栈为空，返回
		if (StringUtils.isBlank(oStack)) {
			return false;
		}
		// 当前对象栈信息为空，返回
		if (StringUtils.isBlank(strStack)) {
			return false;
		}
		// 栈信息一样，返回不是分支流程
		if (strStack.equals(oStack)) {
			return false;
		}
		return false;
	}

	/**
	 * 添加数据到流程栈中
	 * 
	 * @param str
	 */
	public void push(String str) {
		// Appends one segment: an empty trace plus "3" gives "3", and "1_2" plus "3" gives
		// "1_2_3"; init then re-parses the whole string.
		if (StringUtils.isEmpty(strStack)) {
			strStack = str;
		} else {
			strStack = strStack + "_" + str;
		}
		init();
	}

	/**
	 * 弹出最后一个数据信息
	 * 
	 * @return
	 */
	public String pop() {
		// Throws EmptyStackException when there are no segments; otherwise the string is rebuilt
		// from what remains, so "1_2_3" becomes "1_2" and "3" is returned.
		String str = stack.pop();
		this.strStack = this.toString();
		return str;
	}

	/**
	 * 选择最后一个信息
	 * 
	 * @return
	 */
	public String peek() {
		return stack.peek();
	}

	/**
	 * 克隆当前对象
	 * 
	 * @return
	 */
	public WorkflowStackTrace clone() {
		return new WorkflowStackTrace(this.strStack);
	}

	/**
	 * 判定other这个数据栈在本数据栈的兄弟或者子节点上，比如本数据栈为“1_1" 另外一个数据栈为“1_1_1_1”，返回other在本数据栈的子节点，返回true；
	 * 如果other和本数据栈一样，返回true；
	 * 
	 * @param other
	 * @return
	 */
	public boolean isBrotherOrChildNode(WorkflowStackTrace other) {
		if (this.equals(other)) {
			return true;
		} else {
			String strOther = StringUtils.trim(other==null?"":other.getStrStack());
			String strThis = StringUtils.trim(this.strStack);
			// Plain prefix test: this "1_1" against other "1_1_1_1" gives true; a null other is
			// treated as an empty string.
			return strOther.startsWith(strThis);
		}
	}

	/**
	 * 判断other是否为本数据栈的子节点，比如本数据栈为“1_1” 另外一个数据栈为“1_1_1_1”，返回other在本数据栈的子节点，返回true；
	 * 如果other和本数据栈一样，返回false；
	 * 
	 * @param other
	 * @return
	 */
	public boolean isChildNode(WorkflowStackTrace other) {
		if (this.equals(other)) {
			return false;
		} else {
			String strOther = StringUtils.trim(other==null?"":other.getStrStack());
			String strThis = StringUtils.trim(this.strStack);
			return strOther.startsWith(strThis);
		}
	}

	/**
	 * 判定other这个数据栈和本数据栈是否为同一拆分下的步骤； 两个数据栈相同，或其中一个以另一个开头时，返回true；
	 * 
	 * @param other
	 * @return
	 */
	public boolean isSameSplit(WorkflowStackTrace other) {
		// 判定两个是否一样
		if (this.equals(other)) {
			return true;
		}
		// 取得两个对应的数据
		String strOther = StringUtils.trim(other==null?"":other.getStrStack());
		// Either direction counts: "1" and "1_2" give true whichever is this, while "1_2" and
		// "1_3" give false.
		String strThis = StringUtils.trim(this.strStack);
		// 如果本数据栈为另一个数据的开始信息，那么认为两个数据是同一步骤，返回true
		if (strThis.startsWith(strOther)) {
			return true;
		}
		// 同样，如果另一个数据为本数据栈的开始信息，也认为是同一数据
		if (strOther.startsWith(strThis)) {
			return true;
		}
		return false;
	}

	public boolean isEmpty() {
		if (StringUtils.isBlank(strStack) || stack == null || stack.isEmpty()) {
			return true;
		}
		return false;
	}

	public boolean contains(String str) {
		if (StringUtils.isEmpty(str)) {
			return false;
		}
		Iterator<String> iter = stack.iterator();
		while (iter.hasNext()) {
			String s = iter.next();
			if (str.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取数据栈大小
	 * 
	 * @return
	 */
	public int size() {
		return stack.size();
	}

	/**
	 * 从头开始获取数据
	 * 
	 * @return
	 */
	public String getFirst() {
		// Index 0 is the bottom of the stack, the first segment of the trace, not the one peek
		// returns.
		return size() == 0 ? null : stack.get(0);
	}

	/**
	 * 根据索引读取数据
	 * 
	 * @param i
	 * @return
	 */
	public String get(int i) {
		// Returns null instead of throwing when i is at or past the end; with three segments
		// get(3) is null.
		return size() < i + 1 ? null : stack.get(i);
	}

}
