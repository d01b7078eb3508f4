/*
 * Turns project approval rows into CompanyDyanMessage entries and inserts them in one call.
 * Whether an SPYJ opinion is present decides the content: with one, the content gets the 否定
 * wording plus the opinion text; without one, it gets the 同意 wording. showLog prints the same
 * rows.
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
 * 功能 ：查询企业项目审批情况的环评项目是否有环评复批复、是否有批复，批复时间是哪天，项目名称是哪个
 *
 */
public class ProjectApprovalGenerateData extends BaseGenerateData {


    public ProjectApprovalGenerateData()
    {
    	// Sets the inherited sqlKey.
    	sqlKey="task.project.approval.sql";
    }

    /**
     * 保存
     */
	@Override
	public void preservationOfData(List list){
		if(list!=null&&list.size()>0){
  
			List<CompanyDyanMessage> listComDyanMsgs=new ArrayList<>();
			try{
				for (Object obj : list) {
					try{
					BasicDynaBean bean = (BasicDynaBean) obj;

					CompanyDyanMessage message = new CompanyDyanMessage();
					// A null SFHPTZXM throws here, so the row is logged and skipped.
					bean.get("SFHPTZXM").toString();
					Date acceptDate = (Date)bean.get("WFDATE");
					Date spDate = (Date)bean.get("SPRQ");
					String projectName = bean.get("XMMC").toString();
					// SPYJ is read as a Clob; a value of another type throws ClassCastException
					// and the row is skipped.
					Clob spyj = (Clob)bean.get("SPYJ");
					
					message.setXh(UUID.randomUUID().toString());
					// Here the business number comes from WFNO, and the handling time below comes
					// from WFDATE.
					message.setYwbh(bean.get("WFNO").toString());
					message.setYwlx(bean.get("WF_TYPE").toString());
					// The presence of SPYJ, not its content, picks the wording, so an empty Clob
					// still gives the 否定 wording.
					if (spyj!=null){
						message.setYwnr(getContextBegin("否定")+ getClobString(spyj,4000));
					}else{
						message.setYwnr(getContextBegin("同意"));
					}
					message.setWrybh(bean.get("WRYBH").toString());
					message.setQtbh(bean.get("XMBH").toString());
					// A null SPRQ throws here; the row is logged and skipped.
					message.setYwbt(getTaskTitle(spDate.toString(),projectName));
					message.setClsj(acceptDate);
					
					listComDyanMsgs.add(message);
							
					}catch(Exception e){
						log.error("查询企业项目审批批复 信息出错"+e.toString());
						e.printStackTrace();
					}
				}
				insertDaynTaskList(listComDyanMsgs);
				
			} catch (Exception e) {
				log.error("查询企业项目审批批复 信息出错"+e.toString());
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
			log.info("查询企业项目审批批复的数据,共"+list.size()+"条信息，信息如下:");
			try{
				// The try wraps the loop, so the first row with a null SFHPTZXM, SPRQ, XMMC, WRYBH
				// or WFNO ends the printing of the rest.
				for(i=0;i<list.size();i++){
					BasicDynaBean bean=(BasicDynaBean)list.get(i);
					bean.get("SFHPTZXM").toString();
					Date acceptDate = (Date)bean.get("WFDATE");
					Date spDate = (Date)bean.get("SPRQ");
					String projectName = bean.get("XMMC").toString();

					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+bean.get("WRYBH").toString());
					log.info("WF_SERIALNO:"+bean.get("WFNO").toString()
							+"       WF_TYPE:"+bean.get("WF_TYPE"));
					log.info(getTaskTitle(String.valueOf(acceptDate),spDate.toString(),projectName));
					log.info("");
				}
			}catch(Exception e){
				log.error("打印企业项目审批批复出错:"+e.toString());
				e.printStackTrace();
			}
		}else{
			log.info("查询企业项目审批批复信息,未能找到结果.");
		}
	}

}
