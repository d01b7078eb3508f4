/*
 * Exposes the job management HTTP endpoints. Two GET handlers return view names. The POST handlers
 * take a JSON body as a map, pass it to IJobService or IJobManageLogService, and answer with a
 * result map, a count or a PageInfo page. Before adding, starting or updating a job, the handlers
 * load JOB_CLASS_NAME with Class.forName, so an unknown class gives a fail map rather than a
 * service call. addJob, startJob, stopJob and updateJob also return the value of setToken() under
 * token.
 */
package com.fenrito.platform.system.job.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.system.job.AbstractBaseJob;
import com.fenrito.platform.system.job.exception.JobException;
import com.fenrito.platform.system.job.service.IJobManageLogService;
import com.fenrito.platform.system.job.service.IJobService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.CronExpression;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/system/jobcontroller")
public class JobController extends BaseController {

	/**
	 * Backs add, start, stop, update and delete, and the job list, key and run-log queries.
	 */
	@Autowired
	private IJobService jobService;

	/**
	 * Used here only for the paged manage-log query in getJobManageDetail.
	 */
	@Autowired
	private IJobManageLogService jobManageLogService;
	
	/**
	 * 到job管理页面
	 */
	@RequestMapping(value="/tojobmanage", method = RequestMethod.GET)
	public String tojobmanage() {
		// Called before the view is returned; the write handlers below also call it and send its
		// result back as token.
		setToken();
		return "platform/system/job/jobmanage";
	}

	/**
	 * 到quartz表达式设置页面
	 */
	@RequestMapping(value="/toquarzcron", method = RequestMethod.GET)
	public String toquarzcron() {
		return "platform/system/job/quarzcron";
	}
	
