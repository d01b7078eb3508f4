/*
 * Holiday data access with map parameters. It searches, looks up by XH, counts duplicates, and
 * inserts, updates and deletes main records. addOldHoliday and deleteOldHoliday handle per-day
 * rows, and there is a single-date lookup.
 */
package com.fenrito.platform.system.holiday.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.Date;
import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface HolidayDAO extends BaseDAO {

    public List<Map<String, Object>> findHoliday(Map<String, Object> holidayMap);

    public Map<String, Object> findHolidayByXh(String xh);

    public int findRepeatCount(Map<String, Object> holidayMap);

    public int addHoliday(Map<String, Object> holidayMap);

    public int updateHoliday(Map<String, Object> holidayMap);

    public int deleteHoliday(Map<String, Object> holidayMap);

    public int addOldHoliday(Map<String, Object> holidayMap);

    public int deleteOldHoliday(Map<String, Object> holidayMap);

    public Map<String, Object> getHolidayByDay(Date day);
}
