package com.fenrito.platform.wordreport.dataset.service;

import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.platform.wordreport.dataset.model.DataSetVO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据集服务接口
 * 
 */
public interface IDataSetService {
	
	/**
	 * 保存数据集(自定义报表)
	 * @param request
	 * @return
	 */
	public Map<String, String> saveData4ReportTemplete(HttpServletRequest request);
	
	/**
	 * 新增数据集(自定义报表)
	 * @param request
	 * @return
	 */
	public Map<String, String> addDateSet(HttpServletRequest request);
	
	/**
	 * 编辑数据集(自定义报表)
	 * @param request
	 * @return
	 */
	public Map<String, String> updateDateSet(HttpServletRequest request);
	
	/**
	 * 查询所有的映射关系
	 * @param mbbh
	 * @return
	 */
	public List<Map<String, Object>> queryByMbbh(String mbbh);
	
	public List<DataSetVO> queryALL4Cache();
	
	/**
	 * 除掉多个数据集(自定义报表)
	 * @param request
	 * @return
	 */
	public Map<String, Object> deleteData4ReportTemplete(HttpServletRequest request);
	
	/**
	 * 得到测试数据
	 * @param lstParam
	 * @param serviceBean
	 * @param dtfubs
	 * @return
	 */
	public Map<String, Object> getTestData(Map<String, Object> lstParam, ServiceBean serviceBean, String dtfubs);
	
	public Pager queryPublic4Page(String condition, int page, int rows);
	
	/**
	 * 保存数据集(公有数据集)
	 * @param request
	 * @return
	 */
	public Map<String, String> saveData4Public(HttpServletRequest request);
	
	/**
	 * 除掉多个数据集(公有数据集)
	 * @param request
	 * @return
	 */
	public Map<String, Object> delete4Public(HttpServletRequest request);
	
	/**
	 * 查询公有数据集再模板中使用的次数
	 * @param bs
	 * @return
	 */
	public Map<String, Object> queryUsedTimes(String bs);
	
	/**
	 * 新增映射(公有数据集)
	 * @param request
	 * @return
	 */
	public Map<String, String> addMapping4Public(HttpServletRequest request);
}
