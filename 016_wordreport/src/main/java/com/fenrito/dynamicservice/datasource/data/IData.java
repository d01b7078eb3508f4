package com.fenrito.dynamicservice.datasource.data;

import com.fenrito.dynamicservice.bean.DataBean;

import java.util.Map;

/**
 * 数据项取数策略：按数据项配置和参数取数，结果为 List&lt;Map&gt;（列名为小写）。
 * sql 类型数据项由 SqlDataImpl 取数；java 类型数据项的 SJZY 所指类也实现本接口
 */
public interface IData {

	/**
	 * @param params 取数参数
	 * @param dataBean 数据项配置
	 * @return 数据
	 */
	Object getData(Map<String, Object> params, DataBean dataBean);
}
