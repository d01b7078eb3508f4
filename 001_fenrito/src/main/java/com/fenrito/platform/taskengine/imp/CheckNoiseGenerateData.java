/*
 * Builds type-558 CompanyDyanMessage reminders from noise monitoring report rows and logs those
 * rows. The constructor assigns the inherited sqlKey and the same sqlTitleKey string that
 * CheckAirGenerateData uses. preservationOfData turns each BasicDynaBean into one message and
 * collects the rows that succeed into a single batch for insertDaynTaskList. showLog prints WRYBH,
 * JCBGBH, QPSJ, the task title and JCJL for each row. Two dates are read: CJSJ feeds the message
 * text and QPSJ becomes the stored time.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.CompanyDyanMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * @Title:噪声数据生成类
 * @ClassName: CheckNoiseGenerateData
 */
public class CheckNoiseGenerateData extends BaseGenerateData{

    public CheckNoiseGenerateData ()
    {
        sqlKey = "task.checknoise.approval.sql";
        sqlTitleKey = "task.checkwater.approval.sql_title";
    }

    @Override
    public void preservationOfData(List list)
    {
        // Null or empty input does nothing, and nothing reaches insertDaynTaskList.
        if(list != null && list.size() >0){
            List<CompanyDyanMessage> listComDyanMsgs = new ArrayList<CompanyDyanMessage>();
            // A bad row is logged and skipped; the other rows are still inserted.
            try {
                for (Object obj : list) {
                    try{
                    BasicDynaBean dyna = (BasicDynaBean) obj;
                    CompanyDyanMessage entity = new CompanyDyanMessage();
                    // QPSJ is only stored, so a null QPSJ produces a message with a null Clsj
                    // instead of a skipped row.
                    Date QPSJ = (Date)dyna.get("QPSJ");
                    Date CJSJ= (Date)dyna.get("CJSJ");
                    // CJSJ and JCJL must be non-null, because toString is called on each; a null
                    // in either throws, and the inner catch skips the row.
                    String JCJL = dyna.get("JCJL").toString();

                    entity.setXh(UUID.randomUUID().toString());
                    entity.setYwbh(dyna.get("JCBGBH").toString());
                    entity.setYwlx("558");
                    // The title is derived from the Ywbh just set, which holds the same JCBGBH
                    // value that the other classes pass directly.
                    entity.setYwbt(getTaskTitle(entity.getYwbh()));
                    // Two spaces separate the prefix from the conclusion, whereas the air report
                    // appends its verdict directly.
                    entity.setYwnr(getContextBegin(CJSJ.toString()) + "  " + JCJL);
                    entity.setWrybh(dyna.get("WRYBH").toString());
                    entity.setQtbh(dyna.get("JCBGBH").toString());
                    entity.setClsj(QPSJ);

                    listComDyanMsgs.add(entity);
                    }catch(Exception e){
                        log.error("查询噪声监测报告信息的数据 信息出错"+e.toString());
                        e.printStackTrace();
                    }
                }

                //添加提醒信息
                insertDaynTaskList(listComDyanMsgs);
            } catch (Exception e) {
                // Catches failures outside the per-row handler, such as from insertDaynTaskList;
                // they are logged and not rethrown.
                log.error("查询噪声监测报告信息的数据 信息出错"+e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showLog(List<DynaBean> list)
    {
        if(list != null && list.size() >0){
            log.info("查询噪声监测报告信息的数据,共" + list.size() + "条信息，信息如下:");
            try {
                // One bad row ends the loop, because the try wraps all of it; rows after it are
                // not logged.
                for (int i = 0; i < list.size(); i++) {
                    BasicDynaBean dyna = (BasicDynaBean) list.get(i);
                    Date QPSJ= (Date)dyna.get("QPSJ");
                    String JCJL = dyna.get("JCJL").toString();
                    log.info("========================第" + (i+1) + "条信息如下================================");
                    log.info("污染源编号:" + dyna.get("WRYBH").toString());
                    log.info("WF_SERIALNO:" + dyna.get("JCBGBH").toString() + "       WF_TYPE:"+"558");
                    // String.valueOf prints a null QPSJ as null, while a null JCJL has already
                    // thrown at its toString above.
                    log.info(String.valueOf(QPSJ)+ getTaskTitle(dyna.get("JCBGBH").toString()) +"  " +JCJL);
                    log.info("");
                }
            } catch (Exception e) {
                log.error("打印噪声监测报告信息出错:"+e.toString());
                e.printStackTrace();
            }
        }
        else{
            log.info("查询噪声监测报告信息,未能找到结果.");
        }
    }

    @Override
    public void start()
    {
        // Only calls the inherited start.
        super.start();
    }
}
