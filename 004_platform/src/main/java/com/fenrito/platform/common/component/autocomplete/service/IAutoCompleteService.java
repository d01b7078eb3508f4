/*
 * Contract for autocomplete providers: request map in, rows as column-keyed maps out.
 */
package com.fenrito.platform.common.component.autocomplete.service;

import com.fenrito.platform.common.base.BaseException;

import java.util.List;
import java.util.Map;

public interface IAutoCompleteService
{
    List<Map<String, Object>> getDataModelList(Map<String, Object> data) throws BaseException;
}
