/*
 * Creates type-556 CompanyDyanMessage reminders from wastewater monitoring report rows and logs
 * those rows. The constructor sets only sqlKey, so sqlTitleKey keeps whatever value
 * BaseGenerateData gives it. preservationOfData builds one message per BasicDynaBean from JCBGBH,
 * WRYBH, JCNR, JCJL and FXBGTBSJ, skips rows that throw, and passes the rest to insertDaynTaskList
 * in one call. showLog reads the same columns but prints only the date, WRYBH, JCBGBH and the task
 * title.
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
 * 废水监测报告数据生成类
 * @ClassName: CheckWaterGenerateData
 */
public class CheckWaterGenerateData extends BaseGenerateData{

    public CheckWaterGenerateData ()
    {
        sqlKey = "task.checkwater.approval.sql";
    }

    @Override
    public void preservationOfData(List list) {
        // A null or empty list skips everything, including the insert call.
        if(list != null && list.size() >0){
            List<CompanyDyanMessage> listComDyanMsgs = new ArrayList<CompanyDyanMessage>();
            // A bad row is logged and skipped; the other rows are still inserted.
            try {
                for (Object obj : list) {
                    try{
                    BasicDynaBean dyna = (BasicDynaBean) obj;
                    CompanyDyanMessage entity = new CompanyDyanMessage();
                    // FXBGTBSJ may be null here, since it is only stored, and showLog prints
                    // it as text.
                    Date FXBGTBSJ = (Date)dyna.get("FXBGTBSJ");
                    // JCNR and JCJL must be non-null, since toString is called on each; a null in
                    // either skips the row.
                    String JCNR = dyna.get("JCNR").toString();
                    String JCJL = dyna.get("JCJL").toString();

                    entity.setXh(UUID.randomUUID().toString());
                    entity.setYwbh(dyna.get("JCBGBH").toString());
                    entity.setYwlx("556");
                    entity.setYwbt(getTaskTitle(dyna.get("JCBGBH").toString()));
                    // getContextBegin receives the report number JCBGBH rather than a date, and
                    // its result sits between JCNR and JCJL with no separators.
                    entity.setYwnr(JCNR+getContextBegin(dyna.get("JCBGBH").toString())+JCJL);
                    entity.setWrybh(dyna.get("WRYBH").toString());
                    entity.setQtbh(dyna.get("JCBGBH").toString());
                    entity.setClsj(FXBGTBSJ);

                    listComDyanMsgs.add(entity);
                    }catch(Exception e){
                        log.error("查询废水监测报告信息的数据 信息出错"+e.toString());
                        e.printStackTrace();
                    }
                }

                //添加提醒信息
                insertDaynTaskList(listComDyanMsgs);
            } catch (Exception e) {
                // Catches failures outside the row loop, such as from insertDaynTaskList; they are
                // logged and swallowed.
                log.error("查询废水监测报告信息的数据 信息出错"+e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showLog(List<DynaBean> list)
    {
        if(list != null && list.size() >0){
            log.info("查询废水监测报告信息的数据,共" + list.size() + "条信息，信息如下:");
            try {
                // The try encloses the whole loop, so the first row that throws, for example on a
                // null JCNR, stops the logging of every row after it.
                for (int i = 0; i < list.size(); i++) {
                    BasicDynaBean dyna = (BasicDynaBean) list.get(i);
                    Date FXBGTBSJ = (Date)dyna.get("FXBGTBSJ");
                    String JCNR = dyna.get("JCNR").toString();
                    String JCJL = dyna.get("JCJL").toString();
                    log.info("========================第" + (i+1) + "条信息如下================================");
                    log.info("污染源编号:" + dyna.get("WRYBH").toString());
                    log.info("WF_SERIALNO:" + dyna.get("JCBGBH").toString() + "       WF_TYPE:"+"556");
                    // The printed line carries only the date and the title, with no conclusion; a
                    // null FXBGTBSJ prints as null.
                    log.info(String.valueOf(FXBGTBSJ)+ getTaskTitle(dyna.get("JCBGBH").toString()));
                    log.info("");
                }
            } catch (Exception e) {
                log.error("打印废水监测报告信息出错:"+e.toString());
                e.printStackTrace();
            }
        }
        else{
            log.info("查询废水监测报告信息,未能找到结果.");
        }
    }

    @Override
    public void start()
    {
        // Delegates to the inherited start with nothing added.
        super.start();
    }
}
