/*
 * Checks and then imports user rows read from a spreadsheet, each row a map keyed by column codes
 * such as XTZH, BMDH, SFLD and YHMM. validate looks up each row's account through IDemoService and
 * its department code through IDeptService, and checks its role codes against a fixed set.
 * handleData fills derived and audit fields into every row in place, then passes the whole list to
 * IDemoService.addUserList in one call. Both methods log any exception and rethrow it as
 * ExcelException.
 */
package com.fenrito.platform.maintain.demo.service.impl;

import com.fenrito.platform.common.component.excel.exception.ExcelException;
import com.fenrito.platform.common.component.excel.service.AImportExcelService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.maintain.demo.service.IDemoService;
import com.fenrito.platform.rms.dept.service.IDeptService;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户导入实现类
 */
@Service
public class DemoImportExcelServiceImpl extends AImportExcelService {

    @Autowired
    private IDemoService demoService;
    @Autowired
    private IDeptService deptService;

    /**
     * Returns a new list holding the failing rows themselves, not copies. Each failing row gets an
     * _error map from column code to message, so a row with both a taken account and an unknown
     * department carries two entries. Valid rows are left out, and all-valid or empty input gives
     * an empty list.
     */
    @Override
    public List<Map<String, Object>> validate(List<Map<String, Object>> data)
            throws ExcelException {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            for (Map<String, Object> map : data) {
                HashMap<String, Object> errorMap = new HashMap<String, Object>();
                // 验证登录账号
                String userAccount = (String) map.get("XTZH");
                if (StringUtils.hasText(userAccount)) {
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("XTZH", userAccount);
                    // Any existing user with that account rejects the row.
                    Map<String, Object> demo = demoService.findUserById(param);
                    if (!CollectionUtils.isEmpty(demo)) {
                        errorMap.put("XTZH", "该用户帐号已存在");
                    }
                }
                // 验证部门代号是否存在
                String deptCode = (String) map.get("BMDH");
                if (StringUtils.hasText(deptCode)) {
                	Map<String, Object> dept = deptService.getDeptByCode(deptCode);
                	if (CollectionUtils.isEmpty(dept)) {
                		errorMap.put("BMDH", "该部门代号不存在");
                	}
                }
                // 验证部门角色
                String deptroles = (String) map.get("SFLD");
                if (StringUtils.isNotEmpty(deptroles)) {
                    String[] deptroleArray = deptroles.split("#");
                    for (String deptrole : deptroleArray) {
                        // Each '#'-separated part must match one of seven role codes, ignoring
                        // case, and a single unknown part flags the field. So "worker#dept_leader"
                        // passes, while "WORKER#BOSS" and "WORKER##DEPT_LEADER" fail, the latter
                        // because of its empty middle part.
                        if (!"ORG_LEADER".equalsIgnoreCase(deptrole) && !"ORG_LEADERS".equalsIgnoreCase(deptrole) && !"ORG_DEPT_LEADER".equalsIgnoreCase(deptrole) && !"DEPT_LEADER".equalsIgnoreCase(deptrole) && !"DEPT_LEADERS".equalsIgnoreCase(deptrole) && !"WORKER".equalsIgnoreCase(deptrole) && !"DEPT_SPEAKER".equalsIgnoreCase(deptrole)) {
                            errorMap.put("SFLD", "部门角色拼写错误");
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(errorMap)) {
                    map.put("_error", errorMap);
                    result.add(map);
                }
            }
            return result;
        } catch (Exception e) {
            // A failed lookup stops validation of the whole batch rather than marking one row.
            LoggerUtil.error(this.getClass(), "验证用户的导入数据异常", e);
            throw new ExcelException("验证用户的导入数据异常", e);
        }
    }

    /**
     * Changes each row in place: YHMM becomes its encrypted form, a new YHID is assigned, and PYJX
     * and SFLD are upper-cased, so role codes that validate accepted in any case are stored in
     * upper case. BMBH takes the XH of the department found by BMDH, and SFYX and the creator and
     * modifier fields are set from userVO and the current time.
     */
    @Override
    public void handleData(List<Map<String, Object>> data, UserVO userVO)
            throws ExcelException {
        try {
            for (Map<String, Object> map : data) {
                // 密码加密
                map.put("YHMM", PasswordHelper.encryptString(map.get("YHMM").toString()));
                // 生成用户ID
                map.put("YHID", Toolkit.getID());
                // 拼音简写转大写
                String pinYin = (String) map.get("PYJX");
                if (StringUtils.hasText(pinYin)) {
                	map.put("PYJX", pinYin.toUpperCase());
                }
                // 根据部门代号绑定部门编号
                String deptCode = MapUtils.getString(map, "BMDH");
                // validate checks BMDH only when it has text, so a row with a blank code reaches
                // this lookup unchecked.
                map.put("BMBH", deptService.getDeptByCode(deptCode).get("XH"));
                // 部门角色转大写
                String deptroles = (String) map.get("SFLD");
                if (StringUtils.hasText(deptroles)) {
                	map.put("SFLD", deptroles.toUpperCase());
                }
                map.put("SFYX", 1);
                map.put("CJR", userVO.getYhid());
                map.put("CJSJ", new Date());
                map.put("XGR", userVO.getYhid());
                map.put("XGSJ", new Date());
            }
            // Inserts only after every row has been prepared, so a failure while preparing any row
            // inserts nothing.
            demoService.addUserList(data);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "添加用户异常", e);
            throw new ExcelException("添加用户异常", e);
        }
    }

}
