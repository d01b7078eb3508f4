/*
 * Maintains T_PD_SYS_FUNCTION_QUERY rows, each found by XH, and offers a duplicate check on the
 * SF_TYPE and SF_FUNC_ID pair. insert, update, selected and delete each cast obj[0] to
 * TPdSysFunctionQuery, bind parameters by position into a QueryHelper and run it through a new
 * JdbcDAO. isExist takes the two raw values in obj[0] and obj[1] instead of a model, so a caller
 * can check for a clash before writing. insert generates XH when it is empty and writes it back to
 * the model, and the later calls find the row by it. Audit users come from the model and audit
 * times from new Date().
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TPdSysFunctionQuery;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * TPdSysFunctionQueryService - 功能设置Service
 *
 */
public class TPdSysFunctionQueryService extends BaseMaintService {

    /**
     * 功能设置新增
     * 
     */
    @Override
    public void insert(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_SYS_FUNCTION_QUERY的Model对象
        TPdSysFunctionQuery model = (TPdSysFunctionQuery) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // An empty XH is replaced by a random UUID string set on the model. The caller then holds
        // the key that selected, update and delete need.
        if (StringUtils.isEmpty(model.getXh())) {
            model.setXh(UUID.randomUUID().toString());
        }
        
        // 插入SQL语句
        sql.append("INSERT INTO T_PD_SYS_FUNCTION_QUERY(SF_TYPE,SF_FUNC_ID,SF_FUNC_DESC,SF_FUN,SF_MENU_ID,SF_ORDER_NO,SF_OBJECT_NAME,SF_PARM,SF_PARM1,SF_PARM2,SF_PICTURE,SF_VALID,SF_OBJECT_NAME2,CJR,CJSJ,XGR,XGSJ,ORGID,XH) ");
        // There are nineteen placeholders, one for each column listed above. XH is the last
        // column, so it is bound last.
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
        
        QueryHelper query = new QueryHelper(sql.toString());
        
        // The order of these addParameter calls must match the column order of the INSERT, because
        // the values are bound by position.
        query.addParameter(Types.VARCHAR, model.getSfType());//功能类型         
        query.addParameter(Types.VARCHAR, model.getSfFuncId());//功能编码         
        query.addParameter(Types.VARCHAR, model.getSfFuncDesc());//功能描述         
        query.addParameter(Types.VARCHAR, model.getSfFun());//功能函数         
        query.addParameter(Types.VARCHAR, model.getSfMenuId());//母项目代码         
        // SF_ORDER_NO is the only value bound as INTEGER. Every other column that is not a time
        // goes in as VARCHAR.
        query.addParameter(Types.INTEGER, model.getSfOrderNo());//顺序号         
        query.addParameter(Types.VARCHAR, model.getSfObjectName());//要显示的对象         
        query.addParameter(Types.VARCHAR, model.getSfParm());//参数描述         
        query.addParameter(Types.VARCHAR, model.getSfParm1());//参数1         
        query.addParameter(Types.VARCHAR, model.getSfParm2());//参数2         
        query.addParameter(Types.VARCHAR, model.getSfPicture());//图片路径         
        query.addParameter(Types.VARCHAR, model.getSfValid());//是否有效         
        query.addParameter(Types.VARCHAR, model.getSfObjectName2());//要设值的对象         
        // CJR and XGR are taken from the model, so the caller must fill them. Only the two times
        // are set here.
        query.addParameter(Types.VARCHAR, model.getCjr());//创建人         
        query.addParameter(Types.DATE, new Date());//创建时间         
        query.addParameter(Types.VARCHAR, model.getXgr());//修改人         
        query.addParameter(Types.DATE, new Date());//修改时间         
        query.addParameter(Types.VARCHAR, model.getOrgid());//单位编码         
        query.addParameter(Types.VARCHAR, model.getXh());//序号         
        
        dao.executeSQL(null, query);
    }

