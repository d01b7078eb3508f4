/*
 * Backs the single sign-on token flow with TokenDAO. saveToken persists a token and returns its
 * session token, and checkToken reports whether a matching token exists while purging expired
 * rows.
 */
package com.fenrito.platform.common.utils.simplesso.service.impl;

import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.simplesso.dao.TokenDAO;
import com.fenrito.platform.common.utils.simplesso.model.TokenVO;
import com.fenrito.platform.common.utils.simplesso.service.ITokenService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *简单单点登录类
 */
@Service
public class TokenService implements ITokenService {
    @Autowired
    private TokenDAO tokenDAO = null;

    /**
     * 保存token，出错时记录日志并抛出异常
     */
    @Override
    public String saveToken(TokenVO tokenVO) throws BaseException {
        try {
            tokenDAO.saveToken(tokenVO);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "简单单点登录缓存会话token出错", e);
            // Any DAO failure surfaces as an unchecked IllegalStateException rather than the
            // declared BaseException.
            throw new IllegalStateException("简单单点登录缓存会话token出错", e);
        }
        return tokenVO.getSessionToken();
    }

    /**
     * 检查token是否存在，同时清除过期的token
     */
    @Override
    public boolean checkToken(TokenVO tokenVO) throws BaseException {
        try {
            // The match count is taken before expired rows are deleted, and the purge runs on
            // every check whatever the result. An exception from either DAO call is logged and
            // reported as false.
            int count = tokenDAO.checkToken(tokenVO);
            Date curDate = new Date();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("SYSDATE", curDate);
            tokenDAO.deleteTokenByOutTime(param);
            if (count <= 0) {
                return false;
            }
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "检验token 是否存在出错", e);
            return false;
        }
        return true;
    }

}
