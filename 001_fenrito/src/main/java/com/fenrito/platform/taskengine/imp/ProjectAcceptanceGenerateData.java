/*
 * Turns project acceptance approval rows into CompanyDyanMessage entries, one for each row that
 * builds without error, and inserts them in one call. The SFTGYS flag picks the wording passed to
 * getContextBegin, and the approval opinion is appended when one is present. showLog prints the
 * same rows.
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
 * 功能 ：查询企业项目验收批复情况
 *
 */
public class ProjectAcceptanceGenerateData extends BaseGenerateData
{

    public ProjectAcceptanceGenerateData()
    {
    	// Sets both inherited keys, sqlKey and sqlTitleKey.
    	sqlKey="task.acceptance.approval.sql";
    	sqlTitleKey="task.project.approval.sql_title";
    }

	@Override
	public void preservationOfData(List list){
		if(list!=null&&list.size()>0){
  
			List<CompanyDyanMessage> listComDyanMsgs=new ArrayList<>();
			try{
				for (Object obj : list) {
					try{
					BasicDynaBean bean = (BasicDynaBean) obj;

					CompanyDyanMessage message = new CompanyDyanMessage();
					Date sqDate = (Date)bean.get("KSRQ");
					Date dealDate = (Date)bean.get("WCRQ");
					String projectName = bean.get("XMMC").toString();
					// A null SPYJ stays null, so the content gets nothing appended rather than the
					// text "null".
					String pfyj = bean.get("SPYJ")==null?null:bean.get("SPYJ").toString();		
					Object sftgys = bean.get("SFTGYS");
					String head = "";
					message.setXh(UUID.randomUUID().toString());
					message.setYwbh(bean.get("WF_SERIALNO").toString());					
					message.setYwlx(bean.get("WF_TYPE").toString());
					// Date.toString() puts the default Java date text into the title. A null KSRQ
					// throws, and the row is logged and skipped.
					message.setYwbt(getTaskTitle(sqDate.toString(),projectName));
					// Only the String "1" in SFTGYS takes the 同意 wording; any other value,
					// including null or a number, takes 否定.
					if ("1".equals(sftgys)){
						head =getContextBegin("同意", projectName);
					}else{
						head=getContextBegin("否定", projectName);
					}
					message.setYwnr(head+(pfyj==null?"":pfyj));
					message.setWrybh(bean.get("WRYBH").toString());
					message.setQtbh(bean.get("XMBH").toString());
					// The handling time comes from WCRQ, while the title uses KSRQ.
					message.setClsj(dealDate);

					// There is no filter, so every row that reaches this point is inserted.
					listComDyanMsgs.add(message);				
					}catch(Exception e){
						log.error("查询企业验收批复信息 信息出错"+e.toString());
						e.printStackTrace();
					}
				}
				// A row that failed is left out of this insert.
				insertDaynTaskList(listComDyanMsgs);
				
			} catch (Exception e) {
				log.error("查询企业验收批复信息 信息出错"+e.toString());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void start(){	
		super.start();
			
	}

	@Override
	protected void showLog(List<DynaBean> list){
		if(list!=null&&list.size()>0){
			int i=0;
			log.info("查询企业验收批复情况,共"+list.size()+"条信息，信息如下:");
			try{
				// The try wraps the loop, so a null KSRQ, XMMC, WRYBH or WF_SERIALNO ends the
				// printing of the rest. A null WCRQ or WF_TYPE is printed as "null".
				for(i=0;i<list.size();i++){
					BasicDynaBean bean=(BasicDynaBean)list.get(i);
					
					Date sqDate = (Date)bean.get("KSRQ");
					Date dealDate = (Date)bean.get("WCRQ");
					String projectName = bean.get("XMMC").toString();
					
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+bean.get("WRYBH").toString());
					log.info("WF_SERIALNO:"+bean.get("WF_SERIALNO").toString()
							+"       WF_TYPE:"+bean.get("WF_TYPE"));
					log.info(getTaskTitle(String.valueOf(dealDate),sqDate.toString(),projectName));
					log.info("");
				}
			}catch(Exception e){
				log.error("打印企业验收批复日志信息出错:"+e.toString());
				e.printStackTrace();
			}
		}else{
			log.info("查询企业验收批复信息,未能找到结果.");
		}
	}

}
