/*
 * Before a print form is saved, this decodes the escaped SQL in field SQLYJ back to text the
 * server can run, then defers to the parent's save check.
 */
package com.fenrito.platform.print.processer;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.struts.DefaultProcesser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class PrintFormProcesser extends DefaultProcesser {
 
    @Override
    public boolean beforeSave(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {
        DynaBean fb = (DynaBean) actionForm;
        // 转换为后台能运行的sql
        convertFilterValue(fb , "SQLYJ");
        // The parent's result alone decides whether the save goes ahead. This hook adds no check
        // of its own.
        return super.beforeSave(actionMapping, actionForm, request, response);
    }
    
    // 转换为后台能运行的sql
    public void convertFilterValue(DynaBean bean, String zdmc) {
        // 取得存入数据库里的动态查询语句
        String nr = BeanUtils.getString(bean, zdmc);
        // A null or empty field is left as it is. Only a non-empty value is rewritten.
        if (StringUtils.isNotEmpty(nr)) {
            // Decodes %22 to ", &#39; to ', &gt; to > and &lt; to <. For example, A &gt; 1 becomes
            // A > 1.
            nr = nr.replaceAll("%22", "\"").replaceAll("&#39;", "'").replaceAll("&gt;", ">").replaceAll("&lt;", "<");
            // The decoded text is written back into the same field, so the save stores the decoded
            // SQL.
            bean.set(zdmc, nr);
        }
    }
}
