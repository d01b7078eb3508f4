package com.fenrito.platform.tenant.service;

import com.fenrito.platform.tenant.model.TenantVO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/***
 * 租户管理服务的API
 */


public interface ITenantService {

    /***
     * 获取当前的租户的类型
     * @return 0-单组织中的单租户，1-单组织中的多租户，-1-系统有错误，不允许操作
     */
    public int getTenantType();

    /***
     * 获取当前的租户
     * @return 如果是单租户返回null单租户,如果是多租户，返回当前租户对象
     */
    public TenantVO getCurrentTenant();


    /***
     * 程序执行纯粹java代码的时候需要设置当前租户
     * @param tenantId  当前租户ID
     */
    public void setCurrentTenant(final String tenantId);


    /***
     * 设置当前租户
     * @param request  基于http的请求对象
     */
    public void setCurrentTenant(final HttpServletRequest request);

    /***
     * 获取当前系统中包含的所有租户
     * @return List<TenantVO> 返回从租户数据源中查询出的所有符合条件的租户集合
     */
    public List<TenantVO> getAllTenant();


    /***
     * 获取项目启动配置的原始地址
     */
    public String getMultiTenancyOriginalUrl();
}
