package com.fenrito.platform.util.soaoffice;

import java.util.Map;

/**
 * 保存office文件业务接口
 */
public interface ISaveOfficeBusinessService {
	
	/**
	 * 自定义保存文档业务处理逻辑
	 * 
	 * @param values
	 *            表单键值对
	 * @param request
	 *            WORD请求对象
	 */
	void process(Map<String, String> values, SoaOfficeHttpRequest request);
	
	/**
	 * 获取错误信息
	 */
	String getErrorMessage();
	
	/**
	 * 指示当保存word文档业务出错时，是否继续抛出异常阻止，否则页面无感知错误
	 */
	boolean throwExcepiton();
}
