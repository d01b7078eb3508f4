package com.fenrito.platform.workflow.definition;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 办箱用户类
 */
public interface IUser extends Serializable {

    /**
     * 普通用户
     */
    public static final String WORKER = "WORKER";
    /**
     * 部门负责人
     */
    public static final String DEPT_LEADER = "DEPT_LEADER";
    /**
     * 主管部门负责人
     */
    public static final String DEPT_LEADERS = "DEPT_LEADERS";
    /**
     * 部门主持人
     */
    public static final String DEPT_SPEAKER = "DEPT_SPEAKER";
    /**
     * 机构负责人
     */
    public static final String ORG_LEADER = "ORG_LEADER";
    /**
     * 主管机构负责人
     */
    public static final String ORG_LEADERS = "ORG_LEADERS";
    /**
     * 机构内部门负责人
     */
    public static final String ORG_DEPT_LEADER = "ORG_DEPT_LEADER";

    /**
     * Mail address pair. Nothing else in this interface reads or sets it.
     */
    String getMailAddress();

    void setMailAddress(String mailAddress);

    /**
     * 领导的所分管部门，以逗号分离
     * 
     * @return
     */
    String getDepartment();

    /**
     * Takes the same comma-separated list that getDepartment returns.
     */
    void setDepartment(String department);

    /**
     * 用户ID
     * 
     * @return
     */
    String getUserId();

    /**
     * The user ID passed to the workflow manager methods that take a userId.
     */
    void setUserId(String userId);

    /**
     * 用户名称
     * 
     * @return
     */
    String getUserName();

    /**
     * Display name, separate from the user ID and the unified user code.
     */
    void setUserName(String userName);

    /**
     * 用户机构，用于与交换数据整理时排序
     * 
     * @return
     */
    int getOrder();

    /**
     * Sort key for ordering users when exchange data is assembled, compared as an int.
     */
    void setOrder(int order);

    /**
     * 得到授权人ID
     * 
     * @return
     */
    String getDelegate();

    /**
     * Takes the delegate's user ID as getDelegate returns it. The delegation flag and the begin
     * and end dates have their own setters.
     */
    void setDelegate(String delegate);

    /**
     * 是否有效
     * 
     * @return
     */
    boolean isValid();

    /**
     * Validity is a separate flag from activation, and each has its own setter.
     */
    void setValid(boolean valid);

    /**
     * 是否激活
     * 
     * @return
     */
    boolean isActive();

    /**
     * Activation is a separate flag from validity, and each has its own setter.
     */
    void setActive(boolean active);

    /**
     * 捞取固定电话号码
     * 
     * @return
     */
    String getTelephone();

    /**
     * 得到移动号码
     * 
     * @return
     */
    String getMobile();

    /**
     * 设置固定电话号码
     * 
     * @param telephone
     */
    void setTelephone(String telephone);

    /**
     * 设置移动电话号码
     * 
     * @param mobile
     */
    void setMobile(String mobile);

    /**
     * 设置用户自定个性签名
     * 
     * @param Yhcw
     *            签名档
     */
    void setYhcw(String Yhcw);

    /**
     * 获取用户自定个性签名
     * 
     * @return String
     * 
     */
    String getYhcw();

    /**
     * 设置部门名称
     * 
     * @param departmentName
     */
    void setDepartmentName(String departmentName);

    /**
     * 获取部门名称
     * 
     * @return
     */
    String getDepartmentName();

    /**
     * 设置用户角色字符串，系统默认角色（ORG_LEADER、DEPT_LEADER、DEPT_SPEAKER、WORKER），用逗号隔开
     * 
     * @param userTypeString
     */
    void setUserTypeString(String userTypeString);

    /**
     * 得到角色字符串，用逗号分离
     * 
     * @return
     */
    String getUserTypeString();

    /**
     * 得到用户角色
     * 
     * @return
     */
    Set<String> getUserTypeSet();

    /**
     * 判断是否包含某个角色
     * 
     * @param userType
     * @return
     */
    boolean hasUserType(String userType);

    /**
     * 增加一个角色
     * 
     * @param userType
     */
    void addUserType(String userType);

    /**
     * 是否为政府机构负责人
     * 
     * @return
     */
    boolean isOrgLeader();

    /**
     * 是否为主管政府机构负责人
     * 
     * @return
     */
    boolean isOrgLeaders();

    /**
     * 是否为内部机构负责人
     * 
     * @param dept
     * @return
     */
    boolean isDeptLeader(String dept);

    /**
     * 是否为主管部门负责人
     * 
     * @param dept
     * @return
     */
    boolean isDeptLeaders(String dept);

    /**
     * 是否为一般工作人员
     * 
     * @param dept
     * @return
     */
    boolean isWorker(String dept);

    /**
     * 是否为部门主持人
     * 
     * @param dept
     * @return
     */
    boolean isSpeaker(String dept);

    /**
     * 获取用户性别
     * 
     * @return
     */
    boolean getUserSex();

    /**
     * 设置用户性别
     * 
     * @param userSex
     */
    void setUserSex(boolean userSex);

    /**
     * 获取机构负责人可以管理的部门列表，包括其定义可以管理的部门
     * 
     * @return
     */
    Set<IDepartment> getManageDepts();

    /**
     * 增加可以管理的部门
     * 
     * @param dept
     */
    void addManageDept(IDepartment dept);

    /**
     * 获取数据范围限制
     * 
     * @return
     */
    public String getDataLimit();

    /**
     * 设置数据范围限制
     * 
     * @param dataLimit
     */
    public void setDataLimit(String dataLimit);

    /**
     * 判断用户是否为授权人，delegateTask=true，则为授权人
     * 
     * @return
     */
    public boolean isDelegateTask();

    /**
     * 设置授权人
     * 
     * @param delegateTask
     */
    public void setDelegateTask(boolean delegateTask);

    /**
     * 得到授权开始日期
     * 
     * @return
     */
    public Date getAuthBeginDate();

    /**
     * 设置授权开始日期
     * 
     * @param authBeginDate
     */
    public void setAuthBeginDate(Date authBeginDate);

    /**
     * 得到授权结束时间
     * 
     * @return
     */
    public Date getAuthEndDate();

    /**
     * 设置授权结束时间
     * 
     * @param authEndDate
     */
    public void setAuthEndDate(Date authEndDate);

    /**
     * 判断用户是否在授权期限内
     * 
     * @return
     */
    public boolean isInDelegate();

    /**
     * 得到用户的统一代码
     * 
     * @return
     */
    public String getUserCode();

    /**
     * 设置用户的统一代码
     * 
     * @param userCode
     */
    public void setUserCode(String userCode);

    /**
     * 得到用户的所有部门，包括主部门（排第一位）和兼职部门
     * 
     * @return
     */
    public List<IDepartment> getAllDepartments();
    
}
