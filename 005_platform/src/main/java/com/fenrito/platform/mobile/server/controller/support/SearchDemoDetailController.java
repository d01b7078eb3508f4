/*
 * Serves the mobile DEMO detail request. It reads XH from the posted body and loads one T_DEMO row
 * joined to the code table and three region lookups. It then rewrites the row's hobby codes
 * through MobileUtils.changeCode2Name. The row, the attachments from MobileUtils.queryFjxx and the
 * T_DEMO_MOBILE_SUN rows whose XTXH equals the same XH go into one JSON object with status_code
 * "0". Any exception along the way is logged and turned into a map holding status_code "-1" and
 * the exception message.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.MobileUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value="框架：DEMO详情", tags={"框架：DEMO详情"})
@Controller("SEARCH_DEMO_DETAIL")
public class SearchDemoDetailController extends BaseController implements IServerController{

	@Override
    @ApiOperation(value="DEMO详情",  httpMethod = "POST", produces = "application/json")
    @RequestMapping("/mobile/support/searchDemoDetail")
	@ResponseBody
	 @SuppressWarnings({ "rawtypes", "unchecked" })
	public Map<String,Object> process(
			@ApiParam(required=true,value="请求参数：{'XH':''}") @RequestBody Map<String,Object> params,
			HttpServletRequest request,HttpServletResponse response)
			throws ServletException, IOException {
		try {
			
            // XH is the only request key read, and the same value is bound to both queries and to
            // the attachment lookup.
            String xh = MapUtils.getString(params, "XH");
           JSONObject datas = new JSONObject();
			QueryHelper helper = new QueryHelper();
			 // Every join is a LEFT JOIN, so a demo row still comes back when its ZY or region
			 // codes have no match; the matching *_NAME column is then empty. HOBBY is selected
			 // twice so HOBBY_NAME can be rewritten below while HOBBY keeps the raw codes.
			 // SFYX_NAME maps exactly 'YES' to one label and every other value, NULL included, to
			 // the other.
			 String sql = "SELECT DEMO.XH,DEMO.XM,DEMO.AGE,DEMO.SHENG,DEMO.SHI,DEMO.QX,DEMO.ZY,GGDMZ.DMMC ZY_NAME,"
			 		+ "U_POWER.P_TO_CHAR(DEMO.BIRTHDAY,'yyyy-MM-dd') BIRTHDAY,"
			 		+ "XZQH1.XZQH SHENG_NAME, XZQH2.XZQH SHI_NAME, XZQH3.XZQH QX_NAME,"
			 		+ "DEMO.BGDH,DEMO.MOBILE,DEMO.FAX,DEMO.EMAIL,DEMO.HOBBY,DEMO.HOBBY HOBBY_NAME,"
			 		+ "DEMO.SFYX,(CASE WHEN DEMO.SFYX = 'YES' THEN '是' ELSE '否' END) SFYX_NAME,DEMO.BZ  "
			 		+ "FROM T_DEMO DEMO "
			 		+ " LEFT JOIN T_PLATFORM_GGDMZ GGDMZ ON GGDMZ.DM = DEMO.ZY AND GGDMZ.DMJBH = 'ZY'"
			 		+ " LEFT JOIN T_PLATFORM_XZQHDM XZQH1 ON XZQH1.XZQHDM = DEMO.SHENG "
			 		+ " LEFT JOIN T_PLATFORM_XZQHDM XZQH2 ON XZQH2.XZQHDM = DEMO.SHI "
			 		+ " LEFT JOIN T_PLATFORM_XZQHDM XZQH3 ON XZQH3.XZQHDM = DEMO.QX "
			 		+ " WHERE DEMO.XH = ? ";
			 helper.setHql(sql);
			 helper.addParameter(Types.VARCHAR, xh);
			 JdbcDAO dao = new JdbcDAO();
			 // If no row comes back as null, the demo.set call below throws, and the catch block
			 // answers with status -1.
			 DynaBean demo = dao.getSingleRow(null, helper);
			 // Only the HOBBY_NAME copy is converted, and it must happen before the bean is
			 // serialized on the data_object line.
			 demo.set("HOBBY_NAME", MobileUtils.changeCode2Name(BeanUtils.getString(demo, "HOBBY_NAME"), "@", "HOBBY", ","));
			datas.put("status_code", "0");
	
			datas.put("data_object", JSONObject.fromObject(demo));
			datas.put("data_files", MobileUtils.queryFjxx(xh, null));
			helper.setHql("SELECT XH,KMMC,XF,U_POWER.P_TO_CHAR(JXKSSJ,'yyyy-MM-dd') JXKSSJ,U_POWER.P_TO_CHAR(JXJSSJ,'yyyy-MM-dd') JXJSSJ FROM T_DEMO_MOBILE_SUN WHERE XTXH = ? ");
			// The helper is reused, so the value bound for the first query is dropped before XH is
			// bound again for this query's single placeholder.
			helper.clearParameters();
			helper.addParameter(Types.VARCHAR, xh);
			List<DynaBean> projectList = dao.getListValue(null, helper);
			datas.put("project_array", JSONArray.fromObject(projectList));			
			// The assembled JSON is rendered to a string and parsed by JsonHelper into the Map
			// that @ResponseBody returns.
			return JsonHelper.jsonString2Map(datas.toString());
		}catch (Exception e) {
			 // Some exceptions carry no message, in which case both the log entry and error_msg
			 // are null.
			 SysLog.error(this.getClass(), e.getMessage());
			 Map<String,Object> map = new HashMap<String,Object>();
			 map.put("status_code", "-1");
			 map.put("error_msg", e.getMessage());
			 return map;
		}
	}

	// Both list controllers and the feedback controllers return the same mime type and version.
	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
