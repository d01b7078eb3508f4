package com.fenrito.platform.system.holiday.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.holiday.exception.HolidayException;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holiday maintenance. Add and update return -1 and set isRepeat in the map when the entry clashes
 * with an existing one, otherwise the affected row count.
 */
public interface IHolidayService {
	/**
	 * 查询节假日
	 * @Title: findHoliday 
	 * @param holidayMap
	 * @return
	 * @throws HolidayException
	 */
	public List<Map<String, Object>> findHoliday(Map<String, Object> holidayMap) throws HolidayException;
	
	/**
	 * 查询节假日（分页）
	 * @Title: findHolidayPaging 
	 * @param holidayMap
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws HolidayException
	 */
	public PageInfo<Map<String, Object>> findHolidayPaging(Map<String, Object> holidayMap, int pageNum, int pageSize) throws HolidayException;
	
	/**
	 * 添加节假日
	 * @Title: addHoliday 
	 * @param holidayMap
	 * @return
	 * @throws HolidayException
	 */
	public int addHoliday(Map<String, Object> holidayMap) throws HolidayException;
	
	/**
	 * 更新节假日
	 * @Title: updateHoliday 
	 * @param holidayMap
	 * @return
	 * @throws HolidayException
	 */
	public int updateHoliday(Map<String, Object> holidayMap) throws HolidayException;
	
	/**
	 * 删除节假日
	 * @Title: deleteHoliday 
	 * @param holidayMap
	 * @return
	 * @throws HolidayException
	 */
	public int deleteHoliday(Map<String, Object> holidayMap) throws HolidayException;
	
	/**
	 * 查询指定日期的节假日
	 * @param day
	 * @return
	 * @throws HolidayException
	 */
	public Map<String, Object> getHolidayByDay(Date day) throws HolidayException;
}
