package com.fenrito.platform.util.pageoffice;

import java.util.Map;

/**
 * 使用PageOffice在线编辑Word后保存时的业务处理接口
 */
public interface ISavePoBusinessService {
	/**
	 * 在线编辑Word文档后的文件、附加文字内容的业务处理
	 * @param properties 常量字段参数值
	 * @param pageOfficeHttpRequest 获取保存请求中表单参数的对象
	 */
	void process(Map<String,String> properties, PageOfficeHttpRequest pageOfficeHttpRequest);
	
	/**
	 * 获取错误信息
	 * @return
	 */
	String getErrorMessage();
	
	/**
	 * 异常是否向上级抛出
	 * @return
	 */
	boolean throwExcepiton();
}
