/*
 * Shared string and integer codes for data-change flags, result status, validation kinds and
 * column types; the class holds no state and no methods.
 */
package com.fenrito.platform.datachange.comn;

import java.io.Serializable;

public class DataChangeConstants implements Serializable{

	protected static final long serialVersionUID = -8325906737012841724L;
	public static final String SFSYWTJ_VAL = "1";//业务条件
	
	public static final String EXECUTE_DEL_FLAG = "execute_del";//数据逻辑删除
	public static final String EXECUTE_MODIFY_FLAG = "execute_modify_flag";//数据操作标识
	/**
	 * Several constants here share the value "1", so a stored "1" means something only for the
	 * field it came from.
	 */
	public static final String NOT_NULL = "1";//1，表示不能为空，0表示可以为空
	public static final String SUCESS = "1";//1：成功
	public static final String FAIL = "0";//0：失败
	public static final String VALID_TYPE = "0";//0:校验日志

	public static final String DATA_BASE_TYPE = "1";//1：基础类型
	/**
	 * These values equal java.sql.Types VARCHAR, DATE, DECIMAL and CLOB.
	 */
	public static final int STRING_TYPE = 12;//字符类型
	public static final int DATE_TYPE = 91;//日期类型
	public static final int DECIMAL_TYPE = 3;//数字类型
	public static final int CLOB_TYPE = 2005;//clob类型
	public static final String REGX_VALID_TYPE = "1";//1：正则校验
	public static final String DATA_DICTIONARY_TYPE = "2";//2：字典校验
}
