/*
 * Exposes a POST endpoint that issues a single sign-on token for the logged-in user. It fills
 * server-side fields into the posted TokenVO, stores it through ITokenService and echoes it back.
 */
package com.fenrito.platform.common.utils.simplesso;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.simplesso.model.TokenVO;
import com.fenrito.platform.common.utils.simplesso.service.ITokenService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *简单单点登录控制类
 */
@Controller
@RequestMapping(value = "/platform/simplesso/simplessocontroller")
public class SimpleSsoController extends BaseController {
    @Autowired
    private ITokenService tokenService;

    @RequestMapping(value = { "/addsso" }, method = { RequestMethod.POST })
    public @ResponseBody TokenVO addSso(@RequestBody TokenVO tokenVO) throws Exception {
        // The token, creation time and user ID are overwritten with server values, so anything the
        // client sent for them is ignored.
        tokenVO.setSessionToken(Toolkit.getUUID());
        tokenVO.setCreateTime(new Date());
        tokenVO.setUserId(this.getCurrUser().getYhid());
        // Only a missing timeout gets the default of 10000; a client-supplied value, including
        // zero, is kept.
        if (null == tokenVO.getTimeOut()) {
            tokenVO.setTimeOut(10000);
        }
        tokenService.saveToken(tokenVO);
        return tokenVO;
    }
}
