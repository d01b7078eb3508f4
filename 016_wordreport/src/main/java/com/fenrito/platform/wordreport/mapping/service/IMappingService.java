package com.fenrito.platform.wordreport.mapping.service;

import com.fenrito.platform.wordreport.mapping.model.MappingVO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for keeping mbbh-to-xh mappings in step between storage and cache: merging and updating
 * cached entries, loading every mapping for the cache, deleting with a result map, and adding
 * mappings from HTTP request parameters.
 */
public abstract interface IMappingService
{
  public abstract void addMappingCache(MappingVO mappingVO);

  public abstract void updateMappingCache(String mbbh, String oldxh, String newxh);

  public abstract void updateMappingCache(String oldxh, String newxh);

  public abstract List<MappingVO> queryALL4Cache();

  public abstract Map<String, Object> deleteData(Map<String, Object> delMap);

  public abstract Map<String, String> addMapping4Public(HttpServletRequest request);
}
