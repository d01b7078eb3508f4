/*
 * Lists the filters that narrow who may process a step, each with a Chinese display title. They
 * cover organisation leaders, department leaders, external interface persons, workers and
 * group-based scopes. getTitle can optionally take the title from configuration.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.resources.Configuration;

/**
 * <p>
 * Description: 执行人过滤类型
 * </p>
 */
public enum ProcesserFilterType {
    LEADER_ORG_ALL("组织的所有领导"),
    LEADER_ORG_S("组织的一般领导"),
    LEADER_ORG_H("组织的主要领导"),
    LEADER_ORG_B("本部门分管领导"),
    LEADER_DEPT_ALL("所有的部门领导"),
    LEADER_DEPT_S("所有部门一般领导"),
    LEADER_DEPT_H("所有部门主要领导"),
    DEPT_SPEAKER("所有部门对外接口人"),
    /*****************这部分用于本部门相关的人员信息查找*************************/
    LEADER_THIS_DEPT_ALL("本部门所有领导"),
    LEADER_THIS_DEPT_S("本部门一般领导"),
    LEADER_THIS_DEPT_H("本部门主要领导"),
    THIS_DEPT_SPEAKER("本部门对外接口人"),
    WORKER_DEPT_ALL("所有部门工作人员"),
    WORKER_THIS_DEPT("本部门工作人员"),
    WORKER_SUB_DEPT("子部门工作人员"),
    WORKER_BRO_DEPT("兄弟部门工作人员"),
    WORKER_SUP_DEPT("上级部门工作人员"),
    /**
     * Shares its title with LEADER_DEPT_S. The MANAGE constants below likewise reuse the titles of
     * the department-wide ones, so a title cannot identify a constant; name() can.
     */
    LEADER_MANAGE_DEPT_S("所有部门一般领导"),    // 用于管理范围内的处理人员选择，只限于选择处理主体的部门用
    LEADER_MANAGE_DEPT_H("所有部门主要领导"),// 用于管理范围内的处理人员选择，只限于选择处理主体的部门用
    SPEAKER_MANAGE_DEPT("所有部门对外接口人"),// 用于管理范围内的处理人员选择，只限于选择处理主体的部门用
    WORKER_MANAGE_DEPT("所有部门工作人员"), // 用于管理范围内的处理人员选择，只限于选择处理主体的部门用
    GROUPS_ALL("组内所有人"),
    GROUPS_THIS_DEPT("组内本部门"),
    GROUPS_SUB_DEPT("本部门和子部门"),
    GROUPS_BRO_DEPT("兄弟部门");

    private String title;

    ProcesserFilterType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * With fromConfig set, looks up a Configuration property keyed by the constant's name, e.g.
     * LEADER_ORG_H, and passes the built-in title as the default. Otherwise it returns the
     * built-in title directly.
     */
    public String getTitle(boolean fromConfig) {
        if (fromConfig) {
            return Configuration.getProperty(this.name(), this.title);
        } else {
            return this.title;
        }
    }
}
