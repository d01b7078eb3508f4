/*
 * Passes the permission rendering of a query configuration or an execution request to an optional
 * IDynamicQueryAuthorityRender bean. When no such bean is registered, each call logs an error and
 * returns the object it received unchanged, so the query goes on without any permission rendering.
 */
package com.fenrito.platform.common.component.queryservice.authoritycontrol;

import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicQueryAuthorityRenderContext {
    /**
     * required = false lets the context start without an implementation; the field then stays null
     * and both render methods fall through to the log-and-return path.
     */
    @Autowired(required = false)
    private IDynamicQueryAuthorityRender authorityRender;

    public ConfigVO render(Map<String, Object> params, ConfigVO configVO) {
        if(authorityRender != null){
            return authorityRender.render(params,configVO);
        }
        LoggerUtil.error(getClass(),"动态查询权限渲染实现类未实现，请实现IDynamicQueryAuthorityRender接口，并注册到spring中。一个系统只能有一个实现");
        return configVO;
    }

    public ExecuteQueryVO render(Map<String, Object> params, ExecuteQueryVO executeQueryVO) {
        if(authorityRender != null){
            return authorityRender.render(params,executeQueryVO);
        }
        LoggerUtil.error(getClass(),"动态查询权限渲染实现类未实现，请实现IDynamicQueryAuthorityRender接口，并注册到spring中。一个系统只能有一个实现");
        return executeQueryVO;
    }
}
