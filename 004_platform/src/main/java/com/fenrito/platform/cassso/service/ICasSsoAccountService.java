package com.fenrito.platform.cassso.service;

import com.fenrito.platform.cassso.exception.CasSsoException;

/**
 * 单点登录业务 通过单点登录服务端的用户账号获取应用系统对应的用户账号
 */
public interface ICasSsoAccountService {
     /**
      * 获取单点登录服务端的用户账号对应的应用系统用户账号
      * @param account 用户账号
      * @return rms系统用户账号
      * */
     public String getUserAccount(String account) throws CasSsoException;

}
