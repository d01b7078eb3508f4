/*
 * Converts a list of BasicDynaBean rows into CompanyDyanMessage records, one per row, and passes
 * them in one batch to insertDaynTaskList. showLog writes the same rows to the log. Both methods
 * read the same columns and choose each row's title wording from SFTY, using the base class's
 * getTaskTitle and getContextBegin. The constructor only sets sqlKey, and start defers to the base
 * class.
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
 * <p>
 * 施工许可证审批完成事件,产生待办事宜
 * </p>
 * 施工许可证审批完成事件,产生待办事宜 数据生成类
 */
public class WorkNoiseGenerateData extends BaseGenerateData{

	public WorkNoiseGenerateData(){
		super();
		this.sqlKey = "task.worknoise.approval.sql";
	}
	
	@Override
	public void preservationOfData(List list) {
		// A null or empty list does nothing: no messages are built and insertDaynTaskList is not
		// called.
		if(list!=null && list.size()>0){
			List<CompanyDyanMessage> listComDyanMsgs = new ArrayList<CompanyDyanMessage>();
			// An exception on one row is logged and that row skipped; insertDaynTaskList runs
			// after every row has been built.
			try {
				for (Object obj : list) {
					try{
					BasicDynaBean bean = (BasicDynaBean)obj;
					CompanyDyanMessage message = new CompanyDyanMessage();
					Date sqDate =(Date)bean.get("KSRQ");
					Date dealDate=(Date)bean.get("WCRQ");
					Object sfty = bean.get("SFTY");
					// GCXMMC, KSRQ, WF_SERIALNO, WF_TYPE, WRYBH and SQDJBH must be non-null; a
					// null here throws, and the row is logged and skipped.
					String gcxmmc =bean.get("GCXMMC").toString();
					String xkzbh =bean.get("XKZH")!=null? bean.get("XKZH").toString():null;
					// A missing SGNR becomes an empty string, so the body is just the opening text
					// instead of ending in "null".
					String sgnr =bean.get("SGNR")!=null? bean.get("SGNR").toString():"";
					// Each message gets a fresh random UUID as its Xh, so processing the same row
					// twice yields two distinct records.
					message.setXh(UUID.randomUUID().toString());
					message.setYwbh(bean.get("WF_SERIALNO").toString());
					message.setYwlx(bean.get("WF_TYPE").toString());
					// Only a value equal to the String "1" selects the first wording; any other
					// value, null included, selects the second.
					if ("1".equals(sfty)) {
						message.setYwbt(getTaskTitle("同意", sqDate.toString(), gcxmmc));
						message.setYwnr(getContextBegin("同意") +sgnr);
					}else{
						message.setYwbt(getTaskTitle("否定", sqDate.toString(), gcxmmc));
						message.setYwnr(getContextBegin("否定") +sgnr);
					}
					message.setWrybh(bean.get("WRYBH").toString());
					message.setQtbh(bean.get("SQDJBH").toString());
					// Clsj takes WCRQ as it is and may be null.
					message.setClsj(dealDate);
					listComDyanMsgs.add(message);
					}catch(Exception e){
						log.error("查询施工噪声许可证的数据 信息出错"+e.toString());
						e.printStackTrace();
					}
				}
				insertDaynTaskList(listComDyanMsgs);
			} catch (Exception e) {
				log.error("查询施工噪声许可证的数据 信息出错"+e.toString());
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
		//屏幕打印信息
		if(list!=null && list.size()>0){
			log.info("查询施工噪声许可证的数据,共"+(list.size())+"条信息，信息如下:");
			int i=0;
			try {
				// Here the try wraps the whole loop, so one failing row ends the loop and the rows
				// after it are not logged.
				for (; i < list.size() ; i++) {
					BasicDynaBean bean = (BasicDynaBean)list.get(i);
					Date sqDate =(Date)bean.get("KSRQ");
					Date dealDate=(Date)bean.get("WCRQ");
					Object sfty = bean.get("SFTY");
					String gcxmmc =bean.get("GCXMMC").toString();
					String xkzbh =bean.get("XKZH")!=null? bean.get("XKZH").toString():null;
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+bean.get("WRYBH").toString());
					log.info("WF_SERIALNO:"+bean.get("WF_SERIALNO").toString()+"       WF_TYPE:"+bean.get("WF_TYPE").toString());
					// A null SFTY logs no title for that row, and a non-numeric value makes
					// parseInt throw and stops the loop. A null WCRQ reaches getTaskTitle as the
					// text "null".
					if (sfty!=null) {
						int isPass = Integer.parseInt(sfty.toString());
						if (isPass==1) {
							log.info(getTaskTitle(String.valueOf(dealDate), "同意", sqDate.toString(), gcxmmc));
						}else{
							log.info(getTaskTitle(String.valueOf(dealDate), "否定", sqDate.toString(), gcxmmc));
						}
					}
					log.info("");
				}
			} catch (Exception e) {
				log.error("打印施工噪声许可证日志信息出错:"+e.toString());
				e.printStackTrace();
			}
			
		}else{
			log.info("查询施工噪声许可证,未能找到结果.");
		}
	}
}
