/*
 * Mutable data holder for one recorded scheduler action on a job: the group and job it touched,
 * the kind of action, a description, when it happened and who did it. It holds no logic, and each
 * field has a plain getter and setter with no checks, so nulls and any strings pass through
 * unchanged. Instances are handed to ISchedulerManager.addJobActionRecord to be stored.
 */
package com.fenrito.platform.scheduler.bean;

import java.sql.Timestamp;

/**
 * 类描述：任务执行明细
 */
public class JobActionRecord
{
    /**
     * A primitive int, so a record whose id was never set reads 0 rather than null.
     */
    private int id; // 主键

    private String actionGroup; // 任务组名

    private String actionJob; // 任务名称

    private String actionJobName;// 任务名称

    private String actionType; // 动作方式（添加、删除、修改、运行、暂停、恢复）

    private String actionContext; // 动作描述

    private Timestamp actionDate; // 动作执行时间

    private String actionUser; // 操作员ID

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getActionGroup()
    {
        return actionGroup;
    }

    public void setActionGroup(String actionGroup)
    {
        this.actionGroup = actionGroup;
    }

    public String getActionType()
    {
        return actionType;
    }

    public void setActionType(String actionType)
    {
        this.actionType = actionType;
    }

    public String getActionContext()
    {
        return actionContext;
    }

    public void setActionContext(String actionContext)
    {
        this.actionContext = actionContext;
    }

    public Timestamp getActionDate()
    {
        return actionDate;
    }

    public void setActionDate(Timestamp actionDate)
    {
        this.actionDate = actionDate;
    }

    public String getActionUser()
    {
        return actionUser;
    }

    public void setActionUser(String actionUser)
    {
        this.actionUser = actionUser;
    }

    public String getActionJob()
    {
        return actionJob;
    }

    public void setActionJob(String actionJob)
    {
        this.actionJob = actionJob;
    }

    public String getActionJobName()
    {
        return actionJobName;
    }

    public void setActionJobName(String actionJobName)
    {
        this.actionJobName = actionJobName;
    }
}
