package com.fenrito.platform.common.utils.simplesso.service;

import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.simplesso.model.TokenVO;

/**
 * 简单单点登录service
 */
public interface ITokenService {
    /**
     * 保存token，用于之后判断是否存在
     * 
     * @param tokenVO token信息
     * @return 会话token
     * @throws BaseException
     */
    public String saveToken(TokenVO tokenVO) throws BaseException;

    /**
     * 检查token是否存在，同时清除过期的token
     * 
     * @param tokenVO token信息
     * @return token是否存在
     * @throws BaseException
     */
    public boolean checkToken(TokenVO tokenVO) throws BaseException;

}
