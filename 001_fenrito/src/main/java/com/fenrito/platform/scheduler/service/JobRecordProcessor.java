package com.fenrito.platform.scheduler.service;

import com.fenrito.platform.scheduler.SchedulerHandler;
import com.fenrito.platform.scheduler.SchedulerUtils;
import com.fenrito.platform.scheduler.bean.JobActionRecord;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.scheduler.manager.ISchedulerManager;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.DefaultProcesser;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 描述 : 实体Processor
 */
public class JobRecordProcessor extends DefaultProcesser {
	
	/**
	 * Manager obtained once per processor instance and used to load the stored job when editing.
	 */
	ISchedulerManager schedulerManager = SchedulerHandler.getSchedulerManager();
	
	/** (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.DefaultProcesser#beforeShow(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public boolean beforeShow(ActionMapping mapping, ActionForm form, final HttpServletRequest request, HttpServletResponse response) {
		JdbcDAO dao = new JdbcDAO();
		String jobName = request.getParameter("JOB_NAME");
		String groupName = request.getParameter("GROUP_NAME");
		QueryHelper helper = new QueryHelper("SELECT * FROM T_QUARTZ_JOB_RECORD WHERE JOB_NAME = ? AND GROUP_NAME=? ");
		helper.addParameter(Types.VARCHAR, jobName);
		helper.addParameter(Types.VARCHAR, groupName);
		// The record is looked up by both job name and group; when none is found, DATA_MAP is left
		// unset.
		DynaBean bean = dao.getDynaBean(null, helper);
		if(bean != null){
		  try {
			// A failure converting the stored map is only printed; the page is still shown through
			// the parent hook.
			request.setAttribute("DATA_MAP",PowerELFuncUtil.mBlob(bean.get("JOB_DATA_MAP")));
		  } catch (Exception e) {
				e.printStackTrace();
		  }
		}
		return super.beforeShow(mapping, form, request, response);
	}
	
	@Override
	public boolean beforeSave(ActionMapping mapping, ActionForm form, final HttpServletRequest request, HttpServletResponse response) {
		DynaBean bean=(DynaBean) form;
		
		String cron = BeanUtils.getString(bean,"CRON");
		String jobClassName = BeanUtils.getString(bean,"JOB_CLASS_NAME");
		String jobName = BeanUtils.getString(bean,"JOB_NAME");
		String jobScript = BeanUtils.getString(bean,"JOB_SCRIPT");
		
		// Reverses four encodings in the submitted script, e.g. "a &lt; b" becomes "a < b" and
		// "%22x%22" becomes "\"x\""; the decoded text replaces the form value and goes to the
		// scheduler item.
		if(jobScript!=null){
			jobScript = jobScript.replace("%22", "\"");
			jobScript = jobScript.replace("&#39;", "'");
			jobScript = jobScript.replace("&lt;", "<");
			jobScript = jobScript.replace("&gt;", ">");
		}
		/**设置转换后Script**/
		bean.set("JOB_SCRIPT",jobScript);
		
		JobDetailItem jobDetail = new JobDetailItem();
		jobDetail.setJobClassName(jobClassName);
		jobDetail.setCronExpression(cron);
		jobDetail.setJobName(BeanUtils.getString(bean,"JOB_REAL_NAME"));
		jobDetail.setDescription(BeanUtils.getString(bean,"JOB_DESC"));
		// A job built here always starts inactive ("0").
		jobDetail.setIsActive("0");
		jobDetail.setJobScript(jobScript);
		
		// An empty JOB_NAME marks a new job; its stored name and group are taken from the new
		// JobDetailItem.
		if(StringUtils.isEmpty(jobName)){//新增任务
			bean.set("JOB_NAME",jobDetail.getName());
			bean.set("GROUP_NAME",jobDetail.getGroup());
			bean.set("IS_ACTIVE","0");
			bean.set("CREATE_DATE",new Date());
			bean.set("CREATE_USER",ActionHelper.getShareName());
		} else { // 修改任务
			// Edit path: the stored item is updated in place and sent to the scheduler before the
			// row itself is saved.
			JobDetailItem oldDetailItem = schedulerManager.getJobRecord(jobName, BeanUtils.getString(bean,"GROUP_NAME"));
			// Kept in the request so afterUpdate can record the cron change.
			request.setAttribute("oldCron", oldDetailItem.getCronExpression());// 修改日志保存编辑前调度器表达信
			bean.set("UPDATE_DATE", new Date());
			bean.set("UPDATE_USER", ActionHelper.getShareName());

			oldDetailItem.setCronExpression(cron);
			oldDetailItem.setJobClassName(jobClassName);
			oldDetailItem.setJobClass(BeanUtils.loadClass(jobClassName.trim()));
			oldDetailItem.setJobScript(jobScript);
			SchedulerUtils.setJobDetailParams(oldDetailItem, request);
			SchedulerHandler.updateJob(oldDetailItem);
		}
		// Runs on both paths, so the saved JOB_DATA_MAP always comes from the freshly built item
		// and the request.
		SchedulerUtils.setJobDetailParams(jobDetail, request);
		bean.set("JOB_DATA_MAP",jobDetail.getJobDataMap());
		return true;
	}
	
	/**
	 * 保存任务之后增加日志
	 */
	@Override
	public void afterInsert(ActionMapping mapping, ActionForm form,final HttpServletRequest request, HttpServletResponse response, final Connection connection) {
		DynaBean bean=(DynaBean) form;
		
		JobActionRecord jobAction = new JobActionRecord();
		jobAction.setActionJobName(BeanUtils.getString(bean,"JOB_REAL_NAME"));
		jobAction.setActionJob(BeanUtils.getString(bean,"JOB_NAME"));
		// New jobs are logged under the fixed group FENRITO_GROUP rather than the form's
		// GROUP_NAME.
		jobAction.setActionGroup("FENRITO_GROUP");
		jobAction.setActionType("I");
		
		SchedulerHandler.addJobActionRecord(jobAction);
	}
	
	/**
	 * 更新任务后增加日志
	 */
	@Override
	public void afterUpdate(ActionMapping mapping, ActionForm form,final HttpServletRequest request, HttpServletResponse response, final Connection connection) {
		DynaBean bean=(DynaBean) form;
		
		JobActionRecord jobAction = new JobActionRecord();
		jobAction.setActionJobName(BeanUtils.getString(bean,"JOB_REAL_NAME"));
		jobAction.setActionJob(BeanUtils.getString(bean,"JOB_NAME"));
		jobAction.setActionGroup(BeanUtils.getString(bean,"GROUP_NAME"));
		jobAction.setActionType("U");
		// Context reads "old-->new", e.g. "0 0 1 * * ?-->0 0 2 * * ?"; if beforeSave set no
		// oldCron, the old part reads "null".
		jobAction.setActionContext(String.format("%1$s-->%2$s", String.valueOf(request.getAttribute("oldCron")),BeanUtils.getString(bean,"CRON")));
		
		SchedulerHandler.addJobActionRecord(jobAction);
	}
}