	/**
	 * 增加job
	 * 
	 * @param data job信息
	 * @return 结果，含job名称
	 * @throws JobException
	 */
	@RequestMapping(value="/addjob", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addJob(@RequestBody Map<String, Object> data) throws JobException {
		Map<String, Object> result = null;
		try{
			String name = MapUtils.getString(data, "JOB_CLASS_NAME");
			// Only checks that the class loads, which also runs its static initializers; a
			// ClassNotFoundException skips addJob and lands in the first catch.
			Class.forName(name);
			// The service returns the job name, which the client receives as JOB_NAME.
			String jobName = this.jobService.addJob(data);
			result = this.getSuccessMap();
			result.put("token", setToken());
			result.put("JOB_NAME", jobName);
		}
		 catch (ClassNotFoundException ex) {
		result = this.getFailMap("没找到JOB_CLASS对应的class文件");
	 }
		 catch (Exception ex) {
		// Any other failure, including one from the service, is logged and turned into a fail map,
		// so nothing is thrown from this handler.
		LoggerUtil.error(this.getClass(), "增加任务异常", ex);
		result = this.getFailMap("增加任务异常");
	 }
	 return result;
   }

	/**
	 * 测试job，执行一次其run方法
	 * 
	 * @param data 含JOB_CLASS_NAME
	 * @throws JobException
	 */
	@RequestMapping(value="/testjob", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> testJob(@RequestBody Map<String, Object> data) throws JobException {
		Map<String, Object> result = null;
		try{
			String jobClassName = MapUtils.getString(data, "JOB_CLASS_NAME");
			// initialize=false loads the class through this class's loader without running its
			// static initializers, so a rejected class is never initialized here.
			Class<?> clss = Class
					.forName(jobClassName, false, JobController.class.getClassLoader());
			// Only AbstractBaseJob subclasses are run; any other class gets the same not-found
			// message as a missing one.
			if (!AbstractBaseJob.class.isAssignableFrom(clss)) {
				return this.getFailMap("没找到JOB_CLASS对应的class文件");
			}
			// Finds the public run(JobExecutionContext, List) and calls it on a fresh no-arg
			// instance with both arguments null, so a job tested this way must cope with a null
			// context and item list.
			Method method = clss.getMethod("run", JobExecutionContext.class,
					List.class);
			method.invoke(clss.newInstance(), null, null);
			result = this.getSuccessMap("方法成功执行一次");
		}catch(ClassNotFoundException e){
			result = this.getFailMap("没找到JOB_CLASS对应的class文件");
		}catch(Exception e){
			// Method.invoke wraps the job's own exception in InvocationTargetException, so the
			// cause is logged when present to show the job's real error.
			LoggerUtil.error(this.getClass(), "任务执行异常", e.getCause() != null ? e.getCause() : e);
			result = this.getFailMap("任务执行异常");
		}
		return result;
	}

	/**
	 * 校验cron表达式
	 * 
	 * @param data 含CRON
	 * @return 是否通过表达式验证
	 * @throws JobException
	 */
	@RequestMapping(value="/cronvalidate", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> cronValidate(@RequestBody Map<String, Object> data) throws JobException {
		String cron = MapUtils.getString(data, "CRON");
		Map<String, Object> result = new HashMap<String, Object>();
		// Only the expression's syntax is checked; the response holds just a boolean under result,
		// with no error text.
		boolean cronExpressionFlag = CronExpression.isValidExpression(cron);
		if (cronExpressionFlag) {
			result.put("result", true);
		} else {
			result.put("result", false);
		}
		return result;
	}

	/**
	 * 启动job
	 * 
	 * @param data job信息
	 * @return 结果
	 * @throws Exception
	 */
	@RequestMapping(value="/startjob", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> startJob(@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> result = null;
		try{
			String jobClassName = MapUtils.getString(data, "JOB_CLASS_NAME");
			// Ensures the class loads before the service starts the job; a missing class yields
			// the not-found fail map.
			Class.forName(jobClassName);
			int i = this.jobService.startJob(data);
			// The count from the service is handed to getResultMap to build the response.
			result = this.getResultMap(i);
			result.put("token", setToken());
        } catch(ClassNotFoundException ex) {
	    	result = this.getFailMap("没找到JOB_CLASS对应的class文件");
        } catch(Exception ex) {
	    	// The request map is added to the log text so the failing job can be identified.
	    	LoggerUtil.error(this.getClass(), "启动任务异常"+data, ex);
	    	result = this.getFailMap("启动任务异常");
        }
		return result;
	}

	/**
	 * 停止job
	 * 
	 * @param data job信息
	 * @return 结果
	 * @throws Exception
	 */
	@RequestMapping(value="/stopjob",method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> stopJob(@RequestBody Map<String, Object> data) throws Exception {
		// There is no class check or catch here, so a service exception propagates out of the
		// handler.
		int i = this.jobService.stopJob(data);
		Map<String, Object> result = this.getResultMap(i);
		result.put("token", setToken());
		return result;
	}
	
	/**
	 * 删除Job
	 * 
	 * @param data job信息
	 * @return int
	 * @throws Exception
	 */
	@RequestMapping(value="/deletejob", method = RequestMethod.POST)
	@ResponseBody
	public int deleteJob(@RequestBody Map<String, Object> data) throws Exception {
		// The service's count is the whole response body, with no result map and no token.
		return this.jobService.deleteJob(data);
	}

	/**
	 * 修改job
	 * 
	 * @param param job信息
	 * @return 结果
	 * @throws Exception
	 */
	@RequestMapping(value="/updatejob", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateJob(@RequestBody Map<String, Object> param) throws Exception {
		Map<String, Object> result = null;
		try {
			String name = MapUtils.getString(param, "JOB_CLASS_NAME");
			// Same load check as addJob; a missing class ends in the first catch without calling
			// updateJob.
			Class.forName(name);
			int count  = this.jobService.updateJob(param);
			result = this.getResultMap(count);
			result.put("token", setToken());
			return result;
		} catch (ClassNotFoundException ex) {
			result = this.getFailMap("没找到JOB_CLASS对应的class文件");
			return result;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "修改任务异常", ex);
			result = this.getFailMap("修改任务异常");
			return result;
		}
      }

	/**
	 * 根据主键查询任务
	 * 
	 * @param param 查询条件
	 * @return List<Map<String, Object>>
	 * @throws Exception
	 */
	@RequestMapping(value="/queryjobbykey", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> queryJobByKey(@RequestBody Map<String, Object> param) throws Exception {
		return this.jobService.getJobByKey(param);
	}

	/**
	 * 分页查询任务列表
	 * 
	 * @param data 查询条件，含pageNum、pageSize
	 * @return PageInfo
	 * @throws Exception
	 */
	@RequestMapping(value="/queryjobbycondition", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryJobByCondition(@RequestBody Map<String, Object> data) throws Exception {	
		  // pageNum and pageSize are read from the same body that is passed on as the condition,
		  // so they also stay inside the map the service receives.
		  return this.jobService.getJobList(data, MapUtils.getInt(data, "pageNum"), MapUtils.getInt(data, "pageSize"));
	}
	
	/**
	 * 分页查询任务运行日志
	 * 
	 * @param data 查询条件，含pageNum、pageSize
	 * @return PageInfo
	 * @throws Exception
	 */
	@RequestMapping(value="/getjobrundetail", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getJobRunDetail(@RequestBody Map<String, Object> data) throws Exception {	
		  return this.jobService.getJobRunDetail(data, MapUtils.getInt(data, "pageNum"), MapUtils.getInt(data, "pageSize"));
	}
	
	/**
	 * 分页查询任务管理日志
	 * 
	 * @param data 查询条件，含pageNum、pageSize
	 * @return PageInfo
	 * @throws Exception
	 */
	@RequestMapping(value="/getjobmanagedetail", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getJobManageDetail(@RequestBody Map<String, Object> data) throws Exception {	
		  // Unlike the other two paged queries, this one goes to the manage-log service.
		  return this.jobManageLogService.getJobManageLogList(data, MapUtils.getInt(data, "pageNum"), MapUtils.getInt(data, "pageSize"));
	}
	
}
