package com.fenrito.platform.util.helper;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 
 *
 *  Simple Bean that represents data that can be used to create a literal column value for
 *  a drop down list, option list, etc.  The label is what is rendered to the user, and value is the
 *  underlying value that will be submitted.
 *  
 */
public class LabelValueBean implements Serializable, Cloneable {

	/* 
	 * 重写clone方法
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		LabelValueBean vobj = new LabelValueBean();
		vobj.setLabel(this.label);
		vobj.setValue(this.value);
		return vobj;
	}

	/**
	 * 
	 * 比较标签值-正向排序
	 */
	public static final Comparator<LabelValueBean> UP_BY_VALUE=new Comparator<LabelValueBean>() {
		public int compare(LabelValueBean first, LabelValueBean second) {
			// Throws NullPointerException if either value is null. The default constructor and
			// setValue can leave value null. Sorting is by string order, so "10" sorts before "9".
			return first.value.compareTo(second.value);
		}
	};

	/**
	 * 
	 * 比较标签值-逆向排序
	 */
	public static final Comparator<LabelValueBean> DOWN_BY_VALUE=new Comparator<LabelValueBean>() {
		public int compare(LabelValueBean first, LabelValueBean second) {
			// Negating the ascending result gives descending order. The null rule is the same as
			// for UP_BY_VALUE.
			return -first.value.compareTo(second.value);
		}
	};

	// ----------------------------------------------------------- Constructors

	/**
	 * The serialVersionUID
	 */
	private static final long serialVersionUID = -5481123973186503827L;

	/**
	 * Construct a new instance with specified values.
	 *
	 * @param label Label to be rendered to the user
	 * @param value Value to be returned to the server
	 */
	public LabelValueBean(String label, String value) {

		this.label = label;
		this.value = value;

	}
	
	/**
	 * Construct a new instance with specified values.
	 *
	 * @param label Label to be rendered to the user
	 * @param value Value to be returned to the server
	 */
	public LabelValueBean(String label, Integer value) {

		this.label = label;
		// A null Integer is stored as "" rather than null, so the comparators can handle beans
		// built this way.
		this.value = (value == null ? "" : value.toString());

	}
	
	/**
	 * Construct a new instance with specified values.
	 *
	 * @param label Label to be rendered to the user
	 * @param value Value to be returned to the server
	 */
	public LabelValueBean(Integer label, Integer value) {
		this.label = (label == null ? "" : label.toString());
		this.value = (value == null ? "" : value.toString());

	}

	/**
	 * Default constructor.
	 */
	public LabelValueBean() {

		super();

	}
	
	/**
	 * Construct a new instance with specified values.
	 *
	 * @param label Label to be rendered to the user
	 * @param value1 Value1 to be returned to the server
	 * @param value2 Value2 to be returned to the server
	 */
	public LabelValueBean(String label, String value1, String value2) {

		this.label = label;
		// Both parts are trimmed and joined with '#', and a null part becomes empty. For example,
		// ("a ", null) gives "a#".
		this.value = (value1 == null ? "" : value1.trim()) + "#" + (value2 == null ? "" : value2.trim());

	}

	// ------------------------------------------------------------- Properties

	/**
	 * The label to be rendered to the user.
	 */
	private String label = null;

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return (this.label);

	}

	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;

	}

	/**
	 * The value to be returned to the server.
	 */
	private String value = null;

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return (this.value);

	}

	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;

	}

	// --------------------------------------------------------- Public Methods

	/**
	 * Return a string representation of this object.
	 */
	public String toString() {

		// Example: label "Yes" and value "1" give "[Label:Yes,VALUE:1]".
		StringBuffer sb = new StringBuffer(100);
		sb.append('[');
		sb.append("Label:");
		sb.append(this.label);
		sb.append(',');
		sb.append("VALUE:");
		sb.append(this.value);
		sb.append(']');
		return (sb.toString());

	}
}
