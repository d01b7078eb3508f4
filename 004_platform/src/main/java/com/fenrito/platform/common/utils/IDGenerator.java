/*
 * Builds formatted serial numbers from named sequence definitions that an IFileNumberService loads
 * per name and organisation, and returns numbers to a reuse pool. Each generate overload reads the
 * first definition row and expands its before- and after-number templates with time fields, the
 * organisation id and optional custom keys. It then formats a sequence value with the LSHGS
 * pattern and joins the three parts. getValue picks that value: the smallest pooled value if it
 * qualifies, otherwise the stored counter plus one, and it writes to storage only when sfgx is
 * true. The free overloads strip the expanded templates from a finished number and pool the
 * numeric rest, which later generate calls can hand out again.
 */
package com.fenrito.platform.common.utils;

import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.system.filenumber.service.IFileNumberService;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 功能描述：序列号生成器，根据系统管理->系统管理->系统序号定义，刷新数据。<br>
 *
 */
public final class IDGenerator {
    private static final Logger LOG = Logger
            .getLogger(IDGenerator.class);

    /**
     * Created eagerly and, with the private constructor, the only instance, so every caller shares
     * it and its cached service field.
     */
    private static final IDGenerator INSTANCE = new IDGenerator();

    public static final String FORMAT_TAB = "T_ADMIN_XTGL_SXHDY";
    public static final String CURRENT_TAB = "T_ADMIN_XTGL_XTXH";

    /**
     * Filled lazily by the overloads that take no service argument; overloads that receive a null
     * service assign the looked-up bean to their parameter only, so this field stays unchanged
     * there.
     */
    private IFileNumberService fileNumberService = null;


    /**
     * 方法作用：构造函数<br>
     */
    private IDGenerator() {
    }

    /**
     * 方法作用：获得IDGenerate实例<br>
     * @return IDGenerate
     */
    public static IDGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * 功能描述：获取序列号<br>
     * @param orgid orgid
     * @param bhmc           序列名称
     * @param sfgx           是否更新
     * @return String        返回获得的序列号
     */
    public String generate(String orgid, String bhmc, boolean sfgx) {
        //缓存文件编号服务,避免多次获取spring服务
        try {
            if (null == fileNumberService) {
                fileNumberService =
                    (IFileNumberService) Toolkit
                        .getSpringBean(Class
                            .forName("com.fenrito.platform.system.filenumber.service.impl.FileNumberServiceImpl"));
            }

        } catch (Exception e) {
            // On failure the field stays null and the call below passes null on, so the
            // four-argument overload retries the lookup and throws BaseException if it fails
            // again.
            e.printStackTrace();
        }

        return generate(fileNumberService, orgid, bhmc, sfgx);
    }

    /**
     * 功能描述：使用传入的文件编号服务获取序列号<br>
     * @param fileNumberService 文件编号服务
     * @param orgid orgid
     * @param bhmc     名称
     * @param sfgx       是否更新
     * @return String
     */
    

