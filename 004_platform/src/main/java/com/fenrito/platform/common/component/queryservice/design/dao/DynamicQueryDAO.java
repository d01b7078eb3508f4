/*
 * Data-access contract for dynamic query configurations: adding, updating, listing and deleting
 * form configs, loading configs in full or by key, and reading table, column and database-user
 * metadata.
 */
package com.fenrito.platform.common.component.queryservice.design.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.annotation.MuitlDataSource;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.common.component.queryservice.design.exception.DynamicQueryException;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;

import java.util.List;
import java.util.Map;

@MuitlDataSource
@AutoLoadDAO
public interface DynamicQueryDAO extends BaseDAO {

    public int addFormConfig(Map<String, Object> params);

    public List<ConfigVO> getAllQueryConfig();

    /**
     * Looks up several keys carried in params; unlike the single-key lookup below, rows come back
     * as raw maps rather than ConfigVO.
     */
    public List<Map<String, Object>> findQueryConfigByXhs(Map<String, Object> params);

    public ConfigVO findQueryConfigByXh(String xh);

    public int updateFormConfig(Map<String, Object> params);

    public List<Map<String, Object>> getFormConfig(Map<String, Object> params);

    public List<Map<String, Object>> getTables(Map<String, Object> params);

    public List<Map<String, Object>> getCloumnInfo(Map<String, Object> params);

    /**
     * Only this delete and getDbUserName declare DynamicQueryException in this contract.
     */
    public int delDynamicQueryInfo(Map<String, Object> params) throws DynamicQueryException;

    public Map<String,Object> getDbUserName() throws DynamicQueryException;
}
