/*
 * Contract for applying permission rules, using the request parameters, to a query configuration
 * or an execution request; DynamicQueryAuthorityRenderContext calls the registered implementation.
 */
package com.fenrito.platform.common.component.queryservice.authoritycontrol;

import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;

import java.util.Map;

public interface IDynamicQueryAuthorityRender {

    ConfigVO render(Map<String, Object> params, ConfigVO configVO);

    ExecuteQueryVO render(Map<String, Object> params, ExecuteQueryVO executeQueryVO);

}
