/*
 * Keeps default department data permissions in step with department notices. init registers this
 * listener on the DeptNoticeServiceImpl notice service, and that service then calls handle with a
 * notice type and a message map. A NOTICE_DELETE finds the default department permission rows
 * matching the message's XH and deletes them in a batch. Any other type reruns the full default
 * department load.
 */
package com.fenrito.platform.system.permission.listener;

import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.notice.service.impl.AbstractNoticeListener;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.system.permission.constants.DataPermissionConstant;
import com.fenrito.platform.system.permission.service.IDataPermissionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeptPermissionListenerImpl extends AbstractNoticeListener<Map<String, Object>> {

    @Resource(name = "DeptNoticeServiceImpl")
    private INoticeService<Map<String, Object>> noticeService;

    @Autowired
    private IDataPermissionService permisstionService;

    public boolean init() {
        noticeService.addListener(this);
        return true;
    }

    public String getKey() {
        return "DepartmentListenerImpl";
    }

    @Override
    public void handle(String type, Map<String, Object> message) {
        //删除则把默认部分去除
        if ("NOTICE_DELETE".equals(type)) {
            List<String> lstDept = new ArrayList<>();

            Map<String, Object> condition = new HashMap<>();
            condition.put("CLASS_NAME", DataPermissionConstant.DATA_AUTH_CLASS_DEFAULT);
            condition.put("DXLX", DataPermissionConstant.DATA_AUTH_OBJECT_DEPT);
            condition.put("DXXH", MapUtils.getString(message, "XH"));

            // Asks for page 1 with Integer.MAX_VALUE as the page size, so every matching row comes
            // back in one page.
            List<Map<String, Object>> lstObjPermission = permisstionService.findObjectPermission(condition, 1,
                    Integer.MAX_VALUE).getList();

            if (CollectionUtils.isNotEmpty(lstObjPermission)) {
                for (Map<String, Object> permission : lstObjPermission) {
                    // Collects the DXXH value of each matched row. These values become the keys
                    // that the batch delete removes.
                    lstDept.add(MapUtils.getString(permission, "DXXH"));
                }
            }

            // The same condition map is reused: it is cleared and then carries only delObjectList.
            // When nothing matched, the batch delete still runs with an empty list.
            condition.clear();
            condition.put("delObjectList", lstDept);

            permisstionService.delObjectPermissionBatch(condition);
        } //插入则插入数据
        else {
            // Any type other than NOTICE_DELETE, including unknown ones, reloads all default
            // department permissions instead of adding a single row.
            permisstionService.initDeptPermission();
        }
    }

}
