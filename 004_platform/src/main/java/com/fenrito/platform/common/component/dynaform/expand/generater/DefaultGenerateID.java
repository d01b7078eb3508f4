/*
 * Supplies Toolkit.getID() as the value for a column listed in generaters, ignoring its param map.
 */
package com.fenrito.platform.common.component.dynaform.expand.generater;

import com.fenrito.platform.common.utils.Toolkit;

import java.util.Map;

/**
 * @description 缺省提供的ID生成器
 */
public class DefaultGenerateID extends AGenerateValue {

	@Override
	public Object getValue(Map<String, Object> param) {	
		return Toolkit.getID();
	}
	
}
