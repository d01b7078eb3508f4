/*
 * Starts and detects a local OpenOffice service, using settings read once when the class loads. On
 * Windows, callOpenoffice writes a batch file if none exists yet; the file changes to the
 * configured install directory and runs the configured server command. callOpenoffice then
 * launches that file through cmd; on other systems it does nothing. isSofficeProcessOpened scans
 * the OS process list for the soffice process, and main starts the service only when that scan
 * finds none. ajaxCallOpenoffice lets an HTTP request trigger the start and replies with JSON.
 */
package com.fenrito.platform.document.onlinePreview;

import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.document.DocumentFactory;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallOpenoffice {
	/**
	 * Lower-cased so the indexOf checks against "windows" also match names such as "Windows 10".
	 */
	private static final String SYSTEM_ENVIRONMENT = System.getProperty("os.name").toLowerCase();
	private static final String PORT = BusinessConfigurationFactory.getInstance().getConfig("WDZX","ZXYL").getY1();
	private static final String OPENOFFICE_INSTALL_DIRECTORY = BusinessConfigurationFactory
			.getInstance().getConfig("WDZX", "ZXYL").getY2();
	private static final String OPENOFFICE_SERVER_COMMAND = BusinessConfigurationFactory
			.getInstance().getConfig("WDZX", "ZXYL").getY3();
	/**
	 * The batch file sits under the document default path, and Y4 gives its file name; like the
	 * other constants, it is read only once per class load.
	 */
	private static final String OPENOFFICE_BAT_FILE_PATH = DocumentFactory.getInstance().getDefaultPath()
			+ File.separator
			+ BusinessConfigurationFactory.getInstance()
					.getConfig("WDZX", "ZXYL").getY4();

	public static void callOpenoffice() {
		Runtime run = Runtime.getRuntime();
		Process p = null;
		try {
			if (SYSTEM_ENVIRONMENT.indexOf("windows") >= 0) {
				File file = new File(OPENOFFICE_BAT_FILE_PATH);
				// An existing batch file is reused as is, so changing the install directory or
				// command in config has no effect until the file is deleted.
				if (!file.exists()) {
					FileWriter writer = new FileWriter(OPENOFFICE_BAT_FILE_PATH);
					writer.write("@echo off ");
					writer.write("\r\n ");
					// Takes the drive prefix, e.g. "D:\OpenOffice\program" gives "D:", because cd
					// alone does not switch drives in cmd.
					writer.write(OPENOFFICE_INSTALL_DIRECTORY.split(":")[0] + ":");
					writer.write("\r\n ");
					writer.write("cd " + OPENOFFICE_INSTALL_DIRECTORY);				
					writer.write("\r\n ");
					// %22 is the URL-encoded double quote; decoding it lets the configured command
					// carry quoted arguments.
					writer.write(OPENOFFICE_SERVER_COMMAND.replaceAll("%22", "\""));
					writer.write("\r\n ");
					writer.write("@echo on ");
					writer.close();
				}
				p = run.exec("cmd .exe /C " + OPENOFFICE_BAT_FILE_PATH);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("启动openoffice服务失败！" + e);
		}
	}
	
	public static boolean isSofficeProcessOpened() {
		Process process = null;
		boolean flag = false;
		try {
			if (SYSTEM_ENVIRONMENT.indexOf("windows") >= 0) {
				// The whole listing is read even after a match; the flag only ever goes from false
				// to true.
				process = Runtime.getRuntime().exec("tasklist");
				Scanner in = new Scanner(process.getInputStream());
				while (in.hasNextLine()) {
					String processString = in.nextLine();
					if(processString.contains("soffice.exe")){
						flag = true;
					}
				}
				in.close();
			} else {
				process = Runtime.getRuntime().exec("ps -ef");
				Scanner in = new Scanner(process.getInputStream());
				while (in.hasNextLine()) {
					String processString = in.nextLine();
					if(processString.contains("soffice.bin")){
						flag = true;
					}
				}
				in.close();
			}
		} catch (IOException e) {
			// A failure to run the listing command is only logged, and the method then reports the
			// service as not running.
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return flag;
	}
	
	public static void ajaxCallOpenoffice(HttpServletRequest request,HttpServletResponse response){
		try {
			CallOpenoffice.callOpenoffice();
			// Replies true as soon as the launch call returns without error; it neither waits for
			// the service nor checks that it is listening.
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (IOException e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	
	public static void main(String[] args){
		boolean flag = isSofficeProcessOpened();
		if(!flag){
			callOpenoffice();
		}
		System.out.println("flag=" + flag);
	}
}
