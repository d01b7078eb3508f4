/*
 * Turns raw map rows, keyed by upper-case column names, into UserVO objects and filters user lists
 * by enablement, department and position. map2UserVO copies the string fields and turns numeric
 * flags into ints through getIntValue. It accepts dates as formatted strings, millisecond Longs or
 * Date objects, and fills the generic id, pId and name tree fields from the user id, department
 * number and user name. The filtering methods change the caller's list in place, walking it from
 * the end so removals don't shift indexes still to be visited.
 */
package com.fenrito.platform.rms.user.utils;

import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserUtil {
	/**
	 * map设置到UserVO对象
	 * @param map
	 * @return
	 */
	public UserVO map2UserVO(Map<String, Object> map) {
		UserVO curUserVO = new UserVO();
		curUserVO.setYhid(MapUtils.getString(map, "YHID"));
		curUserVO.setYhmc(MapUtils.getString(map, "YHMC"));
		curUserVO.setYhmm(MapUtils.getString(map, "YHMM"));
		curUserVO.setYhpd(MapUtils.getString(map, "YHPD"));
		curUserVO.setYhzw(MapUtils.getString(map, "YHZW"));
		curUserVO.setYhsj(MapUtils.getString(map, "YHSJ"));
		curUserVO.setBgdh(MapUtils.getString(map, "BGDH"));
		curUserVO.setPyjx(MapUtils.getString(map, "PYJX"));
		curUserVO.setBmbh(MapUtils.getString(map, "BMBH"));
		curUserVO.setBmmc(MapUtils.getString(map, "BMMC"));
		curUserVO.setXb(MapUtils.getString(map, "XB"));
		// SFYX, SFZG and PXH become ints, and a missing key yields 0.
		curUserVO.setSfyx(this.getIntValue(map, "SFYX"));
		curUserVO.setSfzg(this.getIntValue(map, "SFZG"));
		curUserVO.setPxh(this.getIntValue(map, "PXH"));
		curUserVO.setNwyx(MapUtils.getString(map, "NWYX"));
		curUserVO.setNwyxmm(MapUtils.getString(map, "NWYXMM"));
		curUserVO.setWwyx(MapUtils.getString(map, "WWYX"));
		curUserVO.setWwyxmm(MapUtils.getString(map, "WWYXMM"));
		curUserVO.setOrgid(MapUtils.getString(map, "ORGID"));
		curUserVO.setYhbj(MapUtils.getString(map, "YHBJ"));
		curUserVO.setCjr(MapUtils.getString(map, "CJR"));
		curUserVO.setXgr(MapUtils.getString(map, "XGR"));
		curUserVO.setZdys(MapUtils.getString(map, "ZDYS"));
		curUserVO.setYhjb(MapUtils.getString(map, "YHJB"));
		curUserVO.setYhcw(MapUtils.getString(map, "YHCW"));
		curUserVO.setYhsjBak(MapUtils.getString(map, "YHSJ_BAK"));
		curUserVO.setBmbhBak(MapUtils.getString(map, "BMBH_BAK"));
		curUserVO.setSfdc(MapUtils.getString(map, "SFDC"));
		curUserVO.setZfsj(MapUtils.getString(map, "ZFSJ"));
		curUserVO.setSjdh(MapUtils.getString(map, "SJDH"));
		curUserVO.setBgdhdh(MapUtils.getString(map, "BGDHDH"));
		curUserVO.setZzdh(MapUtils.getString(map, "ZZDH"));
		curUserVO.setSfld(MapUtils.getString(map, "SFLD"));
		curUserVO.setBgdz(MapUtils.getString(map, "BGDZ"));
		// A CJSJ string that fails to parse is logged and leaves CJSJ unset, and the remaining
		// fields are still copied; any value that is neither String nor Long must be a Date, or
		// the cast throws ClassCastException out of this method.
		try {
			if (null != map.get("CJSJ")) {
				// Unlike ZHDLSJ and MMXGSJ, an empty CJSJ string is not skipped before it is
				// parsed.
				if (map.get("CJSJ") instanceof String) {
					curUserVO.setCjsj(DateUtils.parseDate(
							map.get("CJSJ") + "", new String[] { "yyyy-MM-dd HH:mm:ss" }));
				} else if (map.get("CJSJ") instanceof Long) {
					curUserVO.setCjsj(new Date((Long) map.get("CJSJ")));
				} else {
					curUserVO.setCjsj((Date) map.get("CJSJ"));
				}
			}
		} catch (ParseException ex) {
			LoggerUtil.error(UserUtil.class, "日期转换异常", ex);
		}
		try {
			if (null != map.get("ZHDLSJ")) {
				// An empty string matches none of the branches, so ZHDLSJ stays unset; the String
				// check in the last branch keeps an empty string away from the Date cast.
				if (map.get("ZHDLSJ") instanceof String
						&& StringUtils.isNotEmpty(map.get("ZHDLSJ"))) {
					curUserVO.setZhdlsj(DateUtils.parseDate(
							map.get("ZHDLSJ") + "", new String[] { "yyyy-MM-dd HH:mm:ss" }));
				} else if (map.get("ZHDLSJ") instanceof Long) {
					curUserVO.setZhdlsj(new Date((Long)map.get("ZHDLSJ")));
				} else if (!(map.get("ZHDLSJ") instanceof String)) {
					curUserVO.setZhdlsj((Date) map.get("ZHDLSJ"));
				}
			}
		} catch (ParseException ex) {
			LoggerUtil.error(UserUtil.class, "日期转换异常", ex);
		}
		curUserVO.setYhdh(MapUtils.getString(map, "YHDH"));
		curUserVO.setSfwtrw(MapUtils.getString(map, "SFWTRW"));
		curUserVO.setXtzh(MapUtils.getString(map, "XTZH"));
		curUserVO.setSfzhm(MapUtils.getString(map, "SFZHM"));
		// The tree fields mirror the user: a YHID of u1 and a BMBH of d7 give node u1 under parent
		// d7, and clearUserByDeptId matches departments on that pId.
		curUserVO.setId(curUserVO.getYhid());
		curUserVO.setpId(curUserVO.getBmbh());
		curUserVO.setName(curUserVO.getYhmc());
		try {
			if (null != map.get("MMXGSJ")) {
				if (map.get("MMXGSJ") instanceof String
						&& StringUtils.isNotEmpty(map.get("MMXGSJ"))) {
					curUserVO.setMmxgsj(DateUtils.parseDate(
							map.get("MMXGSJ") + "", new String[] { "yyyy-MM-dd HH:mm:ss" }));
				} else if (map.get("MMXGSJ") instanceof Long) {
					curUserVO.setMmxgsj(new Date((Long)map.get("MMXGSJ")));
				} else if (!(map.get("MMXGSJ") instanceof String)) {
					curUserVO.setMmxgsj((Date) map.get("MMXGSJ"));
				}
			}
		} catch (ParseException ex) {
			LoggerUtil.error(UserUtil.class, "日期转换异常", ex);
		}
		return curUserVO;
	}
	
	/**
	 * An Integer is returned as it is and a BigDecimal is truncated by intValue, so 3.9 gives 3;
	 * any other type goes through toString, so a Long 5 or the string "5" gives 5, while a
	 * non-numeric string throws NumberFormatException; a missing or null value gives 0.
	 */
	private int getIntValue(Map<String, Object> map, String key) {
        if (null != map.get(key)) {
            if (map.get(key) instanceof Integer) {
                return (Integer)map.get(key);
            }
            if (map.get(key) instanceof BigDecimal) {
                return ((BigDecimal)map.get(key)).intValue();
            }
            return Integer.parseInt(map.get(key).toString());
        }
        return 0;
    }
	/**
	 * list&lt;Map&gt; 设置到 list&lt;UserVO&gt;
	 * @param lstMaps
	 * @param lstUserVO
	 */
	public void maps2UserVO(List<Map<String, Object>> lstMaps, List<UserVO> lstUserVO) {
		if (null == lstUserVO) {
			lstUserVO = new ArrayList<UserVO>();
		}
		// lstMaps must not be null, and each converted user is added after whatever the list
		// already holds.
		for (Map<String, Object> map : lstMaps) {
			lstUserVO.add(this.map2UserVO(map));
		}
	}
	
	/**
	 * 根据部门信息列表,过滤用户列表
	 * @param lstDeptVO	部门信息列表
	 * @param lstVO		需要过滤用户信息列表
	 */
	public void clearUserByDeptId(List<DepartmentVO> lstDeptVO, List<UserVO> lstVO) {
		// A null position string means only the enablement and department checks apply.
		this.clearUserByDeptId(lstDeptVO, lstVO, null);
	}
	/**
	 * 根据部门信息列表和指定职务,过滤用户列表
	 * @param lstDeptVO	部门信息列表
	 * @param lstVO		需要过滤用户信息列表
	 * @param yhzwsStr	逗号分隔的职务列表,为空或"none"时不按职务过滤
	 */
	public void clearUserByDeptId(List<DepartmentVO> lstDeptVO, List<UserVO> lstVO, String yhzwsStr) {
		UserVO curUser = null;
		//移除未启用或部门不在列表中的用户
		for (int i = lstVO.size() - 1; i >= 0; i--) {
			curUser = lstVO.get(i);
			// Only users whose SFYX is 1 can stay, so any other value, including the 0 that
			// getIntValue gives for a missing SFYX, removes the user; an enabled user stays only
			// if some department's XH equals its pId, which is the BMBH set in map2UserVO.
			if (1 == curUser.getSfyx()) {
				boolean isExists = false;
				for (DepartmentVO deptVO : lstDeptVO) {
					if (deptVO.getXh().equals(curUser.getpId())) {
						isExists = true;
						break;
					}
				}
				if (!isExists) {
					lstVO.remove(i);
				}
			}else{
				lstVO.remove(i);
			}
		}
		//清除不在指定职务里的
		if (StringUtils.hasText(yhzwsStr) && !"none".equals(yhzwsStr)) {
			String[] yhzws = yhzwsStr.split(",");
			for (int i = lstVO.size() - 1; i >= 0; i--) {
				boolean flag = false;
				for (int j = 0; j < yhzws.length; j++) {
					if (yhzws[j].equals(lstVO.get(i).getYhzw())) {
						flag = true;
						break;
					}
				}
				//不存在的话，就移除掉
				if (!flag) {
					lstVO.remove(i);
				}
			}
		}
	}
}
