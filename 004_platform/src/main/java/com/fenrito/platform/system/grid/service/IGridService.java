package com.fenrito.platform.system.grid.service;

import com.fenrito.platform.system.grid.exception.GridException;

import java.util.Map;

/**
 * Reads and saves per-user grid list configuration; failures are reported as GridException.
 */
public interface IGridService {
    /**
     * 查询列表配置表
     * @Title: findGrid 
     * @param gridMap
     * @return
     * @throws GridException
     */
    public Map<String, Object> findGrid(Map<String, Object> gridMap) throws GridException;
    /**
     * 更改列表配置
     * @Title: updateGrid 
     * @param gridMap
     * @return
     * @throws GridException
     */
    public int updateGrid(Map<String, Object> gridMap) throws GridException;
}
