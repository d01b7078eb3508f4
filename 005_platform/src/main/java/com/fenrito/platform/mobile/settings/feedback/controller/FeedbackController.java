/*
 * Renders the feedback settings pages. Each handler passes the current request and the model to
 * RequestUtils.fillParams, then returns the view name for either the list page or the edit page.
 * Neither handler reads or writes feedback data itself, so any list or save work has to happen
 * outside these two methods.
 */
package com.fenrito.platform.mobile.settings.feedback.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.RequestUtils;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Description: 意见反馈配置管理控制器<br>
 */
@Controller
@RequestMapping("/platform/mobile/settings/feedbackcontroller")
public class FeedbackController extends BaseController {

    /**
     * 意见反馈列表页面渲染<br>
     *
     * @param model
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/feedbackmanage")
    public String feedbackManage(ModelMap model) throws MobileServiceException {
        // Filling the model runs before the view name is returned, so the list page can use
        // whatever fillParams placed in the model.
        RequestUtils.fillParams(getRequest(), model);
        return "/platform/mobile/settings/feedback/feedbackmanage";
    }

    /**
     * 意见反馈编辑界面渲染<br>
     *
     * @param model
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/feedbackedit")
    public String feedbackEdit(ModelMap model) throws MobileServiceException {
        // The edit page gets the same request-to-model step as the list page, so both templates
        // are built from the same model contents.
        RequestUtils.fillParams(getRequest(), model);
        return "/platform/mobile/settings/feedback/feedbackedit";
    }
}
