package com.fenrito.platform.system.filenumber.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.filenumber.exception.FileNumberException;

import java.util.List;
import java.util.Map;

/**
 * Every parameter map is passed through to the query as-is. Paged finders add a YLBH preview to
 * each returned row. viewFileNumberRule4ID declares FileNumberException, but the implementation
 * catches everything and returns an empty string on failure. Callers must treat "" as "no preview"
 * rather than wait for an exception. pageNum and pageSize are primitive ints, so they must be
 * unboxed before the call.
 */
public interface IFileNumberService {
    /**
     * 获取所有文号规则
     *
     * @param filenumberMap
     * @param pageNum
     * @param pagesize
     * @return
     * @throws FileNumberException
     */
    public PageInfo<Map<String, Object>> findFileNumberRules(Map<String, Object> filenumberMap, int pageNum,
                                                             int pagesize) throws FileNumberException;

    /**
     * 新增文号规则
     *
     * @param filenumberMap
     * @return
     * @throws FileNumberException
     */
    public int addFileNumberRule(Map<String, Object> filenumberMap) throws FileNumberException;

    /**
     * 更新文号规则
     *
     * @param filenumberMap
     * @return
     * @throws FileNumberException
     */
    public int updateFileNumberRule(Map<String, Object> filenumberMap) throws FileNumberException;

    /**
     * 删除文号规则
     *
     * @param filenumberMap
     * @return
     * @throws FileNumberException
     */
    public int deleteFileNumberRules(Map<String, Object> filenumberMap) throws FileNumberException;

    /**
     * 获取所有文号
     *
     * @param filenumberMap
     * @param pageNum
     * @param pagesize
     * @return
     * @throws FileNumberException
     */
    public PageInfo<Map<String, Object>> findFileNumber(Map<String, Object> filenumberMap, int pageNum, int pagesize)
            throws FileNumberException;

    /**
     * 修改已归档文号信息
     *
     * @param filenumberMap
     * @return
     * @throws FileNumberException
     */
    public int updateFileNumber(Map<String, Object> filenumberMap) throws FileNumberException;

    /**
     * 根据条件查询文号规则
     *
     * @param filenumberMap
     * @return
     * @throws FileNumberException
     */
    public List<Map<String, Object>> findFileNumberRule4ID(Map<String, Object> filenumberMap)
            throws FileNumberException;

    /**
     * 取已经释放的最小号码
     *
     * @param map
     * @return
     * @throws FileNumberException
     */
    public List<Map<String, Object>> getMinDqz4ID(Map<String, Object> map) throws FileNumberException;

    /**
     * 取当前值且未被占用
     *
     * @param map
     * @return
     * @throws FileNumberException
     */
    public List<Map<String, Object>> getCurrVal4ID(Map<String, Object> map) throws FileNumberException;

    /**
     * 删除序号
     *
     * @param map
     * @return
     * @throws FileNumberException
     */
    public int deleteXH4ID(Map<String, Object> map) throws FileNumberException;

    /**
     * 添加序号
     *
     * @param param
     * @return
     * @throws FileNumberException
     */
    public int addfileNumber4ID(Map<String, Object> param) throws FileNumberException;

    /**
     * 更新序号
     *
     * @param param
     * @return
     * @throws FileNumberException
     */
    public int updateFileNumber4ID(Map<String, Object> param) throws FileNumberException;

    /**
     * 根据条件,取序号总数
     *
     * @param param
     * @return
     * @throws FileNumberException
     */

    public int getTotalXH4ID(Map<String, Object> param) throws FileNumberException;


    /**
     * 预览编号
     *
     * @param param
     * @return
     * @throws FileNumberException
     */

    public String viewFileNumberRule4ID(Map<String, Object> param) throws FileNumberException;

}
