/*
 * Declares the template operations that request handlers call: paged and full queries, cache
 * loading, and inserting and updating template rows. It also covers saving template details from a
 * multipart form with an optional upload, bulk deletion, and saving and reading scripts per
 * template.
 */
package com.fenrito.platform.wordreport.templete.service;

import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;
import com.fenrito.platform.wordreport.templete.model.TemplateScriptVO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 组件提供的接口不要修改
 */
public interface IReportTempleteService {
    public Pager queryData4Page(String mbmc,int pageNumber, int pageSize);
    public List<Map<String, Object>> queryALL();

    public List<ReportTempleteVO> queryALL4Cache();

    public int updateReportTempleteInfo(ReportTempleteVO reportTempleteVO);

    public int addReportTempleteInfo(ReportTempleteVO reportTempleteVO);

    public Map<String,String> saveBaseInfo(HttpServletRequest request);

    /**
     * ids is a comma-separated list of template keys; the implementation splits it on commas.
     */
    public Map<String, String> deleteReportTemplete(String ids);

    public Map<String,String> saveScript(HttpServletRequest request);

    public List<Map<String, Object>> queryScript(String mbxh);
    
    public List<TemplateScriptVO> loadAllScript();

}
