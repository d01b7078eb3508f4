/*
 * Declares the extension-field operations that DefaultExtendManager implements: reading and saving
 * definitions, turning a submitted form into results, rendering definitions as HTML rows, and
 * storing, copying and deleting the results of one business record. Most methods take a
 * java.sql.Connection from the caller; generateExtendResultList and setDefaultValue take none.
 */
package com.fenrito.platform.extend.manager;

import com.fenrito.platform.extend.domain.ExtendDefinition;
import com.fenrito.platform.extend.domain.ExtendResult;
import com.fenrito.platform.util.record.IRecordDetail;

import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

public abstract interface IExtendManager
{
  public abstract void saveExtendResult(Connection conn, ExtendResult extendResult);

  public abstract void saveExtendResultList(Connection conn, List<ExtendResult> extendResultList);

  public abstract void saveExtendDefinitionList(Connection conn, List<ExtendDefinition> extendDefinitionList);

  public abstract List<ExtendDefinition> queryAllExtendDefinition(Connection conn);

  public abstract List<ExtendDefinition> queryExtendDefinitionByBusinessDefId(Connection conn, String businessDefId);

  /**
   * Reads the businessId request parameter itself, whereas parseExtendResultByRequest takes it as
   * an argument.
   */
  public abstract List<ExtendResult> parseForm(Connection conn, HttpServletRequest request);

  public abstract List<ExtendResult> queryExtendResultByBusinessId(Connection conn, String businessId);

  public abstract void updateExtendIsValid(Connection conn, String extendDefId, boolean isValid);

  public abstract boolean checkSingleMarkIsExist(Connection conn, String businessDefId, String singleMark);

  /**
   * Type "design" gives a preview layout; other values give the edit layout, and in the default
   * implementation "show" renders read-only values.
   */
  public abstract String formatExtendDefinitions(Connection conn, String businessDefId, String businessType, String businessId, int colNum, String type, String percents);

  public abstract List<DynaBean> queryExtendResultBean(Connection conn, String businessId);

  public abstract void saveExtendResultAnalysis(Connection conn, String businessDefId, String businessId);

  public abstract List<ExtendResult> copyExtendResult(Connection conn, String businessId, String newBusinessId);

  public abstract List<ExtendDefinition> copyExtendDefinition(Connection conn, String businessDefId, String newBusinessDefId);

  public abstract List<IRecordDetail> delExtendResultByBusinessId(Connection conn, String businessId);

  public abstract void delExtendResultById(Connection conn, String id);

  /**
   * In the default implementation the return value is the number of results passed in, not a count
   * of changed database rows.
   */
  public abstract int updateExtendResult(Connection conn, List<ExtendResult> extendResultList);

  public abstract List<ExtendResult> generateExtendResultList(String businessDefId, String businessId);

  public abstract List<ExtendResult> queryExtendResultByBusinessId(Connection conn, String businessId, boolean isAddExtendDefinition);

  public abstract void setDefaultValue(List<ExtendResult> defaultList, List<ExtendResult> extendList);

  public abstract List<ExtendResult> parseExtendResultByRequest(Connection conn, HttpServletRequest request, String businessId);
}
