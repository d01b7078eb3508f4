/*
 * Static helpers built on Spring beans and the current request: configuration lookup, the session
 * user, natural and working day arithmetic, and discovery of unregistered JDBC data sources. The
 * working day methods read holiday rows from the holiday service and expand them through
 * convertHoliday into a date-to-type calendar. They then walk day by day, treating type "1" as a
 * day off, type "2" as a working day, and unconfigured Saturdays and Sundays as days off.
 * betweenNaturalDay serves both as a public helper and as the range test inside convertHoliday.
 */
package com.fenrito.platform.common.utils;

import cn.hutool.core.date.DateUtil;

import com.fenrito.platform.common.framext.extension.SpringContextHolder;
import com.fenrito.platform.datamonitor.systemmanage.service.ISystemService;
import com.fenrito.platform.datamonitor.systemmanage.service.impl.SystemServiceImpl;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.system.config.service.IConfigService;
import com.fenrito.platform.system.holiday.service.IHolidayService;
import com.fenrito.platform.system.holiday.service.impl.HolidayServiceImpl;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public abstract class Toolkit extends BaseToolkit {

    /**
     * The bean is fetched by the name "ConfigServiceImpl". If that bean, the config entry or its
     * "PZZ" value is absent, the method returns null.
     */
    public static String  getConfigValue(String key){
        if(null != getSpringBean("ConfigServiceImpl")){
            IConfigService configServer = (IConfigService) getSpringBean("ConfigServiceImpl");
            Map<String, Object> configCache = configServer.getConfigByKey(key);
            if (!CollectionUtils.isEmpty(configCache)) {
                Object configValue = configCache.get("PZZ");
                if (configValue != null) {
                    return configValue.toString();
                }
            }
        }
        return null;
    }

    public static String  getConfigValue(String key, String defaultValue){
        String value = getConfigValue(key);
        // The default is returned whenever StringUtils.isEmpty accepts the value from the lookup.
        if(StringUtils.isEmpty(value)){
            return defaultValue;
        }
        return value;
    }

    /**
     * 加载项目根路径
     * @return
     */
    public static String getWebRootPath() {
        // The config entry names a system property key, defaulting to "fenrito.root". The result
        // is null if that property is not set.
        String key = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.webAppRootKey", "fenrito.root");
        return System.getProperty(key);
    }

    /**
     * 获取当前登录用户
     * @return 当前登录用户
     */
    public static UserVO getCurrUser(){
        // Whatever object is stored under "SESSION_USER" is cast to UserVO, so any other type
        // there throws ClassCastException. With no attribute the method returns null.
        Object user = getRequest().getSession().getAttribute("SESSION_USER");
        if(user != null){
            return (UserVO) user;
        }
        return null;
    }

    /**
     * 计算两个日期之间的自然日
     * @param beginDate 起始时间
     * @param endDate 结束时间
     */
    public static long betweenNaturalDay(Date beginDate, Date endDate){
        if(beginDate==null || endDate==null){
            throw new IllegalArgumentException("参数beginDate(起始日期)或者endDate(结束日期)为null");
        }
        // Both dates are cut at DAY_OF_MONTH before subtracting, so the time of day does not
        // count: Monday 23:00 to Tuesday 01:00 gives 1. The division truncates toward zero, and
        // the result is negative when endDate's day is earlier.
        Date beginDay = DateUtils.truncate(beginDate, Calendar.DAY_OF_MONTH);
        Date endDay = DateUtils.truncate(endDate, Calendar.DAY_OF_MONTH);
        long diff = endDay.getTime() - beginDay.getTime();
        long millis = 86400000L; //一天的毫秒数
        return diff/millis;
    }

    /**
     * 计算两个日期之间的工作日
     * @param beginDate 起始时间
     * @param endDate 结束时间
     */
    public static long betweenWorkingDay(Date beginDate, Date endDate){
        // 获取两个日期之间的自然日天数
        long betweenWorkingDay = betweenNaturalDay(beginDate, endDate);
        // 当 起始时间和结束时间在同一天时, 返回0
        if(betweenWorkingDay == 0){
            return 0;
        }
        Date beginDay = DateUtils.truncate(beginDate, Calendar.DAY_OF_MONTH);
        Date endDay = DateUtils.truncate(endDate, Calendar.DAY_OF_MONTH);
        boolean isBefore = false;
        // 当结束时间早于开始时间时, 交换两者, 计算完差值后将结果取反
        if(endDay.before(beginDay)){
            Date temp = beginDay;
            beginDay = endDay;
            endDay = temp;
            isBefore = true;
            betweenWorkingDay = -betweenWorkingDay;
        }
        // After the swap, the holiday query gets the earlier day as KSSJ and the later day as
        // JSSJ.
        IHolidayService holidayService = (IHolidayService) getSpringBean(HolidayServiceImpl.class);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("KSSJ", beginDay);
        param.put("JSSJ", endDay);
        // 存放假期
        List<Map<String, Object>> holidayList = holidayService.findHoliday(param);
        // 存放所有节假日的Map, key为某一天, value为假日类型, 犹如绘制了一张节假日日历
        Map<Date, String> holidayMap =  convertHoliday(holidayList);
        // The walk tests each day after the start up to and including the end, never the start day
        // itself. Friday to Monday starts at 3, Saturday and Sunday each take one off, and Monday
        // stays, giving 1. A type "2" Saturday would leave the result at 2.
        while(!DateUtils.isSameDay(beginDay, endDay)){
            beginDay = DateUtils.addDays(beginDay, 1);
            // The lookup only hits when a calendar key has exactly the same milliseconds as the
            // stepped day, so holiday dates must be stored at the start of the day.
            String holidayType = holidayMap.get(beginDay);
            // 当该日为节假日时
            if("1".equals(holidayType)){
                // 减去一天
                betweenWorkingDay =  betweenWorkingDay - 1;
            }else if("2".equals(holidayType)){
                // 当该日为工作日时
                continue;
            }else{// 当该日无配置时
                // Hutool numbers the week from Sunday as 1 to Saturday as 7.
                int dayOfWeek = DateUtil.dayOfWeek(beginDay);
                // 当该日为周六周日, 减去一天
                if(dayOfWeek == 7 || dayOfWeek == 1){
                    // 减去一天
                    betweenWorkingDay = betweenWorkingDay - 1;
                }
            }
        }
        if(isBefore){
            // 如果结束时间早于起始时间, 则返回负数
            betweenWorkingDay = -betweenWorkingDay;
        }
        return betweenWorkingDay;
    }

    /**
     * 从某一天起在当前基础上加上指定天数
     * @param beginDate 起始时间
     * @param days 指定天数
     */
    public static Date addNaturalDay(Date beginDate, int days){
        if(beginDate==null){
            throw new IllegalArgumentException("参数beginDate(初始日期)为null");
        }
        // days may be negative; only beginDate is checked.
        return DateUtils.addDays(beginDate, days);
    }

    /**
     * 添加工作日
     * @param beginDate 起始时间
     * @param days 指定天数, 当为负数时, 在起始之前
     */
    public static Date addWorkingDay(Date beginDate, int days){
        if(beginDate==null){
            throw new IllegalArgumentException("参数beginDate(初始日期)为null");
        }
        // 取得初始日期的天
        Date beginDay = DateUtils.truncate(beginDate, Calendar.DAY_OF_MONTH);
        // 取得相应配置
        IHolidayService holidayService = (IHolidayService) getSpringBean(HolidayServiceImpl.class);
        // Only the start bound is passed when going forward and only the end bound when going
        // back; which rows come back is up to findHoliday.
        Map<String, Object> param = new HashMap<String, Object>();
        // 计算的天数
        int count = days;
        // 正向计算
        if(count > 0){
            // 添加起始时间
            param.put("KSSJ", beginDay);
            // 存放假期
            List<Map<String, Object>> holidayList = holidayService.findHoliday(param);
            // 存放所有节假日的Map, key为某一天, value为假日类型, 犹如绘制了一张节假日日历
            Map<Date, String> holidayMap =  convertHoliday(holidayList);
            // 当还有日期未划分完时
            while(count > 0){
                // Each day after the start is tested, and days off leave count unchanged, so the
                // result is the days-th working day after the start. For example, Friday 14:30
                // with days 1 and nothing configured skips Saturday and Sunday and lands on
                // Monday.
                beginDay = DateUtils.addDays(beginDay, 1);
                String holidayType = holidayMap.get(beginDay);
                if("1".equals(holidayType)){
                    // 当该日为节假日时, 不处理
                    continue;
                }else if("2".equals(holidayType)){
                    // 当该日为工作日
                    count--;
                }else{// 当该日无配置时
                    int dayOfWeek = DateUtil.dayOfWeek(beginDay);
                    if(dayOfWeek == 7 || dayOfWeek == 1){
                        // 当该日为周六周日, 不处理
                        continue;
                    }
                    // 其余情况减去1天
                    count--;
                }
            }
            // 负向计算
        }else if(count < 0){
            // 添加负向时间
            param.put("JSSJ", beginDay);
            // 存放假期
            List<Map<String, Object>> holidayList = holidayService.findHoliday(param);
            // 存放所有节假日的Map, key为某一天, value为假日类型, 犹如绘制了一张节假日日历
            Map<Date, String> holidayMap =  convertHoliday(holidayList);
            // 当还有日期未划分完时
            while(count < 0){
                // Mirror of the forward walk: it steps back one day at a time until count rises to
                // zero.
                beginDay = DateUtils.addDays(beginDay, -1);
                String holidayType = holidayMap.get(beginDay);
                if("1".equals(holidayType)){
                    // 当该日为节假日时, 不处理
                    continue;
                }else if("2".equals(holidayType)){
                    // 当该日为工作日
                    count++;
                }else{// 当该日无配置时
                    int dayOfWeek = DateUtil.dayOfWeek(beginDay);
                    if(dayOfWeek == 7 || dayOfWeek == 1){
                        // 当该日为周六周日, 不处理
                        continue;
                    }
                    // 其余情况减去1天
                    count++;
                }
            }
        }
        // 计算后的时间
        String prefix = DateFormatUtils.format(beginDay, "yyyy-MM-dd ");
        // 当前的时间
        String suffix = DateFormatUtils.format(beginDate, "HH:mm:ss");
        // The found day keeps beginDate's time of day: its date part and beginDate's HH:mm:ss are
        // formatted and parsed back together, so milliseconds are dropped. Monday plus 14:30:00
        // gives Monday 14:30:00, and days 0 gives beginDate's own day and time.
        try {
               // 拼接后转换为时间
            return DateUtils.parseDate(prefix + suffix, new String[]{"yyyy-MM-dd HH:mm:ss"});
        } catch (ParseException e) {
            // A ParseException is wrapped in an unchecked RuntimeException that carries the joined
            // text.
            throw new RuntimeException("字符串转日期异常, 字符串 : " + prefix + suffix, e);
        }
    }

    /**
     * Expands each row's KSSJ to JSSJ range into one entry per day, both ends included, so a row
     * from the 1st to the 3rd adds three keys. Later rows overwrite earlier ones on a shared day.
     * A null KSSJ or JSSJ makes betweenNaturalDay throw IllegalArgumentException.
     */
    private static Map<Date, String> convertHoliday(List<Map<String, Object>> holidayList) {
        Map<Date, String> result = new HashMap<Date, String>();
        for(Map<String, Object> holidayMap : holidayList){
            Date beginDay = MapUtils.getUtilDate(holidayMap, "KSSJ");
            Date endDay = MapUtils.getUtilDate(holidayMap, "JSSJ");
            String holidayType = MapUtils.getString(holidayMap, "JJRLX");
            // The loop runs while the current day is not after the end day. Keys keep KSSJ's time
            // of day, because only the range test truncates.
            while(Toolkit.betweenNaturalDay(beginDay, endDay)>-1){
                result.put(beginDay, holidayType);
                beginDay = DateUtils.addDays(beginDay, 1);
            }
        }
        return result;
    }

    public static List<String> getDataSources() {
        WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
        ApplicationContext aapContext = SpringContextHolder.getApplicationContext();
        // Bean names from the web application context and the SpringContextHolder context are
        // merged and then deduplicated through a HashSet, which does not keep their order.
        String[] webNames = context.getBeanDefinitionNames();
        String[] dsNames = aapContext.getBeanDefinitionNames();
        String[] result = Arrays.copyOf(webNames, webNames.length + dsNames.length);
        System.arraycopy(dsNames, 0, result, webNames.length, dsNames.length);
        List<String> dataSources = new ArrayList<>();
        Set<String> names = new HashSet<>(Arrays.asList(result));
        for (String name : names) {
            // Names containing "sessionFactory4jdbc/" keep everything after their first 15
            // characters, so "sessionFactory4jdbc/main" becomes "jdbc/main". The cut takes the
            // name to start with that prefix.
            if (name.contains("sessionFactory4jdbc/")) {
                String dataSourceName = name.substring("sessionFactory4".length(), name.length());
                dataSources.add(dataSourceName);
            }
        }
        ISystemService systemService = (ISystemService) Toolkit
                .getSpringBean(SystemServiceImpl.class);
        List<String> dataList = systemService.getDataSources();
        // 去掉已在系统中登记的数据源
        for (int i = 0; i < dataSources.size(); i++) {
            // Empty names are kept and never compared with the registered list.
            if (StringUtils.isEmpty(dataSources.get(i))) {
                continue;
            }
            for (String s : dataList) {
                if (s.equals(dataSources.get(i))) {
                    // After remove(i) the later elements shift left, so i is stepped back to test
                    // the element that moved into this index. The break stops at the first
                    // registered match.
                    dataSources.remove(i);
                    i--;
                    break;
                }
            }
        }
        return dataSources;
    }
}
