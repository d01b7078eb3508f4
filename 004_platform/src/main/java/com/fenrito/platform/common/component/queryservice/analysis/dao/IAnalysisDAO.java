/*
 * MyBatis mapper interface whose single query method runs a list configuration's query. The @Param
 * names listConfig, executeQuery and url are how the mapped statement refers to its three
 * arguments. Renaming one breaks that binding.
 */
package com.fenrito.platform.common.component.queryservice.analysis.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.annotation.MuitlDataSource;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.common.component.queryservice.analysis.exception.AnalysisException;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;
import com.fenrito.platform.common.component.queryservice.model.ListConfigVO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 解析实现数据访问层接口
 * 
 *
 */
@MuitlDataSource
@AutoLoadDAO
public interface IAnalysisDAO extends BaseDAO {	
	public List<Map<String,Object>> query(@Param("listConfig")ListConfigVO listConfig, @Param("executeQuery") ExecuteQueryVO executeQuery, @Param("url") Map<String,Object> urlParams)throws AnalysisException;
}
