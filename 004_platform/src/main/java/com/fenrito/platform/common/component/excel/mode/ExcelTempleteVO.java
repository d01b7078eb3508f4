/*
 * Serializable value object carrying a title and a fildName string through plain getters and
 * setters, returned in lists by IExcelTempleteService.getExcelTemplete.
 */
package com.fenrito.platform.common.component.excel.mode;

import java.io.Serializable;

/**
 * @Description 描述
 * 记录对象
 */
public class ExcelTempleteVO implements Serializable {

    private static final long serialVersionUID = 1L;


    private String title;

    private String fildName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFildName() {
        return fildName;
    }

    public void setFildName(String fildName) {
        this.fildName = fildName;
    }

}
