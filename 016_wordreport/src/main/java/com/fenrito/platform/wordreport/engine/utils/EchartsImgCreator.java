/*
 * Renders an ECharts chart to an image file by starting an external phantomjs process that runs a
 * script against a local URL. A single shared instance is built lazily; on first use it turns the
 * default URL and the two tool file names into absolute values from InfoHolder's port, context and
 * base path. Each render checks that both files exist, builds one command line from the chart's
 * size, output path and options file, then polls the process for about fifteen seconds.
 */
package com.fenrito.platform.wordreport.engine.utils;

import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;
import com.fenrito.platform.wordreport.engine.processor.chart.echarts.base.ChartInfo;

import java.io.File;

/**
 * 采用phantomJs，生成echarts图表片
 */

public class EchartsImgCreator {
  /**
   * Shared instance; the path and URL fields below are only rewritten while it is first being
   * built.
   */
  private static EchartsImgCreator instance;
  // 命令参数开始 ----> 默认参数
  private String phantomJs = "phantomjs.exe ";

  private String jsFile = "echartsImg.js ";

  private String paramUrl = "-url ";

  private String defaultUrl = "/wordreport/processorservice/echartsImg ";

  private String paramWidth = "-width ";

  private String paramHeight = "-height ";

  private String paramOutfile = "-outfile ";

  private String paramOptions = "-options ";

  // 命令参数结束
  private EchartsImgCreator() {

  }

  public static EchartsImgCreator getInstance() {
    if (null == instance) {
      synchronized (EchartsImgCreator.class) {
        instance = new EchartsImgCreator();
        StringBuilder strBuilder = new StringBuilder(64);
        strBuilder.append("http://localhost:").append(InfoHolder.getInstance().getSysPort()).append(InfoHolder.getInstance().getSysCtx())
            .append(instance.defaultUrl);
        instance.defaultUrl = strBuilder.toString();
        strBuilder.delete(0, strBuilder.length());
        strBuilder.append(InfoHolder.getInstance().getAppBasePath()).append("resources").append(File.separator).append("wordreport")
            .append(File.separator).append("otherRes").append(File.separator).append(instance.phantomJs);
        instance.phantomJs = strBuilder.toString();
        strBuilder.delete(0, strBuilder.length());
        strBuilder.append(InfoHolder.getInstance().getAppBasePath()).append("resources").append(File.separator).append("wordreport")
            .append(File.separator).append("otherRes").append(File.separator).append(instance.jsFile);
        instance.jsFile = strBuilder.toString();
      }
      return instance;
    } else {
      return instance;
    }
  }

  public void createEchartImage(ChartInfo info, String output) {
    try {
      // Both the phantomjs binary and the script must exist before a process is started; the
      // exception thrown here is wrapped again by the catch below.
      if (!FileUtils.checkFileExist(phantomJs)) {
        throw new EngineException("文件[" + phantomJs + "]不存在，无法生存echarts图表");
      }
      if (!FileUtils.checkFileExist(jsFile)) {
        throw new EngineException("文件[" + jsFile + "]不存在，无法生存echarts图表");
      }
      StringBuilder param = new StringBuilder(64);
      param.append(paramUrl).append(defaultUrl);
      // A width or height of 0 leaves that option out of the command.
      if (info.getWidth() != 0) {
        param.append(paramWidth).append(info.getWidth()).append(' ');
      }
      if (info.getHeight() != 0) {
        param.append(paramHeight).append(info.getHeight()).append(' ');
      }
      param.append(paramOutfile).append(output).append(' ');
      if (StringUtils.isNotEmpty(info.getOptionsFile())) {
        param.append(paramOptions).append(info.getOptionsFile()).append(' ');
      }
      // Runtime.exec with a single string splits the command on whitespace, so the paths, URL and
      // options file must contain no spaces.
      String command = phantomJs + jsFile + param.toString();
      Process process = Runtime.getRuntime().exec(command);
      int count = 0;
      // 约十五秒超时
      while (process.isAlive()) {
        Thread.sleep(1000);
        count++;
        if (count > 14) {
          process.destroy();
          throw new EngineException("调用phantonJs生成echarts图表时出错或者执行时间过长");
        }
      }

    } catch (Exception e) {
      throw new EngineException("生成echarts图表发生异常", e);
    }

  }
}
