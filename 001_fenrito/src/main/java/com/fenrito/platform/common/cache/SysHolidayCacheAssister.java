/*
 * Mirrors holiday records into the shared database-sourced SysHolidayCache, whose map is keyed by
 * day strings in yyyyMMdd form. init registers this object with the holiday notice service and
 * loads the cache from the database, and reload loads it again. saveCache writes a Holiday or
 * WorkingDay marker for each day from KSSJ through JSSJ, and deleteCache removes the entries for
 * the same span; getCache and getAll return null.
 */
package com.fenrito.platform.common.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.system.holiday.service.impl.HolidayNoticeService;
import com.fenrito.platform.util.timer.HolidayFromSource;
import com.fenrito.platform.util.timer.HolidayType;
import com.fenrito.platform.util.timer.SysHolidayCache;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 系统节假日信息
 */
@Component( "SysHolidayCacheAssister" )
public class SysHolidayCacheAssister extends CacheTemplate< Map< String, Object > > {

    /** 缓存名称 */
    private static final String CACHE_NAME = "SysHolidayCacheAssister";

    /** 通知类 */
    @Resource( name = "HolidayNoticeService" )
    private HolidayNoticeService noticeService;

    public String getKey() {

        return CACHE_NAME;
    }

    @Override
    public void deleteCache( Map< String, Object > holiday ) {
        // Empty records, and records lacking either KSSJ or JSSJ, are ignored.
        if ( CollectionUtils.isEmpty( holiday ) ) {
            return;
        }
        Date kssj = MapUtils.getUtilDate( holiday, "KSSJ" );
        Date jssj = MapUtils.getUtilDate( holiday, "JSSJ" );
        if ( null == kssj || null == jssj ) {
            return;
        }
        Map< String, String > holidayMap = SysHolidayCache.getInstance( HolidayFromSource.db ).getHolidays();
        //从开始时间到结束时间，依次从缓存中移除
        while ( kssj.before( DateUtils.addDays( jssj, 1 ) ) && !DateUtils.isSameDay( kssj, DateUtils.addDays( jssj, 1 ) ) ) {
            String rq = DateFormatUtils.format( kssj, "yyyyMMdd" );
            if ( holidayMap.containsKey( rq ) ) {
                holidayMap.remove( rq );
            }
            kssj = DateUtils.addDays( kssj, 1 );
        }
    }

    @Deprecated
    public List< Map< String, Object > > getAll() {
        return null;
    }

    @Deprecated
    @Override
    public Map< String, Object > getCache( String arg0 ) {
        return null;
    }

    public boolean init() {
        this.noticeService.addListener( this ); // 注册监听服务
        SysHolidayCache sysHolidayCache = SysHolidayCache.getInstance( HolidayFromSource.db );
        // init loads from the database itself after registering, so the cache is filled before any
        // save or delete notice arrives.
        sysHolidayCache.loadFormDatabase();
        return true;
    }

    public boolean reload() {
        SysHolidayCache sysHolidayCache = SysHolidayCache.getInstance( HolidayFromSource.db );
        sysHolidayCache.loadFormDatabase();
        return true;
    }

    @Override
    public void saveCache( Map< String, Object > holiday ) {

        // Uses the same loop bounds as deleteCache, so saving and deleting one record cover the
        // same days.
        Map< String, String > holidayMap = SysHolidayCache.getInstance( HolidayFromSource.db ).getHolidays();
        Date kssj = MapUtils.getUtilDate( holiday, "KSSJ" );
        Date jssj = MapUtils.getUtilDate( holiday, "JSSJ" );
        if ( null == kssj || null == jssj ) {
            return;
        }
        String holidayType = MapUtils.getString( holiday, "JJRLX" ); //节假日类型
        String sfxx = "";
        // JJRLX "1" maps to Holiday and "2" to WorkingDay; any other value stores an empty string
        // for every day of the span.
        if ( "1".equals( holidayType ) ) { //休息日
            sfxx = HolidayType.Holiday.toString();
        } else if ( "2".equals( holidayType ) ) { //工作日
            sfxx = HolidayType.WorkingDay.toString();
        }
        //从开始时间到结束时间，依次写入节假日类型
        while ( kssj.before( DateUtils.addDays( jssj, 1 ) ) && !DateUtils.isSameDay( kssj, DateUtils.addDays( jssj, 1 ) ) ) {
            String rq = DateFormatUtils.format( kssj, "yyyyMMdd" );
            // Overwrites whatever marker the day already had.
            holidayMap.put( rq, sfxx );
            kssj = DateUtils.addDays( kssj, 1 );
        }

    }
}
