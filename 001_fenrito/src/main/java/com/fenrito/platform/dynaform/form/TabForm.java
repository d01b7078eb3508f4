/*
 * Represents a tab form that has no table or layouts of its own. It groups TabFormChild entries,
 * each pointing at a target form. queryAll and fetchForm build instances from rows of
 * T_XTGL_DTBD_XXKBD. render emits one tab per child, and fetchFormData and loadFromDatabase
 * concatenate the child target forms' results in child order. delete removes the form version and
 * its dependent rows in one transaction and adjusts the version record in T_XTGL_DTBD_BBGL. The
 * table, layout and element-list operations either throw PlatformException or return null.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaform.element.IElement;
import com.fenrito.platform.dynaform.service.PrintService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

public class TabForm extends AbstractForm {

	 /**
	  * Its order is tab order for render and item order for fetchFormData and loadFromDatabase.
	  * setChilds can replace it with null, which those methods check for.
	  */
	 private List<TabFormChild> childs = new ArrayList<TabFormChild>();
	 
	 private Integer number;
	 
	 /**
	  * Read from PLFS and inserted into the tab container's data-options attribute during render.
	  */
	 private String align;
	 
	 /**
	  * Chooses iframe tabs in render. fetchForm never sets it, so it stays false unless setFrame
	  * is called.
	  */
	 private boolean isFrame;
	 
	 public List<TabFormChild> getChilds() {
		return childs;
	 }

	 public void setChilds(List<TabFormChild> childs) {
		this.childs = childs;
	 }

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}
	
	@Override
	public void setTable(FormTable table) {
		// Because binding always fails, getTable() stays null for a tab form.
		throw new PlatformException("TabForm不支持获取FormTable操作");
	}

	@Override
	public void updateTable(String tableId) {
		throw new PlatformException("TabForm不支持修改FormTable操作");
	}

	@Override
	public FormType getFormType() {
		return FormType.TAB_FORM;
	}
	
    public boolean isFrame() {
		return isFrame;
	}

	public void setFrame(boolean isFrame) {
		this.isFrame = isFrame;
	}

	@Override
	public List<FormLayout> getLayouts() {
		// Returns null, not an empty list, so shared code that iterates layouts must handle tab
		// forms separately.
		return null;
	}

	@Override
	public Map<String, FormLayout> getLayoutsMap() {
		return null;
	}

	@Override
	public FormTable getTable() {
		return null;
	}

	/**
     * 获取所有的选项卡表单
     */
    public static List<TabForm> queryAll(final String id) {
    	// An empty id returns all rows; otherwise only the row whose XH equals id. Both isEmpty
    	// checks must agree so the placeholder and parameter stay paired.
    	String sql = "SELECT * FROM T_XTGL_DTBD_XXKBD";
    	JdbcDAO dao = new JdbcDAO();
    	if (!StringUtils.isEmpty(id)) {
    		sql += " WHERE XH = ? ";	
    	}
    	QueryHelper query = new QueryHelper(sql);
    	if (!StringUtils.isEmpty(id)) {    		
    		query.addParameter(java.sql.Types.VARCHAR, id);    		
    	}
		List<DynaBean> list = dao.getListValue(null, query);
		List<TabForm> forms = new ArrayList<TabForm>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				TabForm form = fetchForm(bean);
				forms.add(form);
			}
		}
		return forms;
    }	
    
    /**
     * Uses the same column mapping as SubForm's fetchForm, except that it reads no table id or
     * key-generation columns. It adds GS as number and PLFS as align, and SFYX counts as valid
     * unless it is exactly "0".
     */
    public static TabForm fetchForm(final DynaBean bean) {
    	FormInfo info = new FormInfo();
		info.setFormVersionId(BeanUtils.getString(bean, "XH"));
		info.setFormId(BeanUtils.getString(bean, "BBXH"));
		info.setVersionNumber(BeanUtils.getInteger(bean, "BBH"));
		info.setVersionDesc(BeanUtils.getString(bean, "BBSM"));
		info.setTitle(BeanUtils.getString(bean, "BT"));
		info.setDescription(BeanUtils.getString(bean, "MS"));
		info.setOrder(BeanUtils.getInteger(bean, "PXH"));
		info.setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
		info.setDesigner(BeanUtils.getString(bean, "SJR"));
		info.setDesignTime(BeanUtils.getDateValue(bean, "SJSJ"));
		info.setHeaderScript(BeanUtils.getString(bean, "KSJB"));
		info.setFooterScript(BeanUtils.getString(bean, "JSJB"));
		info.setCjr(BeanUtils.getString(bean, "CJR"));
		info.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
		info.setXgr(BeanUtils.getString(bean, "XGR"));
		info.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
        info.setAlias(BeanUtils.getString(bean, "BDBM"));
		TabForm form = new TabForm();
		form.setFormInfo(info);
		form.setNumber(BeanUtils.getInteger(bean, "GS"));
		form.setAlign(BeanUtils.getString(bean, "PLFS"));
        return form;
    }

	@Override
	public int submitVersion() {
		return 0;
	}

	@Override
	public String render(FormData data, boolean view,
			WorkflowFormInfo formInfo) {
		StringBuffer buffer = new StringBuffer();
		if (!StringUtils.isEmpty(getFormInfo().getRefFile())) {
			
		}
		if (!StringUtils.isEmpty(getFormInfo().getHeaderScript())) {
			buffer.append("<script type=\"text/javascript\">");
			
			buffer.append("</script>");
		}
		// Nothing is emitted for the tab container when there are no children.
		if (childs!=null && childs.size()>0) {
			buffer.append("<div class=\"easyui-tabs\" fit=\"true\" data-options=\"tabPosition:\"" + getAlign() + "\" " + "style=\"margin-top:10px\">");// 设置tabs标签的fit属性
			// Frame mode gives each tab an iframe whose id is "iframe_" plus the child id, so
			// child id 7 yields iframe_7. Titles are concatenated into the markup as they are.
			if (isFrame) {
				for (TabFormChild child : childs) {
					buffer.append("<div title=\"" + child.getTitle() + "\" style=\"padding:10px\">");
					buffer.append("<iframe src=\"  \" id=\"iframe_" + child.getId() + "\" frameBorder=\"0\" ");
					buffer.append("style=\"width: 100%; height: 100%; padding: 0; border: none;\" scrolling=\"auto\"></iframe>");
					buffer.append("</div>");
				}
			} else {
				for (TabFormChild child : childs) {
					buffer.append("<div title=\"" + child.getTitle() + "\" style=\"padding:10px\">");
			        buffer.append("</div>");
				}
			}		
			buffer.append("</div>");
		}
		if (!StringUtils.isEmpty(getFormInfo().getFooterScript())) {
			buffer.append("<script type=\"text/javascript\">");
			
			buffer.append("</script>");
		}
		return buffer.toString();
	}

	@Override
	public FormData processDisplayData(HttpServletRequest request,
			Entity entity) {
		return null;
	}

	@Override
	public List<FormDataItem> fetchFormData(HttpServletRequest request) {
		// Each child's target form must return a non-null list, because addAll rejects null. A
		// SubForm with no layouts returns null from fetchFormData.
		List<FormDataItem> list = new ArrayList<FormDataItem>();
		if (childs!=null && childs.size()>0) {
			for (TabFormChild child : childs) {
				list.addAll(child.getTargetForm().fetchFormData(request));
			}
		}
		return list;
	}

	@Override
	public List<FormDataItem> loadFromDatabase(FormData formData) {
        // The same precondition applies here: a SubForm target with no bound table returns null
        // from loadFromDatabase.
        List<FormDataItem> items = new ArrayList<FormDataItem>();
        if (childs!=null && childs.size()>0) {
			for (TabFormChild child : childs) {
				items.addAll(child.getTargetForm().loadFromDatabase(formData));
			}
		}
		return items;
	}

	@Override
	public boolean delete() {
		boolean flag = false;
		Connection connection = null;
		try {
			JdbcDAO dao = new JdbcDAO();
			connection = dao.getConnection();
			connection.setAutoCommit(false);
			String formVersionId = getFormInfo().getFormVersionId();
			String formId = getFormInfo().getFormId();
			// Child link rows keyed by XXKXH are removed first, inside the same transaction as the
			// rest.
			String  delBjSql = "DELETE FROM T_XTGL_DTBD_XXKBDZB WHERE XXKXH = ? ";
			QueryHelper helperBj = new QueryHelper(delBjSql);
			helperBj.addParameter(java.sql.Types.VARCHAR, formVersionId);
			dao.executeSQL(connection, helperBj);
			
			//先查询表单版本号，版本号>1则取版本号-1，=1则删除表单集合中对应的记录
			String bbglSql = "SELECT ZXBBH FROM T_XTGL_DTBD_BBGL WHERE XH = ? ";
			String dySql = "SELECT BBH FROM T_XTGL_DTBD_XXKBD WHERE XH = ? ";
			QueryHelper bbhq = new QueryHelper(bbglSql);
			bbhq.addParameter(java.sql.Types.VARCHAR, formId);
			QueryHelper dyhq = new QueryHelper(dySql);
			dyhq.addParameter(java.sql.Types.VARCHAR, formVersionId);
			// BBH is read here before the XXKBD row is deleted further down; reversing that order
			// would leave nothing to read.
			DynaBean bbdb = dao.getDynaBean(connection, bbhq);
			DynaBean dydb = dao.getDynaBean(connection, dyhq);
			if(bbdb!=null){
				String bbh = BeanUtils.getString(dydb, "BBH");
				String zxbbh = BeanUtils.getString(bbdb, "ZXBBH");
				// Strings are compared as text. With BBH "1" and ZXBBH "1", the whole BBGL row is
				// deleted. With BBH "3" and ZXBBH "3", ZXBBH drops to 2. With BBH "2" and ZXBBH
				// "3", nothing changes, since an older version is being deleted.
				if(bbh.equals("1")&&zxbbh.equals("1")){
					//删除表单集合
					String delBbSql = "DELETE FROM T_XTGL_DTBD_BBGL WHERE XH = ?";
					QueryHelper bbhelper = new QueryHelper(delBbSql);
					bbhelper.addParameter(java.sql.Types.VARCHAR, formId);
					dao.executeSQL(connection, bbhelper);
				}else if(Integer.parseInt(bbh)>1&&bbh.equals(zxbbh)){
					//版本号=最新版本号，则取版本号-1
					String upBbSql = "UPDATE T_XTGL_DTBD_BBGL SET ZXBBH = ZXBBH-1 WHERE XH = ?";
					QueryHelper uphelper = new QueryHelper(upBbSql);
					uphelper.addParameter(java.sql.Types.VARCHAR, formId);
					dao.executeSQL(connection, uphelper);
				}
			}
			
			String delBddySql = "DELETE FROM T_XTGL_DTBD_XXKBD WHERE XH = ?";
			QueryHelper helper = new QueryHelper(delBddySql);
			helper.addParameter(java.sql.Types.VARCHAR, formVersionId);
			dao.executeSQL(connection, helper);
			
            //同时级联删除打印模板、自定义脚本和操作定义
            QueryHelper mbbHelper = new QueryHelper();
            mbbHelper.setHql("SELECT DYMBXH FROM T_XTGL_DTBD_BDCZDY  WHERE DYMBXH IS NOT NULL AND BDXH=? ");
            mbbHelper.addParameter(java.sql.Types.VARCHAR, formVersionId);
            // Print templates referenced by this form's operation rows are deleted through
            // PrintService on the same connection, so they share the transaction.
            List<DynaBean> mbbList=dao.getListValue(connection,mbbHelper);
            if(mbbList!=null && mbbList.size()>0){
                PrintService printService = new PrintService();
                for(DynaBean mbbBean:mbbList){
                    printService.delDymb(dao,connection,BeanUtils.getString(mbbBean,"DYMBXH"));
                }
            }
            QueryHelper jbHelper = new QueryHelper();
            // The subquery reads BDCZDY, so this must run before the BDCZDY rows are deleted on
            // the next step.
            jbHelper.setHql("DELETE FROM T_COMN_ZDYJBXX WHERE JBBH IN(  SELECT CZDY.CZJBBH FROM T_XTGL_DTBD_BDCZDY CZDY   WHERE CZDY.CZJBBH IS NOT NULL AND CZDY.BDXH=?  )");
            jbHelper.addParameter(java.sql.Types.VARCHAR, formVersionId);
            dao.executeSQL(connection,jbHelper);
            QueryHelper czdyHelper = new QueryHelper();
            czdyHelper.setHql("DELETE FROM T_XTGL_DTBD_BDCZDY WHERE BDXH=? ");
            czdyHelper.addParameter(java.sql.Types.VARCHAR, formVersionId);
            dao.executeSQL(connection,czdyHelper);
            
			connection.commit();
			flag = true;
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			flag = false;
		} finally {
			CloseUtils.close(connection);
		}
		return flag;
	}

	@Override
	public void addLayout(FormLayout layout) {
		// Layouts belong to child target forms, so adding one to the tab form always throws.
		throw new PlatformException("选项卡表单不支持增加布局信息!");
	}

	/**
	 * Call order here sets tab order and the order in which child data is gathered.
	 */
	public void addChild(TabFormChild child) {
		childs.add(child);
	}
	
    @Override
    public void saveData(FormData data) {
    	
    }

	@Override
	public void deleteData(FormData data) {
		
	}

	/**
	 * Hook results here do not depend on the item: the before hooks return false and the after
	 * hooks do nothing.
	 */
	@Override
	public boolean beforeInsert(Connection connection, FormDataItem item) {
		return false;
	}

	@Override
	public boolean beforeUpdate(Connection connection, FormDataItem item) {
		return false;
	}

	@Override
	public boolean beforeSave(Connection connection, FormDataItem item) {
		return false;
	}

	@Override
	public boolean beforeDelete(Connection connection, FormDataItem item) {
		return false;
	}

	@Override
	public void afterInsert(Connection connection, FormDataItem item) {
		
	}

	@Override
	public void afterUpdate(Connection connection, FormDataItem item) {
		
	}

	@Override
	public void afterSave(Connection connection, FormDataItem item) {
		
	}

	@Override
	public void afterDelete(Connection connection, FormDataItem item) {
		
	}

	@Override
	public boolean upgradeVersion() {
		return false;
	}

	@Override
	public List<IElement> getContainsElementList() {
		// Unlike SubForm, which returns null here, this throws, so callers must not ask a tab form
		// for its elements.
		throw new PlatformException("选项卡表单不支持获取元素列表!");
	}

	@Override
	public String renderDesign() {
		return null;
	}

	@Override
	public void init(FormDataItem item) {
		
	}

	@Override
	public List<String> check() {
		return null;
	}

	@Override
	public String renderOperate(FormData formData) {
		return null;
	}

	@Override
	public String renderPrint(String layoutId, String pkValue) {
		return null;
	}

}
