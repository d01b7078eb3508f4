package com.fenrito.platform.document;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * @ClassName IDocumentManager 
 * @Description 文档管理相关操作接口
 */
public interface IDocumentManager {

    /**
     * 取出所有目录
     * @param conn
     * @return
     */
    List<DynaBean> loadAllFolder(Connection conn);

    /**
     * 查询所有指定目录
     * @param conn
     * @param per_dir 目录id  
     * @return
     */
    List<DynaBean> loadAllByFolder(Connection conn, String per_dir);

    /**
     * 获取目录下的文件
     * @param conn
     * @param id 目录id
     * @return
     */
    List<DynaBean> loadFileByFolder(Connection conn, String id);

    /**
     * 获取当前目录下的子目录
     * @param conn
     * @param id
     * @return
     */
    List<DynaBean> loadFolderByParentFolder(Connection conn, String id);

    /**
     * 根据ID获取目录
     * @param conn
     * @param id
     * @return
     */
    DynaBean loadFolder(Connection conn, String id);

    /**
     * 保存文件
     * @param conn
     * @param fe
     */
    void saveFile(Connection conn, FileEntity fe);

    /**
     * 保存文件基本信息
     * @param conn
     * @param fileName 物理文件名
     * @param filePath 物理文件关联路径
     * @param dataguid 文件信息ID
     * @param path 存储关联路径
     */
    void saveDocumentInfo(Connection conn, String fileName,String filePath,String dataguid, String path);

    /**
     * 根据ID获取文件信息
     * @param conn
     * @param fileId
     * @return
     */
    DynaBean selectFile(Connection conn, String fileId);

    /**
     * 插入文件操作历史信息，包括当前操作人、操作类型以及操作时间
     * @param conn
     * @param userId
     * @param doc
     * @return
     */
    String insertTXtglWdzxHsz(Connection conn, String userId, DynaBean doc);

    /**
     * 插入文件历史信息，包括关联的历史操作信息（即操作人、操作类型及操作时间）
     * @param conn
     * @param hszId 操作ID
     * @param docId 文档ID
     * @param url 存储路径
     */
    void insertTXtglWdzxWjHsz(Connection conn, String hszId, String docId, String url);

    /**
     * 根据ID删除文档
     * @param conn
     * @param id 文档ID
     */
    void deleteFileByFileId(Connection conn, String id);

    /**
     * 根据目录ID删除文档信息
     * @param conn
     * @param id 文件夹ID 
     */
    void deleteFileByFolderId(Connection conn, String id);

    /**
     * 删除所有该目录的子记录
     * @param conn
     * @param id 文件夹ID
     */
    void deleteFolderByFolderId(Connection conn, String id);

    /**
     * 根据ID获取文档相关信息
     * @param conn
     * @param fileId 文档ID
     * @return
     */
    DynaBean selectTXtglWdzxWdxx(Connection conn, String fileId);

    /**
     * 删除文档附属信息（文档关联文章实体表及文档历史信息表）
     * @param conn
     * @param id 文档ID
     */
    void deleteTXtglWdzxWdxx(Connection conn, String id);

    /**
     * 插入业务文档关联信息
     * @param conn
     * @param fileId 文档ID
     * @param businessId 业务附件ID
     * @param businessType 业务附件类型
     * @param ctoken 上传TOKEN
     * @param operatype 业务类型
     */
    void insertTXtglWdzxYywd(Connection conn, String fileId, String businessId, String businessType, String ctoken,
            String operatype);

    /**
     * 根据文档ID，删除业务文档关联信息
     * @param conn
     * @param fileId 文档ID
     */
    void deleteTXtglWdzxYywd(Connection conn, String fileId);

    /**
     * 根据指定条件查询文档信息
     * @param conn
     * @param folderId 目录ID
     * @param name 查询条件
     * @param curPage 当前页
     * @param pageSize 每页显示记录条数
     * @return
     */
    List<DynaBean> queryDocument(Connection conn, String folderId, String name, String curPage, String pageSize);

