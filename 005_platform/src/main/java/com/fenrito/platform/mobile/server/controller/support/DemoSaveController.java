/*
 * Saves one T_DEMO row and upserts its child rows in T_DEMO_MOBILE_SUN, all in one transaction. An
 * empty XH makes it insert a parent with an ID from Toolkit.getID; otherwise the existing parent
 * is updated by XH. Each element of the projectsStr JSON array then becomes an insert or an
 * update, depending on whether it has an XH. A new child's generated XH is written back into its
 * array element. On success the reply carries the parent key and the updated array; on failure
 * everything rolls back and status_code is "-1".
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 保存的Controller
 */
@Api(value = "框架：DEMO保存" , tags = "框架：DEMO删除子表" )
@Controller("DEMO_SAVE")
public class DemoSaveController extends BaseController implements IServerController
{
	@Override
    @ApiOperation(value = "DEMO保存" , httpMethod = "POST", produces = "application/json")
	@RequestMapping({"/mobile/support/demoSave"})
	public @ResponseBody Map<String, Object> process(@ApiParam(required = true , value = "请求参数：{见Demo表字段}")
													@RequestBody Map<String, Object> params,
													HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		//请求参数
		String xh = MapUtils.getString(params, "XH");
		String xm = MapUtils.getString(params, "XM");
		String ageStr = MapUtils.getString(params, "AGE");
		// Stays null until parsed inside the try, so a bad AGE such as "abc" raises
		// NumberFormatException there and becomes a "-1" response.
		Integer age = null;
		String sheng = MapUtils.getString(params, "SHENG");
		String shi = MapUtils.getString(params, "SHI");
		String qx = MapUtils.getString(params, "QX");
		String bgdh = MapUtils.getString(params, "BGDH");
		String mobile = MapUtils.getString(params, "MOBILE");
		String fax = MapUtils.getString(params, "FAX");
		String email = MapUtils.getString(params, "EMAIL");
		String zy = MapUtils.getString(params, "ZY");
		String hobby = MapUtils.getString(params, "HOBBY");
		String sfyx = MapUtils.getString(params, "SFYX");
		String bz = MapUtils.getString(params, "BZ");
		// Expected as yyyy-MM-dd; parsed by sdf only when non-empty.
		String birthday=MapUtils.getString(params, "BIRTHDAY");
		//获取传过来的子表的json数据
 		String projectsStr=MapUtils.getString(params, "projectsStr");
 		// An empty or missing projectsStr leaves this empty array, so the child loop runs zero
 		// times and only the parent is saved.
 		JSONArray projectArray = new JSONArray();
 		if(StringUtils.isNotEmpty(projectsStr))
 		{
 			// This parse runs before the connection is opened and outside the try, so malformed
 			// JSON escapes process instead of producing a "-1" reply.
 			projectArray = JSONArray.fromObject(MapUtils.getString(params, "projectsStr"));
 		}
 		
		JSONObject datas = new JSONObject();
		QueryHelper helper = new QueryHelper();
		JdbcDAO dao = new JdbcDAO();
		Connection connection = dao.getConnection();
		// SimpleDateFormat is lenient by default, so "2020-13-01" is read as 2021-01-01 rather
		// than rejected.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			connection.setAutoCommit(false);
			age = StringUtils.isNotEmpty(ageStr) ? Integer.valueOf(Integer.parseInt(ageStr)) : null;
			String sql = "";
			if (StringUtils.isEmpty(xh))
			{
				// The generated ID replaces xh, so the children's XTXH and the returned data_key
				// both use it.
				xh = Toolkit.getID();
				sql = "INSERT INTO T_DEMO (XH,XM,AGE,SHENG,SHI,QX,BGDH,MOBILE,FAX,EMAIL,ZY,HOBBY,SFYX,BZ,ORGID,CJR,CJSJ,XGR,XGSJ,BIRTHDAY) "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Binding order must match the column list: 20 columns, 20 placeholders, 20
				// addParameter calls.
				helper.addParameter(Types.VARCHAR, xh);
				helper.addParameter(Types.VARCHAR, xm);
				helper.addParameter(Types.INTEGER, age);
				helper.addParameter(Types.VARCHAR, sheng);
				helper.addParameter(Types.VARCHAR, shi);
				helper.addParameter(Types.VARCHAR, qx);
				helper.addParameter(Types.VARCHAR, bgdh);
				helper.addParameter(Types.VARCHAR, mobile);
				helper.addParameter(Types.VARCHAR, fax);
				helper.addParameter(Types.VARCHAR, email);
				helper.addParameter(Types.VARCHAR, zy);
				helper.addParameter(Types.VARCHAR, hobby);
				helper.addParameter(Types.VARCHAR, sfyx);
				helper.addParameter(Types.VARCHAR, bz);
				// ORGID comes from configuration, falling back to an empty string.
				helper.addParameter(Types.VARCHAR, Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid",""));
				// CJR and XGR both get the current user name, and CJSJ and XGSJ both get the
				// current time, so a new row starts with its creator as its last modifier.
				helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
				helper.addParameter(Types.DATE, new Date());
				helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
				helper.addParameter(Types.DATE, new Date());
				helper.addParameter(Types.DATE, (StringUtils.isEmpty(birthday)) ? null : sdf.parse(birthday));
			} else
			{
				// ORGID, CJR and CJSJ are not in the SET list, so an update keeps the creation
				// data; XH is bound last for the WHERE clause.
				sql = "UPDATE T_DEMO SET XM = ? , AGE = ? ,SHENG = ?,SHI = ?,QX = ?,BGDH = ?,MOBILE = ?,FAX = ?,EMAIL = ?,ZY = ?,HOBBY = ?,SFYX = ?,BZ = ?,XGR = ?,XGSJ = ?,BIRTHDAY = ? WHERE XH = ? ";
				helper.addParameter(Types.VARCHAR, xm);
				helper.addParameter(Types.INTEGER, age);
				helper.addParameter(Types.VARCHAR, sheng);
				helper.addParameter(Types.VARCHAR, shi);
				helper.addParameter(Types.VARCHAR, qx);
				helper.addParameter(Types.VARCHAR, bgdh);
				helper.addParameter(Types.VARCHAR, mobile);
				helper.addParameter(Types.VARCHAR, fax);
				helper.addParameter(Types.VARCHAR, email);
				helper.addParameter(Types.VARCHAR, zy);
				helper.addParameter(Types.VARCHAR, hobby);
				helper.addParameter(Types.VARCHAR, sfyx);
				helper.addParameter(Types.VARCHAR, bz);
				helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
				helper.addParameter(Types.DATE, new Date());
				helper.addParameter(Types.DATE, (StringUtils.isEmpty(birthday)) ? null : sdf.parse(birthday));
				helper.addParameter(Types.VARCHAR, xh);
			}
			helper.setHql(sql);
			dao.executeSQL(connection, helper);
			helper.clearParameters();
			for (int i = 0; i < projectArray.size(); i++)
			{
				String projectXh=(String) projectArray.getJSONObject(i).get("XH");
				// Holds the parent key, which on the insert path is the freshly generated ID.
				String xtxh=xh;

				// The literal text "null" from the client is stored as an empty string.
				String kmmc="null".equals((String) projectArray.getJSONObject(i).get("KMMC"))?"":(String) projectArray.getJSONObject(i).get("KMMC");
				// String.valueOf maps a missing key to "null", giving null. Otherwise the value is
				// cast to Integer, so 3 becomes 3, while the string "3" throws ClassCastException
				// and rolls everything back.
				Integer xf="null".equals(String.valueOf(projectArray.getJSONObject(i).get("XF")))?null:(Integer) projectArray.getJSONObject(i).get("XF");
				String jxkssj="null".equals((String) projectArray.getJSONObject(i).get("JXKSSJ"))?"":(String) projectArray.getJSONObject(i).get("JXKSSJ");
				String jxjssj="null".equals((String) projectArray.getJSONObject(i).get("JXJSSJ"))?"":(String) projectArray.getJSONObject(i).get("JXJSSJ");
				// A child with no XH, or the text "null", is new and gets inserted; any other XH
				// updates the existing row.
				if(StringUtils.isEmpty(projectXh)||"null".equals(projectXh)){
					helper.setHql("INSERT INTO T_DEMO_MOBILE_SUN (XH,XTXH,KMMC,XF,JXKSSJ,JXJSSJ,ORGID,CJR,CJSJ,XGR,XGSJ) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
					projectXh=Toolkit.getID();
					// Writes the new ID back into the element so the returned project_array lets
					// the client send updates next time.
					projectArray.getJSONObject(i).put("XH",projectXh);
					helper.addParameter(Types.VARCHAR, projectXh);
					helper.addParameter(Types.VARCHAR, xtxh);
					helper.addParameter(Types.VARCHAR, kmmc);
					helper.addParameter(Types.INTEGER, xf);
					// Empty dates bind as null; other values go through the lenient sdf.
					helper.addParameter(Types.DATE, (StringUtils.isEmpty(jxkssj))?null:sdf.parse(jxkssj)); 
					helper.addParameter(Types.DATE, (StringUtils.isEmpty(jxjssj))?null:sdf.parse(jxjssj));
					helper.addParameter(Types.VARCHAR, Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid",""));
					helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					helper.addParameter(Types.DATE, new Date());
					helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					helper.addParameter(Types.DATE, new Date());
					dao.executeSQL(connection, helper);
					helper.clearParameters();
				}else
				{
					// Only KMMC, XF, the two dates, XGR and XGSJ change; XTXH and the creation
					// data stay as stored.
					helper.setHql("UPDATE T_DEMO_MOBILE_SUN SET KMMC = ? ,XF = ? ,JXKSSJ = ? ,JXJSSJ = ? ,XGR = ? ,XGSJ = ? WHERE XH = ? ");
					helper.addParameter(Types.VARCHAR, kmmc);
					helper.addParameter(Types.INTEGER, xf);
					helper.addParameter(Types.DATE, (StringUtils.isEmpty(jxkssj)) ? null : sdf.parse(jxkssj));
					helper.addParameter(Types.DATE, (StringUtils.isEmpty(jxjssj)) ? null : sdf.parse(jxjssj));
					helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					helper.addParameter(Types.DATE, new Date());
					helper.addParameter(Types.VARCHAR, projectXh);
					dao.executeSQL(connection, helper);
					helper.clearParameters();
				}
			}

			// Commits only after the parent and every child statement have succeeded.
			connection.commit();
			datas.put("status_code", "0");
			datas.put("data_key", xh);
			datas.put("project_array", projectArray);
		} catch (Exception e)
		{
			// Discards the parent and any child changes already made on this connection.
			JdbcDAO.rollback(connection);
			datas.put("status_code", "-1");
			datas.put("data_result", e.getMessage());
			SysLog.error(this.getClass(), "发生错误:" + e.getMessage());
		} finally
		{
			if (null != connection)
			{
				CloseUtils.close(connection);
			}
		}
		// Round-trips the JSONObject through text so Spring writes a plain Map.
		return JsonHelper.jsonString2Map(datas.toString());
	}

	@Override
	public String getMimeType()
	{
		return "text/json";
	}

	@Override
	public int getVersion()
	{
		return 1;
	}	
}
