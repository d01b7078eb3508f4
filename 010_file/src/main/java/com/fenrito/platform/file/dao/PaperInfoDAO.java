package com.fenrito.platform.file.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.file.exception.PaperInfoException;

import java.util.List;
import java.util.Map;

/**
 * Paper document records as maps. The controller's save and delete counts come from calls that
 * reach these methods.
 */
@AutoLoadDAO
public interface PaperInfoDAO extends BaseDAO {
	/**
	 * 分页查询纸质文挡信息
	 * @param param 查询参数
	 * @return List<Map<String, Object>>
	 * @throws PaperInfoException
	 */
    List<Map<String, Object>> queryPaperInfos(Map<String, Object> param) throws PaperInfoException;
    
	/**
	 * 获取纸质文挡信息
	 * @param param 查询参数
	 * @return Map<String, Object>
	 * @throws PaperInfoException
	 */
    Map<String, Object> getPaperInfo(Map<String, Object> param) throws PaperInfoException;
    
    /**
	 * 保存纸质文档信息
	 * @param param 保存参数
	 * @return int
	 * @throws PaperInfoException
	 */
    int addPaperInfo(Map<String, Object> param) throws PaperInfoException;
    
    /**
	 * 修改纸质文档信息
	 * @param param 保存参数
	 * @return int
	 * @throws PaperInfoException
	 */
    int updatePaperInfo(Map<String, Object> param) throws PaperInfoException;
	 
	/**
	 * 删除纸质文档信息
	 * @param param 删除参数
	 * @return int
	 * @throws PaperInfoException
	 */
    int deletePaperInfo(Map<String, Object> param) throws PaperInfoException;

}