    /**
     * 根据指定条件查询文档信息
     * @param conn
     * @param folderId 目录ID
     * @param name 查询条件
     * @param curPage 当前页
     * @return
     */
    List<DynaBean> queryDocument(Connection conn, String folderId, String name, String curPage);

    /**
     * 根据指定条件查询文档信息
     * @param conn
     * @param folderId 目录ID
     * @param name 查询条件
     * @return
     */
    List<DynaBean> queryDocument(Connection conn, String folderId, String name);

    /**
     * 查询所有指定条件文档
     * @param conn
     * @param folderId 目录ID 
     * @param name 文件名
     * @param userId
     * @return
     */
    List<DynaBean> queryDocuments(Connection conn, String folderId, String name, String userId);

    /**
     * 更新文档名称
     * @param conn
     * @param fileId 文件ID
     * @param fileName 最新文档名称
     */
    void updateFileName(Connection conn, String fileId, String fileName);

    /**
     * 更新目录名称
     * @param conn sql连接
     * @param folderId 目录id
     * @param folderName 最新目录名称
     */
    void updateFolderName(Connection conn, String folderId, String folderName);

    /**
     * 更新目录的父节点
     * @param conn sql连接
     * @param folderId 目录id
     * @param parentFolderId 父节点目录id
     */
    void updateFolderParentId(Connection conn, String folderId, String parentFolderId);

    /**
     * 更新目录存储路径
     * @param conn
     * @param folderId 目录ID
     * @param path 最新存储路径
     * @param folderPath 文件夹存储路径
     */
    void updateFolderPath(Connection conn, String folderId, String path, String folderPath);

    /**
     * 更新文档实际存储路径
     * @param conn
     * @param fileId 文件ID
     * @param filePath 文件实际存储路径
     * @param path 文档存储关联路径
     */
    void updateFilePath(Connection conn, String fileId, String filePath, String path);

    /**
     * 单更文档实际存储路径
     * @param connection
     * @param fileId 文档ID
     * @param path 最新存储路径
     */
    void updateFilePathById(Connection connection, String fileId, String path);

    /**
     * 查询所有目录对应的图标映射关系
     * @param conn
     * @return
     */
    List<DynaBean> queryAllIcons(Connection conn);

    /**
     * 获取业务附件所属业务类型及其子类的树形关系
     * @param conn
     * @return
     */
    List<DynaBean> queryAllBusinessType(Connection conn);

    /**
     * 根据业务类型编号查询
     * @param conn
     * @param optionType 业务类型编号
     * @return
     */
    DynaBean queryBusinessTypeByType(Connection conn, String optionType);

    /**
     * 根据父节点编号查询所有子节点 
     * 
     * @param conn
     * @param parent 父节点编号
     * @return
     */
    List<DynaBean> querySubBusinessTypeByParentType(Connection conn, String parent);

    /**
     * 根据文档ID删除对应的文档信息
     * @param conn
     * @param id 文档ID
     */
    void deleteWdxxByFileId(Connection conn, String id);

    /**
     * 插入用户权限
     * @param conn
     * @param params 用于保存对象的参数，包括：ID,YHID,MLID,XZWJ,SCWJ,XGWJ,CKLS,ZWDYC
     * @return
     */
    String insertYhqx(Connection conn, Map<String, Object> params);

    /**
     * 更新用户权限
     * @param conn
     * @param params 用于保存对象的参数，包括：ID,XZWJ，XGWJ，SCWJ，SCWJLS，ZWDYC
     */
    void updateYhqx(Connection conn, Map<String, Object> params);

    /**
     * 插入部门权限
     * @param conn
     * @param params 用于保存对象的参数，包括：ID,BMID,MLID,XZWJ,SCWJ,XGWJ,CKLS,SCWJLS
     * @return
     */
    String insertBmqx(Connection conn, Map<String, Object> params);