    public String generate(IFileNumberService fileNumberService, String orgid, String bhmc, boolean sfgx) {
        // The lock is the interned name, so calls for the same name exclude each other in this JVM;
        // other JVMs and other processes do not block each other. A null bhmc throws NullPointerException here. The recursive call below
        // re-enters the same monitor, which Java allows.
        synchronized (bhmc.intern()) {
            String val = "";
            // With no service given, the bean is looked up and the method calls itself once; the
            // call then takes the else branch because the service is no longer null.
            if (null == fileNumberService) {
                try {
                    fileNumberService = (IFileNumberService) Toolkit.getSpringBean(
                            Class.forName("com.fenrito.platform.system.filenumber.service.impl.FileNumberServiceImpl"));
                    val = generate(fileNumberService, orgid, bhmc, sfgx);
                } catch (Exception e) {
                    // Any failure, including a BaseException from the recursive call, is wrapped
                    // in a new BaseException.
                    throw new BaseException(e.getMessage(), e);
                }
            } else {
                List<Map<String, Object>> seq = getXtcsgs(fileNumberService, bhmc, orgid);
                // A name with no definition for this organisation is a configuration error, so
                // nothing is generated.
                if (null == seq || 0 == seq.size()) {
                    throw new BaseException("不能获得名称是【" + bhmc + "】的序列号定义,请确认已经完成了正确的配置!");
                }
                // Blank templates become empty strings, and templates are upper-cased so
                // placeholders written in lower case still match the upper-case tokens in
                // formatPrefix.
                String qz = (String) seq.get(0).get("QZGS");
                if (StringUtils.hasText(qz)) {
                    qz = qz.toUpperCase();
                } else {
                    qz = "";
                }
                String hz = (String) seq.get(0).get("HZGS");
                if (StringUtils.hasText(hz)) {
                    hz = hz.toUpperCase();
                } else {
                    hz = "";
                }
                String no = (String) seq.get(0).get("LSHGS");
                if (StringUtils.hasText(no)) {
                    no = no.toUpperCase();
                } else {
                    no = "";
                }
                // Both templates are expanded against the current time, so a template containing
                // #YEAR# changes its output when the year changes.
                qz = formatPrefix(qz, orgid);
                hz = formatPrefix(hz, orgid);
    
                // LSHGS is a DecimalFormat pattern; for example "0000" renders 42 as "0042" and
                // 12345 as "12345".
                DecimalFormat format = new DecimalFormat(no);
                seq.get(0).put("QZ", qz); // 向map中添加关键字"QZ",得到格式化前缀
                seq.get(0).put("HZ", hz); // 同上
    
                // getValue either reuses a pooled value or advances the counter; with sfgx false
                // it returns the value it would use without deleting or updating anything.
                int dqz = getValue(seq, fileNumberService, sfgx);
                String strDqz = format.format((long) dqz);
                StringBuilder returnValue = new StringBuilder(20);
                // Example: text before the number "AB", number "0042" and empty text after it give
                // "AB0042"; the builder capacity of 20 is only an initial size and grows as
                // needed.
                val = returnValue.append(qz).append(strDqz).append(hz).toString();
                LOG.info("【" + bhmc + "】取得的编号是【" + val + "】");
            }
            return val;
        }
    }

    /**
     * 功能描述：按指定的顺序号格式化序列号<br>
     * @param orgid orgid
     * @param xlhmc           序列名称
     * @param dqz             顺序号
     * @return String         编号
     */
    

