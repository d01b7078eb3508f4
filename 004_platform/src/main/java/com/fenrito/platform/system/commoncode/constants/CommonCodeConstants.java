/*
 * String keys for notices about saving and deleting code categories and codes; each value is
 * spelled exactly like its constant's name.
 */
package com.fenrito.platform.system.commoncode.constants;

public class CommonCodeConstants {

    //通知事项：对编码分类进行保存
    public static final String NOTICE_CODE_TYPE_SAVE = "NOTICE_CODE_TYPE_SAVE";
    //通知事项：对编码分类进行删除
    public static final String NOTICE_CODE_TYPE_DELETE = "NOTICE_CODE_TYPE_DELETE";
    //通知事项：对编码进行保存
    public static final String NOTICE_CODE_SAVE = "NOTICE_CODE_SAVE";
    //通知事项：对编码进行删除
    public static final String NOTICE_CODE_DELETE = "NOTICE_CODE_DELETE";

}
