/*
 * Collects the data of one form request: a list of FormDataItem entries, which findItem searches
 * by form version id, and the request parameters that loadParameters copies into three maps. The
 * form passed to the constructor is kept as given, and clear empties the item list and all three
 * maps but leaves the form.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单数据
 */
public class FormData {
    private IForm form;
    private List<FormDataItem> dataItems;
    private Map<String, String> paramsMap;
    private Map<String, String> qParamsMap;
    private Map<String, String> rParamsMap;

    public FormData(IForm form) {
        dataItems = new ArrayList<FormDataItem>();
        paramsMap = new HashMap<String, String>();
        qParamsMap = new HashMap<String, String>();
        rParamsMap = new HashMap<String, String>();
        this.form = form;
    }

    public IForm getForm() {
        return form;
    }

    public void setForm(IForm form) {
        this.form = form;
    }

    public List<FormDataItem> getDataItems() {
        return dataItems;
    }

    public void addDataItems(List<FormDataItem> items) {
        dataItems.addAll(items);
    }

    public void addDataItem(FormDataItem item) {
        dataItems.add(item);
    }

    public void clearDataItems() {
        dataItems.clear();
    }

    public void clear() {
        this.dataItems.clear();
        this.paramsMap.clear();
        this.qParamsMap.clear();
        this.rParamsMap.clear();
    }

    /**
     * Every parameter goes into paramsMap; q_ names also go into qParamsMap with the prefix cut,
     * and s_ names into rParamsMap with it kept. For example q_NAME=x adds NAME=x and q_NAME=x,
     * while a name of exactly q_ is not split. Only the first value of a repeated parameter is
     * kept.
     */
    public void loadParameters(HttpServletRequest request) {
        Enumeration<String> e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String name = e.nextElement();
            String value = request.getParameter(name);
            if (name.startsWith("q_") && name.length() > 2) {
                qParamsMap.put(name.substring(2), value);
            } else if (name.startsWith("s_") && name.length() > 2) {
                rParamsMap.put(name, value);
            }
            paramsMap.put(name, value);
        }
    }

    /**
     * 根据表单版本号查找表单的数据集合
     */
    public FormDataItem findItem(String formVersionId) {
        // Returns the first item whose form has the given version id; items without a form are
        // skipped, and an empty id or no match gives null.
        if (StringUtils.isEmpty(formVersionId)) {
            return null;
        }
        if (dataItems != null && dataItems.size() > 0) {
            for (FormDataItem item : dataItems) {
                if (item.getForm() != null) {
                    if (formVersionId.equals(item.getForm().getFormInfo().getFormVersionId())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public Map<String, String> getQParamsMap() {
        return qParamsMap;
    }

    public Map<String, String> getRParamsMap() {
        return rParamsMap;
    }
}
