/*
 * Declares lookup, paged child listing, add, update, delete and deletability checks for
 * industry-type records. Records travel as string-keyed maps, and every method declares
 * HylxException.
 */
package com.fenrito.platform.common.component.industrytype.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.industrytype.exception.HylxException;

import java.util.List;
import java.util.Map;

public interface IHylxService {
	/**
	 * 查询行业类型
	 * @param searchInfo
	 * @return
	 * @throws HylxException
	 */
    List<Map<String, Object>> queryHylxs(Map<String, Object> searchInfo) throws HylxException;
    
    /**
     * In HylxServiceImpl the "name" entry is matched as a substring of either the name or the
     * code, and the match list then passes through HylxUtils.getParentHylx.
     */
    List<Map<String, Object>> getHylxByName(Map<String, Object> param)  throws HylxException;
    
    /**
     * HylxServiceImpl reads only the cache and returns an empty map, not null, when no record has
     * this code.
     */
    Map<String,Object> getHylxByDm(String hylxdm) throws HylxException;
    
    PageInfo<Map<String, Object>> getChildListByFdm(Map<String, Object> param, Integer pageNum, Integer pageSize) throws HylxException;
    
    /**
     * 新增行业类型
     * @param model
     * @return
     * @throws HylxException
     */
    int addHylx(Map<String, Object> model)  throws HylxException;
    
    /**
     * 修改行业类型
     * @param model
     * @return
     * @throws HylxException
     */
    int updateHylx(Map<String, Object> model)  throws HylxException;
    /**
     * 删除行业类型
     * @param model
     * @return
     * @throws HylxException
     */
    int delHylx(Map<String, Object> model)  throws HylxException;
    /**
     * Returns the DAO's count for the code; isCanDel treats any value above zero as blocking.
     */
    int isCanSetInvalid(String hylxdm) throws HylxException;
    /**
     * Returns the record of the first code in HYLXDMList whose count is above zero, or an empty
     * map if none is.
     */
    Map<String,Object> isCanDel(Map<String, Object> param) throws HylxException;
}
