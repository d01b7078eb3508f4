/*
 * Collects the rows behind a report template for the report engine. The template's mapping yields
 * data set numbers, each number yields a data set, and each data set is matched to an active data
 * entry of the "querydata4wordreport" service. That entry is then fetched through an SQL, Java or
 * constant source chosen by its type. Results that pass a shape check are gathered by data set
 * identifier. A second method checks whether a template has another data set with the same
 * identifier under a different number.
 */
package com.fenrito.platform.wordreport.engine.utils;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.datasource.data.impl.ConstantDataImpl;
import com.fenrito.dynamicservice.datasource.data.impl.JavaDataImpl;
import com.fenrito.dynamicservice.datasource.data.impl.SqlDataImpl;
import com.fenrito.dynamicservice.servlet.ServiceCache;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.dataset.cache.DataSetCache;
import com.fenrito.platform.wordreport.dataset.model.DataSetVO;
import com.fenrito.platform.wordreport.mapping.cache.MappingCache;
import com.fenrito.platform.wordreport.mapping.model.MappingVO;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据报告数据工具类
 */
public class ReportDataUtils
{
    /**
     * 获取模板对应的数据集数据
     * 
     * @param report
     *            模板信息
     * @param params
     *            取数参数
     * @return
     */
    public static Map<String, List<Map<String, Object>>> getDataSetByReportTemplate(ReportTempleteVO report,
            Map<String, Object> params)
    {
        // A null report gives null, not an empty map, and callers must handle both.
        if (null == report)
        {
            return null;
        }

        MappingCache mappingCache = new MappingCache();
        MappingVO mapping = mappingCache.getCache(report.getId());
        if (null == mapping)
        {
            System.err.println("模板[" + report.getId() + "]对应的数据集关系缺失，无法获取数据");
            return null;
        }
        List<String> sjjxhs = mapping.getSjjxhList();
        if (CollectionUtils.isEmpty(sjjxhs))
        {
            System.err.println("模板[" + mapping + "]为配置数据集信息");
            return null;
        }

        // A number with no cached data set still adds its result here. getDataByDataSet returns
        // null for it, and checkDataType then drops it.
        List<DataSetVO> dataSetVOs = new ArrayList<DataSetVO>();
        DataSetCache dataSetCache = new DataSetCache();
        for (String sjjxh : sjjxhs)
        {
            dataSetVOs.add(dataSetCache.getCache(sjjxh));
        }
        if (CollectionUtils.isEmpty(dataSetVOs))
        {
            return null;
        }

        Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();
        // The service cache is set up on every call, before the service entry is read.
        ServiceCache.initServiceCache();
        ServiceBean serviceBean = ServiceCache.getServiceBean("querydata4wordreport");
        for (DataSetVO dataSetVO : dataSetVOs)
        {
            Object datas = getDataByDataSet(serviceBean, dataSetVO, params);
            // Data sets whose result is not a list of maps, including those whose source type is
            // unknown, are left out of the map rather than failing the call.
            if (checkDataType(datas))
            {
                // Keys are data set identifiers, so two data sets with the same identifier
                // overwrite each other and the last one in mapping order wins. The cast relies on
                // checkDataType, which looks only at the first row.
                result.put(dataSetVO.getBs(), (List<Map<String, Object>>) datas);
            }
        }

        return result;
    }

    /**
     * 检查指定模板是否包含与该数据集标识相同、序号不同的其他数据集
     * 
     * @param templateId
     *            模板id
     * @param dataset
     *            VO
     */
    public static boolean containTemplateMapping(String templateId, DataSetVO dataset)
    {
        if (StringUtils.isEmpty(templateId) || null == dataset)
        {
            return false;
        }

        MappingCache cache = new MappingCache();
        List<MappingVO> allCache = cache.getAll();
        if (CollectionUtils.isEmpty(allCache))
        {
            return false;
        }

        DataSetCache dataSetCache = new DataSetCache();
        for (MappingVO mapping : allCache)
        {
            // Mappings are matched by their mbbh field against templateId, and every mapping for
            // that template is scanned.
            if (null == mapping || !templateId.equals(mapping.getMbbh()))
            {
                continue;
            }
            List<String> sjjXhs = mapping.getSjjxhList();
            if (CollectionUtils.isEmpty(sjjXhs))
            {
                continue;
            }
            for (String sjjXh : sjjXhs)
            {
                DataSetVO dataSet = dataSetCache.getCache(sjjXh);
                if (null == dataSet)
                {
                    continue;
                }
                // dataset.getBs() and getXh() must be non-null. For example, if dataset has bs "A"
                // and xh "1" and the template maps xh "1" and "2", both with bs "A", the check
                // returns true on xh "2".
                if (dataset.getBs().equals(dataSet.getBs()) && !dataset.getXh().equals(dataSet.getXh()))
                {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * 根据服务编码和数据同Xh获取数据
     * 
     * @param serviceBean
     * @param dataset
     * @param params
     * @return
     */
    private static Object getDataByDataSet(ServiceBean serviceBean, DataSetVO dataset, Map<String, Object> params)
    {
        if (null == serviceBean || null == dataset || StringUtils.isEmpty(dataset.getDtfubs()))
        {
            return null;
        }

        List<DataBean> dataBeans = serviceBean.getDataList();
        // Only the first data entry that is active (sfyx "Y") and whose xh equals the data set's
        // dtfubs is used. Later matches are ignored.
        for (DataBean dataBean : dataBeans)
        {
            if ("Y".equals(dataBean.getSfyx()) && dataset.getDtfubs().equals(dataBean.getXh()))
            {
                return getData(params, dataBean);
            }
        }

        return null;
    }

    /**
     * 检查数据类型
     * 
     * @param datas
     * @return
     */
    private static boolean checkDataType(Object datas)
    {
        if (null == datas)
        {
            return false;
        }

        // 需为List格式
        if (!(datas instanceof List<?>))
        {
            return false;
        }

        // An empty list is accepted as a valid empty result.
        List<?> innerDatas = (List<?>) datas;
        if (CollectionUtils.isEmpty(innerDatas))
        {
            return true;
        }

        // List元素需为map
        Object data = ((List<?>) datas).get(0);
        if (!(data instanceof Map<?, ?>))
        {
            return false;
        }

        Map<?, ?> innerData = (Map<?, ?>) data;

        if (CollectionUtils.isEmpty(innerData))
        {
            return true;
        }

        // Map主键需为String类型
        Object firstKey = innerData.keySet().iterator().next();

        if (firstKey instanceof String)
        {
            return true;
        }

        return false;
    }

    /**
     * 根据数据来源方式取数
     * 
     * @param params
     * @param dataBean
     * @return
     */
    private static Object getData(Map<String, Object> params, DataBean dataBean)
    {
        // getSjlx() must not be null, since it is trimmed before comparing.
        IData data = null;
        // The type is trimmed before each comparison.
        if ("sql".equals(dataBean.getSjlx().trim()))
        {
            data = new SqlDataImpl();
        }
        else if ("java".equals(dataBean.getSjlx().trim()))
        {
            data = new JavaDataImpl();
        }
        else if ("constant".equals(dataBean.getSjlx().trim()))
        {
            data = new ConstantDataImpl();
        }
        else
        {
            // The error is returned as a String, not thrown. checkDataType rejects it because it
            // is not a List, so the data set simply goes missing from the result.
            return "dataset type is invalid";
        }
        return data.getData(params, dataBean);
    }
}
