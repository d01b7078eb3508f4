package com.fenrito.platform.wordreport.engine.generator;

import com.fenrito.platform.wordreport.engine.manager.IScriptResutProcessor;
import com.fenrito.platform.wordreport.exportrecord.model.BaseExportRecord;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;

import java.util.Map;

/**
* 模块名称：数据生成器.</br>
* 功能描述：根据传入的模板相关配置生成对应的数据文件.</br>
*/
public interface IGenerator {
	
	/**
	* 方法名称：createReportFile <br/>
	* 功能：生成报表数据文件.
	* @param report 		: 报表模板对象
	* @param outputPath 	: 导出的文件路径
	* @param params 		: 导出的数据相关
	* @param defineRecall 	: 自定义脚本结果的处理器
	* @return 导出记录
	*/
	BaseExportRecord createReportFile(ReportTempleteVO report, String outputPath, Map<String, Object> params, IScriptResutProcessor defineRecall) throws Exception;
	
}
