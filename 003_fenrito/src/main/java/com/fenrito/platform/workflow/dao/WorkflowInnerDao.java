package com.fenrito.platform.workflow.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.util.List;
import java.util.Map;

/**
 * 定义类WorkflowInnerDao,适用于流程引擎内部访问数据库
 */
@AutoLoadDAO
public interface WorkflowInnerDao extends BaseDAO {

    /**
     * 加载可用快捷方式列表
     * 
     * @param queryParameters
     *            Map类型的查询参数,格式如下:
     * @param queryParameters
     *            的key为String类型:(可用的查询项)<br>
     *            <br>
     *            yhh：用户Id<br>
     *            yylx:应用组类型(1：门户组应用;
     *            2：用户自定义组应用;3：应用全局模板;4:单体应用)<br>
     *            ypklx：应用类型(1：打开URL;2:控制器;3：表单模型;4:表单设计器;5:EXE;6:源码;7:WEB独立窗口;8:执行WORKFLOW-Action脚本)<br>
     *            mrsfqy：是否启用(0：否; 1：是;)<br>
     * 
     * @return List<Map<String,Object>> 返回快捷方式列表集合
     * @throws WorkflowException
     */
    public List<Map<String, Object>> loadShortCuts(Map<String, Object> queryParameters) throws WorkflowException;

    /**
     * 添加快捷方式
     * 
     * @param queryParameters
     *            Map类型的查询参数,格式如下:<br>
     * @param queryParameters
     *            的key为String类型:(可用的查询项)<br>
     *            <br>
     *            kjfsbh：快捷方式编号<br>
     *            yhh：用户Id<br>
     *            yylx:应用组类型(1：门户组应用;
     *            2：用户自定义组应用;3：应用全局模板;4:单体应用)<br>
     *            ypklx：应用类型(1：打开URL;2:控制器;3：表单模型;4:表单设计器;5:EXE;6:源码;7:WEB独立窗口;8:执行WORKFLOW-Action脚本)<br>
     *            mrsfqy：是否启用(0：否; 1：是;)<br>
     * 
     * @return int
     * @throws 抛出异常列表
     *             WorkflowException
     */
    public int addShortCuts(Map<String, Object> queryParameters) throws WorkflowException;

    /**
     * 更新快捷方式(主要用于更新快捷方式是否启用)
     * 
     * @param queryParameters
     *            Map类型的查询参数,格式如下:<br>
     * @param queryParameters
     *            的key为String类型:(可用的查询项)<br>
     *            <br>
     *            yhh：用户Id<br>
     *            yylx:应用组类型(1：门户组应用;
     *            2：用户自定义组应用;3：应用全局模板;4:单体应用)<br>
     *            ypklx：应用类型(1：打开URL;2:控制器;3：表单模型;4:表单设计器;5:EXE;6:源码;7:WEB独立窗口;8:执行WORKFLOW-Action脚本)<br>
     *            mrsfqy：是否启用(0：否; 1：是;)<br>
     * @return int
     * @throws 抛出异常声明
     *             WorkflowException
     */
    public int updateShortCuts(Map<String, Object> queryParameters) throws WorkflowException;

    /**
     * 删除快捷方式
     * 
     * @param queryParameters
     *            Map类型的查询参数,格式如下:<br>
     * @param queryParameters
     *            的key为String类型:(可用的查询项)<br>
     *            <br>
     *            kjfsbh：快捷方式编号<br>
     *            yhh：用户Id<br>
     *            yylx:应用组类型(1：门户组应用;
     *            2：用户自定义组应用;3：应用全局模板;4:单体应用)<br>
     *            ypklx：应用类型(1：打开URL;2:控制器;3：表单模型;4:表单设计器;5:EXE;6:源码;7:WEB独立窗口;8:执行WORKFLOW-Action脚本)<br>
     *            mrsfqy：是否启用(0：否; 1：是;)<br>
     * 
     * @return int
     * @throws 抛出异常声明
     *             WorkflowException
     */
    public int deleteShortCuts(Map<String, Object> queryParameters) throws WorkflowException;

    /**
     * 获取用户启动流程列表
     * 
     * @param yhh
     * @return List<Map<String ,Object>> 返回流程启动列表集合
     * @throws WorkflowException
     */
    List<Map<String, Object>> loadUserStartWorkflow(String yhh) throws WorkflowException;

    /**
     * 获取工作环节的详细信息
     * 
     * @param queryParameters
     *            Map类型的查询参数,格式如下:<br>
     * @param queryParameters
     *            的key为String类型:(可用的查询项)<br>
     *            <br>
     *            bzbh：报账服务编号<br>
     *            bdslbh：包段设立编号<br>
     *            ndjhbh：年度计划编号<br>
     *            cjsf：处置方式<br>
     *            gxbh：关系编号<br>
     * 
     * @return Map<String ,Object> 返回工作环节信息
     * @throws WorkflowException
     */
    Map<String, Object> canInfo(Map<String, Object> queryParameters) throws WorkflowException;

    /**
     * 
     * @param queryParameters
     *            Map类型的查询参数,格式如下:<br>
     * @param queryParameters
     *            的key为String类型:(可用的查询项)<br>
     *            <br>
     *            bzbh：报账服务编号<br>
     *            bdslbh：包段设立编号<br>
     *            ndjhbh：年度计划编号<br>
     *            cjsf：处置方式<br>
     *            gxbh：关系编号<br>
     * 
     * @return
     * @throws WorkflowException
     */
    String bzsfQs(Map<String, Object> queryParameters) throws WorkflowException;

    /**
     * 
     * @param queryParameters
     *            Map类型的查询参数,格式如下:<br>
     * @param queryParameters
     *            的key为String类型:(可用的查询项)<br>
     *            <br>
     *            bzbh：报账服务编号<br>
     *            bdslbh：包段设立编号<br>
     *            ndjhbh：年度计划编号<br>
     *            cjsf：处置方式<br>
     *            gxbh：关系编号<br>
     * 
     * @return
     * @throws WorkflowException
     */
    String usersfQs(Map<String, Object> queryParameters) throws WorkflowException;

    /**
     * getQqBzdybh<br>
     * @param gxbh
     * @return
     * String
     */
    String getQqBzdybh(String gxbh) throws WorkflowException;
    
    /**
     * 获取工作环节可撤销信息
     * @param queryParameters
     * @return
     * @throws WorkflowException
     */
    Map<String, Object> queryWorkflowCanRevokeInfo(Map<String, Object> queryParameters) throws WorkflowException;
    
}
