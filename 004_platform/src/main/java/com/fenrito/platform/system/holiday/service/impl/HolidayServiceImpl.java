/*
 * Implements holiday maintenance on top of HolidayDAO. Add and update first convert KSSJ/JSSJ from
 * yyyy-MM-dd strings to dates and reject a duplicate by returning -1 with isRepeat set. They then
 * write the main record and start a background thread that mirrors the change into the per-day
 * table. Update and delete publish NOTICE_DELETE for the stored record first; add and update then
 * publish NOTICE_ADD or NOTICE_UPDATE. Errors are logged and rethrown as HolidayException.
 */
package com.fenrito.platform.system.holiday.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.holiday.dao.HolidayDAO;
import com.fenrito.platform.system.holiday.exception.HolidayException;
import com.fenrito.platform.system.holiday.service.IHolidayService;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service
public class HolidayServiceImpl extends BaseService implements IHolidayService {
    @Autowired
    private HolidayDAO holidayDAO;

    @Resource(name = "HolidayNoticeService")
    private HolidayNoticeService noticeService;

    private static final String FORMAT_DATE_EXCEPTION_MSG = "格式化日期异常";

    /**
     * 查询
     */
    @Override
    public List<Map<String, Object>> findHoliday(Map<String, Object> holidayMap) throws HolidayException {
        try {
            return holidayDAO.findHoliday(holidayMap);
        } catch (Exception ex) {
            LoggerUtil.error(this.getClass(), "查询节假日异常： holidayMap : {}", new Object[]{holidayMap, ex});
            throw new HolidayException("查询节假日异常, holidayMap : " + holidayMap, ex);
        }
    }

    /**
     * 查询(分页)
     */
    @Override
    public PageInfo<Map<String, Object>> findHolidayPaging(Map<String, Object> holidayMap, int pageNum, int pageSize) throws HolidayException {
        try {
            // startPage runs right before findHoliday so the paging applies to that query;
            // PlatformPageInfo then wraps the returned list.
            DataHelper.startPage(pageNum, pageSize);
            List<Map<String, Object>> holidayMapList = holidayDAO.findHoliday(holidayMap);
            return new PlatformPageInfo<Map<String, Object>>(holidayMapList);
        } catch (Exception ex) {
            LoggerUtil.error(this.getClass(), "查询节假日(分页)异常：" + "holidayMap : {}, pageNum : {}, pageSize : {}", new Object[]{holidayMap, pageNum, pageSize, ex});
            throw new HolidayException("查询节假日(分页)异常, holidayMap : " + holidayMap + ", pageNum : " + pageNum + ", pageSize : " + pageSize, ex);
        }
    }

    /**
     * 添加
     */
    @Override
    public int addHoliday(Map<String, Object> holidayMap) throws HolidayException {
        try {
            // Dates are parsed before the duplicate check, so findRepeatCount and the insert both
            // receive Date values rather than strings.
            this.formatDate(holidayMap);

            int count = -1;

            if (holidayDAO.findRepeatCount(holidayMap) > 0) {
                holidayMap.put("isRepeat", true);
                return count;
            }

            // XH is generated only after the duplicate check passes, so a rejected request gets no
            // id.
            holidayMap.put("XH", Toolkit.getID());
            this.createBaseInfo(holidayMap);

            count = holidayDAO.addHoliday(holidayMap);

            //同步添加原节假日管理表
            final Map<String, Object> oldHolidayMap = new HashMap<String, Object>(holidayMap);
            // Per-day rows may be written after this method returns. The returned count covers
            // only the main insert, and a failure in addOldHoliday is logged in that thread rather
            // than reaching the caller.
            new Thread(new Runnable() {
                public void run() {
                    addOldHoliday(oldHolidayMap);
                }
            }
            ).start();

            //发布服务
            this.noticeService.notice("NOTICE_ADD", holidayMap);
            return count;
        } catch (Exception ex) {
            LoggerUtil.error(this.getClass(), "添加节假日异常：" + holidayMap, ex);
            throw new HolidayException("添加节假日异常：" + holidayMap, ex);
        }
    }

    /**
     * Writes one row per calendar day from KSSJ to JSSJ inclusive, each with RQ set to that day
     * and SFXX chosen from JJRLX. Both dates must already be Date values from formatDate.
     */
    private void addOldHoliday(Map<String, Object> holidayMap) throws HolidayException {
        try {
            Date kssj = (Date) holidayMap.get("KSSJ");
            Date jssj = (Date) holidayMap.get("JSSJ");
            String holidayType = MapUtils.getString(holidayMap, "JJRLX");
            // JJRLX "1" and "2" select two fixed SFXX labels. Any other value leaves SFXX as the
            // map already holds it.
            if ("1".equals(holidayType)) {
                holidayMap.put("SFXX", "节假日");
            } else if ("2".equals(holidayType)) {
                holidayMap.put("SFXX", "正常上班");
            }

            // Example: a start three days before the end writes rows for those four days. After
            // the fourth row, kssj is the day after JSSJ and the loop stops. A start later than
            // the end writes nothing.
            while (!DateUtils.isSameDay(kssj, DateUtils.addDays(jssj, 1)) && !kssj.after(jssj)) {
                holidayMap.put("RQ", kssj);
                try {
                    holidayDAO.addOldHoliday(holidayMap);
                } catch (Exception ex) {
                    //捕捉唯一值异常
                    if (ex instanceof DuplicateKeyException) {
                        LoggerUtil.info(this.getClass(), "节假日时间重复：" + holidayMap);
                    } else {
                        throw new HolidayException("新增节假日出错：" + holidayMap, ex);
                    }
                }
                kssj = DateUtils.addDays(kssj, 1);
            }
        } catch (Exception e) {
            LoggerUtil.error(HolidayServiceImpl.class, "原节假日管理表: 添加节假日异常：" + holidayMap, e);
            throw new HolidayException("原节假日管理表: 添加节假日异常：" + holidayMap, e);
        }
    }

