package com.fenrito.platform.common.component.dynaform.expand.generater;

import java.util.Map;

/**
 * @description 抽像值生成类
 */
public abstract class AGenerateValue {
	/**
	 * @param param 参数说明：专为生成类库提供扩展类型
	 */
	public  abstract  Object getValue(Map<String, Object> param);
}
