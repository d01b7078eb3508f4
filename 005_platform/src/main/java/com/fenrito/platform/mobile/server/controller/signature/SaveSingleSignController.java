/*
 * Records that the current user's signature was placed on a document. It first reads one active
 * T_SIGNATURE row whose QXYH contains the user's share id, with bzbh and an optional formatted
 * time as literal columns. It then inserts an HTMLSignature row that links documentId to that
 * row's XH (as SIGNATUREID), along with bzbh, the time and the share id as CJR. The selected row
 * is returned as data_json with status_code "0". If no signature matches, the response is "-1" and
 * nothing is inserted. The select and the insert share one connection, which the finally block
 * closes.
 */
package com.fenrito.platform.mobile.server.controller.signature;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value="签章：保存签章", tags = "签章：保存签章")
@Controller("SAVE_SINGLE_SIGN")
public class SaveSingleSignController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "保存签章", httpMethod = "POST", produces = "application/json")
	@RequestMapping("/mobile/signature/saveSingleSign")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{'documentId':'', 'bzbh':''}") @RequestBody Map<String, Object> params, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Connection conn = null;
		try {
			String signTime = Toolkit.getConfigValue("bd.sys.config.mobile.signature.time");
			String documentId = MapUtils.getString(params, "documentId");
			String bzbh = MapUtils.getString(params, "bzbh");

			JdbcDAO dao = new JdbcDAO();
			conn = dao.getConnection();
			
			String signatureId = "";
			// curDate2 is the single time source. Its text goes into CJSJ of the returned JSON and
			// its Timestamp into the inserted row, so both describe the same instant. When
			// signTime is not "1", the text is empty and CJSJ is inserted as null.
			Date curDate2 = "1".equals(signTime) ? new Date() : null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = "1".equals(signTime) ? sdf.format(curDate2) : "";
			// bzbh is embedded as a string literal, so single quotes are doubled
			String selectSql = "SELECT WD.WJID,'" + (bzbh == null ? null : bzbh.replace("'", "''")) + "' AS BZBH,TURE.XH AS SIGNATUREID ,WD.MLSY WDLJ,TURE.QZMC ,'" + dateStr
					+ "' AS CJSJ FROM T_SIGNATURE TURE LEFT JOIN T_PLATFORM_WJ_WJXX WD ON TURE.XH=WD.YWSJID  WHERE TURE.QXYH LIKE '%" + ActionHelper.getShareId()
					+ "%' AND TURE.SFYX='1' ";
			// Unlike the add handler there is no QZLX filter, so a signature of any type with
			// SFYX='1' can match.
			QueryHelper qHelper = new QueryHelper(selectSql);

			// If several signatures match, only the row returned here is saved.
			DynaBean bean= dao.getSingleRow(conn, qHelper);
			if (bean != null) {
				// SIGNATUREID is the XH column. A null value would make toString throw, which
				// lands in the catch before any insert.
				signatureId = bean.get("SIGNATUREID").toString();
				
				qHelper.clearParameters();
				String sql = "INSERT INTO HTMLSignature (DOCUMENTID,SIGNATUREID,BZBH,CJSJ,CJR) VALUES (?,?,?,?,?) ";
				QueryHelper qHelper2 = new QueryHelper(sql);
				// Parameters are added in the order of the five placeholders: DOCUMENTID,
				// SIGNATUREID, BZBH, CJSJ, CJR.
				qHelper2.addParameter(Types.VARCHAR, documentId);
				qHelper2.addParameter(Types.VARCHAR, signatureId);
				qHelper2.addParameter(Types.VARCHAR, bzbh);
				// Integer division and multiplication by 1000 drop the milliseconds so the stored
				// time matches the second-precision text. For example, 1700000000123 ms becomes
				// 1700000000000.
				qHelper2.addParameter(Types.TIMESTAMP, curDate2 == null ? null : new Timestamp(curDate2.getTime() / 1000 * 1000));
				qHelper2.addParameter(Types.VARCHAR, ActionHelper.getShareId());
				// Runs on the same connection as the select and before the response is built, so
				// an insert failure returns "-1" instead of the row.
				dao.executeSQL(conn, qHelper2);
				JSONObject jbxx = JSONObject.fromObject(bean);
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("status_code", "0");
				resultMap.put("data_json", jbxx);
				return resultMap;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("status_code", "-1");
				map.put("error_msg", "无法保存签章");
				return map;
			}
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", e.getMessage());
			return map;
		} finally {
			// Runs on every path, including the returns from both branches and the catch.
			CloseUtils.close(new Connection[] { conn });
		}
	}

	/**
	 * IServerController contract: version 1 and a text/json MIME type.
	 */
	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getMimeType() {
		return "text/json";
	}
}
