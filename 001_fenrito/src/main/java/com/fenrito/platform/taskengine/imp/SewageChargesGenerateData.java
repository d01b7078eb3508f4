/*
 * Turns each BasicDynaBean row from the query named by sqlKey into a CompanyDyanMessage and
 * inserts them in one batch, and separately writes a per-row log of the same rows.
 * preservationOfData and showLog read the same columns (JFQSRQ, JFZZRQ, FDRQ, ZGYS, JFZT, WRYBH,
 * TZSBH), so a renamed column must be changed in both. The payment-state column JFZT decides
 * whether a reminder suffix is added to the title in both paths.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.CompanyDyanMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class SewageChargesGenerateData extends BaseGenerateData{

	public SewageChargesGenerateData(){
		// The key is assigned in the constructor, so it is already set before any inherited method
		// runs on this instance.
		this.sqlKey="task.sewagecharge.approval.sql";
	}
	
	/**
	 * Each fee row becomes one message, and all of them are inserted in one call after the loop.
	 * A row that throws is logged and skipped; the other rows are still inserted.
	 */
	@Override
	public void preservationOfData(List list) {
		// A null or empty list does nothing at all, not even an insert of an empty batch.
		if(list!=null&&list.size()>0){
			List<CompanyDyanMessage> listComDyanMsgs=new ArrayList<CompanyDyanMessage>();
			try {
				CompanyDyanMessage dyanMessage;
				BasicDynaBean bean;
				String zgys,jfzt;
				Date fromDate,toDate,lastDate,dealDate;
				for(Object obj:list){
					try{
					// An element that is not a BasicDynaBean throws ClassCastException here, which
					// the inner catch turns into a skipped row.
					bean=(BasicDynaBean)obj;
					dyanMessage=new CompanyDyanMessage();
					fromDate=(Date)bean.get("JFQSRQ");
					toDate=(Date)bean.get("JFZZRQ");
					lastDate=(Date)bean.get("YJJZRQ");
					dealDate=(Date)bean.get("FDRQ");
					// ZGYS and JFZT are dereferenced with toString, so a null in either makes this
					// row throw and be skipped.
					zgys=bean.get("ZGYS").toString();
					jfzt=bean.get("JFZT").toString();
					
					// Each message gets a fresh random UUID, while Ywbh and Qtbh both carry the
					// same TZSBH value.
					dyanMessage.setXh(UUID.randomUUID().toString());
					dyanMessage.setYwbh(bean.get("TZSBH").toString());
					// The type is fixed at "435", the same value showLog prints as WF_TYPE.
					dyanMessage.setYwlx("435");
					dyanMessage.setYwbt(getTaskTitle(fromDate.toString(), toDate.toString(), zgys));
					// Only a JFZT that renders as exactly "1" appends the suffix; any other value
					// leaves the title as built above.
					if("1".equals(jfzt)){
						dyanMessage.setYwbt(dyanMessage.getYwbt()+"，请及时缴纳");
					}
					dyanMessage.setYwnr(getContextBegin(zgys, lastDate.toString()));
					dyanMessage.setWrybh(bean.get("WRYBH").toString());
					dyanMessage.setQtbh(bean.get("TZSBH").toString());
					dyanMessage.setClsj(dealDate);
					listComDyanMsgs.add(dyanMessage);
					}catch(Exception e){
						log.error("查询企业排污收费缴费 信息出错:"+e.toString());
						e.printStackTrace();
					}
				}
				// Runs even when every row failed, in which case it receives an empty list.
				insertDaynTaskList(listComDyanMsgs);
			} catch (Exception e) {
				log.error("查询企业排污收费缴费 信息出错:"+e.toString());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void start() {
		super.start();
	}
	
	@Override
	protected void showLog(List<DynaBean> list) {
		// Unlike preservationOfData, one exception here stops the logging of all remaining rows,
		// and YJJZRQ is not read.
		if(list!=null&&list.size()>0){
			log.info("查询企业排污收费缴费情况,共"+list.size()+"条信息，信息如下:");
			try {
				BasicDynaBean bean;
				Date fromDate,toDate,dealDate;
				String zgys,jfzt,showContence;
				for(int i=0;i<list.size();i++){
					bean=(BasicDynaBean)list.get(i);
					fromDate=(Date)bean.get("JFQSRQ");
					toDate=(Date)bean.get("JFZZRQ");
					dealDate=(Date)bean.get("FDRQ");
					zgys=bean.get("ZGYS").toString();
					jfzt=bean.get("JFZT").toString();
					// This is the four-argument getTaskTitle with FDRQ first, not the
					// three-argument form used when saving.
					showContence=getTaskTitle(dealDate.toString(), fromDate.toString(), toDate.toString(), zgys);
					
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+bean.get("WRYBH").toString());
					log.info("WF_SERIALNO:"+bean.get("TZSBH").toString()+"       WF_TYPE:435");	
					if("1".equals(jfzt)){
						showContence+="，请及时缴纳";
					}
					log.info(showContence);
					log.info("");
				}
			} catch (Exception e) {
				log.error("打印企业排污收费缴费日志信息出错:"+e.toString());
				e.printStackTrace();
			}
			
		}else{
			log.info("查询企业排污收费缴费情况,未能找到结果.");
		}		
	}
	
}
