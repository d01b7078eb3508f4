/*
 * Holds shared string keys and a count of one as compile-time constants, so a changed value takes
 * effect only where the reading code is recompiled.
 */
package com.fenrito.platform.system.portal.common.constants;

/**
 * 功能：常量类
 * 
 */
public class Constants
{
    public static final String STMK_XH = "STMKXH";

    public static final String MH_XH = "MHXH";
    
    public static final String MH_SFXSMK = "SFXSMK";
    
    public static final String MH_MODULES = "modules";

    public static final String WARN_UNCHECK = "unchecked";

    /**
     * 计数1
     */
    public static final int COUNT = 1;
}
