package com.fenrito.platform.wordreport.engine.manager;

import com.fenrito.platform.wordreport.exportrecord.model.BaseExportRecord;

import java.util.List;
import java.util.Map;

/**
 * 报告管理器
 * @description 用于构建自定义报表导出过程
 */
public interface IReportManager {
    
    /**
     * @description
     * @param reportId 需要导出的报表ID
     * @param params 参数
     * @return BaseExportRecord
     */
    BaseExportRecord exportReport(String reportId, String outputPath,Map<String, Object> params);
    
    /**
     * @description
     * @param reportId 需要导出的报表ID
     * @param params 参数
     * @param defineRecall 脚本自定义结果回调接口
     * @return BaseExportRecord
     */
    BaseExportRecord exportReport(String reportId, String outputPath,Map<String, Object> params,IScriptResutProcessor defineRecall);
    /**
     * @description 检查报表通过模板获取到的数据
     * @param reportId
     * @param params
     * @return List<String>
     */
    List<String> checkReportData(String reportId,Map<String, Object> params);

}
