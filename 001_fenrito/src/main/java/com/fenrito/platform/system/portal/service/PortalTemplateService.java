/*
 * Maintains rows of T_PORTAL_CKMB and the records tied to them by MBBH. The single-statement
 * methods insert, update, updateLayout, delete and selected each build a parameterized SQL string
 * with QueryHelper and run it through a new JdbcDAO. The operate methods and saveTemplateLayout
 * call those methods inside a TransactionManager open/commit block, together with
 * PortalPowerService, PortalRelationService and PortalConfigService; they roll back on any
 * exception and wrap it in PlatformException. Templates with SSLX "P" carry per-user links stored
 * with link type "T". findUserTemplate merges those links with all SSLX "A" templates to pick one
 * for a user.
 */
package com.fenrito.platform.system.portal.service;

import com.fenrito.platform.system.portal.bean.PortalConfig;
import com.fenrito.platform.system.portal.bean.PortalPower;
import com.fenrito.platform.system.portal.bean.PortalRelation;
import com.fenrito.platform.system.portal.bean.PortalTemplate;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaBean;

public class PortalTemplateService extends BaseMaintService {

	/**
	 * Expects a PortalTemplate at obj[0] and writes it as one new row. CJR and XGR both get the
	 * current action user's name, CJSJ and XGSJ both get the current time, and ORGID comes from
	 * the action helper rather than the bean.
	 */
	public void insert(Object... obj) throws PlatformException {
		PortalTemplate tmpPortalTemplate = (PortalTemplate) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		// Fills MBBH in the passed bean itself when it is empty, so callers such as operateInsert
		// read the generated key afterwards. The key is TEMP plus 17 digits from the Formatter
		// pattern: a 4-digit year, then 2 digits each for month, day, hour, minute and second,
		// then 3 for milliseconds.
		if (StringUtils.isEmpty(tmpPortalTemplate.getMbbh())) {
			tmpPortalTemplate.setMbbh("TEMP"
					+ DateUtils.stringFormat(new Date(),
							"%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL"));
		}

		sql.append("INSERT INTO T_PORTAL_CKMB(MBBH,MBMC,MBMS,MBLB,SSLX,CJR,XGR,CJSJ,XGSJ,ORGID,SSXT,SFYX,LKXX) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		// The thirteen parameters are bound in the same order as the column list above, so adding
		// or moving a column means moving its addParameter call to match.
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getMbbh());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getMbmc());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getMbms());
		query.addParameter(Types.INTEGER, tmpPortalTemplate.getMblb());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getSslx());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getSsxt());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getSfyx());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getLkxx());

		dao.executeSQL(query);
	}

	/**
	 * Rewrites the editable columns of the row whose MBBH matches. MBBH, SSXT, CJR, CJSJ and ORGID
	 * keep their inserted values, while XGR and XGSJ get the current user and time.
	 */
	public void update(Object... obj) throws PlatformException {
		PortalTemplate tmpPortalTemplate = (PortalTemplate) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql.append("UPDATE T_PORTAL_CKMB SET MBMC=?,MBMS=?,MBLB=?,SSLX=?,XGR=?,XGSJ=?,SFYX=?,LKXX=? ");
		sql.append("WHERE MBBH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getMbmc());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getMbms());
		query.addParameter(Types.INTEGER, tmpPortalTemplate.getMblb());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getSslx());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getSfyx());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getLkxx());
		// MBBH is bound last because its placeholder is in the WHERE clause, after the eight SET
		// values.
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getMbbh());

		dao.executeSQL(query);
	}

	/**
	 * Sets LKXX and MBLB for one template. saveTemplateLayout passes the column width string as
	 * lkxx and the column count as columnConut, so the count lands in MBLB.
	 */
	public void updateLayout(String lkxx, String columnConut, String mbbh)
			throws PlatformException {

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql.append("UPDATE T_PORTAL_CKMB SET LKXX=?,MBLB=? ");
		sql.append("WHERE MBBH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lkxx);
		query.addParameter(Types.VARCHAR, columnConut);
		query.addParameter(Types.VARCHAR, mbbh);

		dao.executeSQL(query);
	}

	/**
	 * Builds a probe bean holding only the key and delegates to selected.
	 */
	public Object selectedByBh(String bh) throws PlatformException {
		PortalTemplate tmpPortalTemplate = new PortalTemplate();
		tmpPortalTemplate.setMbbh(bh);
		return selected(tmpPortalTemplate);
	}

	/**
	 * Reads the template by the MBBH of obj[0] on the TransactionManager's current connection.
	 */
	public Object selected(Object... obj) throws PlatformException {
		PortalTemplate tmpPortalTemplate = (PortalTemplate) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT  MBBH,MBMC,MBMS,MBLB,SSLX,CJR,XGR,CJSJ,XGSJ,ORGID,SSXT,SFYX,LKXX ");
		sql.append("FROM T_PORTAL_CKMB ");
		sql.append("WHERE MBBH=? ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getMbbh());

		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(TransactionManager
						.getInstance().getConnection(), query);
		// When no row matches, the probe object passed in is returned unchanged rather than null.
		// A missing template therefore shows up as a bean whose only set fields are those the
		// caller put in it.
		if (null != bean) {
			tmpPortalTemplate = BeanUtils.convertDybeanToModel(bean,
					PortalTemplate.class);

			// Only SSLX "P" templates get user info, looked up from the power records with link
			// type "T" that operateInsert and operateUpdate write.
			if ("P".equals(tmpPortalTemplate.getSslx())) {
				PortalPowerService powerService = new PortalPowerService();
				tmpPortalTemplate.setUserInfo(powerService
						.getUserInfos(tmpPortalTemplate.getMbbh(), "T"));
			}
		}
		return tmpPortalTemplate;
	}

	/**
	 * Searches without the MBBH filter.
	 */
	public PortalTemplate findUserTemplate(String yhbh) throws PlatformException {
		return findUserTemplate(yhbh, null);
	}

	/**
	 * Candidates are the valid (SFYX '1') SSLX 'P' templates linked to yhbh through
	 * T_PORTAL_LJYYHGXB, plus every valid SSLX 'A' template. They are restricted to the SSXT named
	 * by the system.id property (default "jgjc") and, when ssbm is non-empty, to MBBH = ssbm. Rows
	 * are ordered by CJSJ before getSingleRow is applied, and null is returned when nothing
	 * matches.
	 */
	public PortalTemplate findUserTemplate(String yhbh, String ssbm)
			throws PlatformException {
		PortalTemplate tmpPortalTemplate = null;

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		// The outer SELECT wraps the UNION so that the SSXT, MBBH and ORDER BY conditions apply to
		// both branches at once.
		sql.append("SELECT * FROM ( ");
		sql.append("    SELECT MB.* FROM T_PORTAL_LJYYHGXB GX ");
		sql.append("    INNER JOIN T_PORTAL_CKMB MB ON GX.GLBH = MB.MBBH ");
		sql.append("    WHERE GX.YHBH = ? AND MB.SSLX = 'P' AND MB.SFYX = '1' ");

		sql.append("    UNION ");
		sql.append("    SELECT TMP.* FROM T_PORTAL_CKMB TMP WHERE TMP.SSLX = 'A' AND TMP.SFYX = '1'  ");
		sql.append(") ss WHERE ss.SSXT =? ");

		// This optional clause and the optional parameter at the later check must stay paired,
		// because placeholders are positional and are bound as yhbh, system id, then ssbm.
		if (!StringUtils.isEmpty(ssbm)) {
			sql.append(" AND ss.MBBH = ? ");
		}
		sql.append(" ORDER BY ss.CJSJ ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, yhbh);
		query.addParameter(Types.VARCHAR,  Configuration.getProperty("system.id", "jgjc"));

		if (!StringUtils.isEmpty(ssbm)) {
			query.addParameter(Types.VARCHAR, ssbm);
		}

		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(TransactionManager
						.getInstance().getConnection(), query);
		if (null != bean) {
			tmpPortalTemplate = BeanUtils.convertDybeanToModel(bean,
					PortalTemplate.class);
		}
		return tmpPortalTemplate;
	}

	/**
	 * Removes only the template row; operateDeleted clears its power, config and relation records
	 * around this call.
	 */
	public void delete(Object... obj) throws PlatformException {
		PortalTemplate tmpPortalTemplate = (PortalTemplate) obj[0];

		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_PORTAL_CKMB WHERE MBBH=? ");
		query.addParameter(Types.VARCHAR, tmpPortalTemplate.getMbbh());

		dao.executeSQL(query);
	}

	/**
	 * 保存系统PORTAL窗口模板相关信息
	 */
	public void operateInsert(Object... objs) throws PlatformException {
		// Runs the insert and its dependent rows between open and commit. Any exception rolls
		// everything back and is rethrown as PlatformException, and close runs in every case.
		PortalTemplate tmpPortalTemplate = (PortalTemplate) objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			// Must come first, because insert may generate MBBH and every power and relation row
			// below is keyed by it.
			this.insert(tmpPortalTemplate);

			String[] users = tmpPortalTemplate.getUsers();
			// Users are linked only for SSLX "P"; other types or an empty list write no power
			// rows. Each user gets one PortalPower with link type "T", the template key and the
			// template's SSXT, and the refreshed user info is set back on the bean.
			if ("P".equals(tmpPortalTemplate.getSslx()) && users != null
					&& users.length > 0) {
				PortalPowerService powerService = new PortalPowerService();
				for (String user : users) {
					PortalPower tempPower = new PortalPower();
					tempPower.setGllx("T");
					tempPower.setGlbh(tmpPortalTemplate.getMbbh());
					tempPower.setYhbh(user);
					tempPower.setSsxt(tmpPortalTemplate.getSsxt());
					powerService.insert(tempPower);
				}

				tmpPortalTemplate.setUserInfo(powerService.getUserInfos(
						tmpPortalTemplate.getMbbh(), "T"));
			}

			// Each entry of flbhs becomes one PortalRelation pairing that LXBH with the template
			// key; a null or empty array writes none.
			String[] flbhs = tmpPortalTemplate.getFlbhs();
			if (flbhs != null && flbhs.length > 0) {
				PortalRelationService relationService = new PortalRelationService();
				for (String flbh : flbhs) {
					PortalRelation relation = new PortalRelation();
					relation.setLxbh(flbh);
					relation.setMbbh(tmpPortalTemplate.getMbbh());
					relationService.insert(relation);
				}
			}
			transactionManager.commit();
		} catch (Exception e) {
			transactionManager.rollBack();
			throw new PlatformException("保存系统PORTAL窗口出错！", e);
		} finally {
			transactionManager.close();
		}

	}

	/**
	 * 更新系统PORTAL窗口模板相关信息
	 */
	public void operateUpdate(Object... objs) throws PlatformException {
		PortalTemplate tmpPortalTemplate = (PortalTemplate) objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			this.update(tmpPortalTemplate);

			PortalPowerService powerService = new PortalPowerService();
			// Power links for this template are deleted before any are re-added, so saving with a
			// non-"P" type or an empty user list leaves it with no user links.
			powerService.deleteByGlbh(tmpPortalTemplate.getMbbh(), "T");

			String[] users = tmpPortalTemplate.getUsers();
			if ("P".equals(tmpPortalTemplate.getSslx()) && users != null
					&& users.length > 0) {
				for (String user : users) {
					PortalPower tempPower = new PortalPower();
					tempPower.setGllx("T");
					tempPower.setGlbh(tmpPortalTemplate.getMbbh());
					tempPower.setYhbh(user);
					tempPower.setSsxt(tmpPortalTemplate.getSsxt());
					powerService.insert(tempPower);
				}

				tmpPortalTemplate.setUserInfo(powerService.getUserInfos(
						tmpPortalTemplate.getMbbh(), "T"));
			}

			String[] flbhs = tmpPortalTemplate.getFlbhs();
			// Unlike power links, existing relations are replaced only when flbhs has entries; a
			// null or empty array leaves the stored relations untouched.
			if (flbhs != null && flbhs.length > 0) {
				PortalRelationService relationService = new PortalRelationService();
				relationService.deleteByMbbh(tmpPortalTemplate.getMbbh());
				for (String flbh : flbhs) {
					PortalRelation relation = new PortalRelation();
					relation.setLxbh(flbh);
					relation.setMbbh(tmpPortalTemplate.getMbbh());
					relationService.insert(relation);
				}
			}
			transactionManager.commit();
		} catch (Exception e) {
			transactionManager.rollBack();
			throw new PlatformException("保存系统PORTAL窗口出错！", e);
		} finally {
			transactionManager.close();
		}
	}

	/**
	 * 删除系统PORTAL窗口模板相关信息
	 */
	public void operateDeleted(Object... objs) throws PlatformException {
		// Clears, in this order, the template's "T" power links, its configs for link type "T",
		// configs whose SSBM is the template key, the template row, then its relations. All of
		// this runs inside one open/commit block with rollback on any exception.
		PortalTemplate tmpPortalTemplate = (PortalTemplate) objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			// 删除用户关联信息
			PortalPowerService powerService = new PortalPowerService();
			powerService.deleteByGlbh(tmpPortalTemplate.getMbbh(), "T");

			PortalConfigService configService = new PortalConfigService();
			configService.delete(tmpPortalTemplate.getMbbh(), "T");
			configService.deleteBySSBM(tmpPortalTemplate.getMbbh());
			this.delete(tmpPortalTemplate);

			PortalRelationService relationService = new PortalRelationService();
			relationService.deleteByMbbh(tmpPortalTemplate.getMbbh());

			transactionManager.commit();
		} catch (Exception e) {
			transactionManager.rollBack();
			throw new PlatformException("保存系统PORTAL窗口出错！", e);
		} finally {
			transactionManager.close();
		}
	}

	/**
	 * 保存模板布局信息
	 * 
	 * @param columnCount
	 * @param columnWidth
	 * @param mbbh
	 * @param configs
	 */
	public void saveTemplateLayout(String columnCount, String columnWidth, String mbbh,
			List<PortalConfig> configs) {
		// Stores the layout and replaces the template's "T" configs with the given list in one
		// open/commit block. PlatformException is thrown here without a throws clause, so it is an
		// unchecked exception type.
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			updateLayout(columnWidth, columnCount, mbbh);

			PortalConfigService configService = new PortalConfigService();
			// Deleting before bathInsert makes the save a full replacement: any config left out of
			// the list is gone after commit.
			configService.delete(mbbh, "T");
			configService.bathInsert(configs);

			transactionManager.commit();
		} catch (Exception e) {
			transactionManager.rollBack();
			throw new PlatformException("保存系统PORTAL窗口出错！", e);
		} finally {
			transactionManager.close();
		}
	}

}
