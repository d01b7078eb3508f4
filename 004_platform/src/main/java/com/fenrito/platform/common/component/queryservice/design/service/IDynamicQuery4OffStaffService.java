/*
 * Service contract with one operation that takes a parameter map, returns a result map and may
 * fail with DynamicQueryException.
 */
package com.fenrito.platform.common.component.queryservice.design.service;

import com.fenrito.platform.common.component.queryservice.design.exception.DynamicQueryException;

import java.util.Map;

public interface IDynamicQuery4OffStaffService {

    public Map<String,Object> getSql(Map<String,Object> params) throws DynamicQueryException;

}
