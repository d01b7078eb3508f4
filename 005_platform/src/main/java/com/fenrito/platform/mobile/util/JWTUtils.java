/*
 * Issues and checks HMAC256-signed JWTs for mobile sign-in. sign writes the issuer, a userid
 * claim, the issue time and, when configured, an expiry. verify rebuilds the same algorithm and
 * issuer from configuration, checks the token and returns its user claims. Secret and issuer are
 * re-read from configuration on every call and fall back to built-in defaults, so changing either
 * setting makes tokens signed earlier fail verification.
 */
package com.fenrito.platform.mobile.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.exception.MobileServiceException;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName JWTUtils
 * @Description 移动端jwt身份验证工具类
 */
public class JWTUtils {
    /**
     * jwt秘钥
     */
    private static final String DEFAULT_SECRET = "<jwt-secret>";
    /**
     * Configuration key whose value replaces DEFAULT_SECRET; a blank value keeps the default.
     */
    private static final String SECRET_CONFIGKEY = "bd.sys.config.mobile.jwt.secret";

    /**
     * jwt签发者
     */
    private static final String DEFAULT_ISSUER = "powerdata";
    private static final String ISSUER_CONFIGKEY = "bd.sys.config.mobile.jwt.issuer";

    /**
     * jwt 失效时间
     */
    private static final String EXPIRES_CONFIGKEY = "bd.sys.config.mobile.jwt.expires";

    /**
     * token中用户ID属性字段
     */
    public static final String USERID_KEY = "userid";

    /**
     * token中用户密码属性字段
     */
    public static final String PASSWORD_KEY = "password";

    /**
     * 生成签名,过期时间取自系统配置(秒)
     *
     * @param userid: [用户id]
     * @param password: [用户密码，不写入token]
     * @return java.lang.String
     */
    public static String sign(String userid, String password) {
        try {
            // 此处使用HMAC256算法进行签名
            Algorithm algorithm = Algorithm.HMAC256(getSecret());
            // 附带userid信息生成签名
            JWTCreator.Builder builder = JWT.create();
            builder.withIssuer(getIssuer()).withClaim(USERID_KEY,userid);
            // 签发时间
            long currentMillis = System.currentTimeMillis();
            Date issueAt = new Date(currentMillis);
            builder.withIssuedAt(issueAt);

            // Expiry is in seconds. A 0 from a missing or non-numeric setting leaves out the exp
            // claim, so such tokens never expire. For 3600, exp is now + 3,600,000 ms; the 1000L
            // keeps the product in long, since int arithmetic would overflow past 2,147,483
            // seconds.
            int expires = getExpires();
            if(expires > 0){
                Date expiresAt = new Date(currentMillis + expires * 1000L);
                builder.withExpiresAt(expiresAt);
            }

            return builder.sign(algorithm);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (UnsupportedEncodingException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * 校验 token, 返回保存在token中的用户属性
     *
     * @param token: 用户token
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    public static Map<String, Object> verify(String token) {
        try {
            Algorithm algorithm = Algorithm.HMAC256(getSecret());
            JWTVerifier verifier = JWT.require(algorithm)
                                .withIssuer(getIssuer())
                                .acceptExpiresAt(2000)
                                .build();
            DecodedJWT jwt = verifier.verify(token);
            long currentMillis = System.currentTimeMillis();
            Date iat = jwt.getIssuedAt();
            // Rejects tokens whose issue time lies ahead of this server's clock; sign always sets
            // iat, so tokens it creates carry one.
            if(iat.getTime() > currentMillis){
                throw new MobileServiceException("jwt验证失败：签发时间异常");
            }

            Date eat = jwt.getExpiresAt();
            // A token without exp, as sign produces when no expiry is configured, passes this
            // check.
            if(null != eat && eat.getTime() < currentMillis){
                throw new MobileServiceException("jwt验证失败：jwtToken已过期");
            }
            Map<String, Object> userInfo = new HashMap<>();
            userInfo.put(USERID_KEY,jwt.getClaim(USERID_KEY).asString());
            userInfo.put(PASSWORD_KEY,jwt.getClaim(PASSWORD_KEY).asString());
            return userInfo;
        } catch (UnsupportedEncodingException e){
            throw new RuntimeException(e);
        }catch(JWTVerificationException e){
            SysLog.error(JWTUtils.class, "jwt valid info:"+e.getMessage());
            // Signature, issuer and format failures are logged and turned into null, so callers
            // must treat null as an invalid token.
            return null;
        }
    }

    private static String getSecret(){
        String secret = "";
        try {
            secret = Toolkit.getConfigValue(SECRET_CONFIGKEY);
            // Null, empty and whitespace-only values all fall back to the default.
            if(StringUtils.isEmpty(secret) || !StringUtils.hasText(secret)){
                secret = DEFAULT_SECRET;
            }
        }catch(Exception e){
            // A failure while reading configuration also falls back to the default, so a
            // configuration error does not stop signing or verifying here.
            SysLog.error(JWTUtils.class, "获取系统配置[{}]发生错误", new Object[]{SECRET_CONFIGKEY});
            secret = DEFAULT_SECRET;
        }
        return secret;
    }

    private static String getIssuer(){
        String issuer = "";
        try {
            issuer = Toolkit.getConfigValue(ISSUER_CONFIGKEY);
            if(StringUtils.isEmpty(issuer) || !StringUtils.hasText(issuer)){
                issuer = DEFAULT_ISSUER;
            }
        }catch(Exception e){
            SysLog.error(JWTUtils.class, "获取系统配置[{}]发生错误", new Object[]{ISSUER_CONFIGKEY});
            issuer = DEFAULT_ISSUER;
        }
        return issuer;
    }

    private static int getExpires(){
        String expiresStr = Toolkit.getConfigValue(EXPIRES_CONFIGKEY);
        // A setting that StringUtils.isNumeric rejects yields 0, which sign treats as no expiry.
        if(!StringUtils.isNumeric(expiresStr)){
            return 0;
        }
        return NumberUtils.toInt(expiresStr);
    }
}
