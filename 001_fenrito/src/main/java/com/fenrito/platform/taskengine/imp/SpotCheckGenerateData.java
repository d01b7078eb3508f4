/*
 * Builds one message per inspection row, with a fixed title and content from CYR and DCSJ. The
 * content is followed by an HTML link whose onclick uses a configured function name and the
 * message's Qtbh. All messages are then inserted in one call, and showLog prints the same rows
 * separately. There is no per-row catch, so an exception on any row skips the insert for the whole
 * batch.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.CompanyDyanMessage;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class SpotCheckGenerateData extends BaseGenerateData{

	/**
	 * Read once in the constructor, so a configuration change after construction does not reach
	 * this instance.
	 */
	private String linkFunction;
	
	public SpotCheckGenerateData(){
		this.sqlKey="task.spotcheck.approval.sql";
		// "return false;" is used when the property is absent.
		linkFunction=Configuration.getProperty("task.spotcheck.link.function", "return false;");
	}
		
	@Override
	public void preservationOfData(List list) {
		if(list!=null&&list.size()>0){
			List<CompanyDyanMessage> listComDyanMsgs=new ArrayList<CompanyDyanMessage>();
			try {
				BasicDynaBean bean;
				Date dealDate,checkDate;
				String cyr;
				CompanyDyanMessage dyanMessage;
				for(Object obj:list){
					// There is no inner try here. An exception on any row jumps to the outer
					// catch, and insertDaynTaskList is never reached, so nothing from this batch
					// is inserted.
					bean=(BasicDynaBean)obj;
					dyanMessage=new CompanyDyanMessage();
					dealDate=(Date)bean.get("WCRQ");
					checkDate=(Date)bean.get("DCSJ");
					// Every column is null-guarded on this path, so missing values travel as null
					// instead of throwing.
					cyr=bean.get("CYR")!=null?bean.get("CYR").toString():null;
					
					dyanMessage.setXh(UUID.randomUUID().toString());
					dyanMessage.setYwbh(bean.get("WF_SERIALNO")!=null?bean.get("WF_SERIALNO").toString():null);
					dyanMessage.setYwlx(bean.get("WF_TYPE")!=null?bean.get("WF_TYPE").toString():null);
					dyanMessage.setYwbt(getTaskTitle());
					dyanMessage.setYwnr(getContextBegin(cyr, checkDate!=null?checkDate.toString():null));
					dyanMessage.setWrybh(bean.get("DWBH")!=null?bean.get("DWBH").toString():null);
					dyanMessage.setQtbh(bean.get("XCZFBH")!=null?bean.get("XCZFBH").toString():null);
					// Only the exact value "#" gives the inert link. Any other value is used as a
					// function name: linkFunction "openCheck" with Qtbh "X1" gives
					// onclick="openCheck('X1');return false;". A null Qtbh is written as 'null' by
					// string concatenation.
					if(!"#".equals(linkFunction)){
						dyanMessage.setYwnr(dyanMessage.getYwnr()+"<nobr><a href=\"#\" onclick=\""+linkFunction+"('"+dyanMessage.getQtbh()+"');return false;\">查看执法内容</a></nobr>");
					}else{
						dyanMessage.setYwnr(dyanMessage.getYwnr()+"<nobr><a href=\"#\"  onclick=\"return false;\">查看执法内容</a></nobr>");
					}
					// Clsj is WCRQ and may be null.
					dyanMessage.setClsj(dealDate);
					listComDyanMsgs.add(dyanMessage);
				}	
				insertDaynTaskList(listComDyanMsgs);
			} catch (Exception e) {
				log.error("查询企业现场检查信息的数据 信息出错"+e.toString());
				e.printStackTrace();
			}
		}
	}
	@Override
	public void start() {
		super.start();
	}
	
	/**
	 * Unlike the save path, this dereferences DWBH, WF_SERIALNO and WF_TYPE directly. A null
	 * there ends the logging at that row.
	 */
	@Override
	protected void showLog(List<DynaBean> list) {
		if(list!=null&&list.size()>0){
			log.info("查询企业现场检查信息的数据,共"+list.size()+"条信息，信息如下:");
			try {
				BasicDynaBean bean;
				Date dealDate,checkDate;
				String cyr;
				for(int i=0;i<list.size();i++){
					bean=(BasicDynaBean)list.get(i);
					dealDate=(Date)bean.get("WCRQ");
					checkDate=(Date)bean.get("DCSJ");
					cyr=bean.get("CYR")!=null?bean.get("CYR").toString():null;
					
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+bean.get("DWBH").toString());
					log.info("WF_SERIALNO:"+bean.get("WF_SERIALNO").toString()+"       WF_TYPE:"+bean.get("WF_TYPE").toString());
					// String.valueOf prints "null" for a missing WCRQ instead of throwing.
					log.info(String.valueOf(dealDate)+getTaskTitle());
					log.info("");
				}
			} catch (Exception e) {
				log.error("打印企业现场检查信息日志信息出错:"+e.toString());
				e.printStackTrace();
			}
			
		}else{
			log.info("查询企业现场检查信息,未能找到结果.");
		}		
	}
}
