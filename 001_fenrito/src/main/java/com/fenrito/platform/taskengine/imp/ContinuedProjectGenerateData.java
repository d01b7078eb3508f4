/*
 * Builds CompanyDyanMessage reminders from continued-project rows and logs those rows. The
 * constructor sets the inherited sqlKey and sqlTitleKey. preservationOfData maps each
 * BasicDynaBean to one message, with a title from KSRQ and XMMC and a body from getClobString on
 * the SPNR Clob, then passes all built messages to insertDaynTaskList at once. showLog prints
 * WRYBH, WF_SERIALNO, WF_TYPE and a title from WCRQ, KSRQ and XMMC. start just defers to the
 * inherited method.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.CompanyDyanMessage;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 续办项目提醒数据生成类
 * @ClassName: ContinuedProjectGenerateData
 */
public class ContinuedProjectGenerateData extends BaseGenerateData{

    /**
     * Rows must carry a Date in KSRQ, a Clob in SPNR and non-null XMMC, WF_SERIALNO, WF_TYPE,
     * WRYBH and XMBH; showLog prints a null WCRQ as text.
     */
    public ContinuedProjectGenerateData()
    {
        sqlKey = "task.continued.approval.sql";
        sqlTitleKey = "task.project.approval.sql_title";
    }

    @Override
    public void preservationOfData(List list)
    {
        // With a null or empty list, no messages are built and insertDaynTaskList is not reached.
        if(list != null && list.size() > 0){
            List<CompanyDyanMessage> listComDyanMsgs = new ArrayList<CompanyDyanMessage>();
            // A bad row is logged and skipped; the other rows are still inserted.
            try {
                for (Object obj : list) {
                    try{
                    BasicDynaBean dyna = (BasicDynaBean)obj;
                    CompanyDyanMessage entity = new CompanyDyanMessage();
                    // WCRQ is only stored in Clsj, so a null value is kept as is and the row is
                    // not skipped.
                    Date WCRQ = (Date)dyna.get("WCRQ");//完成日期
                    Date KSRQ = (Date)dyna.get("KSRQ");//受理日期
                    String XMMC = dyna.get("XMMC").toString();//项目名称
                    // If SPNR holds anything other than a Clob, this cast throws
                    // ClassCastException and the row is skipped.
                    Clob clob = (Clob)dyna.get("SPNR");

                    entity.setXh(UUID.randomUUID().toString());
                    entity.setYwbh(dyna.get("WF_SERIALNO").toString());
                    entity.setYwlx(dyna.get("WF_TYPE").toString());
                    // KSRQ.toString() throws on a null KSRQ, which skips the row through the inner
                    // catch.
                    entity.setYwbt(getTaskTitle(KSRQ.toString(),XMMC));
                    entity.setYwnr(getClobString(clob, 4000));
                    entity.setWrybh(dyna.get("WRYBH").toString());
                    // Qtbh takes the XMBH column, while Ywbh took WF_SERIALNO.
                    entity.setQtbh(dyna.get("XMBH").toString());
                    entity.setClsj(WCRQ);

                    listComDyanMsgs.add(entity);
                    }catch(Exception e){
                        log.error("查询续办项目提醒的数据 信息出错"+e.toString());
                        e.printStackTrace();
                    }
                }

                //添加提醒信息
                insertDaynTaskList(listComDyanMsgs);
            } catch (Exception e) {
                // Catches failures outside the row handler, such as from insertDaynTaskList; they
                // are logged and swallowed.
                log.error("查询续办项目提醒的数据 信息出错"+e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showLog(List<DynaBean> list) {
        if(list != null && list.size() >0){
            log.info("查询续办项目提醒的数据,共" + list.size() + "条信息，信息如下:");
            try {
                // A single try covers the loop, so the first failing row stops the logging of
                // every later row.
                for (int i = 0; i < list.size(); i++) {
                    BasicDynaBean dyna = (BasicDynaBean) list.get(i);
                    Date WCRQ = (Date)dyna.get("WCRQ");//完成日期
                    Date KSRQ = (Date)dyna.get("KSRQ");//受理日期
                    String XMMC = dyna.get("XMMC").toString();//项目名称
                    Clob clob = (Clob)dyna.get("SPNR");

                    log.info("========================第" + (i+1) + "条信息如下================================");
                    log.info("污染源编号:" + dyna.get("WRYBH").toString());
                    log.info("WF_SERIALNO:" + dyna.get("WF_SERIALNO").toString() + "       WF_TYPE:"+dyna.get("WF_TYPE").toString());
                    // A null WCRQ prints as null through String.valueOf, but a null KSRQ throws at
                    // toString and ends the loop.
                    log.info(getTaskTitle(String.valueOf(WCRQ),KSRQ.toString(),XMMC));
                    log.info("");
                }
            } catch (Exception e) {
                log.error("打印续办项目提醒日志信息出错:"+e.toString());
                e.printStackTrace();
            }
        }
        else{
            log.info("查询续办项目提醒信息,未能找到结果.");
        }
    }

    @Override
    public void start()
    {
        // Only calls the inherited start.
        super.start();
    }
}