    /**
     * 功能设置修改
     * 
     */
    @Override
    public void update(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_SYS_FUNCTION_QUERY的Model对象
        TPdSysFunctionQuery model = (TPdSysFunctionQuery) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // 修改SQL语句
        sql.append("UPDATE T_PD_SYS_FUNCTION_QUERY SET SF_TYPE=?,SF_FUNC_ID=?,SF_FUNC_DESC=?,SF_FUN=?,SF_MENU_ID=?,SF_ORDER_NO=?,SF_OBJECT_NAME=?,SF_PARM=?,SF_PARM1=?,SF_PARM2=?,SF_PICTURE=?,SF_VALID=?,SF_OBJECT_NAME2=?,XGR=?,XGSJ=?,ORGID=? ");
        // Each editable column is set from the model as given. CJR and CJSJ are not in the SET
        // list, so they keep the values insert wrote.
        sql.append("WHERE XH = ? ");
        
        QueryHelper query = new QueryHelper(sql.toString());
        
        query.addParameter(Types.VARCHAR, model.getSfType());//功能类型         
        query.addParameter(Types.VARCHAR, model.getSfFuncId());//功能编码         
        query.addParameter(Types.VARCHAR, model.getSfFuncDesc());//功能描述         
        query.addParameter(Types.VARCHAR, model.getSfFun());//功能函数         
        query.addParameter(Types.VARCHAR, model.getSfMenuId());//母项目代码         
        query.addParameter(Types.INTEGER, model.getSfOrderNo());//顺序号         
        query.addParameter(Types.VARCHAR, model.getSfObjectName());//要显示的对象         
        query.addParameter(Types.VARCHAR, model.getSfParm());//参数描述         
        query.addParameter(Types.VARCHAR, model.getSfParm1());//参数1         
        query.addParameter(Types.VARCHAR, model.getSfParm2());//参数2         
        query.addParameter(Types.VARCHAR, model.getSfPicture());//图片路径         
        query.addParameter(Types.VARCHAR, model.getSfValid());//是否有效         
        query.addParameter(Types.VARCHAR, model.getSfObjectName2());//要设值的对象         
        query.addParameter(Types.VARCHAR, model.getXgr());//修改人         
        query.addParameter(Types.DATE, new Date());//修改时间         
        query.addParameter(Types.VARCHAR, model.getOrgid());//单位编码         
        // XH is bound last to fill the WHERE XH = ? placeholder.
        query.addParameter(Types.VARCHAR, model.getXh());//序号         
        
        dao.executeSQL(null, query);
    }

    /**
     * 功能设置查询
     * 
     */
    @Override
    public Object selected(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_SYS_FUNCTION_QUERY的Model对象
        TPdSysFunctionQuery model = (TPdSysFunctionQuery) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // 查询SQL语句
        sql.append("SELECT  SF_TYPE,SF_FUNC_ID,SF_FUNC_DESC,SF_FUN,SF_MENU_ID,SF_ORDER_NO,SF_OBJECT_NAME,SF_PARM,SF_PARM1,SF_PARM2,SF_PICTURE,SF_VALID,SF_OBJECT_NAME2,CJR,CJSJ,XGR,XGSJ,ORGID,XH ");
        sql.append("FROM T_PD_SYS_FUNCTION_QUERY ");
        sql.append("WHERE XH = ? ");
        
        QueryHelper query = new QueryHelper(sql.toString());
        
        query.addParameter(Types.VARCHAR, model.getXh());//序号         
        
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        
        // When no row has this XH, the method returns the model it was given rather than null.
        if (bean != null) {
            // 将BasicDynaBean信息转换到Model对象中
            model = BeanUtils.convertDybeanToModel(bean, TPdSysFunctionQuery.class);
        }
        
        return model;
    }

    /**
     * 检验数据重复
     * 
     */
    public boolean isExist(Object... obj) throws PlatformException {
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // 查询SQL语句
        sql.append("SELECT XH ");
        sql.append("FROM T_PD_SYS_FUNCTION_QUERY ");
        // The check is on the pair, so the same SF_FUNC_ID under a different SF_TYPE is not
        // counted as a duplicate.
        sql.append("WHERE SF_TYPE = ? AND SF_FUNC_ID = ? ");
        
        // obj[0] must hold the SF_TYPE value and obj[1] the SF_FUNC_ID value. Passing fewer than
        // two arguments throws ArrayIndexOutOfBoundsException.
        QueryHelper query = new QueryHelper(sql.toString());
        
        // 设置参数
        query.addParameter(Types.VARCHAR, obj[0]);
        query.addParameter(Types.VARCHAR, obj[1]);
        
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        
        // Only the presence of a row is tested. For example, if the pair (A, F01) is already
        // stored, the method returns true. The fetched XH is not returned to the caller.
        if (bean == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 功能设置删除
     * 
     */
    @Override
    public void delete(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_SYS_FUNCTION_QUERY的Model对象
        TPdSysFunctionQuery model = (TPdSysFunctionQuery) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        // 删除SQL语句
        QueryHelper query = new QueryHelper("DELETE FROM T_PD_SYS_FUNCTION_QUERY WHERE XH = ?");
        
        // Only XH is read from the model here, so the other fields may be left empty when
        // deleting.
        query.addParameter(Types.VARCHAR, model.getXh());//序号         
        
        dao.executeSQL(null, query);
    }

}
