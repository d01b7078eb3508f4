/*
 * Scheduler helpers that check and read job class annotations, make timestamps and job serial
 * numbers, copy custom run arguments into a JobDetailItem's data map and build date-range SQL
 * fragments. The methods share no state. getJobInformation throws PlatformException on any failure
 * instead of returning null, and JobDetailItem.setJobClassName relies on it to reject bad class
 * names.
 */
package com.fenrito.platform.scheduler;

import com.fenrito.platform.scheduler.bean.JobAnnotation;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 定时任务辅助类
 */
public class SchedulerUtils {
	
	/**
	 * 根据className获取该继承于AbstractBaseJob类的注解信息；
	 * @param jobClassName 定时任务类名
	 * @return 
	 * @see JobAnnotation
	 */
	public static JobAnnotation getJobInformation(String jobClassName){
		// Each check throws rather than returning null. A class that loads but is not an
		// AbstractBaseJob is still instantiated first, because the type test is done on an
		// instance. An AbstractBaseJob without the annotation returns null.
		if(!StringUtils.isEmpty(jobClassName)){
			Class<?> jobClass = BeanUtils.loadClass(jobClassName);
			if(jobClass!=null){
				Object jobObj = BeanUtils.loadInstance(jobClass);
				if(jobObj instanceof AbstractBaseJob){
					return jobClass.getAnnotation(JobAnnotation.class);
				}else{
					throw new PlatformException("未继承或者实现AbstractBaseJob");
				}
			}else
				throw new PlatformException("加载不到类："+jobClassName);
		}else{
			throw new PlatformException("JobClassName 为空");
		}
	}
	
	/**
	 * 反回当前日期
	 * @return 当前时间
	 */
	public static Timestamp getCurrentDate(){
		return new Timestamp(System.currentTimeMillis());
	}
	
	/**将java.util.Date类型转成java.sql.Timestamp,保留时间
	 * 
	 * @param date
	 * @return
	 */
	public static Timestamp fromatDate(Date date){
		return new Timestamp(date.getTime());
	}
	
	/**
	 * 根据时间及随机整形数创建JOB序号
	 * @return String JOB 序号
	 */
	public static String createJobXh(){
		SimpleDateFormat formater=new SimpleDateFormat("yyMMddHHmmss");
		// The serial is the 12-digit timestamp plus a random 0–999 with no padding. A random of
		// 0.0421 adds "42", so serials run 13 to 15 characters long.
		return formater.format(new Date())+(int)(Math.random()*1000);
	}
	
	/**添加Job运行时自定义参数
	 * @param item JobDetail 对像
	 * @param key request 参数名
	 * @param values request 参数值
	 * @see JobDetailItem
	 */
	public static void setJobDetailParams(JobDetailItem item,String[] key,String[] values){
		// The whole arrays are stored under JOB_ARGS_KEY and JOB_ARGS_VALUE, then each pair under
		// its own key. If values is shorter than key, the index error is wrapped in
		// PlatformException and the pairs already put stay in the map.
		if(key==null||values==null)
			return;
		//添加自定义参数到JobDetail
		item.getJobDataMap().put("JOB_ARGS_KEY", key);
		item.getJobDataMap().put("JOB_ARGS_VALUE", values);
		int i=0;
		try{
			for(;i<key.length;i++){
				item.getJobDataMap().put(key[i],values[i]);
			}
		}catch(Exception e){
			throw new PlatformException("设置job自定义参数出错：",e);
		}
	}
	
	/**添加Job运行时自定义参数
	 * @param item JobDetail 对像
	 * @param request HttpServletRequest对象
	 * @see JobDetailItem
	 */
	public static void setJobDetailParams(JobDetailItem item,HttpServletRequest request){
		String[] argsName = request.getParameterValues("argsKey");
		String[] argsValue = request.getParameterValues("argsValue");
		// The request version drops any blank-key entry first and skips blank names in its loop.
		// JOB_SCRIPT is set for "JS" jobs even when no arguments were sent.
		item.getJobDataMap().remove("");
		if(argsName==null||argsValue==null)
			;
		else{
			//添加自定义参数到JobDetail
			item.getJobDataMap().put("JOB_ARGS_KEY", argsName);
			item.getJobDataMap().put("JOB_ARGS_VALUE", argsValue);
			int i=0;
			try{
				for(;i<argsName.length;i++){
					if(StringUtils.isNotEmpty(argsName[i]))
						item.getJobDataMap().put(argsName[i],argsValue[i]);
				}
			}catch(Exception e){
				throw new PlatformException("设置job自定义参数出错：",e);
			}
		}
		if("JS".equals(item.getJobType()))
			item.getJobDataMap().put("JOB_SCRIPT", item.getJobScript());
	}
	
	/**
	 * 日期条件sql拼接
	 * @param time 需要比较的时间
	 * @param dbtyp 数据库类型
	 * @param column 要比较的字段
	 * @param isOver true >=,false <=
	 * @return
	 */
	public static String getDateBetween(String time,int dbtyp,String column,boolean isOver){
		// Returns null, not "", for an empty time, so callers must check before appending. With
		// isOver true and dbtyp 1 the result is " AND col >=to_date('<time> 00:00:00','yyyy-MM-dd
		// hh24:mi:ss')". There is no space after the operator, and column is inserted as given.
		String result = null;
		if(!StringUtils.isEmpty(time)){
			//转义单引号，防止拼接进sql的时间值破坏语句
			String safeTime = time.replace("'", "''");
			result = " AND "+column+" "+(isOver?">=":"<=");
			if(3==dbtyp){
				result+="'"+safeTime+(isOver?" 00:00:00":" 23:59:59")+"'";
			}else if(1==dbtyp){
				result += "to_date('"+safeTime+(isOver?" 00:00:00":" 23:59:59")+"','yyyy-MM-dd hh24:mi:ss')";
			}else{
				result += "cast('"+safeTime+(isOver?" 00:00:00":" 23:59:59")+"' as datetime)";
			}
		}
		return result;
	}

}
