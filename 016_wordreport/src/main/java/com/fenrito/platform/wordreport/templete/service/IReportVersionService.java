/*
 * Declares version operations: a paged lookup by template key and version label, a save from a
 * multipart request, cache loading, and single-row insert, update and delete. setReportVersion
 * takes a template key together with a version key.
 */
package com.fenrito.platform.wordreport.templete.service;

import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.platform.wordreport.templete.model.ReportVersionVO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 组件提供的接口不要修改
 */
public interface IReportVersionService {

    public Pager queryData4Page(String mbxh,String bbh,int page, int rows);

    public Map<String,String> saveVersion(HttpServletRequest request);

    public List<ReportVersionVO> queryALL4Cache();


    public int updateReportVersion(ReportVersionVO reportVersionVO);
    public int addReportVersion(ReportVersionVO reportVersionVO);
    public int deleteReportVersion(String xhs);
    
    public int setReportVersion(String mbxh,String xh);
}
