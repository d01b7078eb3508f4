package com.fenrito.platform.workflow.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Page-side lookups of process definitions and of custom holidays between two dates.
 */
public interface IWorkflowPageService {

    /**
     * 查询流程
     *
     * @param lcbh  流程编号
     * @return
     */
    public List<Map<String, Object>> queryYWLCDYEntity(String lcbh);

    /**
     * 查询自定义节假日期
     *
     * @param lckssj  开始时间
     * @param lcjssj  结束时间
     */
    public List<Map<String, Object>> queryHoliday(Date lckssj, Date lcjssj);

}
