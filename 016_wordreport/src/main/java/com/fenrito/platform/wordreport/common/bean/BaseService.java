/*
 * Base class whose helper rewrites the CJSJ and XGSJ entries of each row map in place, from Date
 * to a formatted string. It uses yyyy-MM-dd unless another pattern is given.
 */
package com.fenrito.platform.wordreport.common.bean;

import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.MapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BaseService {

	protected void changeDateToString(List<Map<String, Object>> datas) {
		changeDateToString(datas, WordReportConstants.DATE_PATTERN);
	}

	protected void changeDateToString(List<Map<String, Object>> datas,
			String format) {
		if (CollectionUtils.isEmpty(datas)) {
			return;
		}
		// A new formatter is made per call, so SimpleDateFormat, which is not thread-safe, is
		// never shared. A row where a field yields no Date keeps that field unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		for (Map<String, Object> data : datas) {
			Date cjsj = MapUtils.getUtilDate(data, "CJSJ");
			if (cjsj != null) {
				data.put("CJSJ", sdf.format(cjsj));
			}

			Date xgsj = MapUtils.getUtilDate(data, "XGSJ");
			if (xgsj != null) {
				data.put("XGSJ", sdf.format(xgsj));
			}
		}
	}
}