    /**
     * 更新
     */
    @Override
    public int updateHoliday(Map<String, Object> holidayMap) throws HolidayException {
        try {
            this.formatDate(holidayMap);
            int count = -1;
            // Same duplicate rule as addHoliday: -1 is returned with isRepeat set, and nothing
            // else runs.
            if (holidayDAO.findRepeatCount(holidayMap) > 0) {
                holidayMap.put("isRepeat", true);
                return count;
            }

            final String xh = MapUtils.getString(holidayMap, "XH");
            // The stored record is read and announced as NOTICE_DELETE before the update
            // overwrites it. The new values follow later as NOTICE_UPDATE.
            Map<String, Object> oldHoliday = holidayDAO.findHolidayByXh(xh);
            this.noticeService.notice("NOTICE_DELETE", oldHoliday);
            this.createBaseInfo(holidayMap);
            count = holidayDAO.updateHoliday(holidayMap);
            //同步修改原节假日管理表
            final Map<String, Object> oldHolidayMap = new HashMap<String, Object>(holidayMap);
            new Thread(new Runnable() {
                public void run() {
                    // deleteOldHoliday is given an XHList holding only this XH, the same key that
                    // deleteHoliday receives. addOldHoliday then rewrites the days for the new
                    // range.
                    oldHolidayMap.put("XHList", new String[]{xh});
                    holidayDAO.deleteOldHoliday(oldHolidayMap);
                    addOldHoliday(oldHolidayMap);
                }
            }
            ).start();

            //发布服务
            this.noticeService.notice("NOTICE_UPDATE", holidayMap);
            return count;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "更新节假日异常：" + holidayMap, e);
            throw new HolidayException("更新节假日异常：" + holidayMap, e);
        }
    }

    /**
     * 删除
     */
    @Override
    @SuppressWarnings("unchecked")
    public int deleteHoliday(Map<String, Object> holidayMap) throws HolidayException {
        try {
            // XHList holds the XH values to delete. Each stored record is fetched and announced
            // before the delete, while it can still be found. A null or empty list skips the
            // notices.
            List<String> xhs = (List<String>) holidayMap.get("XHList");
            if (CollectionUtils.isNotEmpty(xhs)) {
                for (String xh : xhs) {
                    Map<String, Object> oldHoliday = holidayDAO.findHolidayByXh(xh);
                    this.noticeService.notice("NOTICE_DELETE", oldHoliday);
                }
            }
            // The whole map, including XHList, goes to both deletes. Unlike add and update, the
            // background thread uses the caller's map itself, not a copy.
            int count = holidayDAO.deleteHoliday(holidayMap);
            //同步删除原节假日管理表
            new Thread(new Runnable() {
                public void run() {
                    holidayDAO.deleteOldHoliday(holidayMap);
                }
            }
            ).start();
            return count;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "删除节假日异常：" + holidayMap, e);
            throw new HolidayException("删除节假日异常：" + holidayMap, e);
        }
    }

    /**
     * 查询指定日期的节假日
     *
     * @param day
     * @throws HolidayException
     */
    @Override
    public Map<String, Object> getHolidayByDay(Date day) throws HolidayException {
        try {
            return holidayDAO.getHolidayByDay(day);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询指定日期的节假日异常：" + day, e);
            throw new HolidayException("查询指定日期的节假日异常：" + day, e);
        }
    }

    /**
     * 格式化日期
     */
    private void formatDate(Map<String, Object> holidayMap) {
        // Both dates are read as strings and parsed strictly as yyyy-MM-dd, and the parsed Date
        // replaces the string in the map. A missing or empty value is left as it is. A value that
        // does not parse raises HolidayException.
        String startDate = MapUtils.getString(holidayMap, "KSSJ");
        String endDate = MapUtils.getString(holidayMap, "JSSJ");
        try {
            if (StringUtils.isNotEmpty(startDate)) {
                holidayMap.put("KSSJ", DateUtils.parseDateStrictly(startDate, new String[]{"yyyy-MM-dd"}));
            }
            if (StringUtils.isNotEmpty(endDate)) {
                holidayMap.put("JSSJ", DateUtils.parseDateStrictly(endDate, new String[]{"yyyy-MM-dd"}));
            }
        } catch (ParseException e) {
            LoggerUtil.error(this.getClass(), FORMAT_DATE_EXCEPTION_MSG, e);
            throw new HolidayException(FORMAT_DATE_EXCEPTION_MSG, e);
        }
    }

}
