package com.fenrito.platform.rms.menu.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 菜单管理dao接口
 */
@AutoLoadDAO
public interface MenuDAO extends BaseDAO {

    /**
     * 加载菜单树
     * @param menuMap(创建人名称)
     * @return 菜单信息集合
     */
    public List<Map<String, Object>> findMenuTree(Map<String, Object> menuMap);

    /**
     * 菜单信息多条查询
     * @param menuMap (菜单信息MAP，查询条件传入)
     * @return 菜单信息集合
     */
    public List<Map<String, Object>> findMenu(Map<String, Object> menuMap);

    /**
     * 单条菜单信息查询
     * @param xh(菜单编号)
     * @return 菜单信息map
     */
    public Map<String, Object> getMenuByXH(String xh);

    /**
     * 菜单信息新增
     * @param menuMap (新增菜单信息map)
     * @return 操作结果标志
     */
    public int addMenu(Map<String, Object> menuMap);

    /**
     * 菜单信息更新
     * @param menuMap (待更新菜单信息map)
     * @return 操作结果标志
     */
    public int updateMenu(Map<String, Object> menuMap);

    /**
     * 菜单信息批量更新
     * @param menuMap (待更新菜单信息map)
     * @return 操作结果标志
     */
    public int updateMenuBatch(Map<String, Object> menuMap);

    /**
     * 菜单信息删除
     * @param menuMap (待删除菜单信息map)
     * @return 操作结果标志
     */
    public int deleteMenu(Map<String, Object> menuMap);

    /**
     * 菜单信息批量删除
     * @param menuMap (待删除菜单序号，英文逗号间隔)
     * @return 操作结果标志
     */
    public int delMenuBatch(Map<String, Object> menuMap);

    /**
     * 加载菜单关联的按钮信息
     * @param menuMap (菜单序号)
     * @return 菜单关联按钮信息list
     */
    public List<Map<String, Object>> findMenuButtonRel(Map<String, Object> menuMap);

    /**
     * 新增菜单访问记录
     * @param menuMap (访问记录数据)
     * @return 操作结果标志
     */
    public int addMenuAccess(Map<String, Object> menuMap);

    /**
     * 加载用户常用菜单
     * @param menuMap (数据)
     * @return 加载数据集合
     */
    public List<Map<String, Object>> findCommonMenu(Map<String, Object> menuMap);

    /**
     * 新增菜单关联按钮信息
     * @param menuMap (新增信息)
     * @return 操作结果标志
     */
    public int addMenuButtonRel(Map<String, Object> menuMap);

    /**
     * 菜单关联按钮信息更新
     * @param menuMap (更新信息)
     * @return 操作结果标志
     */
    public int updateMenuButtonRel(Map<String, Object> menuMap);

    /**
     * 菜单关联按钮信息删除
     * @param menuMap (删除信息)
     * @return 操作结果标志
     */
    public int deleteMenuButtonRel(Map<String, Object> menuMap);

    /**
     * 菜单关联按钮信息批量删除
     * @param menuMap (删除信息)
     * @return 操作结果标志
     */
    public int delMenuButtonRelBatch(Map<String, Object> menuMap);

    /**
     * 查询菜单可见部门和角色关系
     */
    public List<Map<String, Object>> findMenuDeptRoleRel(Map<String, Object> menuMap);
}
