/*
 * Holds one form definition row: its key, number, title, latest version number, release and
 * validity flags, owning system and module, and power level, plus slots for its released, newest
 * and all version forms. queryAll reads rows of T_XTGL_DTBD_BBGL and fetchVersion copies each
 * row's columns into a new object; that path leaves the three form slots null until their setters
 * are called.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 表单的定义对象，包含表单编号，表单的标题，表单的版本信息和表单的数据访问对象
 */
public class FormDefinition {
    /**
     * 该表单定义的主键
     */
    private String id;
    /**
     * 表单编号
     */
    private String formId;
    /**
     * 表单的标题
     */
    private String title;
    /**
     * 表单最新版本号
     */
    private Integer lastVersionNumber;
    /**
     * 表单最新版本是否发布
     */
    private boolean isLastVersionReleased;
    /**
     * 该表单是否是有效的
     */
    private boolean valid;
    /**
     * 表单的发布版本
     */
    private IForm releaseForm;
    /**
     * 表单的最新版本
     */
    private IForm newestForm;

    /**
     * All versions of the form; null until setForms is called.
     */
    private List<IForm> forms;
    /**
     * 该表单定义所属系统主键
     */
    private String systemId;
    /**
     * 该表单定义所属模块主键
     */
    private String moduleId;
    /**
     * 该表单定义权限级别
     */
    private String powerLevel;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Integer getLastVersionNumber() {
        return lastVersionNumber;
    }

    /**
     * Sets the same field as setLastVersionNumber; fetchVersion uses this name.
     */
    public void setVersionNumber(Integer lastVersionNumber) {
        this.lastVersionNumber = lastVersionNumber;
    }

    public boolean isLastVersionReleased() {
        return isLastVersionReleased;
    }

    public void setLastVersionReleased(boolean lastVersionReleased) {
        isLastVersionReleased = lastVersionReleased;
    }

    public IForm getReleaseForm() {
        return releaseForm;
    }

    public void setReleaseForm(IForm releaseForm) {
        this.releaseForm = releaseForm;
    }

    /**
     * 得到该表单定义的主键
     */
    public String getId() {
        return id;
    }

    /**
     * 设置该表单定义的主键
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setLastVersionNumber(Integer lastVersionNumber) {
        this.lastVersionNumber = lastVersionNumber;
    }

    public IForm getNewestForm() {
        return newestForm;
    }

    public void setNewestForm(IForm newestForm) {
        this.newestForm = newestForm;
    }

    public List<IForm> getForms() {
        return forms;
    }

    public void setForms(List<IForm> forms) {
        this.forms = forms;
    }

    /**
     * Returns every definition when id is null or empty, otherwise only rows whose XH equals it,
     * so the argument is matched against the form number (formId), not against the BH key held in
     * id. No rows give an empty list, never null. The DAO is called with a null connection rather
     * than one passed in.
     */
    public static List<FormDefinition> queryAll(String id) {
        JdbcDAO dao = new JdbcDAO();
        String sql = "SELECT * FROM T_XTGL_DTBD_BBGL";
        if (!StringUtils.isEmpty(id)) {
            sql += " WHERE XH = ? ";
        }

        QueryHelper query = new QueryHelper(sql);
        if (!StringUtils.isEmpty(id)) {
            query.addParameter(Types.VARCHAR, id);
        }

        List<DynaBean> list = dao.getListValue(null, query);
        List<FormDefinition> versions = new ArrayList<FormDefinition>();
        if (list != null && list.size() > 0) {
            for (DynaBean bean : list) {
                FormDefinition version = fetchVersion(bean);
                versions.add(version);
            }
        }
        return versions;
    }

    /**
     * Maps one BBGL row to a new definition: XH to formId, BT to title, ZXBBH to the latest
     * version number, BH to id, and XTXH, MKXH and QXJB to system, module and power level.
     */
    private static FormDefinition fetchVersion(DynaBean bean) {
        FormDefinition version = new FormDefinition();
        version.setFormId(BeanUtils.getString(bean, "XH"));
        version.setTitle(BeanUtils.getString(bean, "BT"));
        version.setVersionNumber(BeanUtils.getInteger(bean, "ZXBBH"));
        // The flags are true only when the column text is exactly "1"; "0", other text or a null
        // value gives false.
        version.setLastVersionReleased("1".equals(BeanUtils.getString(bean, "SFZSBB")));
        version.setValid("1".equals(BeanUtils.getString(bean, "SFYX")));
        version.setId(BeanUtils.getString(bean, "BH"));
        version.setSystemId(BeanUtils.getString(bean, "XTXH"));
        version.setModuleId(BeanUtils.getString(bean, "MKXH"));
        version.setPowerLevel(BeanUtils.getString(bean, "QXJB"));
        return version;
    }

    /**
     * 返回该表单定义所属系统主键
     */
    public String getSystemId() {
        return this.systemId;
    }

    /**
     * 设置该表单定义所属系统主键
     */
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * 返回该表单定义所属模块主键
     */
    public String getModuleId() {
        return this.moduleId;
    }

    /**
     * 设置该表单定义所属模块主键
     */
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * 返回该表单定义权限级别
     */
    public String getPowerLevel() {
        return this.powerLevel;
    }

    /**
     * 设置该表单定义权限级别
     */
    public void setPowerLevel(String powerLevel) {
        this.powerLevel = powerLevel;
    }

}