    /**
     * 更新部门权限
     * @param conn
     * @param params 用于保存对象的参数，包括：ID,XZWJ,SCWJ,XGWJ,CKLS,SCWJLS
     */
    void updateBmqx(Connection conn, Map<String, Object> params);

    /**
     * 删除部门权限
     * @param conn
     * @param id 主键ID
     * @param wdId 文档ID
     */
    void deleteBmqx(Connection conn, String id, String wdId);

    /**
     * 插入角色权限
     * @param conn
     * @param params 用于保存对象的参数，包括：ID,JSID,MLID,XZWJ,SCWJ,XGWJ,CKLS,SCWJLS
     * @return
     */
    String insertXtjsqx(Connection conn, Map<String, Object> params);

    /**
     * 更新角色权限
     * @param conn
     * @param params 用于保存对象的参数，包括：XZWJ,SCWJ,XGWJ,CKLS,SCWJLS,ID
     */
    void updateXtjsqx(Connection conn, Map<String, Object> params);

    /**
     * 查询部门权限
     * @param conn
     * @param mlid 目录ID
     * @param bmid 部门ID
     * @param wdid 文档ID
     * @return
     */
    DynaBean queryBmqxIsExist(Connection conn, String mlid, String bmid, String wdid);

    /**
     * 查询角色权限信息
     * @param conn
     * @param jsid 角色ID
     * @param mlid 目录ID
     * @return
     */
    DynaBean queryXtjsqxIsExist(Connection conn, String jsid, String mlid);

    /**
     * 查询用户权限信息
     * @param conn
     * @param yhid 用户ID
     * @param mlid 目录ID
     * @return
     */
    DynaBean queryYhqxIsExist(Connection conn, String yhid, String mlid);

    /**
     * 根据ID查询某个目录的所有权限配置
     * @param conn
     * @param id 目录ID
     * @return
     */
    DynaBean queryFolderAuthorityByFolderId(Connection conn, String id);

    /**
     * 查询所有目录权限配置
     * @param conn
     * @return
     */
    List<DynaBean> queryAllFolderAuthority(Connection conn);

    /**
     * 查询所有用户权限配置
     * @param conn
     * @return
     */
    List<DynaBean> queryAllUserAuthority(Connection conn);

    /**
     * 查询所有部门权限配置
     * @param conn
     * @return
     */
    List<DynaBean> queryAllDepartmentAuthority(Connection conn);

    /**
     * 查询所有角色权限配置
     * @param conn
     * @return
     */
    List<DynaBean> queryAllRoleAuthority(Connection conn);

    /**
     * 根据用户权限配置ID查询相应的权限配置信息
     * @param conn
     * @param id 用户权限配置ID
     * @return
     */
    DynaBean queryUserAuthorityById(Connection conn, String id);

    /**
     * 根据角色权限配置ID查询相应的权限配置信息
     * @param conn
     * @param id 角色权限配置ID
     * @return
     */
    DynaBean queryRoleAuthorityById(Connection conn, String id);

    /**
     * 根据部门权限配置ID查询相应的权限配置信息
     * @param conn
     * @param id 部门权限配置ID
     * @return
     */
    DynaBean queryDeptAuthorityById(Connection conn, String id);

    /**
     * 根据ID删除某个目录的所有用户权限配置
     * @param conn
     * @param id 目录ID
     */
    void deleteUserAuthorityByDocId(Connection conn, String id);

    /**
     * 根据ID删除某个目录的所有部门权限配置
     * @param conn
     * @param id 目录ID
     */
    void deleteDeptAuthorityByDocId(Connection conn, String id);

    /**
     * 根据ID删除某个目录的所有角色权限配置
     * @param conn
     * @param id 目录ID
     */
    void deleteRoleAuthorityByDocId(Connection conn, String id);

    /**
     * 根据ID删除某个目录
     * @param conn
     * @param id 目录ID
     */
    void deleteFolderAuthorityByFolderId(Connection conn, String id);

