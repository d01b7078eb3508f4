/*
 * Holds one configured form action and loads the full set from the database. queryAll adds an
 * optional BDXH filter, orders by PXH and turns each row into an object through fetchOperate.
 * fetchOperate converts the CZLX text into an OperateType and raises a PlatformException when that
 * fails, so one bad row stops the entire load. The script and print-template ids are kept as plain
 * ids and are not resolved here.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * @ClassName: FormOperate
 * @Description: 表单操作
 */
public class FormOperate { 

    private String id; // 唯一标识
    private String formId; // 基础表单Id
    private String name; // 操作名称
    /**
     * When loaded from the database this must be the exact name of an OperateType constant.
     */
    private OperateType type; // 操作类型
    private String scriptId; // 操作脚本Id
    private Integer order; // 排序
    private String printTemplateId; // 打印模板Id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OperateType getType() {
        return type;
    }

    public void setType(OperateType type) {
        this.type = type;
    }

    public String getScriptId() {
        return scriptId;
    }

    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
    
    /**
     * 查询所有表单操作
     */
    public static List<FormOperate> queryAll(String formVersionId) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_DTBD_BDCZDY";
        // A null or empty formVersionId returns the actions of every form.
        if (!StringUtils.isEmpty(formVersionId)) {
            sql += " WHERE BDXH = ?";
        }
        sql += " ORDER BY PXH ";
        QueryHelper query = new QueryHelper(sql);
        if (!StringUtils.isEmpty(formVersionId)) {
            query.addParameter(Types.VARCHAR, formVersionId);
        }
        List<DynaBean> list = dao.getListValue(null, query);
        List<FormOperate> operates = new ArrayList<FormOperate>();
        // An empty or null result gives an empty list, never null.
        if (list != null && list.size() > 0) {
            for (DynaBean bean : list) {
                FormOperate operate = fetchOperate(bean);
                operates.add(operate);
            }
        }
        return operates;
    }
    
    private static FormOperate fetchOperate(DynaBean bean) {
        FormOperate operate = new FormOperate();
        operate.setId(BeanUtils.getString(bean, "XH"));
        operate.setFormId(BeanUtils.getString(bean, "BDXH"));
        operate.setName(BeanUtils.getString(bean, "CZMC"));
        // valueOf needs the exact constant name, for example "SAVE_CLOSE". A null value throws
        // NullPointerException and an unknown one throws IllegalArgumentException; both are caught
        // below.
        String type = BeanUtils.getString(bean, "CZLX");
        try {
            operate.setType(OperateType.valueOf(type));
        } catch (Exception e) {
            // Prints the stack trace and rethrows the error as a PlatformException naming the bad
            // value, so callers only ever see that one exception type.
            e.printStackTrace();
            throw new PlatformException("不存在的表单操作类型->["+type+"]");
        }
        operate.setScriptId(BeanUtils.getString(bean, "CZJBBH"));
        operate.setOrder(BeanUtils.getInteger(bean, "PXH"));
        operate.setPrintTemplateId(BeanUtils.getString(bean, "DYMBXH"));
        return operate;
    }

    public String getPrintTemplateId() {
        return printTemplateId;
    }

    public void setPrintTemplateId(String printTemplateId) {
        this.printTemplateId = printTemplateId;
    }
    
    
    
}
