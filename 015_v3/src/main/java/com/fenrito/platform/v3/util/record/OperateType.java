package com.fenrito.platform.v3.util.record;

/**
 * The detail classes store name() of these constants as CZLX, so renaming one changes the stored
 * value.
 */
public enum OperateType {
	
	/**
	 * 新增
	 */
	INSERT,
	/**
	 * 更新
	 */
	UPDATE,
	/**
	 * 删除
	 */
	DELETE;
}
