/*
 * Turns administrative-penalty rows into CompanyDyanMessage reminders and logs them. Here the
 * business type comes from each row's WF_TYPE column instead of a fixed code, Wrybh comes from
 * DWBH and Qtbh from LADJBH. preservationOfData builds one message per BasicDynaBean, skips rows
 * that throw, and sends the remaining messages together to insertDaynTaskList. showLog prints
 * DWBH, WF_SERIALNO and WF_TYPE, plus a title built from WCRQ, WJWH and CFJE. Only sqlKey is set
 * by the constructor.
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
 * 企业环保处罚数据生成类
 * @ClassName: CompanyPunishGenerateData
 */
public class CompanyPunishGenerateData extends BaseGenerateData{

    public CompanyPunishGenerateData()
    {
        sqlKey = "task.punish.approval.sql";
    }

    @Override
    public void preservationOfData(List list)
    {
        // Null or empty input builds nothing and calls nothing.
        if(list != null && list.size() > 0){
            List<CompanyDyanMessage> listComDyanMsgs = new ArrayList<CompanyDyanMessage>();
            // A bad row is logged and skipped; the other rows are still inserted.
            try {
                for (Object obj : list) {
                    try{
                    BasicDynaBean dyna = (BasicDynaBean)obj;
                    CompanyDyanMessage entity = new CompanyDyanMessage();
                    Date KSRQ = (Date)dyna.get("KSRQ");//受理日期
                    Date WCRQ = (Date)dyna.get("WCRQ");//完成日期
                    // WJWH, JDSNR and CFJE are required: each is converted with toString, so a
                    // null in any of them skips the row.
                    String WJWH = dyna.get("WJWH").toString();
                    String JDSNR = dyna.get("JDSNR").toString();
                    String CFJE = dyna.get("CFJE").toString();

                    entity.setXh(UUID.randomUUID().toString());
                    // Ywbh and Ywlx copy WF_SERIALNO and WF_TYPE as text; a null in either throws
                    // and skips the row.
                    entity.setYwbh(dyna.get("WF_SERIALNO").toString());
                    entity.setYwlx(dyna.get("WF_TYPE").toString());
                    // getTaskTitle is called here with WJWH and CFJE in that order; showLog calls
                    // a three-argument form with WCRQ first.
                    entity.setYwbt(getTaskTitle(WJWH,CFJE));
                    // The body is JDSNR exactly as read, with no getContextBegin prefix as used by
                    // the monitoring reports.
                    entity.setYwnr(JDSNR);
                    entity.setWrybh(dyna.get("DWBH").toString());
                    entity.setQtbh(dyna.get("LADJBH").toString());
                    // WCRQ may be null here; showLog prints it through String.valueOf.
                    entity.setClsj(WCRQ);

                    listComDyanMsgs.add(entity);
                    }catch(Exception e){
                        log.error("查询企业行政处罚信息的数据 信息出错"+e.toString());
                        e.printStackTrace();
                    }
                }

                //添加提醒信息
                insertDaynTaskList(listComDyanMsgs);
            } catch (Exception e) {
                // Catches failures outside the per-row handler, such as from insertDaynTaskList;
                // they are logged and not rethrown.
                log.error("查询企业行政处罚信息的数据 信息出错"+e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start()
    {
        // Defers entirely to the inherited start.
        super.start();
    }

    @Override
    protected void showLog(List<DynaBean> list)
    {
        if(list != null && list.size() >0){
            log.info("查询企业行政处罚信息的数据,共" + list.size() + "条信息，信息如下:");
            try {
                // The try wraps the whole loop, so the first row with a null WJWH, JDSNR, CFJE,
                // DWBH, WF_SERIALNO or WF_TYPE ends logging for all later rows.
                for (int i = 0; i < list.size(); i++) {
                    BasicDynaBean dyna = (BasicDynaBean) list.get(i);
                    Date KSRQ = (Date)dyna.get("KSRQ");//受理日期
                    Date WCRQ = (Date)dyna.get("WCRQ");//完成日期
                    String WJWH = dyna.get("WJWH").toString();
                    String JDSNR = dyna.get("JDSNR").toString();
                    String CFJE = dyna.get("CFJE").toString();

                    log.info("========================第" + (i+1) + "条信息如下================================");
                    log.info("污染源编号:" + dyna.get("DWBH").toString());
                    log.info("WF_SERIALNO:" + dyna.get("WF_SERIALNO").toString() + "       WF_TYPE:"+dyna.get("WF_TYPE").toString());
                    // String.valueOf keeps a null WCRQ from throwing, so it appears as null inside
                    // the logged title.
                    log.info(getTaskTitle(String.valueOf(WCRQ),WJWH,CFJE));
                    log.info("");
                }
            } catch (Exception e) {
                log.error("打印企业行政处罚信息日志信息出错:"+e.toString());
                e.printStackTrace();
            }
        }
        else{
            log.info("查询企业行政处罚信息,未能找到结果.");
        }
    }
}
