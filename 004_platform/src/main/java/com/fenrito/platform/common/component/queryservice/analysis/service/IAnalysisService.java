package com.fenrito.platform.common.component.queryservice.analysis.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.queryservice.analysis.exception.AnalysisException;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;

import java.util.Map;

/**
 * 列表解析接口
 *
 */
public interface IAnalysisService{
	
	/**
     * 获取配置信息
     * @param XH 列表序号XH
     * @return 构建后的配置信息ConfigVO
     */
	public ConfigVO getConfig(String XH) throws AnalysisException;
	/**
     * 解析配置参数
     * @param params 解析参数
     * @return 构建后的配置信息ConfigVO
     */
    public ConfigVO anlisy(Map<String, Object> params) throws AnalysisException;
    /**
     * 查询数据
     * @param urlPamrams
     * @return
     */
    public PageInfo<Map<String, Object>> query(Map<String, Object> urlPamrams)throws AnalysisException;
}
