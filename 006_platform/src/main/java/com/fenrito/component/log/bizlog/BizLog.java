package com.fenrito.component.log.bizlog;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fenrito.component.log.bizlog.model.BizOperationLogVO;
import com.fenrito.component.log.cmommon.utils.LogRecordWriter;

/**
 * <p>
 * 类说明：业务日志。operate 记录一次业务操作，dataTrace 记录某个业务对象在某时刻的数据快照（数据留痕）。
 * 记录经 LogRecordWriter 落地。
 * </p>
 */
public final class BizLog {

	private BizLog() {
	}

	/**
	 * 记录业务操作，未填操作时间时取当前时间
	 */
	public static void operate(BizOperationLogVO vo) {
		if (vo == null) {
			return;
		}
		if (vo.getCzsj() == null) {
			vo.setCzsj(new Date());
		}
		LogRecordWriter.write("bizlog.operate", vo);
	}

	/**
	 * 数据留痕
	 *
	 * @param module
	 *            模块标识
	 * @param id
	 *            业务对象编号
	 * @param data
	 *            对象当前数据，删除时为 null
	 */
	public static void dataTrace(String module, String id, Object data) {
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("mkbs", module);
		record.put("dxxh", id);
		record.put("sj", data);
		record.put("jlsj", new Date());
		LogRecordWriter.write("bizlog.datatrace", record);
	}
}