    public String generate(String orgid, String xlhmc, int dqz) {
        String val = "";
        // Formats a number chosen by the caller; no pooled value or counter is read or written, so
        // the same dqz always gives the same result for the same templates and time.
        synchronized (xlhmc) {
            try {
                if (null == fileNumberService) {
                    fileNumberService = (IFileNumberService) Toolkit.getSpringBean(
                            Class.forName("com.fenrito.platform.system.filenumber.service.impl.FileNumberServiceImpl"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Map<String, Object>> seq = getXtcsgs(fileNumberService, xlhmc, orgid);
            if (null == seq || 0 == seq.size()) {
                throw new BaseException("不能获得名称是【" + xlhmc + "】的序列号定义,请确认已经完成了正确的配置!");
            }
            String qz = (String) seq.get(0).get("QZGS");
            if (StringUtils.hasText(qz)) {
                qz = qz.toUpperCase();
            } else {
                qz = "";
            }
            String hz = (String) seq.get(0).get("HZGS");
            if (StringUtils.hasText(hz)) {
                hz = hz.toUpperCase();
            } else {
                hz = "";
            }
            String no = (String) seq.get(0).get("LSHGS");
            if (StringUtils.hasText(no)) {
                no = no.toUpperCase();
            } else {
                no = "";
            }
            qz = formatPrefix(qz, orgid);
            hz = formatPrefix(hz, orgid);

            DecimalFormat format = new DecimalFormat(no);
            seq.get(0).put("QZ", qz); // 向map中添加关键字"QZ",值为格式化后的前缀
            seq.get(0).put("HZ", hz); // 同上

            // The int is widened to long so the long overload of DecimalFormat.format is used, as
            // in the other overloads.
            String strDqz = format.format((long) dqz); // 格式化顺序号
            StringBuilder returnValue = new StringBuilder(20);
            val = returnValue.append(qz).append(strDqz).append(hz).toString(); // 准备返回值
            LOG.info("【" + xlhmc + "】取得的编号是【" + val + "】");
        }
        return val;
    }

    /**
     * 功能描述：智能格式化年/月/日/时/分/秒/毫秒、机构代码、支持自定义<br>
     * @param bhmc           编号名称
     * @param orgid orgid
     * @param replaceMap     替换的参数
     * @param sfgx           是否更新
     * @return String        编号
     */
    

    public String generate(IFileNumberService fileNumberService, String orgid, String bhmc,
        Map<String, String> replaceMap, boolean sfgx) {
        // Uses the same interned-name lock as the four-argument overload, so generate calls for
        // one name through either overload exclude each other in this JVM.
        synchronized (bhmc.intern()) {
            String val = "";
            if (null == fileNumberService) {
                try {
                    if (null == fileNumberService) {
                        fileNumberService =
                            (IFileNumberService) Toolkit
                                .getSpringBean(Class
                                    .forName("com.fenrito.platform.system.filenumber.service.impl.FileNumberServiceImpl"));
                    }
                    // The repeated call now has a service and takes the else branch.
                    val = generate(fileNumberService, orgid, bhmc, replaceMap, sfgx);

                } catch (Exception e) {
                    throw new BaseException(e.getMessage(), e);
                }
            } else {
                List<Map<String, Object>> seq = getXtcsgs(fileNumberService, bhmc, orgid);
                if (null == seq || 0 == seq.size()) {
                    throw new BaseException("不能获得名称是【" + bhmc + "】的序列号定义,请确认已经完成了正确的配置!");
                }
                String qz = (String) seq.get(0).get("QZGS");
                if (StringUtils.hasText(qz)) {
                    qz = qz.toUpperCase();
                } else {
                    qz = "";
                }
                String hz = (String) seq.get(0).get("HZGS");
                if (StringUtils.hasText(hz)) {
                    hz = hz.toUpperCase();
                } else {
                    hz = "";
                }
                // Unlike the three-argument overloads, LSHGS is passed to DecimalFormat as stored,
                // without being upper-cased or defaulted to an empty string.
                String no = (String) seq.get(0).get("LSHGS");
                // Time and #ORGID# tokens are replaced first; replaceMap keys are then applied to
                // whatever tokens are left.
                qz = formatPrefix(qz, orgid, replaceMap);
                hz = formatPrefix(hz, orgid, replaceMap);
                DecimalFormat format = new DecimalFormat(no);
                seq.get(0).put("QZ", qz);
                seq.get(0).put("HZ", hz);
                int dqz = getValue(seq, fileNumberService, sfgx);
                String strDqz = format.format((long) dqz);
                StringBuilder returnValue = new StringBuilder(20);
                val = returnValue.append(qz).append(strDqz).append(hz).toString();
                LOG.info("【" + bhmc + "】取得的编号是【" + val + "】");
            }
            return val;
        }
    }

    /**
     * 功能描述：智能格式化年/月/日/时/分/秒/毫秒、机构代码，支持按指定日期<br>
     * @param fileNumberService 文件编号服务
     * @param orgid orgid
     * @param bhmc           编号名称
     * @param date           指定日期
     * @param sfgx           是否更新
     * @return String        编号
     */
    

    public String generate(IFileNumberService fileNumberService, String orgid, String bhmc, Date date, boolean sfgx) {
        // Same lock as the other overloads that lock on the interned name.
        synchronized (bhmc.intern()) {
            String val = "";
            if (null == fileNumberService) {
                try {
                    fileNumberService = (IFileNumberService) Toolkit.getSpringBean(
                            Class.forName("com.fenrito.platform.system.filenumber.service.impl.FileNumberServiceImpl"));
                    val = generate(fileNumberService, orgid, bhmc, date, sfgx);
                } catch (Exception e) {
                    throw new BaseException(e.getMessage(), e);
                }
            } else {

                List<Map<String, Object>> seq = getXtcsgs(fileNumberService, bhmc, orgid);
                if (null == seq || 0 == seq.size()) {
                    throw new BaseException("不能获得名称是【" + bhmc + "】的序列号定义,请确认已经完成了正确的配置!");
                }
                String qz = (String) seq.get(0).get("QZGS");
                if (StringUtils.hasText(qz)) {
                    qz = qz.toUpperCase();
                } else {
                    qz = "";
                }
                String hz = (String) seq.get(0).get("HZGS");
                if (StringUtils.hasText(hz)) {
                    hz = hz.toUpperCase();
                } else {
                    hz = "";
                }
                String no = (String) seq.get(0).get("LSHGS");
                // Time tokens come from the given date rather than the current time, so a number
                // can carry the fields of a chosen day.
                qz = formatPrefix(qz, orgid, date);
                hz = formatPrefix(hz, orgid, date);
                DecimalFormat format = new DecimalFormat(no);
                seq.get(0).put("QZ", qz);
                seq.get(0).put("HZ", hz);
                int dqz = getValue(seq, fileNumberService, sfgx);
                String strDqz = format.format((long) dqz);
                StringBuilder returnValue = new StringBuilder(20);
                val = returnValue.append(qz).append(strDqz).append(hz).toString();
                LOG.info("【" + bhmc + "】取得的编号是【" + val + "】");
            }
            return val;
        }
    }

    /**
     * 功能描述：格式化前缀<br>
     * @param prefix 前缀
     * @param orgId orgid
     * @return prefix 前缀
     */


    private String formatPrefix(String prefix, String orgId) {
        // A null date makes formatPrefix use the current time.
        return formatPrefix(prefix, orgId, (java.util.Date)null);
    }

    /**
     * 功能描述：格式化前缀<br>
     * @param prefix 前缀
     * @param orgId orgid
     * @param date date
     * @return prefix 前缀
     */
    

    private String formatPrefix(String prefix, String orgId, Date date) {
        // Calendar.getInstance uses the default time zone and locale, so the hour and date fields
        // follow the server's zone.
        Calendar cal = Calendar.getInstance();
        if (date == null) {
            cal.setTime(new Date());
        } else {
            cal.setTime(date);
        }
        
        String year = String.valueOf(cal.get(Calendar.YEAR));
        prefix = prefix.replaceAll("#YEAR#", year);
        // Calendar.MONTH counts from zero, so one is added; a MONTH field of 2 becomes "03".
        // Fields below ten are zero-padded to two digits.
        prefix = prefix.replaceAll("#MONTH#", String.format("%1$02d", (cal.get(Calendar.MONTH) + 1)));
        prefix = prefix.replaceAll("#DATE#", String.format("%1$02d", cal.get(Calendar.DAY_OF_MONTH)));
        prefix = prefix.replaceAll("#HOUR#", String.format("%1$02d", cal.get(Calendar.HOUR_OF_DAY)));
        prefix = prefix.replaceAll("#MINUTE#", String.format("%1$02d", cal.get(Calendar.MINUTE)));
        prefix = prefix.replaceAll("#SECOND#", String.format("%1$02d", cal.get(Calendar.SECOND)));
        // Milliseconds are padded to three digits, so 7 becomes "007".
        prefix = prefix.replaceAll("#MS#", String.format("%1$03d", cal.get(Calendar.MILLISECOND)));
        // replaceAll reads the first argument as a regular expression; the #...# tokens hold only
        // letters and '#', so each matches itself literally.
        prefix = prefix.replaceAll("#ORGID#", orgId);

        // Keeps the last two characters of the year string. #YEAR# was already replaced above but
        // cannot match inside #SHORTYEAR#, because the character before YEAR there is 'T', not
        // '#'.
        prefix = prefix.replaceAll("#SHORTYEAR#", year.substring(year.length() - 2));
        return prefix;
    }

    /**
     * 功能描述：格式化前缀<br>
     * @param prefix 前缀
     * @param orgId orgid
     * @param replaceMap replaceMap
     * @return prefix 返回前缀
     */
    

    private String formatPrefix(String prefix, String orgId, Map<String, String> replaceMap) {
        // Standard tokens are expanded at the current time before custom keys, so a custom key
        // named like a standard token never sees that token.
        prefix = formatPrefix(prefix, orgId);
        if ((null != replaceMap) && (replaceMap.size() > 0)) {
            for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
                // Keys are upper-cased to match the upper-cased template. Keys and values are
                // used literally.
                prefix = prefix.replace("#" + entry.getKey().toUpperCase() + "#", entry.getValue());
            }
        }
        return prefix;
    }
    
    /**
     * 
     * 功能描述：根据名称获得序列号的定义<br>
     * 
     * @param fileNumberService 文件编号服务
     * @param xlhmc
     *            　　　　序列名称
     * @param orgid orgid
     * @return List         结果集
     */

    private List<Map<String, Object>> getXtcsgs(IFileNumberService fileNumberService, String xlhmc, String orgid) {
        // The definition is looked up by name and organisation; callers use only the first row
        // returned.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("BHMC", xlhmc);
        param.put("ORGID", orgid);
        return fileNumberService.findFileNumberRule4ID(param);
    }
    
    /**
     * 功能描述：生成一个唯一的编号<br>
     * @param seq seq
     * @param  fileNumberService 文件编号服务
     * @param  sfgx 是否更新
     * @return int 顺序号
     */

    private int getValue(List<Map<String, Object>> seq, IFileNumberService fileNumberService,

                         boolean sfgx) {
        // A failed pool query yields 0 here, which sends getValue down the counter path below.
        int minVal = getMinValue(seq, fileNumberService);
    
        int currVal = getCurrValue(seq, fileNumberService);
        // The definition's ZXZ is the lowest value allowed; it is parsed from its string form,
        // whatever type the service stored.
        Integer defMin = Integer.parseInt(seq.get(0).get("ZXZ") + "");
        // A pooled value is reused only if it is positive, not above the counter and not below
        // ZXZ. Example: pool minimum 7, counter 41, ZXZ 1 gives 7.
        if ((minVal > 0) && (minVal <= currVal) && (minVal >= defMin)) {
            if (sfgx) {
                try {
                	// MINVAL tells the service which pooled value to delete, so it is not handed
                	// out twice.
                	seq.get(0).put("MINVAL", minVal);
                    fileNumberService.deleteXH4ID(seq.get(0));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new BaseException(ex.getMessage(), ex);
                }
            }
            return minVal;
        } else {
        	// Example: counter 41 gives 42. With ZXZ 100 and counter 0, the step gives 1, which is
        	// raised to 100.
        	currVal++;
            if (currVal < defMin) {
            	currVal = defMin;

            }
            return updateCurrValue(seq, fileNumberService, sfgx, currVal);
        }

    }
    
    /**
     * 
     * 功能描述：取得最小值<br>
     * 
     * @param seq seq
     * @param fileNumberService 文件编号服务
     * @return int
     */
    

    private int getMinValue(List<Map<String, Object>> seq, IFileNumberService fileNumberService) {
        try {
            // Any failure is printed and treated as an empty pool (0) rather than thrown.
            List<Map<String, Object>> result = fileNumberService.getMinDqz4ID(seq.get(0));
            int minVal = 0;
            if ((null != result) && (0 < result.size()) && (null != result.get(0))) {
                minVal = Integer.parseInt(result.get(0).get("MINVAL") + "");
            }
            return minVal;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

    }
    
    /**
     * 方法作用：取得当前的最大值<br>
     * @param seq seq
     * @param fileNumberService 文件编号服务
     * @return int
     */


    private int getCurrValue(List<Map<String, Object>> seq, IFileNumberService fileNumberService) {
        int currVal = 0;
        try {
            // No row, or a null first row, gives a counter of 0; a failed query is rethrown as
            // BaseException, unlike getMinValue.
            List<Map<String, Object>> result = fileNumberService.getCurrVal4ID(seq.get(0));
            if ((null != result) && (0 < result.size()) && (null != result.get(0))) {
                currVal = Integer.parseInt(result.get(0).get("DQZ") + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new BaseException(ex.getMessage(), ex);
        }
        return currVal;
    }
    
    /**
     * 方法作用：更新当前值<br>
     * @param fileNumberService 文件编号服务
     * @param seq seq
     * @param sfgx 是否更新
     * @param dqz                  新的当前值<br>
     */

    private int updateCurrValue(List<Map<String, Object>> seq, IFileNumberService fileNumberService, boolean sfgx,
            int dqz) {
        // With sfgx false nothing is inserted or updated and dqz is returned as computed.
        if (sfgx) {
            try {
                Map<String, Object> param = null;
                // A value equal to the larger of 1 and ZXZ means the counter starts at its minimum,
                // so a counter row with BHLX "0" is inserted before the update below.
                if (dqz == Math.max(1, Integer.parseInt(seq.get(0).get("ZXZ") + ""))) {
                    param = new HashMap<String, Object>();
                    param.put("XH", Toolkit.getID());
                    param.put("SXBH", seq.get(0).get("SXBH"));
                    param.put("BHLX", "0");
                    
                    Integer zxz = Integer.parseInt(seq.get(0).get("ZXZ") + "");
                    Integer zdz = Integer.parseInt(seq.get(0).get("ZDZ") + "");
                    param.put("ZXZ", null == zxz ? 0 : zxz);
                    param.put("ZDZ", null == zdz ? 0 : zdz);
                    // Here dqz already equals max(1, ZXZ), so when ZXZ is above 1 this keeps the
                    // same value.
                    if (zxz != null && zxz > 1) {
                        dqz = zxz;
                    } 
                    param.put("DQZ", dqz);
                    param.put("QZ", seq.get(0).get("QZ"));
                    param.put("HZ", seq.get(0).get("HZ"));
                    param.put("BZ", null == seq.get(0).get("BZ") ? "" : seq.get(0).get("BZ"));
                    param.put("ORGID", seq.get(0).get("ORGID"));
                    Date now = new Date(System.currentTimeMillis());
                    param.put("CJSJ", now);
                    param.put("XGSJ", now);
                    fileNumberService.addfileNumber4ID(param);
                }

                // The counter row is updated by SXBH, QZ and ORGID, so the expanded text before
                // the number is part of the key passed to the service.
                param = new HashMap<String, Object>();
                param.put("DQZ", dqz);
                param.put("SXBH", seq.get(0).get("SXBH"));
                param.put("QZ", seq.get(0).get("QZ"));
                param.put("ORGID", seq.get(0).get("ORGID"));
                fileNumberService.updateFileNumber4ID(param);
            } catch (Exception e) {
                throw new BaseException(e.getMessage(), e);
            }
        }
    
        return dqz;
    }
    
    /**
     * 功能描述：释放某个编号<br>
     * @param orgid orgid
     * @param bhmc         编号名称
     * @param bh             要清除的编号详细
     * @param user           操作用户
     * @param sfgx           是否更新
     */
    

    public void free(String orgid, String bhmc, String bh, String user, boolean sfgx) {
        // Only ClassNotFoundException is caught here; on failure a null service is passed on and
        // the overload that locks on the name retries the lookup and throws BaseException.
        if (null == fileNumberService) {
            try {
                fileNumberService =
                    (IFileNumberService) Toolkit
                        .getSpringBean(Class
                            .forName("com.fenrito.platform.system.filenumber.service.impl.FileNumberServiceImpl"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        free(fileNumberService, orgid, bhmc, bh, user, sfgx);
    }

    /**
     * 功能描述：释放某个编号<br>
     * @param fileNumberService fileNumberService
     * @param orgid orgid
     * @param bhmc         编号名称
     * @param bh             要清除的编号详细
     * @param user           操作用户
     * @param sfgx           是否更新
     */

    public void free(IFileNumberService fileNumberService, String orgid, String bhmc, String bh, String user,
                     boolean sfgx) {

        // An empty map means only the time and #ORGID# tokens are expanded, using the current
        // time.
        Map<String, String> map = new HashMap<String, String>();
        free(fileNumberService, orgid, bhmc, bh, user, map, sfgx);
    }

    /**
     * 功能描述：释放某个编号，前后缀按指定日期格式化<br>
     * @param fileNumberService fileNumberService
     * @param orgid orgid
     * @param bhmc         编号名称
     * @param bh             要清除的编号详细
     * @param user           操作用户
     * @param date           指定日期
     * @param sfgx           是否更新
     */

    public void free(IFileNumberService fileNumberService, String orgid, String bhmc, String bh, String user, Date date,
            boolean sfgx) {
        synchronized (bhmc) {
            // As in generate, a missing service is looked up and the method calls itself once with
            // it.
            if (fileNumberService == null) {
                try {
                    fileNumberService = (IFileNumberService) Toolkit.getSpringBean(
                            Class.forName("com.fenrito.platform.system.filenumber.service.impl.FileNumberServiceImpl"));
                    free(fileNumberService, orgid, bhmc, bh, user, date, sfgx);
                } catch (Exception e) {
                    throw new BaseException(e.getMessage(), e);
                }
            } else {
                try {
                    List<Map<String, Object>> seq = getXtcsgs(fileNumberService, bhmc, orgid);
                    if (null == seq || 0 == seq.size()) {
                        throw new BaseException("不能获得名称是【" + bhmc + "】的序列号定义,请确认已经完成了正确的配置!");
                    }
                    String qz = (String) seq.get(0).get("QZGS");
                    if (StringUtils.hasText(qz)) {
                        qz = qz.toUpperCase();
                    } else {
                        qz = "";
                    }
                    String hz = (String) seq.get(0).get("HZGS");
                    if (StringUtils.hasText(hz)) {
                        hz = hz.toUpperCase();
                    } else {
                        hz = "";
                    }
                    // Time tokens must expand to what they were when the number was generated;
                    // otherwise the template text is not stripped and parsing fails below.
                    if (date != null) {
                        qz = formatPrefix(qz, orgid, date);
                        hz = formatPrefix(hz, orgid, date);
                    } else {
                        qz = formatPrefix(qz, orgid);
                        hz = formatPrefix(hz, orgid);
                    }
                    seq.get(0).put("QZ", qz);

                    seq.get(0).put("HZ", hz);

                    // Example: expanded text "AB" before and "" after turns "AB0042" into "0042".
                    // replace removes every occurrence, not only the first and last.
                    String strDqz = bh.replace(qz, "").replace(hz, "");
                    // Any failure, including a NumberFormatException from parsing the remainder,
                    // is wrapped in BaseException by the catch below.
                    delete(fileNumberService, seq, strDqz, sfgx);

                } catch (Exception e) {
                    throw new BaseException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 功能描述：释放某个编号，前后缀支持自定义替换<br>
     * @param fileNumberService fileNumberService
     * @param orgid orgid
     * @param bhmc         编号名称
     * @param bh             要清除的编号详细
     * @param user           操作用户
     * @param replaceMap     替换的参数
     * @param sfgx           是否更新
     */

    public void free(IFileNumberService fileNumberService, String orgid, String bhmc, String bh, String user,
            Map<String, String> replaceMap, boolean sfgx) {
        synchronized (bhmc) {
            if (fileNumberService == null) {
                try {
                    fileNumberService = (IFileNumberService) Toolkit.getSpringBean(
                            Class.forName("com.fenrito.platform.system.filenumber.service.impl.FileNumberServiceImpl"));
                    free(fileNumberService, orgid, bhmc, bh, user, replaceMap, sfgx);
                } catch (Exception e) {
                    throw new BaseException(e.getMessage(), e);
                }
            } else {
                try {
                    List<Map<String, Object>> seq = getXtcsgs(fileNumberService, bhmc, orgid);
                    if (null == seq || 0 == seq.size()) {
                        throw new BaseException("不能获得名称是【" + bhmc + "】的序列号定义,请确认已经完成了正确的配置!");
                    }
                    String qz = (String) seq.get(0).get("QZGS");
                    if (StringUtils.hasText(qz)) {
                        qz = qz.toUpperCase();
                    } else {
                        qz = "";
                    }
                    String hz = (String) seq.get(0).get("HZGS");
                    if (StringUtils.hasText(hz)) {
                        hz = hz.toUpperCase();
                    } else {
                        hz = "";
                    }
                    qz = formatPrefix(qz, orgid, replaceMap);
                    hz = formatPrefix(hz, orgid, replaceMap);
                    seq.get(0).put("QZ", qz);
                    seq.get(0).put("HZ", hz);
                    // Same stripping as the date overload, with the templates expanded through the
                    // custom-key map.
                    String strDqz = bh.replace(qz, "").replace(hz, "");
                    delete(fileNumberService, seq, strDqz, sfgx);

                } catch (Exception e) {
                    throw new BaseException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 功能描述：检查回收池里是否有当前值存在，若已存在，不进行回收<br>
     * @param fileNumberService fileNumberService
     * @param seq seq
     * @param strDqz strDqz
     * @param sfgx 是否更新
     * @throws Exception Exception
     */

    private void delete(IFileNumberService fileNumberService, List<Map<String, Object>> seq, String strDqz,

                        boolean sfgx) throws Exception {
        try {
    
            // Counts pool rows for this definition, value, text before the number and organisation
            // before inserting, so freeing the same number twice pools it only once.
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("SXBH", seq.get(0).get("SXBH"));
            // Leading zeros parse away, so "0042" becomes 42; any text left over from the
            // templates throws NumberFormatException.
            Integer dqz = Integer.parseInt(strDqz);
            param.put("DQZ", null == dqz ? 0 : dqz);
            param.put("QZ", seq.get(0).get("QZ"));
    
            param.put("ORGID", seq.get(0).get("ORGID"));
            int total = fileNumberService.getTotalXH4ID(param);
            // Only when no matching row exists is a row with BHLX "1" added. getMinValue can later
            // return it and getValue can reuse it.
            if (0 == total) {
                param = new HashMap<String, Object>();
                param.put("XH", Toolkit.getID());
                param.put("SXBH", seq.get(0).get("SXBH"));
                param.put("BHLX", "1");
                Integer zdz = Integer.parseInt(seq.get(0).get("ZDZ") + "");
                Integer zxz = Integer.parseInt(seq.get(0).get("ZXZ") + "");
                param.put("ZDZ", null == zdz ? 0 : zdz);
                param.put("ZXZ", null == zxz ? 0 : zxz);
                
                // The same digits are parsed again as a long for the stored value; only the int
                // parse above is used for the existence check.
                Long dqzLong = Long.parseLong(strDqz);
                param.put("DQZ", null == dqzLong ? 0 : dqzLong);
                param.put("QZ", seq.get(0).get("QZ"));
                param.put("HZ", seq.get(0).get("HZ"));
                param.put("BZ", null == seq.get(0).get("BZ") ? "" : seq.get(0).get("BZ"));
                param.put("ORGID", seq.get(0).get("ORGID"));
                Date now = new Date(System.currentTimeMillis());
                param.put("CJSJ", now);
                param.put("XGSJ", now);
                fileNumberService.addfileNumber4ID(param);
            }
        } catch (Exception e) {
            // Printed and rethrown unchanged; the calling free overloads wrap it in BaseException.
            e.printStackTrace();
            throw e;
        }

    }
    
    /**
     * 方法作用：测试DecimalFormat格式化<br>
     * @param args 参数
     */


    public static void main(String[] args) {
        // Formats 1 with a fixed pattern and prints the result to standard output, to show how
        // DecimalFormat renders a pattern like those held in LSHGS.
        DecimalFormat format = new DecimalFormat("300240");
        String xmbh = format.format((long)1);
        System.out.println(xmbh);
    }

}
