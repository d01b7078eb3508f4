/*
 * Multi-sheet import service in which validate4Sheets returns null and handleData4Sheets does
 * nothing with the sheets it receives.
 */
package com.fenrito.platform.maintain.demo.service.impl;

import com.fenrito.platform.common.component.excel.service.AImportExcelService4Sheets;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DemoImportExcelServiceImpl4Sheet extends AImportExcelService4Sheets {

	@Override
	public List<List<Map<String, Object>>> validate4Sheets(
			List<List<Map<String, Object>>> data) throws Exception {
		return null;
	}

	@Override
	public void handleData4Sheets(List<List<Map<String, Object>>> data,
			UserVO user) throws Exception {
	}

}
