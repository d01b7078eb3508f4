/*
 * Implements the file-number service as a thin layer over FileNumberDAO: most methods forward
 * their map to the matching DAO call, and any exception is logged with the input and rethrown as
 * FileNumberException carrying the original cause. The two list queries start paging, run the
 * query, then add a YLBH preview to each row by calling viewFileNumberRule4ID, which may itself
 * query rules through findFileNumberRule4ID. viewFileNumberRule4ID is the one method that swallows
 * its errors, logging them and returning an empty string.
 */
package com.fenrito.platform.system.filenumber.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.IDGenerator;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.system.filenumber.dao.FileNumberDAO;
import com.fenrito.platform.system.filenumber.exception.FileNumberException;
import com.fenrito.platform.system.filenumber.service.IFileNumberService;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileNumberServiceImpl extends BaseService implements IFileNumberService {
    /**
     * The only data source for every method; the service holds no other state.
     */
    @Autowired
    private FileNumberDAO filenumberDAO;

    @Override
    public PageInfo<Map<String, Object>> findFileNumberRules(Map<String, Object> filenumberMap, int pageNum,
                                                             int pagesize) throws FileNumberException {
        try {
            // Paging is set up first, ahead of the list query and of the per-row preview lookups
            // that follow it in the loop.
            DataHelper.startPage(pageNum, pagesize);
            SQLUtils.fillLike(filenumberMap, "BHMC");
            List<Map<String, Object>> filenumberMapList = filenumberDAO.findFileNumberRules(filenumberMap);
            Iterator<Map<String, Object>> it = filenumberMapList.iterator();
            while (it.hasNext()) {
                Map<String, Object> map = it.next();
                // Each row is passed to viewFileNumberRule4ID as it is, so the row's own ORGID,
                // BHMC and ZXZ drive its preview; a row whose preview fails gets an empty YLBH and
                // the page is still returned.
                map.put("YLBH", viewFileNumberRule4ID(map));
            }
            return new PlatformPageInfo<>(filenumberMapList);
        } catch (Exception e) {
            // Any failure, from the fill-like step or the DAO, is logged and rethrown with the
            // request map and paging arguments in the message, keeping the cause.
            LoggerUtil.error(FileNumberServiceImpl.class,
                    "查询文号异常, filenumberMap : " + filenumberMap + ", pageNum : " + pageNum + ", pageSize : " + pagesize,
                    e);
            throw new FileNumberException(
                    "查询文号异常, filenumberMap : " + filenumberMap + ", pageNum : " + pageNum + ", pageSize : " + pagesize, e);
        }
    }

    @Override
    public int addFileNumberRule(Map<String, Object> filenumberMap) throws FileNumberException {
        try {
            // Returns the DAO's insert count unchanged; the controller fills SXBH, CJR and CJSJ
            // into the map before this call.
            return filenumberDAO.addFileNumberRule(filenumberMap);
        } catch (Exception e) {
            LoggerUtil.error(FileNumberServiceImpl.class,
                    "添加文号异常, filenumberMap : " + filenumberMap, e);
            throw new FileNumberException(
                    "添加文号异常, filenumberMap : " + filenumberMap, e);
        }
    }

    @Override
    public int updateFileNumberRule(Map<String, Object> filenumberMap) throws FileNumberException {
        try {
            return filenumberDAO.updateFileNumberRule(filenumberMap);
        } catch (Exception e) {
            LoggerUtil.error(FileNumberServiceImpl.class,
                    "更新文号异常, filenumberMap : " + filenumberMap, e);
            throw new FileNumberException(
                    "更新文号异常, filenumberMap : " + filenumberMap, e);
        }
    }

    @Override
    public int deleteFileNumberRules(Map<String, Object> filenumberMap) throws FileNumberException {
        try {
            return filenumberDAO.deleteFileNumberRules(filenumberMap);
        } catch (Exception e) {
            LoggerUtil.error(FileNumberServiceImpl.class,
                    "删除文号异常, filenumberMap : " + filenumberMap, e);
            throw new FileNumberException(
                    "删除文号异常, filenumberMap : " + filenumberMap, e);
        }
    }

    @Override
    public PageInfo<Map<String, Object>> findFileNumber(Map<String, Object> filenumberMap, int pageNum, int pagesize)
            throws FileNumberException {
        try {
            DataHelper.startPage(pageNum, pagesize);
            SQLUtils.fillLike(filenumberMap, "BHMC");
            List<Map<String, Object>> filenumberMapList = filenumberDAO.findFileNumber(filenumberMap);
            Iterator<Map<String, Object>> it = filenumberMapList.iterator();
            while (it.hasNext()) {
                Map<String, Object> map = it.next();
                map.put("YLBH", viewFileNumberRule4ID(map));
            }
            return new PlatformPageInfo<>(filenumberMapList);
        } catch (Exception e) {
            LoggerUtil.error(getClass(),
                    "查询文号列表异常, filenumberMap : " + filenumberMap + ", pageNum : " + pageNum + ", pageSize : " + pagesize,
                    e);
            throw new FileNumberException(
                    "查询文号列表异常, filenumberMap : " + filenumberMap + ", pageNum : " + pageNum + ", pageSize : " + pagesize, e);
        }
    }

    @Override
    public int updateFileNumber(Map<String, Object> filenumberMap) throws FileNumberException {
        try {
            return filenumberDAO.updateFileNumber(filenumberMap);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "更新文号异常, filenumberMap : " + filenumberMap,
                    e);
            throw new FileNumberException("更新文号异常, filenumberMap : " + filenumberMap, e);
        }
    }

    @Override
    public List<Map<String, Object>> findFileNumberRule4ID(Map<String, Object> param) throws FileNumberException {
        try {
            // Also used by viewFileNumberRule4ID to fetch a rule when the caller gave no BHMC; a
            // DAO failure is rethrown here and then swallowed by that caller.
            return filenumberDAO.findFileNumberRule4ID(param);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "根据文号规则名称和ORGID查询规则异常, param : " + param, e);
            throw new FileNumberException("根据文号规则名称和ORGID查询规则异常, param : " + param, e);
        }
    }

    /**
     * This and the five following methods are pure pass-throughs: the DAO result comes back
     * unchanged and only the log and exception text differ.
     */
    @Override
    public List<Map<String, Object>> getMinDqz4ID(Map<String, Object> map) throws FileNumberException {
        try {
            return filenumberDAO.getMinDqz4ID(map);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "取已经释放的最小号码异常, map : " + map, e);
            throw new FileNumberException("取已经释放的最小号码异常, map : " + map, e);
        }
    }

    @Override
    public List<Map<String, Object>> getCurrVal4ID(Map<String, Object> map) throws FileNumberException {
        try {
            return filenumberDAO.getCurrVal4ID(map);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "取当前值异常, map : " + map, e);
            throw new FileNumberException("取当前值异常, map : " + map, e);
        }
    }

    @Override
    public int deleteXH4ID(Map<String, Object> map) throws FileNumberException {
        try {
            return filenumberDAO.deleteXH4ID(map);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "删除序号异常, map : " + map, e);
            throw new FileNumberException("删除序号异常, map : " + map, e);
        }
    }

    @Override
    public int addfileNumber4ID(Map<String, Object> param) throws FileNumberException {
        try {
            return filenumberDAO.addfileNumber4ID(param);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "添加序号异常, param : " + param, e);
            throw new FileNumberException("添加序号异常, param : " + param, e);
        }
    }

    @Override
    public int updateFileNumber4ID(Map<String, Object> param) throws FileNumberException {
        try {
            return filenumberDAO.updateFileNumber4ID(param);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "更新序号异常, param : " + param, e);
            throw new FileNumberException("更新序号异常, param : " + param, e);
        }
    }

    @Override
    public int getTotalXH4ID(Map<String, Object> param) throws FileNumberException {
        try {
            return filenumberDAO.getTotalXH4ID(param);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "根据条件查询序号总数异常, param : " + param, e);
            throw new FileNumberException("根据条件查询序号总数异常, param : " + param, e);
        }
    }

    /**
     * Builds the preview number for a rule or row and never throws: orgid, name and current value
     * are first read from param, and only when BHMC is empty are they replaced by those of the
     * first rule that findFileNumberRule4ID returns for param.
     */
    @Override
    public String viewFileNumberRule4ID(Map<String, Object> param) {
        String result = "";
        // ZXZ is parsed before the BHMC check, so if that parse throws, the lookup branch is never
        // reached and the result stays empty; intValue drops any fraction, e.g. 12.7 gives 12.
        try {
            // 组织机构ID
            String orgid = MapUtils.getString(param, "ORGID");
            // 文号名称
            String xlhmc = MapUtils.getString(param, "BHMC");
            // 当前值
            int dqz = new BigDecimal(MapUtils.getString(param, "ZXZ")).intValue();
            // 未传文号名称时，查询规则信息
            if (StringUtils.isEmpty(xlhmc)) {
                List<Map<String, Object>> filenumberist = findFileNumberRule4ID(param);
                // Only the first matching rule is used; an empty result makes get(0) throw
                // IndexOutOfBoundsException, which the catch turns into an empty preview.
                Map<String, Object> filenumberMap = filenumberist.get(0);
                orgid = MapUtils.getString(filenumberMap, "ORGID");
                xlhmc = MapUtils.getString(filenumberMap, "BHMC");
                dqz = new BigDecimal(MapUtils.getString(filenumberMap, "ZXZ")).intValue();
            }
            // A current value of 0 is previewed as 1, e.g. ZXZ = 0 yields generate(orgid, name,
            // 1); negative values pass through unchanged.
            if(dqz ==0){
                dqz = 1;
            }
            result = IDGenerator.getInstance().generate(orgid, xlhmc, dqz);
        } catch (Exception e) {
            // The error is only logged, so callers such as the list queries and the controller get
            // an empty preview rather than an exception.
            LoggerUtil.error(getClass(), "生成预览编号, param : " + param, e);
        }

        return result;
    }

}
