package com.fenrito.platform.system.filenumber.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * Each method passes the caller's map whole to its query, so the map's keys are the query's
 * parameter names. Callers reach these methods through the service layer, which logs failures and
 * wraps them in FileNumberException.
 */
@AutoLoadDAO
public interface FileNumberDAO extends BaseDAO {
    /**
     * 获取所有文号规则
     *
     * @param filenumberMap
     * @return
     */
    public List<Map<String, Object>> findFileNumberRules(Map<String, Object> filenumberMap);

    /**
     * 新增文号规则
     *
     * @param filenumberMap
     * @return
     */
    public int addFileNumberRule(Map<String, Object> filenumberMap);

    /**
     * 更新文号规则
     *
     * @param filenumberMap
     * @return
     */
    public int updateFileNumberRule(Map<String, Object> filenumberMap);

    /**
     * 删除文号规则
     *
     * @param filenumberMap
     * @return
     */
    public int deleteFileNumberRules(Map<String, Object> filenumberMap);

    /**
     * 获取所有文号
     *
     * @param filenumberMap
     * @return
     */
    public List<Map<String, Object>> findFileNumber(Map<String, Object> filenumberMap);

    /**
     * 修改已归档文号信息
     *
     * @param filenumberMap
     * @return
     */
    public int updateFileNumber(Map<String, Object> filenumberMap);

    /**
     * 根据条件查询文号规则
     *
     * @param filenumberMap
     * @return
     */
    public List<Map<String, Object>> findFileNumberRule4ID(Map<String, Object> filenumberMap);

    /**
     * 取已经释放的最小号码
     *
     * @param map
     * @return
     */
    public List<Map<String, Object>> getMinDqz4ID(Map<String, Object> map);

    /**
     * 取当前值且未被占用
     *
     * @param map
     * @return
     */
    public List<Map<String, Object>> getCurrVal4ID(Map<String, Object> map);

    /**
     * 删除序号
     *
     * @param map
     * @return
     */
    public int deleteXH4ID(Map<String, Object> map);

    /**
     * 添加序号
     *
     * @param param
     * @return
     */
    public int addfileNumber4ID(Map<String, Object> param);

    /**
     * 更新序号
     *
     * @param param
     * @return
     */
    public int updateFileNumber4ID(Map<String, Object> param);

    /**
     * 根据条件,取序号总数
     *
     * @param param
     * @return
     */
    public int getTotalXH4ID(Map<String, Object> param);


}
