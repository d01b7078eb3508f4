/*
 * Converts exhaust-gas monitoring report rows into CompanyDyanMessage reminders with business type
 * 557, and writes a readable dump of the same rows to the log. The constructor only assigns the
 * inherited sqlKey and sqlTitleKey. preservationOfData maps each BasicDynaBean row to one message
 * and passes the whole batch to insertDaynTaskList in a single call. showLog reads the same
 * JCBGBH, WRYBH and CJSJ columns, so a row missing any of them fails in both methods.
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
 * 废气监测报告数据生成类
 * @Title:废气数据生成类
 * @ClassName: CheckAirGenerateData
 */
public class CheckAirGenerateData extends BaseGenerateData{

    public CheckAirGenerateData ()
    {
        // Both keys are inherited fields that this class only sets; nothing in this class reads
        // them.
        sqlKey = "task.checkair.approval.sql";
        sqlTitleKey = "task.checkwater.approval.sql_title";
    }

    @Override
    public void preservationOfData(List list)
    {
        // A null or empty list is a no-op: no message is built, insertDaynTaskList is not called
        // and nothing is logged.
        if(list != null && list.size() >0){
            List<CompanyDyanMessage> listComDyanMsgs = new ArrayList<CompanyDyanMessage>();
            // A failing row, such as one with a null CJSJ, is logged and skipped; the other rows
            // are still inserted.
            try {
                for (Object obj : list) {
                    try{
                    // Any element that is not a BasicDynaBean throws ClassCastException here, and
                    // the inner catch then skips it like any other bad row.
                    BasicDynaBean dyna = (BasicDynaBean) obj;
                    CompanyDyanMessage entity = new CompanyDyanMessage();
                    Date CJSJ = (Date)dyna.get("CJSJ");
                    // Only whether JCJL is present matters, not its value: a null JCJL gives 合格,
                    // and any non-null value gives 不合格.
                    String six = dyna.get("JCJL") == null ? "合格" : "不合格"; // 监测结论

                    // Each row gets a fresh random UUID, so processing the same report twice gives
                    // two messages with the same Ywbh and different Xh values.
                    entity.setXh(UUID.randomUUID().toString());
                    entity.setYwbh(dyna.get("JCBGBH").toString());
                    entity.setYwlx("557");
                    entity.setYwbt(getTaskTitle(dyna.get("JCBGBH").toString()));
                    // The verdict is appended straight after the getContextBegin prefix with no
                    // separator, so a row with a null JCJL ends in 合格.
                    entity.setYwnr(getContextBegin(CJSJ.toString())+six);
                    entity.setWrybh(dyna.get("WRYBH").toString());
                    entity.setQtbh(dyna.get("JCBGBH").toString());
                    entity.setClsj(CJSJ);

                    listComDyanMsgs.add(entity);
                    }catch(Exception e){
                        log.error("查询废气监测报告信息的数据 信息出错"+e.toString());
                        e.printStackTrace();
                    }
                }

                //添加提醒信息
                insertDaynTaskList(listComDyanMsgs);
            } catch (Exception e) {
                // Reached only by a failure outside the per-row handler, such as one from
                // insertDaynTaskList; it is logged and not rethrown.
                log.error("查询废气监测报告信息的数据 信息出错"+e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showLog(List<DynaBean> list)
    {
        if(list != null && list.size() >0){
            log.info("查询废气监测报告信息的数据,共" + list.size() + "条信息，信息如下:");
            try {
                // The try wraps the whole loop, so the first exception ends logging for the batch:
                // a bad third row leaves rows one and two logged and the rest unlogged.
                for (int i = 0; i < list.size(); i++) {
                    BasicDynaBean dyna = (BasicDynaBean) list.get(i);
                    Date CJSJ = (Date)dyna.get("CJSJ");
                    String six = dyna.get("JCJL") == null ? "合格" : "不合格"; // 监测结论
                    log.info("========================第" + (i+1) + "条信息如下================================");
                    log.info("污染源编号:" + dyna.get("WRYBH").toString());
                    log.info("WF_SERIALNO:" + dyna.get("JCBGBH").toString() + "       WF_TYPE:"+"557");
                    // CJSJ.toString() is called directly, so a null CJSJ throws here instead of
                    // printing null.
                    log.info(CJSJ.toString()+ getTaskTitle(dyna.get("JCBGBH").toString()) +"  " +six);
                    log.info("");
                }
            } catch (Exception e) {
                log.error("打印废气监测报告信息出错:"+e.toString());
                e.printStackTrace();
            }
        }
        else{
            log.info("查询废气监测报告信息,未能找到结果.");
        }
    }

    @Override
    public void start()
    {
        // Delegates unchanged to the inherited start.
        super.start();
    }
}
