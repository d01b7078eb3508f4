/*
 * Serves the delete-flow page and a JSON endpoint that deletes workflow instances. The endpoint
 * reads a request body whose delEntity list holds maps of workflowId and workflowDefId. It passes
 * each pair in turn to the injected IDeleteFlowService and folds the boolean results into one
 * success or failure map built by the BaseController helpers.
 */
package com.fenrito.platform.workflow.deleteflow.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.workflow.deleteflow.service.IDeleteFlowService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>  功能描述：
 *  删除流程controller
 * <p/>
 *
 */
@Controller
@RequestMapping("/platform/workflow/deleteflow/deleteflowcontroller")
public class DeleteFLowController extends BaseController {
    @Autowired
    private IDeleteFlowService deleteFlowService;

    /**
     * 页面加载
     **/
    @RequestMapping(value = "/deleteflowmain")
    public String userGroupMain() {
        setToken();
        // Returns a view name rather than a response body, since this method has no @ResponseBody.
        return "platform/workflow/deleteflow/deleteflowmain";
    }

    /**
     * 流程实例删除事件
     * @throws Exception
     */
    @RequestMapping(value = "/deleteflowinstance")
    @ResponseBody
    public Map<String,Object> deleteFlowInstance(@RequestBody Map<String, Object> param) throws Exception{
        Map<String,Object> result = new HashMap<String,Object>();
        try {
            /**执行状态**/
            boolean exeFlag= true;
            //流程id
            List<Map<String,Object>> delEntity = (List)param.get("delEntity");
            if(CollectionUtils.isNotEmpty(delEntity)){
                String workflowId="";
                String workflowDefId="";
                //执行删除，多条逐一执行
                for(Map<String,Object> map:delEntity){
                    workflowId = MapUtils.getString(map, "workflowId");
                    workflowDefId = MapUtils.getString(map,"workflowDefId");
                    // Because && short-circuits, once exeFlag turns false the remaining entries
                    // are no longer passed to deleteFlow. With two entries that both return true,
                    // exeFlag stays true and the success map is built.
                    exeFlag = exeFlag && this.deleteFlowService.deleteFlow(workflowId,workflowDefId);
                }
            }
            //判断整体执行状态
            if(exeFlag){
                result = this.getSuccessMap("删除成功");
            }else {
                result = this.getFailMap("删除失败");
            }
        } catch (Exception e) {
            result = this.getFailMap("删除失败，删除信息有误");
            throw e;
        }
        return result;
    }
}
