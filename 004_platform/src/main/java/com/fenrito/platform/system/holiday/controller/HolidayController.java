/*
 * HTTP endpoints for holiday maintenance that forward JSON maps to IHolidayService. The management
 * page calls setToken before rendering. Each add, update or delete body must pass validToken
 * before the service runs; a failed check returns getFailMap() without touching data. Paged search
 * reads pageNum and pageSize from the same body as the filters.
 */
package com.fenrito.platform.system.holiday.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.system.holiday.exception.HolidayException;
import com.fenrito.platform.system.holiday.service.IHolidayService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/system/holidaycontroller")
public class HolidayController extends BaseController {
    @Autowired
    private IHolidayService holidayService;

    @RequestMapping("/holidaymanagement")
    public String holidayManagement() throws HolidayException {
        this.setToken();
        return "/platform/system/holiday/holidaymanagement";
    }

    @RequestMapping("/findholiday")
    @ResponseBody
    public PageInfo<Map<String, Object>> findHoliday(@RequestBody Map<String, Object> holidayMap) throws HolidayException {
        // pageNum and pageSize are cast to Integer and unboxed to int, so both must be present as
        // whole numbers. A missing value fails with NullPointerException and a non-integer one
        // with ClassCastException.
        return holidayService.findHolidayPaging(holidayMap, (Integer) holidayMap.get("pageNum"), (Integer) holidayMap.get("pageSize"));
    }

    @RequestMapping("/addholiday")
    @ResponseBody
    public Map<String, Object> addHoliday(@RequestBody Map<String, Object> holidayMap) throws HolidayException {
        if (!this.validToken(holidayMap)) {
            return this.getFailMap();
        }
        // The map is passed along with the count because the service writes isRepeat into it and
        // returns -1 when a duplicate is found.
        return this.getResultMap(holidayService.addHoliday(holidayMap), holidayMap);
    }

    @RequestMapping("/updateholiday")
    @ResponseBody
    public Map<String, Object> updateHoliday(@RequestBody Map<String, Object> holidayMap) throws HolidayException {
        if (!this.validToken(holidayMap)) {
            return this.getFailMap();
        }
        return this.getResultMap(holidayService.updateHoliday(holidayMap), holidayMap);
    }

    @RequestMapping("/deleteholiday")
    @ResponseBody
    public Map<String, Object> deleteHoliday(@RequestBody Map<String, Object> holidayMap) throws HolidayException {
        if (!this.validToken(holidayMap)) {
            return this.getFailMap();
        }
        // Unlike add and update, only the count is passed; the service's delete path sets no
        // isRepeat flag.
        return this.getResultMap(holidayService.deleteHoliday(holidayMap));
    }

}
