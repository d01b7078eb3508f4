/*
 * Builds one CompanyDyanMessage per trial-run approval row and inserts them together, and logs the
 * same rows separately. The title is built from SQSJ and XMMC. The content is a head chosen by
 * SFTY and the SYXKSSJ/SYXJSSJ window, followed by text read from the PFYJ CLOB. Besides sqlKey,
 * the constructor also sets sqlTitleKey.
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

public class TestRunApprovalGenerateData extends BaseGenerateData {
	
	public TestRunApprovalGenerateData(){
		this.sqlKey="task.testrun.approval.sql";
		// The title key reuses a project-approval key rather than a trial-run one.
		this.sqlTitleKey="task.project.approval.sql_title";
	}

	/**
	 * All messages are inserted once after the loop; a row that throws is logged and skipped.
	 */
	@Override
	public void preservationOfData(List list) {
		if(list!=null&&list.size()>0){
			List<CompanyDyanMessage> listComDyanMsgs=new ArrayList<CompanyDyanMessage>();
			try {
				CompanyDyanMessage dyanMessage;
				BasicDynaBean bean;
				Date sqDate,dealDate,kssj,jssj;
				String xmmc;
				Clob pfyj;
				String nrtext;
				// SFTY is kept as an Object, so "1".equals(sfty) is true only when the column
				// value is a String equal to "1".
				Object sfty;
				String head;
				for(Object obj:list){
					try{
					bean=(BasicDynaBean)obj;
					dyanMessage=new CompanyDyanMessage();
					sqDate=(Date)bean.get("SQSJ");
					dealDate=(Date)bean.get("WF_FINISHDATE");
					kssj=(Date)bean.get("SYXKSSJ");
					jssj=(Date)bean.get("SYXJSSJ");
					xmmc=bean.get("XMMC").toString();
					pfyj=(Clob)bean.get("PFYJ");
					sfty=bean.get("SFTY");
					head="";
					// The CLOB is read through getClobString with 4000 as the limit argument; a
					// null result is turned into "" when the content is assembled.
					nrtext = getClobString(pfyj, 4000);
					
					dyanMessage.setXh(UUID.randomUUID().toString());
					dyanMessage.setYwbh(bean.get("WF_SERIALNO").toString());
					dyanMessage.setYwlx(bean.get("WF_TYPE").toString());
					// SQSJ is dereferenced, so a null there makes the row throw and be skipped.
					dyanMessage.setYwbt(getTaskTitle(sqDate.toString(), xmmc));
					
					// Three outcomes are possible. SFTY "1" with both dates gives the window head;
					// SFTY "1" with a missing date leaves head as ""; any other SFTY gives the
					// rejection title.
					if("1".equals(sfty)&&kssj!=null&&jssj!=null){
						head=getContextBegin(kssj.toString(), jssj.toString());
					}else if(!"1".equals(sfty)){
						head=getRejectTaskTitle();
					}
					// The chosen head and the CLOB text are joined with no separator between them.
					dyanMessage.setYwnr(head+(nrtext==null?"":nrtext));
					dyanMessage.setWrybh(bean.get("WRYDM").toString());
					dyanMessage.setQtbh(bean.get("XMBH").toString());
					dyanMessage.setClsj(dealDate);
					listComDyanMsgs.add(dyanMessage);
					}catch(Exception e){
						log.error("查询企业试运行批复 信息出错"+e.toString());
						e.printStackTrace();
					}
				}
				insertDaynTaskList(listComDyanMsgs);
			} catch (Exception e) {
				log.error("查询企业试运行批复 信息出错"+e.toString());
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
		if(list!=null&&list.size()>0){
			log.info("查询企业试运行批复情况,共"+list.size()+"条信息，信息如下:");
			try {
				BasicDynaBean bean;
				Date sqDate,dealDate;
				String xmmc;
				for(int i=0;i<list.size();i++){
					bean=(BasicDynaBean)list.get(i);
					sqDate=(Date)bean.get("SQSJ");
					dealDate=(Date)bean.get("WF_FINISHDATE");
					xmmc=bean.get("XMMC").toString();
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+bean.get("WRYDM").toString());
					log.info("WF_SERIALNO:"+bean.get("WF_SERIALNO").toString()+"       WF_TYPE:"+bean.get("WF_TYPE"));
					// This is the three-argument getTaskTitle with WF_FINISHDATE first, unlike the
					// two-argument form used when saving.
					log.info(getTaskTitle(String.valueOf(dealDate),sqDate.toString(), xmmc));
					log.info("");
				}
			} catch (Exception e) {
				log.error("打印企业试运行批复日志信息出错:"+e.toString());
				e.printStackTrace();
			}
			
		}else{
			log.info("查询企业试运行批复,未能找到结果.");
		}		
	}

}
