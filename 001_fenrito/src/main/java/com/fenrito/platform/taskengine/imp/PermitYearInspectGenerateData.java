/*
 * Turns permit annual-inspection rows into CompanyDyanMessage entries. The title is built from the
 * permit number plus a pass or fail suffix, and the content depends on the outcome. A message is
 * kept only when yearslimit is above zero and a next-inspection date is present. The kept messages
 * are inserted in one call, and showLog prints the same rows.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.CompanyDyanMessage;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 功能 ：查询排污许可证是否通过年检
 *
 */
public class PermitYearInspectGenerateData extends BaseGenerateData {
	
	public PermitYearInspectGenerateData() {
		// Sets the inherited sqlKey.
		sqlKey="task.permityear.approval.sql";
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
					Date dealDate = (Date)bean.get("WF_FINISHDATE");
					// A null XCNSRQ becomes an empty string, so the keep check below drops the row
					// instead of it throwing.
					String nextDate = bean.get("XCNSRQ")!=null?bean.get("XCNSRQ").toString():"";			
					Date startDate = (Date)bean.get("FZSJ");
					Date endDate = (Date)bean.get("YXQ");
					Object sftg = bean.get("SFTG");
					String xkzbh = bean.get("XKZBH")!=null?bean.get("XKZBH").toString():null;					
					message.setXh(UUID.randomUUID().toString());
					message.setYwbh(bean.get("WF_SERIALNO").toString());					
					message.setYwlx(bean.get("WF_TYPE").toString());
					message.setWrybh(bean.get("WRYBH").toString());
					message.setYwbt(getTaskTitle(xkzbh));
					//限制有效期的年检次数
					int yearslimit = DateUtils.dateDiff(startDate, endDate, 1);
					// Only the String "1" counts as passed; a number, null or any other value in
					// SFTG takes the fail branch.
					if ("1".equals(sftg)){
						message.setYwbt(message.getYwbt()+"年检通过");
						message.setYwnr(getContextBegin(yearslimit+"",nextDate.toString()));				
					}else{
						message.setYwbt(message.getYwbt()+"年检不通过");
						// On a fail, the content is just the title.
						message.setYwnr(message.getYwbt());
					}
					
					// XTBH, WF_SERIALNO, WF_TYPE and WRYBH must be non-null. Otherwise the
					// row is logged and skipped.
					message.setQtbh(bean.get("XTBH").toString());
					
					message.setClsj(dealDate);
					
					//在有效期内的次数大于0次,和年检下次的年检时间不为空
					if(yearslimit>0&&!StringUtils.isEmpty(nextDate)){
						listComDyanMsgs.add(message);
					}
							
					}catch(Exception e){
						log.error("查询排污许可证年检信息 信息出错"+e.toString());
						e.printStackTrace();
					}
				}
				// All kept messages are inserted in one call; a row that threw is logged and
				// skipped.
				insertDaynTaskList(listComDyanMsgs);
				
			} catch (Exception e) {
				log.error("查询排污许可证年检信息 信息出错"+e.toString());
				e.printStackTrace();
			}
		}
	}		
	
	@Override
	public void start(){	
		super.start();
			
	}

	/**
	 * 打印数据
	 */
	@Override
	protected void showLog(List<DynaBean> list){
		if(list!=null&&list.size()>0){
			int i=0;
			log.info("查询排污许可证年检通过情况,共"+list.size()+"条信息，信息如下:");
			try{
				// The try wraps the loop, so the first row with a null WRYBH, WF_SERIALNO or
				// WF_TYPE ends the printing of the rest. A null XKZBH is printed as "null".
				for(i=0;i<list.size();i++){
					BasicDynaBean bean=(BasicDynaBean)list.get(i);
					Date dealDate=(Date)bean.get("WF_FINISHDATE");
					Object sftg = bean.get("SFTG");
					String xkzbh = bean.get("XKZBH")!=null?bean.get("XKZBH").toString():null;
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+bean.get("WRYBH").toString());
					log.info("WF_SERIALNO:"+bean.get("WF_SERIALNO").toString()
							+"       WF_TYPE:"+bean.get("WF_TYPE").toString());
					if ("1".equals(sftg)){
						
						// A null WF_FINISHDATE is printed as text through String.valueOf.
						log.info(String.valueOf(dealDate)+"编号是["+xkzbh+"]的污染物排放许可证进行了年检，年检通过");
					}else{
						log.info(String.valueOf(dealDate)+"编号是["+xkzbh+"]的污染物排放许可证进行了年检，年检不通过");
					}
					log.info("");
				}
			}catch(Exception e){
				log.error("打印查询排污许可证年检通过情况日志信息出错:"+e.toString());
				e.printStackTrace();
			}
		}else{
			log.info("查询排污许可证年检通过情况,未能找到结果.");
		}
	}

}
