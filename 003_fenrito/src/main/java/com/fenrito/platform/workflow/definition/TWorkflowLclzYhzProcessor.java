/*
 * Maintains the user-to-group rows of T_WORKFLOW_LCLZ_YHHYHZ keyed by ZBH: one method removes
 * every row for a group, the other inserts one row per supplied user id. Both log any failure and
 * rethrow it wrapped in PlatformException.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.Date;

public class TWorkflowLclzYhzProcessor{

    public void deleteYhzyhinfo(String zbh) throws PlatformException {
        try {
            JdbcDAO dao = new JdbcDAO();
            QueryHelper query =
                    new QueryHelper("DELETE FROM T_WORKFLOW_LCLZ_YHHYHZ WHERE ZBH = ?");
            query.addParameter(Types.VARCHAR, zbh);
            dao.executeSQL(query);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "删除用户自定义组[" + zbh + "]错误！");
            throw new PlatformException("删除用户自定义组[" + zbh + "]错误！", e);
        }
    }

    public void bulidYhzyhInfo(String[] yhbhs, String zbh) throws PlatformException {
        try {
            // A null or empty array returns without touching the database.
            if(yhbhs != null && yhbhs.length > 0){
                JdbcDAO dao = new JdbcDAO();
                // One QueryHelper serves every row; its SQL is set on each pass and its parameters
                // cleared after each execution.
                QueryHelper query = new QueryHelper();
                for(int i=0; i<yhbhs.length; i++){
                    String sql = "INSERT INTO T_WORKFLOW_LCLZ_YHHYHZ(BH,YHBH,ZBH,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?)";
                    query.setHql(sql);
                    // Every entry, repeats included, gets its own INSERT with a freshly generated
                    // BH; the current share name fills both creator and modifier, and the current
                    // date fills both times.
                    query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
                    query.addParameter(Types.VARCHAR, yhbhs[i]);
                    query.addParameter(Types.VARCHAR, zbh);
                    query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
                    query.addParameter(Types.DATE, new Date());
                    query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
                    query.addParameter(Types.DATE, new Date());
                    dao.executeSQL(query);
                    // Without clearing, the second pass would bind fourteen parameters against
                    // seven placeholders.
                    query.clearParameters();
                }
            }
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "批量添加用户到用户组[" + zbh + "]错误！");
            throw new PlatformException("批量添加用户到用户组[" + zbh + "]错误！", e);
        }
    }

}
