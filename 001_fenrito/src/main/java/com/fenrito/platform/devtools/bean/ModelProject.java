/*
 * Mutable bean of six strings naming a project and its source, web, context-root, project and
 * struts paths. All start null, and each setter stores its argument unchanged, with no path checks
 * or normalisation.
 */
package com.fenrito.platform.devtools.bean;

public class ModelProject {
	private String projectName;
	private String projectSrc;
	private String projectWeb;
	/**
	 * Reached through getProjectConextRoot and setProjectConextRoot, which share this spelling;
	 * renaming the field alone leaves those accessors as they are.
	 */
	private String projectConextRoot;
	private String projectPath;
	private String strutsPath;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectSrc() {
		return projectSrc;
	}

	public void setProjectSrc(String projectSrc) {
		this.projectSrc = projectSrc;
	}

	public String getProjectWeb() {
		return projectWeb;
	}

	public void setProjectWeb(String projectWeb) {
		this.projectWeb = projectWeb;
	}

	public String getProjectConextRoot() {
		return projectConextRoot;
	}

	public void setProjectConextRoot(String projectConextRoot) {
		this.projectConextRoot = projectConextRoot;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}

	public String getStrutsPath() {
		return strutsPath;
	}

	public void setStrutsPath(String strutsPath) {
		this.strutsPath = strutsPath;
	}

}
