/*
 * Struts dispatch action for dynamic forms. Each public handler takes the same path: getForm
 * resolves the form from the formVersionId parameter, getFormData builds a FormData from it, and
 * then the form saves or deletes that data. Every handler returns the mapping's "page" forward.
 * save and saveAndStartWorkflow also put the form and its data in request attributes for the page
 * to read. saveAndStartWorkflow marks the data with the workflow start type before saving.
 */
package com.fenrito.platform.dynaform.action;

import com.fenrito.platform.dynaform.form.FormData;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.dynaform.form.IForm;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.WorkflowFormType;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class BasicFormAction extends DispatchAction {

    /**
     * Name of the forward every handler returns, so the struts mapping must define a forward
     * called "page".
     */
    protected static final String ACTION_FORWARD_PAGE = "page";


    /**
     * formVersionId is required. A blank value, or one that FormFactory cannot resolve, throws
     * PlatformException. A form designed after the cache was loaded is loaded on its first use.
     */
    private IForm getForm(HttpServletRequest request) {
        String formVersionId = request.getParameter("formVersionId");
        IForm form = null;
        if (!StringUtils.isEmpty(formVersionId)) {
            form = FormFactory.getInstance().getForm(formVersionId, true);
        }
        if (form == null) {
            throw new PlatformException("没有获取到表单信息!");
        }
        return form;
    }


    private FormData getFormData(HttpServletRequest request, IForm form) {
        // Request parameters are loaded first, and then the items the form itself fetches from the
        // request are added, so both sources are present when saveData or deleteData runs.
        FormData formData = new FormData(form);
        formData.loadParameters(request);
        formData.addDataItems(form.fetchFormData(request));
        return formData;
    }


    public ActionForward save(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {
        IForm form = getForm(request);
        FormData formData = getFormData(request, form);
        form.saveData(formData);
        // The page finds the form under "form" and its data under the form's own version id, so
        // different forms on one request keep their data apart.
        request.setAttribute("form", form);
        request.setAttribute(form.getFormInfo().getFormVersionId(), formData);
        return actionMapping.findForward(ACTION_FORWARD_PAGE);
    }


    public ActionForward delete(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {
        IForm form = getForm(request);
        FormData formData = getFormData(request, form);
        // Sets no request attributes, so the page gets neither the form nor its data.
        form.deleteData(formData);
        return actionMapping.findForward(ACTION_FORWARD_PAGE);
    }


    public ActionForward saveAndClose(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {
        // Behaves exactly like save.
        return save(actionMapping, actionForm, request, response);
    }


    public ActionForward saveAndInsert(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {
        // Saves like save but sets no request attributes, so the page receives neither the form
        // nor the saved data.
        IForm form = getForm(request);
        FormData formData = getFormData(request, form);
        form.saveData(formData);
        return actionMapping.findForward(ACTION_FORWARD_PAGE);
    }


    public ActionForward saveAndStartWorkflow(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) {
        IForm form = getForm(request);
        FormData formData = getFormData(request, form);
        // Written into the parameter map before saveData, so the save sees the request as a
        // workflow start.
        formData.getParamsMap().put("type", WorkflowFormType.WORKFLOW_START.toString());
        form.saveData(formData);
        request.setAttribute("form", form);
        request.setAttribute(form.getFormInfo().getFormVersionId(), formData);
        return actionMapping.findForward(ACTION_FORWARD_PAGE);
    }

}
