/*
 * Builds the extension-field layer on top of ExtendDAO and the ExtendFactory cache. It renders the
 * cached definitions of a business definition as HTML table rows and turns posted E_-prefixed
 * request parameters back into ExtendResult objects. It also stores, updates, copies or deletes
 * those results. Definitions for rendering and parsing come from the cache, while stored results
 * come through the DAO on the caller's connection. A typical round trip is formatExtendDefinitions
 * to draw the form, parseForm on submit, then updateExtendResult to write. No method here commits,
 * rolls back or closes the connection.
 */
package com.fenrito.platform.extend.manager;

import com.fenrito.platform.extend.ExtendFactory;
import com.fenrito.platform.extend.dao.ExtendDAO;
import com.fenrito.platform.extend.domain.CheckboxField;
import com.fenrito.platform.extend.domain.DateField;
import com.fenrito.platform.extend.domain.ExtendDefinition;
import com.fenrito.platform.extend.domain.ExtendResult;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.record.IRecordDetail;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

public class DefaultExtendManager
  implements IExtendManager
{
  /**
   * One DAO instance per manager; every database call goes through it with the connection the
   * caller passes in.
   */
  private ExtendDAO dao = new ExtendDAO();

  public List<ExtendDefinition> queryAllExtendDefinition(Connection conn)
  {
    return this.dao.queryAllExtendDefinition(conn);
  }

  public List<ExtendDefinition> queryExtendDefinitionByBusinessDefId(Connection conn, String businessDefId)
  {
    return this.dao.queryExtendDefinitionByBusinessDefId(conn, businessDefId);
  }

  public void saveExtendResult(Connection conn, ExtendResult extendResult)
  {
    this.dao.saveExtendResult(conn, extendResult);
  }

  public void saveExtendResultList(Connection conn, List<ExtendResult> extendResultList)
  {
    // Missing ids are filled in place, so ids already set by the caller are kept and the caller's
    // objects are changed. An empty list makes no DAO call.
    if (!(BeanUtils.emptyCollection(extendResultList))){
    	for (ExtendResult er : extendResultList) {
        if (StringUtils.isEmpty(er.getId()))
          er.setId(UniqueIDGenerator.getInstance().generate());
      }
      this.dao.saveExtendResultList(conn, extendResultList);
    }
  }

  public void saveExtendDefinitionList(Connection conn, List<ExtendDefinition> extendDefinitionList)
  {
    if (!(BeanUtils.emptyCollection(extendDefinitionList)))
      this.dao.saveExtendDefinitionList(conn, extendDefinitionList);
  }

  public List<ExtendResult> queryExtendResultByBusinessId(Connection conn, String businessId)
  {
    // Results come back without their definitions attached, because this delegates with
    // isAddExtendDefinition false.
    return queryExtendResultByBusinessId(conn, businessId, false);
  }

  public void updateExtendIsValid(Connection conn, String extendDefId, boolean isVaild)
  {
    this.dao.updateExtendIsValid(conn, extendDefId, isVaild);
  }

  public boolean checkSingleMarkIsExist(Connection conn, String businessDefId, String singleMark)
  {
    // Existence is decided only by whether the DAO returns a row for this mark within the business
    // definition.
    DynaBean extendDefBean = this.dao.querySingleMarkByBusinessDefId(conn, businessDefId, singleMark);
    if (extendDefBean != null) {
      return true;
    }
    return false;
  }

  public String formatExtendDefinitions(Connection conn, String businesDefId, String businessType, String businessId, int colNum, String type, String percents)
  {
    // Only the exact string "design" selects the preview layout, which ignores businessId; every
    // other type, including null and "show", goes to the edit layout.
    if ("design".equals(type)) {
      return designTypeExtendDefinitions(conn, businesDefId, businessType, colNum, percents);
    }
    return editTypeExtendDefinitions(conn, businesDefId, businessType, businessId, colNum, type);
  }

  /**
   * Renders a preview with one row per valid definition and three cells each (label, input,
   * description); a component fills all three cells. The block is wrapped in one row spanning
   * colNum columns, with 0 standing for 4, and inputs are rendered with no value. With no valid
   * definitions it still emits an empty row carrying the businessType class.
   */
  private String designTypeExtendDefinitions(Connection conn, String businesDefId, String businessType, int colNum, String percents)
  {
    List<ExtendDefinition> edList = ExtendFactory.getCache().extendValidDefByBusinessDefId(businesDefId);
    StringBuffer html = new StringBuffer();

    if (colNum == 0)
    {
      colNum = 4;
    }

    // column widths for label, field and description; overridden only by exactly three comma-separated values
    String[] perArr = { "30%", "40%", "30%" };
    if (StringUtils.isNotEmpty(percents)) {
      // String.split drops trailing empty entries, so "30%,40%," gives two entries and the default
      // widths stay.
      String[] perArrTemp = stringToArr(percents);
      if (perArrTemp.length == 3) {
        perArr = perArrTemp;
      }

    }

    if (!(BeanUtils.emptyCollection(edList))) {
      html.append("<tr class='" + escapeAttribute(businessType) + "'><td style='padding:0;border:0;' colspan='" + colNum + "'>");
      html.append("<table cellspacing='0' cellpadding='0' style='width:100%;'>");
      for (ExtendDefinition ed : edList) {
        if (ed.isComponent()) {
          html.append("<tr>");
          html.append("<td style='padding:0;border:0;' colspan='3'>");
          html.append(ed.render(null, true));
          html.append("</td>");
          html.append("</tr>");
        }
        else {
          html.append("<tr>");
          html.append("<td style='text-align:right;width:" + escapeAttribute(perArr[0]) + "'>" + 
            (ed.isRequired() ? "&nbsp;<font color='red'>*</font>" : "") + 
            ed.getDisplayName() + ed.getSelectionBox() + 
            "</td>");
          html.append("<td style='text-align:left;width:" + escapeAttribute(perArr[1]) + "'>" + ed.render(null, true) + 
            "</td>");
          html.append("<td style='text-align:left;width:" + escapeAttribute(perArr[2]) + "'>" + 
            ed.getDescription() + 
            "</td>");
          html.append("</tr>");
        }
      }
      html.append("</table>");
      html.append("</td></tr>");
    }
    else {
      html.append("<tr class='" + escapeAttribute(businessType) + "'>");
      html.append("</tr>");
    }
    return html.toString();
  }

  /**
   * Escapes the five characters that can end or break a quoted HTML attribute; a null input
   * returns null.
   */
  private static String escapeAttribute(String value)
  {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Whatever StringUtils.isEmpty treats as empty gives an empty array; otherwise inner empty
   * entries are kept and trailing ones dropped, e.g. "a,,b," gives three entries.
   */
  public static String[] stringToArr(String str)
  {
    if (StringUtils.isEmpty(str)) {
      return new String[0];
    }
    return str.split(",");
  }

  /**
   * Lays the valid definitions out in rows of colNum columns (0 means 4), each ordinary field
   * taking a label cell and a value cell. Single-row fields and components first pad and close any
   * half-filled row, then take a full row of their own. Stored values are looked up by definition
   * id; type "show" renders read-only output, any other type renders editable inputs.
   */
  private String editTypeExtendDefinitions(Connection conn, String businesDefId, String businessType, String businessId, int colNum, String type)
  {
    List<ExtendDefinition> edList = ExtendFactory.getCache().extendValidDefByBusinessDefId(businesDefId);
    StringBuffer html = new StringBuffer();
    int defaultColNum = 4;
    if (colNum != 0) {
      defaultColNum = colNum;
    }
    if (!(BeanUtils.emptyCollection(edList))) {
      // Loaded once before the loop; with no businessId the map is empty and every field renders
      // without a stored row.
      Map<String, DynaBean> extendResultBeanMap = queryExtendResultBeanMap(conn, businessId);

      // each field takes a label cell and a value cell, so a row holds defaultColNum / 2 fields
      int row = 0;
      for (ExtendDefinition ed : edList) {
        // A new row is forced when the field needs a full row or the current row already holds
        // colNum / 2 fields.
        if ((ed.isSingleRow()) || (row == defaultColNum / 2) || (ed.isComponent())) {
          int cols;
          if ((ed.isSingleRow() || ed.isComponent()) && (row != 0) && (row != defaultColNum / 2)) {
            // Pads and closes the unfinished row. With four columns and one field already placed, cols is 4 -
            // 2 = 2 and one empty cell spans both.
            cols = defaultColNum - row * 2;
            if (cols > 1) {
              html.append(new StringBuilder().append("<td colspan='").append(cols).append("'>").append("&nbsp;").append("</td>").toString());
            }
            html.append("</tr>");
          }
          if (ed.isComponent()) {
            html.append("<tr class='" + escapeAttribute(businessType) + "'><td colspan='" + defaultColNum + "' style='border-bottom:0;border-right:0;'>" );
            html.append(ed.render(extendResultBeanMap.get(ed.getId()), false));
            html.append("</td></tr>");
            row = 0;

            continue;
          }
          // A full previous row was already closed at the end of the loop pass that filled it, and
          // a partial one by the padding above, so counting restarts.
          row = 0;
        }

        if (row == 0) html.append("<tr class='" + escapeAttribute(businessType) + "'>");
        html.append("<td class='label-" + (ed.isSingleRow() ? "8" : Integer.valueOf(defaultColNum)) + "'>" + 
          (ed.isRequired() ? "<font color='red'>*</font>" : "") + 
          ed.getDisplayName() + ed.getSelectionBox() + 
          "</td>");

        // A single-row value cell spans colNum - 1 columns so label plus value fill the row, e.g.
        // colspan 3 with four columns; with two columns or fewer no colspan is written. Example
        // with four columns: field A opens a row and sets row to 1; a single-row field B then pads
        // A's row with one cell of colspan 2, closes it, and gets its own row.
        html.append("<td class='text-" + (ed.isSingleRow() ? "2" : Integer.valueOf(defaultColNum)) + "' " + 
          (ed.isSingleRow() ? defaultColNum > 2 ? " colspan='" + (defaultColNum - 1) + "'" : "" : "") + ">");
        ExtendResult er = new ExtendResult();
        // The stored row for this definition is loaded into a fresh ExtendResult so the definition
        // can extract its own value from it.
        er.fromDynaBean(extendResultBeanMap.get(ed.getId()));

        if ("show".equals(type))
          html.append(ed.renderShow(ed.getValue(er)));
        else {
          html.append(ed.render(ed.getValue(er), false));
        }
        html.append("</td>");
        // Single-row fields never advance the counter, so the check below closes their row at
        // once.
        if (!(ed.isSingleRow())) row++;

        if ((row != 0) && (row != defaultColNum / 2)) {
          continue;
        }

        html.append("</tr>");
      }
      int cols;
      // Pads and closes a last row left half full; e.g. with six columns and two fields placed,
      // cols is 6 - 4 = 2.
      if (row != 0) {
        cols = defaultColNum - row * 2;
        if (cols > 1) {
          html.append(new StringBuilder().append("<td colspan='").append(cols).append("'>").append("&nbsp;").append("</td>").toString());
        }
        html.append("</tr>");
      }
    }
    return html.toString();
  }

  /**
   * Indexes the stored result rows of a business record by their KZZDXH column, which the
   * renderers read with definition ids; if two rows share a key the later one wins. An empty
   * businessId gives an empty map without a query.
   */
  private Map<String, DynaBean> queryExtendResultBeanMap(Connection conn, String businessId)
  {
    Map<String, DynaBean> maps = new HashMap<String, DynaBean>();
    if (StringUtils.isNotEmpty(businessId)) {
      List<DynaBean> resultBeanList = queryExtendResultBean(conn, businessId);
      if (!(BeanUtils.emptyCollection(resultBeanList))) {
        for (DynaBean bean : resultBeanList) {
          maps.put(BeanUtils.getString(bean, "KZZDXH"), bean);
        }
      }
    }
    return maps;
  }

  public List<DynaBean> queryExtendResultBean(Connection conn, String businessId)
  {
    return this.dao.queryExtendResultBean(conn, businessId);
  }

  public List<ExtendResult> parseForm(Connection conn, HttpServletRequest request)
  {
    List<ExtendResult> extendResultList = new ArrayList<ExtendResult>();

    String businessId = request.getParameter("businessId");

    // Without a businessId parameter the other parameters are not read and an empty list comes
    // back.
    if (StringUtils.isNotEmpty(businessId)) {
      extendResultList = parseExtendResultByRequest(conn, request, businessId);
    }
    return extendResultList;
  }

  public List<ExtendResult> parseExtendResultByRequest(Connection conn, HttpServletRequest request, String businessId)
  {
    List<ExtendResult> extendResultList = new ArrayList<ExtendResult>();

    Enumeration<String> et = request.getParameterNames();

    // parameters named E_<defId> hold a single value; E_<defId>_<key> are grouped per definition
    Map<String, Map<String, Object>> dataInfo = new HashMap<String, Map<String, Object>>();
    while (et.hasMoreElements()) {
      String paramName = et.nextElement();
      if ((!(StringUtils.isNotEmpty(paramName))) || 
        (!(paramName.startsWith("E_")))) {
        continue;
      }

      String extendDefId = paramName.replace("E_", "");

      // For example E_abc_start yields definition abc and key start and is grouped, while E_abc is
      // parsed on its own as definition abc.
      if (extendDefId.contains("_")) {
        String[] paramIds = extendDefId.split("_");
        String paramKey = paramIds[1];
        extendDefId = paramIds[0];
        Object value = request.getParameter(paramName);
        if (dataInfo.containsKey(extendDefId)) {
          Map<String, Object> mapData = dataInfo.get(extendDefId);

          mapData.put(paramKey, value);
        } else {
          Map<String, Object> mapData = new HashMap<String, Object>();
          mapData.put(paramKey, value);
          dataInfo.put(extendDefId, mapData);
        }
      }
      else
      {
        ExtendResult er = parseFormToSingleExtendResult(request, paramName, extendDefId, businessId);
        if (er != null)
          extendResultList.add(er);
      }
    }
    if (dataInfo.size() > 0) {
      // Each grouped definition yields one result: the definition converts its key-to-value map
      // into the column map that formMap loads. Ids unknown to the cache are skipped, as in the
      // single-value path.
      for (String extendDefId : dataInfo.keySet()) {
        Map<String, Object> mapData = new HashMap<String, Object>();
        ExtendDefinition ed = ExtendFactory.getCache().getExtendDefinition(extendDefId);
        if (ed == null) {
          continue;
        }
        ed.setValue(mapData, dataInfo.get(extendDefId));
        ExtendResult extendResult = new ExtendResult();
        extendResult.formMap(mapData);
        extendResult.setBusinessId(businessId);
        extendResult.setExtendDefId(extendDefId);
        extendResult.setExtendDefinition(ed);
        extendResultList.add(extendResult);
      }
    }
    return extendResultList;
  }

  /**
   * Returns null when the cache has no such definition, which the caller skips. The result id is
   * left unset; saveExtendResultList fills it when the result is inserted.
   */
  private ExtendResult parseFormToSingleExtendResult(HttpServletRequest request, String paramName, String extendDefId, String businessId)
  {
    Map<String, Object> mapData = new HashMap<String, Object>();

    Object value = request.getParameter(paramName);

    ExtendDefinition ed = ExtendFactory.getCache().getExtendDefinition(extendDefId);
    if (ed != null) {
      if (ed instanceof CheckboxField) {
        // A checkbox group posts one value per ticked box; they are joined with commas, e.g. a and
        // b give "a,b". With no values the single getParameter value stays.
        String[] values = request.getParameterValues(paramName);
        if ((values != null) && (values.length > 0)) {
          String valueTemp = "";
          for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
              valueTemp = valueTemp + ",";
            }
            valueTemp = valueTemp + values[i];
          }
          value = valueTemp;
        }

      }

      if (ed instanceof DateField) {
        // The display pattern is looked up in the system code cache under RQLX by the field's
        // format; only the exact pattern HH:mm adds the prefix, giving yyyy-MM-dd, a space, then
        // the posted time.
        String pattern = SystemCodesCache.getInstance().getCodeValue("RQLX", ed.getFormat());

        // time-only values are prefixed with today's date
        if ("HH:mm".equals(pattern)) {
          value = DateUtils.simpleDateFormat(new Date(), "yyyy-MM-dd") + " " + value;
        }
      }
      ed.setValue(mapData, value);
      ExtendResult extendResult = new ExtendResult();
      extendResult.setExtendDefinition(ed);
      extendResult.setExtendDefId(extendDefId);
      extendResult.setBusinessId(businessId);
      extendResult.formMap(mapData);
      return extendResult;
    }
    return null;
  }

  /**
   * Inserts one empty result with a fresh id for every definition from extendDefByBusinessDefId,
   * not the valid-only list used for rendering. Nothing is written when there are no definitions.
   */
  public void saveExtendResultAnalysis(Connection conn, String businessDefId, String businessId)
  {
    List<ExtendDefinition> edList = ExtendFactory.getCache().extendDefByBusinessDefId(businessDefId);
    List<ExtendResult> erList = new ArrayList<ExtendResult>();
    if (!(BeanUtils.emptyCollection(edList))) {
      for (ExtendDefinition ed : edList)
      {
        ExtendResult er = new ExtendResult();
        er.setId(UniqueIDGenerator.getInstance().generate());
        er.setBusinessId(businessId);
        er.setExtendDefId(ed.getId());
        erList.add(er);
      }
      if (erList.size() > 0)
        this.dao.saveExtendResultList(conn, erList);
    }
  }

  /**
   * Deletes whatever results newBusinessId already has, then gives each result of businessId a
   * fresh id and the new business id. The returned objects are not saved here; persisting them is
   * left to the caller. When businessId has no results, nothing is deleted and the list is empty.
   */
  public List<ExtendResult> copyExtendResult(Connection conn, String businessId, String newBusinessId)
  {
    List<ExtendResult> oldErList = this.dao.queryExtendResultByBusinessId(conn, businessId);
    List<ExtendResult> newErList = new ArrayList<ExtendResult>();
    if (!(BeanUtils.emptyCollection(oldErList))) {
      List<DynaBean> newErBeanList = this.dao.queryExtendResultBeanByBusinessId(conn, newBusinessId);
      if (!(BeanUtils.emptyCollection(newErBeanList))) {
        for (DynaBean erBean : newErBeanList) {
          // Existing rows are removed one at a time by their XH column.
          delExtendResultById(conn, BeanUtils.getString(erBean, "XH"));
        }
      }
      for (ExtendResult oldEr : oldErList) {
        oldEr.setId(UniqueIDGenerator.getInstance().generate());
        oldEr.setBusinessId(newBusinessId);
        newErList.add(oldEr);
      }
    }
    return newErList;
  }

  /**
   * Works only in memory: each definition of businessDefId gets a new id and newBusinessDefId, and
   * nothing is written.
   */
  public List<ExtendDefinition> copyExtendDefinition(Connection conn, String businessDefId, String newBusinessDefId)
  {
    List<ExtendDefinition> edList = queryExtendDefinitionByBusinessDefId(conn, businessDefId);

    List<ExtendDefinition> newEdList = new ArrayList<ExtendDefinition>();
    if (!(BeanUtils.emptyCollection(edList))) {
      for (ExtendDefinition ed : edList) {
        ed.setId(UniqueIDGenerator.getInstance().generate());
        ed.setBusinessDefId(newBusinessDefId);
        newEdList.add(ed);
      }
    }
    return newEdList;
  }

  public List<IRecordDetail> delExtendResultByBusinessId(Connection conn, String businessId)
  {
    // Record details are read before the delete so they still describe the rows being removed;
    // swapping the two calls would return details of rows already gone.
    List<IRecordDetail> extendResultRecordDetailList = this.dao.getExtendResultListRecordDetail(conn, businessId);

    this.dao.delExtendResultByBusinessId(conn, businessId);
    return extendResultRecordDetailList;
  }

  public void delExtendResultById(Connection conn, String id)
  {
    this.dao.delExtendResultById(conn, id);
  }

  public int updateExtendResult(Connection connection, List<ExtendResult> erList)
  {
    int row = 0;
    if (!(BeanUtils.emptyCollection(erList))) {
      // The form posts only the values (E_<definition id>), so a value whose definition already has
      // a stored result of this business record is updated (by definition and business id) and
      // the others are inserted. The count is the list size.
      Map<String, DynaBean> stored = queryExtendResultBeanMap(connection, erList.get(0).getBusinessId());
      List<ExtendResult> added = new ArrayList<ExtendResult>();
      List<ExtendResult> changed = new ArrayList<ExtendResult>();
      for (ExtendResult er : erList) {
        (stored.containsKey(er.getExtendDefId()) ? changed : added).add(er);
      }
      if (changed.size() > 0)
        this.dao.updateExtendResult(connection, changed);
      // New entries go through saveExtendResultList so missing ids are generated; an empty list
      // writes nothing.
      saveExtendResultList(connection, added);
      row = erList.size();
    }
    return row;
  }

  /**
   * Builds unsaved results, one per definition with a fresh id, without touching the database.
   */
  public List<ExtendResult> generateExtendResultList(String recordDefId, String bussinessId)
  {
    List<ExtendResult> erList = new ArrayList<ExtendResult>();
    List<ExtendDefinition> extendDefList = ExtendFactory.getCache().extendDefByBusinessDefId(recordDefId);
    if (!(BeanUtils.emptyCollection(extendDefList))) {
      for (ExtendDefinition ed : extendDefList) {
        ExtendResult er = new ExtendResult();
        er.setId(UniqueIDGenerator.getInstance().generate());
        er.setBusinessId(bussinessId);
        er.setExtendDefId(ed.getId());
        er.setExtendDefinition(ed);
        // Example: "abc" and "#abc" are copied, "#abc#" is not, and a lone "#" also counts as
        // wrapped because it both starts and ends with '#'.
        if (StringUtils.isNotEmpty(ed.getDefaultValue()))
        {
          // defaults wrapped in '#' are placeholders and are not copied as values
          if ((!(ed.getDefaultValue().startsWith("#"))) || (!(ed.getDefaultValue().endsWith("#")))) {
            er.setValue(ed.getDefaultValue());
          }
        }
        erList.add(er);
      }
    }
    return erList;
  }

  /**
   * With the flag set, each result gets its definition from the cache; an id the cache does not
   * know leaves the definition null.
   */
  public List<ExtendResult> queryExtendResultByBusinessId(Connection conn, String businessId, boolean isAddExtendDefinition)
  {
    List<ExtendResult> erList = this.dao.queryExtendResultByBusinessId(conn, businessId);
    if ((isAddExtendDefinition) && (!(BeanUtils.emptyCollection(erList))))
    {
      for (ExtendResult er : erList) {
        er.setExtendDefinition(ExtendFactory.getCache().getExtendDefinition(er.getExtendDefId()));
      }
    }
    return erList;
  }

  /**
   * Overwrites each result in extendList with the default result of the same definition id.
   * PropertyUtils.copyProperties copies every property readable on the default and writable on the
   * target, so ids and business ids are replaced too, not only the value. Entries without a
   * definition id are ignored, a later default with the same id replaces an earlier one, and copy
   * failures are printed and skipped.
   */
  public void setDefaultValue(List<ExtendResult> defalutList, List<ExtendResult> extendList)
  {
    if (BeanUtils.emptyCollection(defalutList) || BeanUtils.emptyCollection(extendList)) {
      return;
    }

    Map<String, ExtendResult> defalutMap = new HashMap<String, ExtendResult>();
    for (ExtendResult e : defalutList) {
      if (null != e.getExtendDefId()) {
        defalutMap.put(e.getExtendDefId(), e);
      }

    }

    for (ExtendResult extend : extendList) {
      if ((null != extend.getExtendDefId()) && 
        (defalutMap.containsKey(extend.getExtendDefId()))) {
        ExtendResult defalutValue = defalutMap.get(extend.getExtendDefId());
        try {
          PropertyUtils.copyProperties(extend, defalutValue);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
