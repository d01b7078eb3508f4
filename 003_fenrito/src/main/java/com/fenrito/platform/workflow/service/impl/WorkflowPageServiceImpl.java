/*
 * Spring service, registered as "WorkflowPageService", that passes process-definition lookup by
 * number and holiday lookup for a time range directly to WorkflowDefineDAO, with no added checks
 * or error handling.
 */
package com.fenrito.platform.workflow.service.impl;

import com.fenrito.platform.workflow.definition.dao.WorkflowDefineDAO;
import com.fenrito.platform.workflow.service.IWorkflowPageService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WorkflowPageService")
public class WorkflowPageServiceImpl implements IWorkflowPageService {

    @Autowired
    private WorkflowDefineDAO workflowDefineDAO;

    /**
     * 查询流程
     *
     * @param lcbh  流程编号
     * @return
     */
    @Override
    public List<Map<String, Object>> queryYWLCDYEntity(String lcbh) {
        return workflowDefineDAO.queryYWLCDYEntity(lcbh);
    }

    /**
     * 查询自定义节假日期
     *
     * @param lckssj  开始时间
     * @param lcjssj  结束时间
     */
    @Override
    public List<Map<String, Object>> queryHoliday(Date lckssj, Date lcjssj) {
        // Both bounds go to the DAO exactly as received; this layer does not validate their order.
        return workflowDefineDAO.queryHoliday(lckssj, lcjssj);
    }
}
