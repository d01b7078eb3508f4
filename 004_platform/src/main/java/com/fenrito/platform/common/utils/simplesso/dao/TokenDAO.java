package com.fenrito.platform.common.utils.simplesso.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.common.utils.simplesso.model.TokenVO;

import java.util.Map;

/**
 * 授权token处理DAO
 */
@AutoLoadDAO
public interface TokenDAO extends BaseDAO {
    /**
     * 保存token 信息
     * @param tokenInfo token信息
     */
    void saveToken(TokenVO tokenInfo);

    /**
     * 检验是否存在Token
     * @param tokenInfo token信息
     * @return 匹配的token数量
     */
    int checkToken(TokenVO tokenInfo);

    /**
     * 根据超时时间清除过期的token
     * @param param 查询参数，SYSDATE为当前时间
     * @return 删除的记录数
     */
    int deleteTokenByOutTime(Map<String, Object> param);
}
