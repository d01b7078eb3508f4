/*
 * Serves the business configuration held by the BusinessConfigurationFactory singleton to HTTP
 * callers and to other code. A query reads the MKLX request parameter, fetches that module's
 * configurations from the factory and writes them out as a JSON array of records with the fields
 * XH, MKLX, PZLX, BZ and Y1 to Y6. Reloads, and inserts or updates of single records, are passed
 * straight to the same factory.
 */
package com.fenrito.platform.v3.config.businessconfig.service;

import com.fenrito.platform.v3.config.BusinessConfigurationFactory;
import com.fenrito.platform.v3.config.bean.BusinessConfigurationBean;
import com.fenrito.platform.v3.util.BeanUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;

/**
 * <p>Description:模块配置Service</p>
 */
public class BusinessConfigurationService {
    
    /**
     * 查询指定模块下的所有业务配置
     * @param request 
     * @param response 
     * @throws Exception 
     */
    public void queryConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String mklx = request.getParameter("MKLX");
        List<BusinessConfigurationBean> list = BusinessConfigurationFactory.getInstance().getConfig(mklx);
        // The JSON text goes directly to the response writer. When BeanUtils.emptyCollection
        // reports the list empty, the converted list has no elements and the output is [].
        response.getWriter().print(JSONArray.fromObject(paresBusinessConfigurationToDynaBean(list)).toString());
    }
    
    /**
     * 刷新配置
     * @param request 
     * @param response 
     * @throws Exception 
     */
    public void reloadConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String mklx = request.getParameter("MKLX");
        // Only the module named by MKLX is reloaded, whereas the processer's afterSave reloads
        // through the no-argument reload.
        BusinessConfigurationFactory.getInstance().reload(mklx);
    }
    
    /**
     * 将业务配置集合转换为DynaBean集合
     * */
    private List<DynaBean> paresBusinessConfigurationToDynaBean(List<BusinessConfigurationBean> list) {
        final List<DynaBean> resultList = new ArrayList<DynaBean>();
        if (!BeanUtils.emptyCollection(list)) {
            DynaBean bean = null;
            for (final BusinessConfigurationBean config : list) {
                // A new LazyDynaBean is made for each element; reusing one would make every list
                // entry the same object, holding the last record's values.
                bean = new LazyDynaBean();
                bean.set("XH", config.getXh());
                bean.set("MKLX", config.getMklx());
                bean.set("PZLX", config.getPzlx());
                bean.set("BZ", config.getBz());
                bean.set("Y1", config.getY1());
                bean.set("Y2", config.getY2());
                bean.set("Y3", config.getY3());
                bean.set("Y4", config.getY4());
                bean.set("Y5", config.getY5());
                bean.set("Y6", config.getY6());
                resultList.add(bean);
            }
        }
        return resultList;
    }
    
    /**
     * 插入一条业务配置
     * @param connection 
     * @param config 
     */
    public void insertBusinessConfiguration(Connection connection, BusinessConfigurationBean config) {
        // The caller supplies the connection, and this method neither commits nor closes it, so
        // the transaction stays with the caller.
        BusinessConfigurationFactory.getInstance().insertBusinessConfiguration(connection,config);
    }
    
    /**
     * 更新一条业务配置
     * @param connection 
     * @param config 
     */
    public void updateBusinessConfiguration(Connection connection, BusinessConfigurationBean config) {
        BusinessConfigurationFactory.getInstance().updateBusinessConfiguration(connection, config);
    }
}
