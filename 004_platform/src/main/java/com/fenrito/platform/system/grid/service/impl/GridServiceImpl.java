/*
 * Reads and saves grid configurations through GridDAO. findGrid prefers the user's own row and
 * falls back to the default one. updateGrid inserts a user row on the first save and updates it on
 * later saves. Any DAO failure is logged and rethrown as GridException.
 */
package com.fenrito.platform.system.grid.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.grid.dao.GridDAO;
import com.fenrito.platform.system.grid.exception.GridException;
import com.fenrito.platform.system.grid.service.IGridService;

import java.util.Date;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GridServiceImpl extends BaseService implements IGridService {
    @Autowired
    private GridDAO gridDAO;

    @Override
    public Map<String, Object> findGrid(Map<String, Object> gridMap) throws GridException {
        try {
            //先查询是否有用户Grid列表配置，若无则查询默认Grid列表配置
            Map<String, Object> gMap = gridDAO.findUserGrid(gridMap);
            if (gMap == null) {
                gMap = gridDAO.findDefaultGrid(gridMap);
            }
            return gMap;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询Grid列表配置异常", e);
            throw new GridException("查询Grid列表配置异常", e);
        }
    }

    @Override
    public int updateGrid(Map<String, Object> gridMap) throws GridException {
        try {
            // SYSDATE is put into the map before the branch, so the insert and the update both
            // receive the timestamp key.
            gridMap.put("SYSDATE", new Date());
            //先查询是否有用户Grid列表配置，若无则添加该用户的Grid列表配置
            if (gridDAO.findUserGrid(gridMap) == null) {
            	// Only the insert branch generates a new YHLBID. The update branch passes the map
            	// without one unless the caller supplied it.
            	gridMap.put("YHLBID", Toolkit.getID());
            	return gridDAO.addGrid(gridMap);
            } else {
                return gridDAO.updateGrid(gridMap);
            }
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), " 更新Grid列表配置异常", e);
            throw new GridException(" 更新Grid列表配置异常", e);
        }
    }
}
