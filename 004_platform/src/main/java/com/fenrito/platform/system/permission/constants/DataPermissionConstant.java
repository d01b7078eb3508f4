/*
 * Holds the string codes that permission queries pass as the CLASS_NAME and DXLX object-type
 * conditions.
 */
package com.fenrito.platform.system.permission.constants;

public class DataPermissionConstant {

    public static final String DATA_AUTH_CLASS_DEFAULT = "default";

    public static final String DATA_AUTH_OBJECT_USER = "1";

    public static final String DATA_AUTH_OBJECT_DEPT = "2";

    public static final String DATA_AUTH_OBJECT_ROLE = "3";


}