    /**
     * 查询某文档的所有部门权限配置列表
     * @param conn
     * @param fileId 文档ID
     * @return
     */
    List<DynaBean> queryDeptAuthorityByDocId(Connection conn, String fileId);

    /**
     * 查询某文档的所有用户权限配置列表
     * @param conn
     * @param fileId 文档ID
     * @return
     */
    List<DynaBean> queryUserAuthorityByDocId(Connection conn, String fileId);

    /**
     * 查询某文档的所有角色权限配置列表
     * @param conn
     * @param fileId 文档ID
     * @return
     */
    List<DynaBean> queryRoleAuthorityByDocId(Connection conn, String fileId);

    /**
     * 根据目录ID查询下级目录列表
     * @param conn
     * @param folderId 目录ID
     * @return
     */
    List<DynaBean> queryFoldersByParentId(Connection conn, String folderId);

    /**
     * 根据用户ID查询所拥有的角色信息
     * @param conn
     * @param yhid 用户ID
     * @return
     */
    List<DynaBean> queryRolesByYhid(Connection conn, String yhid);

    /**
     * 根据部门ID和目录ID查询部门权限配置项
     * @param conn
     * @param bmid 部门ID
     * @param mlid 目录ID
     * @return
     */
    List<DynaBean> queryDeptAuthByDeptIdAndfolderId(Connection conn, String bmid, String mlid);

    /**
     * 根据文档ID查询同目录下的所有文档
     * @param conn sql连接
     * @param id 文档id
     * @param mlid 目录ID
     * @return
     */
    List<DynaBean> queryReferFiles(Connection conn, String id, String mlid);

    /**
     * 根据相对路径查询同目录下的所有文档
     * @param conn
     * @param path 文档相对路径
     * @param mlid 目录ID
     * @return
     */
    List<DynaBean> queryReferFilesByUrl(Connection conn, String path, String mlid);

    /**
     * 查询出所有角色用户关联信息
     * @param conn
     * @return
     */
    List<DynaBean> queryUserRolesInfo(Connection conn);

    /**
     * 根据回收文档ID查询数据库中存储的实体信息
     * 获取实体信息，区分该实体类型（Y1 为“F”为文件夹 ，Y1为“D”为文档）
     * @param conn
     * @param id 回收文档ID
     */
    DynaBean queryRecoverDocByRecoverId(Connection conn, String id);

    /**
     * 根据文件夹路径恢复被删除的文件夹
     * @param connection
     * @param path 文件夹路径
     */
    void recoverFolderByPath(Connection connection, String path);


    /**
     * 根据回收文档ID删除数据库中回收文件夹对应的数据
     * @param conn sql连接
     * @param id 回收文档ID
     */
    void recoverFolderByRecoverId(Connection conn, String id);

    /**
     * 根据ID直接恢复回收箱中被删除的文档（即将回收箱中被删除的文档的属性F_RC_FLAG状态更新为1）
     * @param conn sql连接
     * @param id 回收文档ID
     */
    void recoverFileByRecoverId(Connection conn, String id);

    /**
     * 根据回收文档ID删除数据库中回收文档对应的数据
     * @param conn sql连接
     * @param id 回收文档ID
     */
    void deleteRecoverFileByRecoverId(Connection conn, String id);

    /**
     * 根据回收文档ID删除数据库中回收文件夹对应的数据
     * @param conn sql连接
     * @param id 回收文档ID
     */
    void deleteRecoverFolderByRecoverId(Connection conn, String id);

    /**
     * 根据回收的文件（夹）ID删除数据库中所存储的回收的数据信息
     * @param conn sql连接
     * @param id 回收文档ID
     */
    void deleteRecoverDocByRecoverId(Connection conn, String id);

