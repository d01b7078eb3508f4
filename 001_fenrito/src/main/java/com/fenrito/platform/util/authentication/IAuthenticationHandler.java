package com.fenrito.platform.util.authentication;

import com.fenrito.platform.util.exception.AuthenticationException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.Implementable;

/**
 * <b>功能：</b>认证处理类用于保证系统安全<br>
 * 行为模式：模板<br>
 * <b>用法：各个系统使用的认证不同，所以需要实现该接口，默认的实现类为DefaultAuthenticationHandler</b>
 */
public interface IAuthenticationHandler extends Implementable
{
    /**
     * 进行认证，通过了返回ActionHelper，没有通过为null
     * 
     * @param credentials
     */
    public ActionHelper authenticate(ICredentials credentials) throws AuthenticationException;
    
    /**
     * 判断是否支持credentials对象
     * 
     * @param credentials
     * @return
     */
    public boolean supports(ICredentials credentials);
}
