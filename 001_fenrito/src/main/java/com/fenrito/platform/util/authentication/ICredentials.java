/*
 * Declares the credential object that authentication handlers receive and check for support before
 * authenticating.
 */
package com.fenrito.platform.util.authentication;

import com.fenrito.platform.util.helper.Implementable;

/**
 * <b>功能：</b>凭证接口<br>
 * <b>用法：</b><br>
 * 使用ICredentials的实例表示认证信息，可以是user/pwd，也可以是其他。<br>
 * 在默认处理中，使用的是UserPasswordCredentails这个类作为类型，配置项[authentication.credential]的值指定使用的类型类<br>
 * 配置项[authentication.handler]指定处理的类，如果ICredential实例不能由指定的IAuthenticationHandler实例处理，返回null
 */
public interface ICredentials extends Implementable
{
    /**
     * Loads the credential with a user string and a password string.
     */
    public void set(String user, String pwd);
}