    /**
     * 根据回收的文件ID查询数据库中所存储的回收的数据信息
     * @param conn
     * @param id 回收文档ID
     */
    DynaBean queryRecoverFileByRecoverId(Connection conn, String id);

    /**
     * 插入我的文档锁定文章与上传控制关系表
     * @param conn
     * @param fileId 文档ID
     * @param businessId 业务ID
     * @param userId 用户ID
     * @param seq 当前文档组的ID
     */
    void insertTXtglWdzxSkwdylcgxb(Connection conn, String fileId, String businessId, String userId, String seq);

    /**
     * 删除我的文档锁定文章与post上传控制关系表的记录
     * @param conn
     * @param fileId 文档ID
     */
    void deleteControledFlieByFileID(Connection conn, String fileId);

    /**
     * 更新文档对应的组ID
     * @param conn
     * @param fileId 文档ID
     * @param seq 文档原来所在的组ID
     */
    void updateControledFileSeq(Connection conn, String fileId, String seq);

    /**
     * 根据业务ID查询相关的文档列表
     * @param conn
     * @param businessId 业务ID
     * @return
     */
    List<DynaBean> queryControledFilesByBusinessId(Connection conn, String businessId);

    /**
     * 根据业务ID查询相关的文档列表
     * @param conn
     * @param businessId 业务ID
     * @param seq 文档组ID
     * @return
     */
    List<DynaBean> queryControledFiles(Connection conn, String businessId, String seq);

    /**
     * 查询同组其它的文档
     * @param conn
     * @param fileId 文档ID
     * @param seq 文档组ID 
     * @return
     */
    List<DynaBean> queryOtherControledFilesBySeq(Connection conn, String fileId, String seq);

    /**
     * 更新用户权限表文档地址
     * @param conn
     * @param newPath 文档更新路径
     * @param id 文档ID
     */
    void updateUserAuthByFileId(Connection conn, String newPath, String id);

    /**
     * 更新部门权限表文档地址
     * @param conn
     * @param newPath 文档更新路径
     * @param id 文档ID
     */
    void updateDeptAuthByFileId(Connection conn, String newPath, String id);

    /**
     * 更新角色权限表文档地址
     * @param conn
     * @param newPath 文档更新路径
     * @param id 文档ID
     */
    void updateRoleAuthByFileId(Connection conn, String newPath, String id);

    /**
     * 插入文档目录关联信息
     * @param conn
     * @param lshid 操作ID
     * @param lbdz 列表地址
     */
    void insertTXtglWdzxWjjHsz(Connection conn, String lshid, String lbdz);

    /**
     * 插入OA修改文档历史信息（日志表）
     * @param conn
     * @param id 文档ID
     * @param lbwjid 列表文件ID
     * @param wdlsid 文档历史ID
     * @param wdmlid 文档目录ID
     */
    void saveHistoryDocumentInfo(Connection conn, String id, String lbwjid, String wdlsid, String wdmlid);

    /**
     * 查询OA修改关联的文档历史记录（日志表）
     * @param conn
     * @param lbwjid 列表文件ID
     * @param fileName 文件名称
     * @return
     */
    List<DynaBean> queryHistoryDocument(Connection conn, String lbwjid, String fileName);

    /**
     * 根据时间查询OA修改关联的文档历史记录（日志表）
     * @param conn
     * @param lbwjid 列表文件ID
     * @param fileName 文件名称
     * @param startTime 开始时间
     * @param endTime
     * @return
     */
    List<DynaBean> queryHistoryDocumentByDate(Connection conn, String lbwjid, String fileName, String startTime,
            String endTime);

    /**
     * 保存OA修改关联的文档操作记录（日志表）
     * @param conn
     * @param dataguid 操作ID
     * @param executor 操作人
     * @param function 操作类型
     * @param remarks
     * @param createDate 操作时间
     * @param ip 操作人IP
     * @return
     */
    String saveHistoryOperation(Connection conn, String dataguid, String executor, String function, String remarks,
            String createDate, String ip);

}
