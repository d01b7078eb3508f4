/*
 * Connects PageOffice document saves to a dated folder tree with revision records, and serves
 * stored images over HTTP. getRootPath and getDefaultPath give the root and the relative
 * "backup/<year>/<month>" part, and the backup and save helpers build per-id folders under them.
 * saveDocFile drives the save: it checks the path, inserts a revision history row and new revision
 * content rows on one non-autocommit connection, backs up the old file under a timestamped name,
 * writes the upload through FileSaver, copies the result, then commits. The display methods look
 * up an image by user or seal id, may resize it through getSignPicSize and a thumbnail, and copy
 * its bytes to the response. mergeMorePic lays several users' images side by side, and convert
 * then makes the near-white pixels transparent.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.document.DocumentFactory;
import com.fenrito.platform.document.FileEntity;
import com.fenrito.platform.document.IDocument;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.pageoffice.service.RevisionUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.zhuozhengsoft.pageoffice.FileSaver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.ImageIcon;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>ClassName: PageOfficeUtils </p>
* <p>Description:pageoffice整合工具类 </p>
 */
public class PageOfficeUtils {

    /**
     * Looks up the root directory in business configuration first, then in property
     * "page.office.backup.path" with a built-in default. Backslashes become forward slashes so
     * that split("/")[0] is the first segment: "E:\\files\\po" is checked as "E:/", and "/data/po"
     * is checked as "/".
     */
    public static String getRootPath() {
        String rootPath = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "DRP", "Y1");
        // 业务配置为空时从属性文件读取
        if (StringUtils.isEmpty(rootPath)) {
            rootPath = Configuration.getProperty("page.office.backup.path", "D:/document");
        }
        // Reached only when both sources give an empty value.
        if (StringUtils.isEmpty(rootPath)) {
            throw new PlatformException("没有指定文档存放目录，请到系统初始化配置功能中指定文档存放的目录！");
        } else {
            rootPath = rootPath.replace("\\", "/");
            // Checks only the first segment (drive or filesystem root) before it touches the full
            // path, so a missing drive gives its own error message.
            File file = new File(rootPath.split("/")[0] + "/");
            if (!file.exists()) {
                throw new PlatformException("指定的磁盘盘符不存在，请到系统初始化配置功能中重新指定文档存放的目录！");
            } else {
                file = new File(rootPath);
                if (!file.exists()) {
                    // mkdir creates only the last path segment and its result is not checked.
                    // Deeper folders below the root are created elsewhere with
                    // FileUtils.createNoExists.
                    file.mkdir();
                }
                return rootPath;
            }
        }
    }

    /**
     * Builds a path relative to the root, joined with the platform separator. The month is
     * DateUtils.getMonth plus one and is not zero-padded, so a computed month of 3 gives the
     * segment "3", not "03".
     */
    public static String getDefaultPath() {
        String returnPath = "backup";
        Date date = new Date();
        int year = DateUtils.getYear(date);
        int month = DateUtils.getMonth(date) + 1;
        returnPath += File.separator + String.valueOf(year) + File.separator + String.valueOf(month);
        return returnPath;
    }

    /**
     * Absolute folder root/backup/<year>/<month>/<id>/backup, created when missing.
     * createRevisonBean stores the same layout without the root as the record's file path.
     */
    public static String getBackupBasePath(String id) {
        String returnPath = getRootPath() + File.separator + getDefaultPath() + File.separator + id + File.separator + "backup";
        FileUtils.createNoExists(returnPath);
        return returnPath;
    }

    /**
     * 在原文件名后追加时间戳，生成备份文件名.
     * @param path
     * @return
     */
    public static String getBackupFileName(String path) {
        // Keeps the name without its last extension and adds an underscore and a 17-digit
        // timestamp (year through milliseconds), then the original suffix. "C:/docs/report.doc"
        // becomes "report_<timestamp>.doc". A name with no dot makes lastIndexOf return -1, and
        // substring then throws.
        String fileName = FileUtils.parseFileName(path);
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        String suffix = path.substring(path.lastIndexOf("."));
        fileName = fileName + "_" + String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", Calendar.getInstance()) + suffix;
        return fileName;
    }

    /**
     * Creates the backup folder on every call, before any check. It copies only when the path is
     * non-empty, the file exists and the id is non-empty. In that case it returns the backup file
     * path, otherwise just the folder path.
     */
    public static String backupOldFile(String path, String id, String backupFileName) {
        String returnPath = getBackupBasePath(id);
        if (StringUtils.isNotEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (StringUtils.isNotEmpty(id)) {
                    returnPath = returnPath + File.separator + backupFileName;
                    FileUtils.copyFile(path, returnPath);
                }
            }
        }
        return returnPath;
    }

    /**
     * Copies the file as it is after the save into root/backup/<year>/<month>/<id>/<same name>.
     * When the checks fail it returns only the month folder and copies nothing.
     */
    public static String backupNewFile(String path, String id) {
        String returnPath = getRootPath() + File.separator + getDefaultPath();
        if (StringUtils.isNotEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (StringUtils.isNotEmpty(id)) {
                    returnPath = returnPath + File.separator + id;
                    FileUtils.createNoExists(returnPath);
                    String fileName = FileUtils.parseFileName(path);
                    returnPath = returnPath + File.separator + fileName;
                    FileUtils.copyFile(path, returnPath);
                }
            }
        }
        return returnPath;
    }

    /**
     * Takes the parent folder from the last separator of either kind, so mixed paths work:
     * "/data/po\\x.doc" gives "/data/po". A path with no separator makes substring(0, -1) throw,
     * and that is wrapped like any other failure.
     */
    public static void saveNewFile(FileSaver fileSaver, String absoultePath) {
        String savePath = absoultePath.substring(0, Math.max(absoultePath.lastIndexOf("/"), absoultePath.lastIndexOf("\\")));
        try {
            FileUtils.createNoExists(savePath);
            File file = new File(absoultePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The file is written to the exact path given, replacing the current document. Callers
            // that need the old content must back it up first.
            fileSaver.saveToFile(absoultePath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException(e);
        } finally {
            // Closes the saver on success and on failure, so callers must not use it after this
            // returns.
            fileSaver.close();
        }
    }

    /**
     * Builds a new history record with a generated id and the current user. The timestamped name
     * is computed here only once, so callers must reuse rBean.getFileName() for the backup copy. A
     * second getBackupFileName call would give a different timestamp and the stored path would no
     * longer match the file.
     */
    public static RevisionHistory createRevisonBean(String path, String id) {
        RevisionHistory rBean = new RevisionHistory();
        rBean.setId(IDGenerator.getInstance().generate());
        rBean.setBusinessId(id);
        String fileName = getBackupFileName(path);
        rBean.setFileName(fileName);
        rBean.setFileSuffix(fileName.substring(fileName.lastIndexOf(".")));
        // Relative to the root, mirroring getBackupBasePath, so the stored path can be resolved
        // against any later root.
        String filePath = getDefaultPath() + File.separator + id + File.separator + "backup";
        rBean.setFilePath(filePath + File.separator + fileName);
        rBean.setRevisedUserId(ActionHelper.getShareId());
        rBean.setRevisedUserName(ActionHelper.getShareName());
        rBean.setRevisedTime(new Date());
        return rBean;
    }

    /**
     * Wraps one revision text with a generated id, linked to its history record by revisionId.
     */
    public static RevisionContent createRevisionContent(String revisionId, String content, Date revisedTime) {
        RevisionContent rContent = new RevisionContent();
        rContent.setId(IDGenerator.getInstance().generate());
        rContent.setRevisionId(revisionId);
        rContent.setContent(content);
        rContent.setRevisedTime(revisedTime);
        return rContent;
    }

    /**
     * Maps a history row to a RevisionHistory. A null row gives an empty bean and no content
     * query. Only an "SFYSC" value of exactly "1" counts as deleted.
     */
    public static RevisionHistory renderRevisionHistory(DynaBean bean) {
        RevisionHistory rBean = new RevisionHistory();
        if (bean != null) {
            String id = BeanUtils.getProperty(bean, "XH");
            String businessId = BeanUtils.getProperty(bean, "YWXH");
            String fileName = BeanUtils.getProperty(bean, "WJMC");
            String fileSuffix = BeanUtils.getProperty(bean, "WJHZM");
            String filePath = BeanUtils.getProperty(bean, "WJLJ");
            String revisedUserId = BeanUtils.getProperty(bean, "XDRBH");
            String revisedUserName = BeanUtils.getProperty(bean, "XDRMC");
            Date revisedTime = BeanUtils.getDateValue(bean, "XDSJ");
            String isDeleted = BeanUtils.getProperty(bean, "SFYSC");
            String remark = BeanUtils.getProperty(bean, "BZ");
            rBean.setId(id);
            rBean.setBusinessId(businessId);
            rBean.setFileName(fileName);
            rBean.setFileSuffix(fileSuffix);
            rBean.setFilePath(filePath);
            rBean.setRevisedUserId(revisedUserId);
            rBean.setRevisedUserName(revisedUserName);
            rBean.setRevisedTime(revisedTime);
            rBean.setDeleted("1".equals(isDeleted));
            rBean.setRemark(remark);
            // 查询修订内容
            List<DynaBean> list = RevisionUtils.queryRevisionContentByrevisionId(null, id);
            if (list != null && list.size() > 0) {
                for (DynaBean cBean : list) {
                    RevisionContent revisionContent = renderRevisionContent(cBean);
                    rBean.addRevisionContents(revisionContent);
                }
            }
        }
        return rBean;
    }

    /**
     * Maps one content row to a RevisionContent. A null row gives an empty bean.
     */
    public static RevisionContent renderRevisionContent(DynaBean bean) {
        RevisionContent cBean = new RevisionContent();
        if (bean != null) {
            String id = BeanUtils.getProperty(bean, "XH");
            String revisionId = BeanUtils.getProperty(bean, "XDXH");
            String content = BeanUtils.getProperty(bean, "XDNR");
            Date revisedTime = BeanUtils.getDateValue(bean, "XDSJ");
            String remark = BeanUtils.getProperty(bean, "BZ");
            cBean.setId(id);
            cBean.setRevisionId(revisionId);
            cBean.setContent(content);
            cBean.setRevisedTime(revisedTime);
            cBean.setRemark(remark);
        }
        return cBean;
    }

    /**
     * Handles the PageOffice save post. Everything after this point runs on one connection, and
     * any exception rolls the database back and is rethrown as "修订文件失败！" with the cause text.
     */
    public static void saveDocFile(HttpServletRequest request, HttpServletResponse response) {
        Connection connection = null;
        try {
            connection = new JdbcDAO().getConnection();
            // Turning off autocommit makes the history row and all content rows become visible
            // together at the commit, or not at all.
            connection.setAutoCommit(false);

            FileSaver fs = new FileSaver(request, response);
            String absoultePath = fs.getFormField("absoultePath");
            String id = fs.getFormField("id");
            String content = fs.getFormField("content");
            if (StringUtils.isNotEmpty(absoultePath) && StringUtils.isNotEmpty(id)) {
                // 文件须在文档存放目录下，业务ID只作其下备份目录的一级名称
                if (!FileUtils.isInside(getRootPath(), absoultePath)
                        || !id.equals(new File(id).getName())) {
                    throw new PlatformException("文件须在文档存放目录下！");
                }
                // 插入修订历史
                RevisionHistory rBean = createRevisonBean(absoultePath, id);
                RevisionUtils.insertRevisionHistory(connection, rBean);
                if (StringUtils.isNotEmpty(content)) {
                    // 根据业务ID查询已有的修订内容
                    List<DynaBean> hisList = RevisionUtils.queryRevisionContentByBusinessId(null, id);
                    // Expected format is entries joined by "#po#", each being
                    // "text#subpo#epochMillis". "A#subpo#5000#po#B#subpo#6000" gives two entries,
                    // A and B, with times 5000 and 6000 ms.
                    String[] contents = content.split("#po#");
                    boolean flag = true;
                    for (int i = 0; i < contents.length; i++) {
                        //默认认为要插入
                        flag = true;
                        String str = contents[i];
                        if (StringUtils.isNotEmpty(str)) {
                            String[] subContents = str.split("#subpo#");
                            String subContent = subContents[0];
                            // An entry without "#subpo#" splits into one element, so this index
                            // throws and the whole save rolls back.
                            String subTime = subContents[1];
                            if (hisList != null && hisList.size() > 0) {
                                for (DynaBean hisBean : hisList) {
                                    // 已有修订内容中是否有此内容
                                    RevisionContent hisContent = renderRevisionContent(hisBean);
                                    // A text counts as already present when it exactly equals any
                                    // stored content for the same business id, whichever revision
                                    // holds it.
                                    if (subContent.equals(hisContent.getContent())) {
                                        flag = false;
                                        break;
                                    }
                                }
                            }
                            // 插入新的修订内容
                            if (flag) {
                                // The time must be a decimal millisecond count. Anything else
                                // throws NumberFormatException and rolls back.
                                Date subDate = new Date(Long.valueOf(subTime));
                                RevisionContent cBean = createRevisionContent(rBean.getId(), subContent, subDate);
                                RevisionUtils.insertRevisionContent(connection, cBean);
                            }
                        }
                    }
                }
                // Order matters: the old file is copied before saveNewFile overwrites it, and the
                // new copy is taken after. The database commit comes last, so a file failure rolls
                // back the rows, but files already copied or written stay.
                backupOldFile(absoultePath, id, rBean.getFileName());
                saveNewFile(fs, absoultePath);
                backupNewFile(absoultePath, id);
                connection.commit();
            } else {
                throw new PlatformException("参数不完整！");
            }
        } catch (Exception e) {
            // Also reached for the missing-parameter and path-check exceptions, which get the same
            // wrapped message.
            JdbcDAO.rollback(connection);
            e.printStackTrace();
            throw new PlatformException("修订文件失败！" + e);
        } finally {
            CloseUtils.close(connection);
        }
    }

    /**
     * Streams a user's image from the document library, type "SCQMZ". It uses the "userId"
     * parameter when given, otherwise the current user, and takes the first matching document.
     */
    public static void displaySignPic(HttpServletRequest request, HttpServletResponse response) {
        String signWidth = request.getParameter("signWidth");
        String signHeight = request.getParameter("signHeight");
        String userId = request.getParameter("userId");
        // 如果传递过来的参数有userId也就是当前签名人用户ID则显示此人签名，若没有则显示当前登录人签名
        if (StringUtils.isEmpty(userId)) {
            userId = ActionHelper.getShareId();
        }
        BufferedInputStream br = null;
        OutputStream output = null;
        try {
            // 尝试去文档库查询
            List<IDocument> list = DocumentFactory.getInstance().queryDocuments(userId, "SCQMZ");
            // 文档库中有
            if (list != null && list.size() > 0) {
                FileEntity fileEntity = (FileEntity) list.get(0);
                String path = fileEntity.getAbslotePath();
                // getSignPicSize returns "w###h" or throws, so on every successful lookup a
                // thumbnail is made at the computed size and its file is sent instead of the
                // original.
                String size = getSignPicSize(signWidth, signHeight, path);
                if (StringUtils.isNotEmpty(size)) {
                    path = DocumentFactory.getInstance().createThumbnail(fileEntity.getId(), size.split("###")[0], size.split("###")[1]);
                }
                byte[] buf = new byte[1024];
                int len = 0;
                br = new BufferedInputStream(new FileInputStream(path));
                output = response.getOutputStream();
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = br.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                output.flush();
            } else {
                // 文档库中无签名照
                throw new PlatformException("当前登录人未上传相关签名照");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException(e);
        } finally {
            // Both streams are closed even on failure. A close error throws a new
            // PlatformException that replaces any exception from the try block.
            try {
                if (br != null) {
                    br.close();
                    br = null;
                }
                if (output != null) {
                    output.close();
                    output = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new PlatformException(e);
            }
        }
    }

    /**
     * displayMoreSignPic:(拼接多人的手写签名图片并输出).
     * @param request
     * @param response
     */
    public static void displayMoreSignPic(HttpServletRequest request, HttpServletResponse response) {
        // Takes a comma-separated "userId" parameter. An empty value writes nothing to the
        // response. A single id goes to displaySignPic, which reads the same request parameters
        // again.
        String signWidth = request.getParameter("signWidth");
        String signHeight = request.getParameter("signHeight");
        String userId = request.getParameter("userId");
        if (StringUtils.isNotEmpty(userId)) {
            String[] userIdArr = userId.split(",");
            if (userIdArr.length == 1) {
                // 只有一个人时按单人方式显示
                displaySignPic(request, response);
            } else {
                BufferedInputStream br = null;
                OutputStream output = null;
                try {
                    // 已将多人签名拼接为一张图片，按单张图片输出
                    String retPath = mergeMorePic(userIdArr);
                    // The size is computed from the merged image, whose width is the count of ids
                    // times the smallest width found.
                    String size = getSignPicSize(signWidth, signHeight, retPath);
                    if (StringUtils.isNotEmpty(size)) {
                        retPath = DocumentFactory.getInstance().createThumbnailByPath(retPath, size.split("###")[0], size.split("###")[1]);
                    }
                    byte[] buf = new byte[1024];
                    int len = 0;
                    br = new BufferedInputStream(new FileInputStream(retPath));
                    output = response.getOutputStream();
                    while ((len = br.read(buf)) > 0) {
                        output.write(buf, 0, len);
                    }
                    output.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new PlatformException(e);
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                            br = null;
                        }
                        if (output != null) {
                            output.close();
                            output = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new PlatformException(e);
                    }
                }
            }
        }
    }

    /**
     * Reads only the first image's dimensions, choosing the reader by file extension. An extension
     * with no reader makes next() throw, and that is wrapped. The result only ever shrinks the
     * image and keeps its aspect ratio, returned as "width###height" truncated to ints. Example: a
     * 400x200 image with width "100" alone gives scale 0.25 and "100###50".
     */
    public static String getSignPicSize(String signWidth, String signHeight, String path) {
        try {
            File file = new File(path);
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(path.substring((path.lastIndexOf(".") + 1)));
            ImageReader reader = readers.next();
            ImageInputStream iis = ImageIO.createImageInputStream(file);
            // reader.dispose() and the stream close in the inner finally run even when reading the
            // header fails.
            reader.setInput(iis, true);
            BigDecimal oldWidth;
            BigDecimal oldHeight;
            try {
                oldWidth = new BigDecimal(reader.getWidth(0));
                oldHeight = new BigDecimal(reader.getHeight(0));
            } finally {
                reader.dispose();
                if (iis != null) {
                    iis.close();
                }
            }
            BigDecimal widthScale = new BigDecimal(0);
            BigDecimal heightScale = new BigDecimal(0);
            BigDecimal newWidth = new BigDecimal(0);
            BigDecimal newHeight = new BigDecimal(0);
            if (StringUtils.isNotEmpty(signWidth) && StringUtils.isEmpty(signHeight)) {//传入宽度不传高度
                // Width alone: images no wider than the target keep their size. Non-numeric
                // parameters make the BigDecimal constructor throw.
                if (oldWidth.compareTo(new BigDecimal(signWidth)) >= 0) {
                    newWidth = new BigDecimal(signWidth);
                    widthScale = newWidth.divide(oldWidth, 10, BigDecimal.ROUND_HALF_UP);//保留10位小数
                    newHeight = oldHeight.multiply(widthScale);
                } else {
                    newWidth = oldWidth;
                    newHeight = oldHeight;
                }
            } else if (StringUtils.isEmpty(signWidth) && StringUtils.isNotEmpty(signHeight)) {//传入高度不传宽度
                if (oldHeight.compareTo(new BigDecimal(signHeight)) >= 0) {
                    newHeight = new BigDecimal(signHeight);
                    heightScale = newHeight.divide(oldHeight, 10, BigDecimal.ROUND_HALF_UP);//保留10位小数
                    newWidth = oldWidth.multiply(heightScale);
                } else {
                    newWidth = oldWidth;
                    newHeight = oldHeight;
                }
            } else if (StringUtils.isNotEmpty(signWidth) && StringUtils.isNotEmpty(signHeight)) {//传入宽度，传入高度
                newWidth = new BigDecimal(signWidth);
                newHeight = new BigDecimal(signHeight);
                if (oldWidth.compareTo(newWidth) >= 0 && oldHeight.compareTo(newHeight) >= 0) {
                    widthScale = newWidth.divide(oldWidth, 10, BigDecimal.ROUND_HALF_UP);//保留10位小数
                    heightScale = newHeight.divide(oldHeight, 10, BigDecimal.ROUND_HALF_UP);//保留10位小数
                    //只减不放
                    if (widthScale.compareTo(heightScale) == -1) {
                        newWidth = oldWidth.multiply(widthScale);
                        newHeight = oldHeight.multiply(widthScale);
                    } else {
                        newWidth = oldWidth.multiply(heightScale);
                        newHeight = oldHeight.multiply(heightScale);
                    }
                } else if (oldWidth.compareTo(newWidth) <= 0 && oldHeight.compareTo(newHeight) >= 0) {//按高度缩放
                    heightScale = newHeight.divide(oldHeight, 10, BigDecimal.ROUND_HALF_UP);//保留10位小数
                    newWidth = oldWidth.multiply(heightScale);
                    newHeight = oldHeight.multiply(heightScale);
                } else if (oldWidth.compareTo(newWidth) >= 0 && oldHeight.compareTo(newHeight) <= 0) {//按宽度缩放
                    widthScale = newWidth.divide(oldWidth, 10, BigDecimal.ROUND_HALF_UP);//保留10位小数
                    newWidth = oldWidth.multiply(widthScale);
                    newHeight = oldHeight.multiply(widthScale);
                } else {
                    newWidth = oldWidth;
                    newHeight = oldHeight;
                }
            } else {//什么都不传
                newWidth = oldWidth;
                newHeight = oldHeight;
            }
            // The "###" separator is what the callers split on to get the thumbnail width and
            // height.
            return newWidth.intValue() + "###" + newHeight.intValue();
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException(e);
        }
    }

    /**
     * Streams a stored image of document type "JGYZ" at its original size. Without a "sealId"
     * parameter it takes the id of the first grant returned for the current user.
     */
    public static void displaySealPic(HttpServletRequest request, HttpServletResponse response) {
        BufferedInputStream br = null;
        OutputStream output = null;
        String sealId = request.getParameter("sealId");
        List<IDocument> list = null;
        try {
            if (StringUtils.isEmpty(sealId)) {
                // Only the first grant is used. When the user has none, sealId stays as it was.
                List<SealGrant> jgyzList = SealFactory.getInstance().getUserAuthSeals(ActionHelper.getShareId());
                if (jgyzList != null && jgyzList.size() > 0) {
                    SealGrant jgyzGrantBean = jgyzList.get(0);
                    sealId = jgyzGrantBean.getId();
                }
            }
            // 尝试去文档库查询
            list = DocumentFactory.getInstance().queryDocuments(sealId, "JGYZ");
            // 文档库中有
            if (list != null && list.size() > 0) {
                FileEntity fileEntity = (FileEntity) list.get(0);
                String path = fileEntity.getAbslotePath();
                byte[] buf = new byte[1024];
                int len = 0;
                br = new BufferedInputStream(new FileInputStream(path));
                output = response.getOutputStream();
                while ((len = br.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                output.flush();
            }
            // 文档库中无印章
            else {
                throw new PlatformException("没有可以签盖的印章！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException(e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                    br = null;
                }
                if (output != null) {
                    output.close();
                    output = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new PlatformException(e);
            }
        }
    }

    /**
     * True only when a document of type "SCQMZ" exists for the user and its file is also present
     * on disk.
     */
    public static boolean isSignExisted(String userId) {
        boolean result = false;
        // 尝试去文档库查询
        List<IDocument> list = DocumentFactory.getInstance().queryDocuments(userId, "SCQMZ");
        // 文档库中有
        if (list != null && list.size() > 0) {
            FileEntity fileEntity = (FileEntity) list.get(0);
            String absolutePath = fileEntity.getAbslotePath();
            File file = new File(absolutePath);
            if (file.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * mergeMorePic:拼接多人的签名图片，返回合成图片的路径.
     * @param userIdArr
     */
    public static String mergeMorePic(String[] userIdArr) {
        // The first pass finds the smallest width and height among the users' images. A user with
        // a document but no file on disk aborts the merge, while a user with no document is
        // skipped in both passes.
        String retPath = "";
        try {
            if (userIdArr != null && userIdArr.length > 0) {
                int width = 0;
                int height = 0;
                FileEntity fileEntity = null;
                File file = null;
                for (int i = 0; i < userIdArr.length; i++) {
                    String userId = userIdArr[i];
                    // 尝试去文档库查询
                    List<IDocument> list = DocumentFactory.getInstance().queryDocuments(userId, "SCQMZ");
                    // 文档库中有
                    if (list != null && list.size() > 0) {
                        fileEntity = (FileEntity) list.get(0);
                        file = new File(fileEntity.getAbslotePath());
                        if (file.exists()) {
                            BufferedImage image = ImageIO.read(file);
                            if (i == 0) {
                                width = image.getWidth();
                                height = image.getHeight();
                            } else {
                                if (width > image.getWidth()) {
                                    width = image.getWidth();
                                }
                                if (height > image.getHeight()) {
                                    height = image.getHeight();
                                }
                            }
                        } else {
                            throw new PlatformException("不存在" + userId + "的签名照！");
                        }
                    }
                }
                // The canvas keeps one slot of the smallest width for every id, including ids
                // without a document, whose slot stays white. TYPE_INT_RGB has no alpha, so the
                // white fill is the background that convert later makes transparent.
                BufferedImage imageNew = new BufferedImage(width * userIdArr.length, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = imageNew.createGraphics();
                //设置合并图颜色为白色
                g2d.setColor(Color.WHITE);
                g2d.fillRect(0, 0, width * userIdArr.length, height);
                // 循环人员id,拼接图片
                for (int i = 0; i < userIdArr.length; i++) {
                    String userId = userIdArr[i];
                    // 尝试去文档库查询
                    List<IDocument> list = DocumentFactory.getInstance().queryDocuments(userId, "SCQMZ");
                    // 文档库中有
                    if (list != null && list.size() > 0) {
                        fileEntity = (FileEntity) list.get(0);
                        // The output name is each user id followed by the first 14 characters of
                        // its document id, joined by "_". The same set of users gives the same
                        // name, so a later merge overwrites the file. A document id shorter than
                        // 14 characters makes substring throw.
                        retPath += userId + fileEntity.getId().substring(0, 14) + "_";
                        file = new File(fileEntity.getAbslotePath());
                        if (file.exists()) {
                            // Each image is redrawn as a thumbnail requested at the common width
                            // and height, then placed in its own slot at x = width * i. With a
                            // smallest size of 120x40 and two users, the canvas is 240x40 and the
                            // second image starts at x = 120.
                            String thumPath = DocumentFactory.getInstance().createThumbnail(fileEntity.getId(), String.valueOf(width), String.valueOf(height));
                            file = new File(thumPath);
                            InputStream in = new FileInputStream(file);
                            BufferedImage image;
                            try {
                                image = ImageIO.read(in);
                            } finally {
                                in.close();
                            }
                            g2d.drawImage(image, width * i, 0, image.getWidth(), image.getHeight(), null);
                        }
                    }
                }
                // Drops the trailing "_". If no user had a document the name is empty, and
                // substring(0, -1) throws.
                retPath = retPath.substring(0, retPath.length() - 1);
                retPath = DocumentFactory.getInstance().getDefaultPicturePath() + File.separator + retPath + ".png";
                File outFile = new File(retPath);
                ImageIO.write(imageNew, "png", outFile);
                // Rewrites the same .png file with near-white pixels made transparent, so the
                // returned path points to the converted image.
                convert(retPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException(e);
        }
        return retPath;
    }

    /**
     * Merges the images, then returns the path of a thumbnail of the merged file at the given
     * width and height, not the merged file itself.
     */
    public static String mergeMorePic(String[] userIdArr, String width, String height) {
        String path = mergeMorePic(userIdArr);
        path = DocumentFactory.getInstance().createThumbnailByPath(path, width, height);
        return path;
    }

    // 将接近白色的像素设为透明，结果另存为png
    public static void convert(String path) {
        // The image is drawn into a TYPE_4BYTE_ABGR copy so each pixel can carry alpha. The result
        // is written next to the input with its extension replaced by ".png", so a .png input is
        // overwritten. An IOException is only printed, so callers carry on with the unconverted
        // file.
        try {
            BufferedImage image = ImageIO.read(new File(path));
            ImageIcon imageIcon = new ImageIcon(image);
            BufferedImage bufferedImage = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
            g2D.drawImage(imageIcon.getImage(), 0, 0, imageIcon.getImageObserver());
            int alpha = 0;
            for (int y = bufferedImage.getMinY(); y < bufferedImage.getHeight(); y++) {
                for (int x = bufferedImage.getMinX(); x < bufferedImage.getWidth(); x++) {
                    int rgb = bufferedImage.getRGB(x, y);
                    if (colorInRange(rgb)) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                    }
                    // Keeps the colour bits and sets only the alpha byte: 0xF0F0F0 is in range and
                    // becomes fully transparent, while 0x202020 becomes fully opaque.
                    rgb = (alpha << 24) | (rgb & 0x00ffffff);
                    bufferedImage.setRGB(x, y, rgb);
                }
            }
            g2D.drawImage(bufferedImage, 0, 0, imageIcon.getImageObserver());
            String outFile = path.substring(0, path.lastIndexOf("."));
            ImageIO.write(bufferedImage, "png", new File(outFile + ".png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inclusive per-channel lower bound used by colorInRange. It is public, static and not final,
     * so a change affects every later conversion in the process.
     */
    public static int color_range = 210;

    /**
     * Masks out red, green and blue and ignores alpha. The colour is in range only when all three
     * channels are at least color_range. (230, 220, 215) matches, while (230, 200, 250) does not
     * because green is below 210.
     */
    public static boolean colorInRange(int color) {
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        if (red >= color_range && green >= color_range && blue >= color_range) {
            return true;
        }
        return false;
    }

}
