package com.fenrito.dynamicform.viewresolver.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 动态表单（表单定制）数据访问
 */
@AutoLoadDAO
public interface ViewResolverDAO extends BaseDAO {

	/**
	 * 执行调用方拼好的查询语句
	 * @param sql 查询语句
	 * @return 每行一个以列名为键的Map
	 */
	List<Map<String, Object>> findDataBySQL(@Param("sql") String sql);
}
