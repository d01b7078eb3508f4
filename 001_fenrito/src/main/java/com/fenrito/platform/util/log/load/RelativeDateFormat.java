/*
 * Converts the gap between two dates into a coarse Chinese relative-time phrase. The single-date
 * overloads measure against the current time, and every overload ends in the four-argument method,
 * which picks one unit by threshold and optionally appends "前".
 */
package com.fenrito.platform.util.log.load;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 相对时间转换辅助类，包括转换相差分、时、天间的数值
 */
public class RelativeDateFormat {

	// 相差分、时、天间的毫秒值
	private final static long ONE_MINUTE = 60000L;//1000ms * 60s = 60000ms
	private final static long ONE_HOUR = 3600000L;//60000ms * 60minute = 3600000ms
	/**
	 * 24 hours in milliseconds; ONE_WEEK below is seven of these.
	 */
	private final static long ONE_DAY = 86400000L;
	private final static long ONE_WEEK = 604800000L;
	
	//单位
	private final static String ONE_SECOND_INFO = "秒";
	private final static String ONE_MINUTE_INFO = "分钟";
	private final static String ONE_HOUR_INFO = "小时";
	private final static String ONE_DAY_INFO = "天";
	private final static String ONE_MONTH_INFO = "月";
	private final static String ONE_YEAR_INFO = "年";
	private final static String AGO = "前";
	
	/**
	 * Prints the phrase for a fixed past date measured against the current clock.
	 */
	public static void main(String[] args) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
		Date d = sdf.parse("2014-03-04 10:10:10");
		System.out.println(RelativeDateFormat.format(d));
	}

	/**
	 * 当前时间与传入时间对比
	 * @param date
	 * 		传入时间
	 * @return
	 * 		某分钟前/某小时前/某天前/某月前/某年前
	 */
	public static String format(Date date) {
		return format(date, new Date());
	}
	
	/**
	 * 当前时间与传入时间对比
	 * @param date
	 * 		传入时间
	 * @return
	 * 		某分钟/某小时/某天/某月/某年
	 */
	public static String format(Date date,boolean showAgo) {
		return format(date, new Date(),showAgo);
	}

	/**
	 * 时间对比
	 * @param begin
	 * 		开始时间
	 * @param end
	 * 		结束时间
	 * @return
	 * 		某分钟前/某小时前/某天前/某月前/某年前
	 */
	public static String format(Date begin, Date end) {
		return format(begin,end,true);
	}
	
	/**
	 * 时间对比
	 * @param begin
	 * 		开始时间
	 * @param end
	 * 		结束时间
	 * @param showAgo
	 * 		是否在结果后追加"前"
	 * @return
	 * 		某分钟/某小时/某天/某月/某年
	 */
	public static String format(Date begin,Date end,boolean showAgo){
		//时间差，ms
		long delta = end.getTime() - begin.getTime();
		String res = "";
		// A negative delta, from begin being after end, also lands here and shows as 1秒.
		if (delta < 1L * ONE_MINUTE) {
			long seconds = toSeconds(delta);//秒
			res = (seconds <= 0 ? 1L : seconds) + ONE_SECOND_INFO;
		} else if (delta < 45L * ONE_MINUTE) {//45分钟
			long minutes = toMinutes(delta);//分钟
			res = (minutes <= 0 ? 1L : minutes) + ONE_MINUTE_INFO;
		} else if (delta < 24L * ONE_HOUR) {
			long hours = toHours(delta);//小时
			res = (hours <= 0 ? 1L : hours) + ONE_HOUR_INFO;
		} else if (delta < 48L * ONE_HOUR) {//天
			if(showAgo){
				res = "昨天";
			}else{
				res = "1" + ONE_DAY_INFO;
			}
		} else if (delta < 30L * ONE_DAY) {//月
			long days = toDays(delta);
			res = (days <= 0 ? 1L : days) + ONE_DAY_INFO;
		} else if (delta < 12L * 4L * ONE_WEEK) {//年
			long months = toMonths(delta);
			res = (months <= 0 ? 1L : months) + ONE_MONTH_INFO;
		} else {
			long years = toYears(delta);
			res = (years <= 0 ? 1L : years) + ONE_YEAR_INFO;
		}
		// 昨天 already implies the past, so "前" is never appended to it.
		return res + ((showAgo&&!res.equals("昨天"))?AGO:"");
	}

	//转换为秒
	private static long toSeconds(long date) {
		return date / 1000L;
	}

	//转换为分钟
	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	//转换为小时
	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	//转换为天
	private static long toDays(long date) {
		return toHours(date) / 24L;
	}

	//转换为月
	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}

	//转换为年
	private static long toYears(long date) {
		return toDays(date) / 365L;
	}
}
