/*
 * Holds a relation between step number bzbh and fbzbh, with an optional control script for the
 * flow. There is no validation, so any field not passed to a constructor or setter stays null.
 */
package com.fenrito.platform.v3.workflow.jdbc;

public class StepRelation {
    private String bzbh;//步骤编号
    private String fbzbh;
    /**
     * Stays null when the two-argument or no-argument constructor is used.
     */
    private String controlScript;//流程的控制脚本

    public StepRelation() {
    }

    public StepRelation(String bzbh, String fbzbh) {
        this.bzbh = bzbh;
        this.fbzbh = fbzbh;
    }

    public StepRelation(String bzbh, String fbzbh, String controlScript) {
        this.bzbh = bzbh;
        this.fbzbh = fbzbh;
        this.controlScript = controlScript;
    }

    public String getBzbh() {
        return bzbh;
    }

    public void setBzbh(String bzbh) {
        this.bzbh = bzbh;
    }

    public String getFbzbh() {
        return fbzbh;
    }

    public void setFbzbh(String fbzbh) {
        this.fbzbh = fbzbh;
    }

    public String getControlScript() {
        return controlScript;
    }

    public void setControlScript(String controlScript) {
        this.controlScript = controlScript;
    }


}
