/*
 * Turns industry-type rows, held as maps keyed by upper-case column names, into HylxVO tree nodes,
 * and rewrites row lists so that each row's HYLX holds its full ancestor path. mapDept2HylxVO
 * copies the columns and derives the tree fields id, name, pId and isParent. getParentHylx climbs
 * the parent code HYDMXZ one level per pass and changes the given maps in place.
 */
package com.fenrito.platform.common.component.industrytype.util;

import com.fenrito.platform.common.component.industrytype.model.HylxVO;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class HylxUtils {

    
    /**
     * 将行业类型Map转换为HylxVO
     * @param mapHylx 行业类型数据
     * @return 行业类型对象
     */
    public HylxVO mapDept2HylxVO(Map<String, Object> mapHylx) {
        HylxVO hylx = new HylxVO();
        hylx.setHylxdm(MapUtils.getString(mapHylx, "HYLXDM")); 
        hylx.setHylx(MapUtils.getString(mapHylx, "HYLX"));
        hylx.setHyml(MapUtils.getString(mapHylx, "HYML"));
        hylx.setHyjb(MapUtils.getString(mapHylx, "HYJB"));
        hylx.setDmxz(MapUtils.getString(mapHylx, "DMXZ"));
        hylx.setHydmxz(MapUtils.getString(mapHylx, "HYDMXZ"));
        // PXM may arrive as an Integer or a BigDecimal. Any other type goes through toString and
        // Integer.parseInt, which throws NumberFormatException for text such as "3.0".
        if(null != mapHylx.get("PXM")) {
        	Object pxh = mapHylx.get("PXM");
        	if(pxh instanceof Integer) {
        		hylx.setPxm((Integer)pxh);
        	} else if(pxh instanceof BigDecimal) {
        		hylx.setPxm(((BigDecimal)pxh).intValue());
        	} else {
        		hylx.setPxm(Integer.parseInt(pxh.toString()));
        	}
        }
        
        hylx.setHyms(MapUtils.getString(mapHylx, "HYMS"));
        hylx.setZdhyfl(MapUtils.getString(mapHylx, "ZDHYFL"));
        hylx.setZdhymc(MapUtils.getString(mapHylx, "ZDHYMC"));
        hylx.setXgrxh(MapUtils.getString(mapHylx, "XGRXH"));
        hylx.setCjrxh(MapUtils.getString(mapHylx, "CJRXH"));
        hylx.setOrgid(MapUtils.getString(mapHylx, "ORGID"));	        
        hylx.setId(hylx.getHylxdm());
        // A String plus a char concatenates, so code "01" and name "x" give "01-x". A null part
        // shows as "null".
        hylx.setName(hylx.getHylxdm() + '-' + hylx.getHylx());
        // An empty parent code makes the node a child of "ROOT" and sets isParent to "true". A
        // non-empty code makes it a child of that code and sets isParent to "false".
        if (StringUtils.isEmpty(hylx.getHydmxz())) {
        	hylx.setpId("ROOT");
        } else {
        	hylx.setpId(hylx.getHydmxz());
        }
        hylx.setIsParent(StringUtils.isEmpty(hylx.getHydmxz()) ? "true" : "false");
        
		return hylx;
    }
    
    
    /**
     * lstMap is the lookup of types by HYLXDM, and every entry must have HYLXDM set. Example: row
     * (HYLX "c", HYDMXZ "B") with lookup entries B (HYLX "b", parent "A") and A (HYLX "a", parent
     * ""). Pass 1 gives "b/c" with parent "A". Pass 2 gives "a/b/c" with parent "". Pass 3 matches
     * nothing and stops.
     */
    public List<Map<String, Object>> getParentHylx(List<Map<String, Object>> lstMap, List<Map<String, Object>> list) {
		if (CollectionUtils.isNotEmpty(list)) {
			// With nothing to look up, the list comes back unchanged. A null or empty list is also
			// returned as is, at the final return.
			if(CollectionUtils.isEmpty(lstMap)) {
				return list;
			}
			// 遍历参数
			boolean flag = false;
			for (Map<String, Object> m : list) {
				if (m.containsKey("HYDMXZ")
						&& StringUtils.isNotEmpty(MapUtils.getString(m, "HYDMXZ"))
						&& !"ROOT".equals(MapUtils.getString(m, "HYDMXZ"))) {
					for (Map<String, Object> lm : lstMap) {
						if (MapUtils.getString(lm, "HYLXDM").equals(MapUtils.getString(m, "HYDMXZ"))) {
							flag = true;
							m.put("HYLX", MapUtils.getString(lm, "HYLX") + "/" + MapUtils.getString(m, "HYLX"));
							m.put("HYDMXZ", MapUtils.getString(lm, "HYDMXZ"));
						}
					}
				}
			}
			// No parent was found in this pass, so no row can climb further.
			if(!flag) {
				return list;
			}
			// The result is ignored because the rows are changed in place.
			getParentHylx(lstMap, list);
		}
		return list;
	}
}
