package com.fenrito.platform.mobile.server.login;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.util.Date;

public interface IClientLogin {
  /**
   * 移动端用户登录认证实现接口
   * @param userId   用户编号
   * @param passWord 用户密码
   * @return json
   * @throws PlatformException
   */
  public String authenticate(String userId,String passWord,Date syncDate,String clientType) throws PlatformException;

  /**
   * 移动端用户修改密码实现接口
   * @param userId  用户ID
   * @param oldPass 旧密码
   * @param newPass 新的密码
   * @return
   * @throws PlatformException
   */
  public String modifyUserPass(String userId,String oldPass,String newPass) throws PlatformException;
}
