package com.fenrito.platform.common.component.industrytype.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.common.component.industrytype.exception.HylxException;

import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * 功能：行业类型Dao类
 * </p>
 */
@AutoLoadDAO
public interface HylxDAO extends BaseDAO {

	/**
	 * 
	 * <p>
	 * 功能：查询行业类型
	 * </p>
	 * 
	 * @param param
	 * @throws HylxException
	 */
	List<Map<String, Object>> queryHylxs(Map<String, Object> param) throws HylxException;

	/**
	 * 
	 * <p>
	 * 功能：根据名称获取行业类型
	 * </p>
	 * 
	 * @param param
	 */
	List<Map<String, Object>> getHylxByName(Map<String, Object> param);

	/**
	 * 
	 * <p>
	 * 功能：新增行业类型
	 * </p>
	 * 
	 * @param param
	 */
	int addHylx(Map<String, Object> param);

	/**
	 * 
	 * <p>
	 * 功能：更新行业类型
	 * </p>
	 * 
	 * @param param
	 */
	int updateHylx(Map<String, Object> param);

	/**
	 * 
	 * <p>
	 * 功能：删除行业类型
	 * </p>
	 * 
	 * @param param
	 */
	int delHylx(Map<String, Object> param);

	/**
	 * 
	 * <p>
	 * 功能：检查是否允许设置成无效
	 * </p>
	 * 
	 * @param hylxdm
	 */
	int isCanSetInvalid(String hylxdm);

	/**
	 * 
	 * <p>
	 * 功能：根据父代码获取子行业类型
	 * </p>
	 * 
	 * @param param
	 */
	List<Map<String, Object>> getChildListByFdm(Map<String, Object> param);
}
