/*
 * Declares data access for code categories and codes: filtered listings, adding, updating and
 * deleting rows, plus a document-tree query. Each operation takes a single parameter map; queries
 * return rows as key-value maps, and writes return an int.
 */
package com.fenrito.platform.system.commoncode.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * <b>Application name:</b> 编码Dao <br>
 * */
@AutoLoadDAO
public interface CommonCodeDAO extends BaseDAO {
    public List<Map<String, Object>> getCommonCodes(Map<String, Object> params);
    
    public List<Map<String, Object>> findCommonCodeTypes(Map<String, Object> params);
    
    public List<Map<String, Object>> findCommonCodes(Map<String, Object> params);
    
    public int addCommonCodeType(Map<String, Object> params);
    
    public int addCommonCode(Map<String, Object> params);
    
    public int updateCommonCodeType(Map<String, Object> params);
    
    public int updateCommonCode(Map<String, Object> params);
    
    public int deleteCommonCodeTypes(Map<String, Object> params);
    
    public int deleteCommonCodesByType(Map<String, Object> params);
    
    public int deleteCommonCodes(Map<String, Object> params);

    public List<Map<String, Object>> getDocumentTree(Map<String, Object> params);
}
