package com.fenrito.platform.extend.manager;

import com.fenrito.platform.extend.domain.ExtendDefinition;
import com.fenrito.platform.extend.domain.ExtendResult;
import com.fenrito.platform.util.record.IRecordDetail;

import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

/**
 * Contract for reading, writing, copying and rendering extension definitions and their
 * per-business results. Every database call uses the caller's Connection.
 */
public abstract interface IExtendManager
{
  public abstract void saveExtendResult(Connection paramConnection, ExtendResult paramExtendResult);

  public abstract void saveExtendResultList(Connection paramConnection, List<ExtendResult> paramList);

  public abstract void saveExtendDefinitionList(Connection paramConnection, List<ExtendDefinition> paramList);

  public abstract List<ExtendDefinition> queryAllExtendDefinition(Connection paramConnection);

  public abstract List<ExtendDefinition> queryExtendDefinitionByBusinessDefId(Connection paramConnection, String paramString);

  public abstract List<ExtendResult> parseForm(Connection paramConnection, HttpServletRequest paramHttpServletRequest);

  public abstract List<ExtendResult> queryExtendResultByBusinessId(Connection paramConnection, String paramString);

  public abstract void updateExtendIsValid(Connection paramConnection, String paramString, boolean paramBoolean);

  public abstract boolean checkSingleMarkIsExist(Connection paramConnection, String paramString1, String paramString2);

  /**
   * Parameters in order: business definition id, business type used as the row CSS class, business
   * id, column count, render type, and comma-separated column widths.
   */
  public abstract String formatExtendDefinitions(Connection paramConnection, String paramString1, String paramString2, String paramString3, int paramInt, String paramString4, String paramString5);

  public abstract List<DynaBean> queryExtendResultBean(Connection paramConnection, String paramString);

  public abstract void saveExtendResultAnalysis(Connection paramConnection, String paramString1, String paramString2);

  public abstract List<ExtendResult> copyExtendResult(Connection paramConnection, String paramString1, String paramString2);

  public abstract List<ExtendDefinition> copyExtendDefinition(Connection paramConnection, String paramString1, String paramString2);

  /**
   * Returns the record details of the results as they were before deletion.
   */
  public abstract List<IRecordDetail> delExtendResultByBusinessId(Connection paramConnection, String paramString);

  public abstract void delExtendResultById(Connection paramConnection, String paramString);

  /**
   * Returns the number of rows updated, or the list size when the results are inserted.
   */
  public abstract int updateExtendResult(Connection paramConnection, List<ExtendResult> paramList);

  /**
   * Takes no connection: results are built from cached definitions and are not saved.
   */
  public abstract List<ExtendResult> generateExtendResultList(String paramString1, String paramString2);

  /**
   * The boolean controls whether each result gets its cached definition attached.
   */
  public abstract List<ExtendResult> queryExtendResultByBusinessId(Connection paramConnection, String paramString, boolean paramBoolean);

  public abstract void setDefaultValue(List<ExtendResult> paramList1, List<ExtendResult> paramList2);

  public abstract List<ExtendResult> parseExtendResultByRequest(Connection paramConnection, HttpServletRequest paramHttpServletRequest, String paramString);
}
