/*
 * Contract for a repair run that adds missing shared columns to tables.
 */
package com.fenrito.platform.common.component.commoncolumns.service;

public interface ICommonColumnService
{
    void fixTableCommonColumns() throws Exception;
}
