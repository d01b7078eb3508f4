/*
 * Reads per-source counts NUM and DAYS from each row and turns their difference into a message
 * title and content, then inserts all messages in one call. showLog parses and prints the same two
 * counts. This class does not override start.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.CompanyDyanMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class WarnRecordGenerateData extends BaseGenerateData {

	public WarnRecordGenerateData(){
		this.sqlKey="task.notice.approval.sql";
	}

	/**
	 * Each row yields one message per pollution source. Insertion happens once after the loop; a
	 * failing row is logged and skipped.
	 */
	@Override
	public void preservationOfData(List list) {
		if(list!=null&&list.size()>0){
			List<CompanyDyanMessage> listComDyanMsgs=new ArrayList<CompanyDyanMessage>();
			try {
				CompanyDyanMessage dyanMessage;
				BasicDynaBean bean;
				String wrybh;
				Integer num,days,decdays;
				for(Object obj:list){
					try{
					bean=(BasicDynaBean)obj;
					dyanMessage=new CompanyDyanMessage();
					// NUM and DAYS must render as plain integers, or Integer.valueOf throws and
					// the row is skipped.
					num=Integer.valueOf(bean.get("NUM").toString());
					// Both counts are parsed from their string forms, so a value such as "30"
					// parses while "30.0" throws.
					days=Integer.valueOf(bean.get("DAYS").toString());
					wrybh=bean.get("WRYBH").toString();
					// The gap is DAYS minus NUM: DAYS 30 and NUM 25 give 5. A NUM larger than DAYS
					// yields a negative number, which is used as is.
					decdays=days-num;
					dyanMessage.setXh(UUID.randomUUID().toString());
					// Ywbh is a second random UUID rather than a row value, so it differs on every
					// run even for the same source.
					dyanMessage.setYwbh(UUID.randomUUID().toString());
					dyanMessage.setYwlx(bean.get("WF_TYPE").toString());
					dyanMessage.setWrybh(wrybh);
					dyanMessage.setYwbt(getTaskTitle(decdays.toString()));
					dyanMessage.setYwnr(getContextBegin(num.toString(),decdays.toString()));
					// Qtbh repeats WRYBH, and Clsj is never set on this path.
					dyanMessage.setQtbh(wrybh);
					listComDyanMsgs.add(dyanMessage);
					}catch(Exception e){
						log.error("查询申报记录的数据 信息出错"+e.toString());
						e.printStackTrace();
					}
				}
				insertDaynTaskList(listComDyanMsgs);
			} catch (Exception e) {
				log.error("查询申报记录的数据 信息出错"+e.toString());
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void showLog(List<DynaBean> list) {
		if(list!=null&&list.size()>0){
			log.info("查询申报记录的数据,共"+list.size()+"条信息，信息如下:");
			try {
				BasicDynaBean bean;
				String wrybh;
				Integer num,days;
				for(int i=0;i<list.size();i++){
					bean=(BasicDynaBean)list.get(i);
					wrybh=bean.get("WRYBH").toString();
					// A value that fails to parse ends the logging for all remaining rows, unlike
					// the per-row skip when saving.
					num=Integer.valueOf(bean.get("NUM").toString());
					days=Integer.valueOf(bean.get("DAYS").toString());					
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+wrybh);
					log.info("申报天数:"+num+"   应申报天数:"+days);
					log.info("");
				}
			} catch (Exception e) {
				log.error("打印申报记录的数据日志信息出错:"+e.toString());
				e.printStackTrace();
			}
			
		}else{
			log.info("查询申报记录的数据,未能找到结果.");
		}		
	}
}
