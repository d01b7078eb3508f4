package com.fenrito.platform.workflow.config;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface IWorkflowConfigProcesser {

	/** 
	 *@Title: export 
	 *@Description: 导出流程
	 *@param l:流程编号列表
	 *@param out：输出流
	 */
	public void export(List<String> l,OutputStream out);
	/** 
	 *@Title: imports 
	 *@Description: 导入流程
	 *@param in：输入流
	 */
	public void imports(InputStream in);
}
