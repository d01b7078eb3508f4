/*
 * Builds one CompanyDyanMessage per permit row and inserts them together, and logs the same rows
 * separately. A non-null FZSJ selects the approval form, whose title ends with YXQ and whose
 * content lists the flagged pollutant kinds. Otherwise the rejection form is used, whose content
 * copies the title. showLog branches on the same FZSJ test, so the two paths agree on which rows
 * count as approved.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.CompanyDyanMessage;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class SewagePermitGenerateData extends BaseGenerateData{
	
	public SewagePermitGenerateData(){
		this.sqlKey="task.sewagepermit.approval.sql";
	}
	

	/**
	 * All messages are inserted once after the loop; a failing row is logged and skipped.
	 */
	@Override
	public void preservationOfData(List list) {
		if(list!=null&&list.size()>0){
			List<CompanyDyanMessage> listComDyanMsgs=new ArrayList<CompanyDyanMessage>();
			try {
				BasicDynaBean bean;
				CompanyDyanMessage dyanMessage;
				Date sqDate,dealDate,fzsj,yxq;
				
				String zjlx,pwlxfq,pwlxfs,pwlxzs,pwlxgw,hylx;
				for(Object obj:list){
					try{
					bean=(BasicDynaBean)obj;
					dyanMessage=new CompanyDyanMessage();
					sqDate=(Date)bean.get("WF_ACCEPT_DATE");
					dealDate=(Date)bean.get("WF_FINISHDATE");
					fzsj=(Date)bean.get("FZSJ");
					yxq=(Date)bean.get("YXQ");
					// These six columns may be null and are kept as null instead of throwing; the
					// "1".equals tests below then just evaluate to false.
					zjlx=bean.get("ZJLX")==null?null:bean.get("ZJLX").toString();
					pwlxfq=bean.get("PWLXFQ")==null?null:bean.get("PWLXFQ").toString();
					pwlxfs=bean.get("PWLXFS")==null?null:bean.get("PWLXFS").toString();
					pwlxzs=bean.get("PWLXZS")==null?null:bean.get("PWLXZS").toString();
					pwlxgw=bean.get("PWLXGW")==null?null:bean.get("PWLXGW").toString();
					hylx=bean.get("HYLX")==null?null:bean.get("HYLX").toString();
					
					dyanMessage.setXh(UUID.randomUUID().toString());
					// WF_SERIALNO, WF_TYPE, WRYBH and XTBH are dereferenced directly, so a null in
					// any of them makes the row throw and be skipped.
					dyanMessage.setYwbh(bean.get("WF_SERIALNO").toString());
					dyanMessage.setYwlx(bean.get("WF_TYPE").toString());
					if(fzsj!=null){
						// In this branch YXQ is appended with toString, so the approval branch
						// also needs YXQ present or the row is skipped.
						dyanMessage.setYwbt(getTaskTitle()+yxq.toString());
						StringBuffer nr=new StringBuffer();
						String wrw="";
						// Only a ZJLX of "1" picks 正式; every other value, including null, picks
						// 临时.
						nr.append(getContextBegin("1".equals(zjlx)?"正式":"临时"));
						// When StringUtils.isEmpty reports HYLX empty, the literal 工业 is used in
						// its place.
						nr.append(StringUtils.isEmpty(hylx)?"工业":hylx);
						// The separator 、 is added only when wrw already holds an item. For
						// example, PWLXFQ "1", PWLXFS "0" and PWLXZS "1" give "废气、噪声".
						if("1".equals(pwlxfq)){
							wrw+="废气";
						}
						if("1".equals(pwlxfs)){
							wrw+=(!"".equals(wrw)?"、":"")+"废水";
						}
						if("1".equals(pwlxzs)){
							wrw+=(!"".equals(wrw)?"、":"")+"噪声";
						}
						if("1".equals(pwlxgw)){
							wrw+=(!"".equals(wrw)?"、":"")+"固废";
						}
						// With no flag set, nothing about pollutants is appended and the content
						// ends after the industry text.
						if(!"".equals(wrw)){
							nr.append(",排放污染物："+wrw);
						}
						dyanMessage.setYwnr(nr.toString());
					}else{
						// The rejection title is set only when WF_FINISHDATE is present; otherwise
						// Ywbt keeps whatever value a new CompanyDyanMessage holds.
						if(dealDate!=null){
							dyanMessage.setYwbt(getRejectTaskTitle());
						}						
						// The content copies the title, so it follows the same presence rule as
						// the title.
						dyanMessage.setYwnr(dyanMessage.getYwbt());
					}
					dyanMessage.setWrybh(bean.get("WRYBH").toString());
					dyanMessage.setQtbh(bean.get("XTBH").toString());
					// Clsj is WF_FINISHDATE in both branches and may be null.
					dyanMessage.setClsj(dealDate);
					listComDyanMsgs.add(dyanMessage);
					}catch(Exception e){
						log.error("获取排污排污许可证 信息出错:"+e.toString());
						e.printStackTrace();
					}
				}				
				insertDaynTaskList(listComDyanMsgs);
			} catch (Exception e) {
				log.error("获取排污排污许可证 信息出错:"+e.toString());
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
			log.info("查询排污许可证发放情况,共"+list.size()+"条信息，信息如下:");
			try {
				BasicDynaBean bean;
				Date sqDate,dealDate,fzsj,yxq;
				for(int i=0;i<list.size();i++){
					bean=(BasicDynaBean)list.get(i);
					sqDate=(Date)bean.get("WF_ACCEPT_DATE");
					dealDate=(Date)bean.get("WF_FINISHDATE");
					fzsj=(Date)bean.get("FZSJ");
					yxq=(Date)bean.get("YXQ");
					log.info("========================第"+(i+1)+"条信息如下================================");
					log.info("污染源编号:"+bean.get("WRYBH").toString());
					log.info("WF_SERIALNO:"+bean.get("WF_SERIALNO").toString()+"       WF_TYPE:"+bean.get("WF_TYPE").toString());
					// The same FZSJ test as the save path. In the approved case YXQ is
					// dereferenced, and a null there ends the logging for remaining rows.
					if(fzsj!=null){
						log.info("同意发放污染物排放许可证，有限期至："+yxq.toString());
					}else{
						log.info("不同意发放污染物排放许可证");
					}
					log.info("");
					
				}
			} catch (Exception e) {
				log.error("打印排污排污许可证日志信息出错:"+e.toString());
				e.printStackTrace();
			}
			
		}else{
			log.info("查询排污许可证发放情况,未能找到结果.");
		}		
	}
}
