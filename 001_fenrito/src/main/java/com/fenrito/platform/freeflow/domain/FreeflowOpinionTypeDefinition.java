/*
 * Holds one opinion-type definition of a free flow, filled from a database row by fromDynaBean.
 * That method maps the code, name, owning flow id and validity flag, and splits the
 * comma-separated role ids into a list. The freeflowDef reference is not filled there and has to
 * be set through its setter.
 */
package com.fenrito.platform.freeflow.domain;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 描述: 自由流程意见类型定义对象
 */
public class FreeflowOpinionTypeDefinition implements IConvertable<FreeflowOpinionTypeDefinition> {

    private String id;//编号
    private String opinionTypeCode; //意见类型代码
    private String opinionTypeName; //意见类型名称
    private String freeflowDefId; //流程定义编号
    /**
     * Null when JSBH was empty, not an empty list.
     */
    private List<String> roleIds; //角色编号组
    private boolean valid; //是否有效
    private FreeflowDefinition freeflowDef; //流程定义对象

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpinionTypeCode() {
        return opinionTypeCode;
    }

    public void setOpinionTypeCode(String opinionTypeCode) {
        this.opinionTypeCode = opinionTypeCode;
    }

    public String getOpinionTypeName() {
        return opinionTypeName;
    }

    public void setOpinionTypeName(String opinionTypeName) {
        this.opinionTypeName = opinionTypeName;
    }

    public String getFreeflowDefId() {
        return freeflowDefId;
    }

    public void setFreeflowDefId(String freeflowDefId) {
        this.freeflowDefId = freeflowDefId;
    }

    public List<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<String> roleIds) {
        this.roleIds = roleIds;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public FreeflowDefinition getFreeflowDef() {
        return freeflowDef;
    }

    public void setFreeflowDef(FreeflowDefinition freeflowDef) {
        this.freeflowDef = freeflowDef;
    }

    @Override
    public FreeflowOpinionTypeDefinition fromDynaBean(DynaBean bean) {
        if (null != bean) {
            this.setId(BeanUtils.getString(bean, "BH"));
            this.setFreeflowDefId(BeanUtils.getString(bean, "LCBH"));
            String jsbh = BeanUtils.getString(bean, "JSBH");
            if (StringUtils.isNotEmpty(jsbh)) {
                // A value such as "R1,R2" becomes roleIds [R1, R2], kept in column order; the
                // pieces are added as split, with no duplicate removal.
                String[] jsbhs = StringUtils.split(jsbh, ",");
                List<String> roles = new ArrayList<String>();
                for (String bh : jsbhs) {
                    roles.add(bh);
                }
                this.setRoleIds(roles);
            }
            this.setOpinionTypeCode(BeanUtils.getString(bean, "YJLXDM"));
            this.setOpinionTypeName(BeanUtils.getString(bean, "YJLXMC"));
            // Any SFYX other than "0", including an empty or missing value, marks the type valid.
            this.setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
        }
        return this;
    }

    public Map<String, Object> toMap() {
        return null;
    }
}
