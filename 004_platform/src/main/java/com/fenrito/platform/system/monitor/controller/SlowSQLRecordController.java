/*
 * Serves the slow-SQL monitoring screens. The two GET handlers return fixed view names. The two
 * POST handlers read a JSON body as a map and take pageNum and pageSize from it. They pass the
 * whole map to the injected service and return its page of row maps as JSON. Service failures
 * propagate as MonitorException.
 */
package com.fenrito.platform.system.monitor.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.system.monitor.exception.MonitorException;
import com.fenrito.platform.system.monitor.service.ISlowSQLRecordService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 概要：执行慢的SQL的查询和记录<br>
 */
@Controller
@RequestMapping("/platform/system/monitor/slowsqlrecordcontroller")
public class SlowSQLRecordController extends BaseController {

	/**
	 * The controller only reads the paging values and forwards the map; all querying is done by
	 * this injected service.
	 */
	@Autowired
	private ISlowSQLRecordService slowSQLRecordServiceImpl;

	/**
	 * 概要：打开SQL监控页面<br>
	 * @return
	 * @throws MonitorException
	 */
	@RequestMapping(value="/tosqlmointor",method=RequestMethod.GET)
	public String toSQLmointor()throws MonitorException
	{
		return "platform/system/mointor/sqlmointor/sqlmointor";
	}

	/**
	 * 概要：打开SQL详情页面<br>
	 * @param jlxh
	 * @param model
	 * @return
	 * @throws MonitorException
	 */
	@RequestMapping(value="/tosqldetail",method=RequestMethod.GET)
	public String toSqlDetail(String jlxh,Model model)throws MonitorException
	{
		// The jlxh request parameter reaches the detail view as JLXH; if the parameter is absent,
		// the attribute is null.
		model.addAttribute("JLXH",jlxh);
		return "platform/system/mointor/sqlmointor/sqldetail";
	}

	/**
	 * SQL查询执行信息
	 * @param objData
	 * @return
	 * @throws MonitorException
	 */
	@RequestMapping(value="/querySqlByCondition",method=RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String,Object>> querySQLByCondition(@RequestBody Map<String,Object> objData)throws MonitorException
	{
		// The whole body, paging keys included, is passed on as the filter map. A missing pageNum
		// or pageSize unboxes null into an int and throws NullPointerException. A value that is
		// not an Integer throws ClassCastException.
		return slowSQLRecordServiceImpl.findSlowSQLRecord(objData, (Integer)objData.get("pageNum"), (Integer)objData.get("pageSize"));
	}

	/**
	 * SQL查询执行信息中查询分组之后的信息
	 * @param objData
	 * @return
	 * @throws MonitorException
	 */
	@RequestMapping(value="/findslowsqlgroup",method=RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String,Object>> findSlowSQLGroup(@RequestBody Map<String,Object> objData)throws MonitorException
	{
		// Same paging extraction as querySQLByCondition, but the service returns grouped rows.
		return slowSQLRecordServiceImpl.findSlowSQLGroup(objData, (Integer)objData.get("pageNum"), (Integer)objData.get("pageSize"));
	}
}
