/*
 * Base for chart processors, which never ask for the prepare step before filling content.
 */
package com.fenrito.platform.wordreport.engine.processor.chart;

import com.fenrito.platform.wordreport.engine.processor.IContentProcessor;

/**
 * Word报表图形处理器
 */
public abstract class AChartProcessor implements IContentProcessor
{
	@Override
    public boolean needPrepareProcess()
    {
        return false;
    }
}
