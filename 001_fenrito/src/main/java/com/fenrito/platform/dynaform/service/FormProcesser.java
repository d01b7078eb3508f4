/*
 * Hooks into the save, insert, update and show steps of a Struts form whose bean keeps script
 * texts in JB_-prefixed properties and script ids in the same names without the prefix. beforeSave
 * unescapes the texts. afterInsert creates a version row in T_XTGL_DTBD_BBGL, stores each
 * non-empty text as a row in T_COMN_ZDYJBXX, and writes the new ids onto the definition row and
 * the bean. afterUpdate syncs the version row and, through updateOrInsert, creates, changes or
 * deletes each script row to match its text. afterShow does the reverse, copying stored texts back
 * into the JB_ properties. FTYPE 1, 2 or 3 picks the definition table.
 */
package com.fenrito.platform.dynaform.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class FormProcesser extends DefaultProcesser {

    @Override
    public boolean beforeSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // YYWBWJ and every JB_ text are decoded before the base hook runs, so anything
        // super.beforeSave does with the bean sees plain text; afterInsert and afterUpdate later
        // read these same JB_ values.
        DynaBean bean = (DynaBean) form;
        this.convertFilterValue(bean, "YYWBWJ");
        this.convertFilterValue(bean, "JB_KSJB");
        this.convertFilterValue(bean, "JB_JSJB");
        this.convertFilterValue(bean, "JB_CSHJB");
        this.convertFilterValue(bean, "JB_BCQZXJB");
        this.convertFilterValue(bean, "JB_BCHZXJB");
        this.convertFilterValue(bean, "JB_XZQZXJB");
        this.convertFilterValue(bean, "JB_XZHZXJB");
        this.convertFilterValue(bean, "JB_GXQZXJB");
        this.convertFilterValue(bean, "JB_GXHZXJB");
        this.convertFilterValue(bean, "JB_SCQZXJB");
        this.convertFilterValue(bean, "JB_SCHZXJB");
        return super.beforeSave(mapping, form, request, response);
    }
    
    /**
     * Finds the definition row by the bean's XH and runs every write on the connection it is
     * given.
     */
    @Override
    public void afterInsert(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, Connection connection){
    	FormBeanDAO fbd = new FormBeanDAO();
    	JdbcDAO dao = new JdbcDAO();
    	// xh keys the new version row; it is also written to the definition row as BBXH and to the
    	// bean, linking the two.
    	String xh = IDGenerator.getInstance().generate();
    	DynaBean bean = (DynaBean)form;
    	String bt = BeanUtils.getString(bean,"BT");
    	String maxBhsql = "";
    	// Both queries drop BH's first character, add one to the largest remainder and return the
    	// sum as BH. MSSQL has no SUBSTR, so RIGHT with LEN does the same cut.
    	if(!dao.getDatabaseType(connection).isMssql()){ 
    		maxBhsql = "SELECT MAX(SUBSTR(BH,2)) + 1 AS BH FROM T_XTGL_DTBD_BBGL";
    	}else{
    		maxBhsql = "SELECT MAX(RIGHT(BH,LEN(BH)-1)) + 1 AS BH FROM T_XTGL_DTBD_BBGL";
    	}
    	QueryHelper helper = new QueryHelper(maxBhsql);
        DynaBean db = dao.getSingleRow(null,helper);
        String bh = "";
        if(db!=null){
        	String temp = BeanUtils.getString(db,"BH");
        	if(!StringUtils.isEmpty(temp)){
        		// Left-pads with zeros to four digits and prefixes B. For example, a maximum of
        		// B0012 gives temp 13, len 2 and bh B0013. Four or more digits get no padding, so
        		// 10000 gives B10000.
        		int len = 4 - temp.length();
        		for(int i=0;i<len;i++){
        			bh+="0";
        		}
        		bh = "B"+bh+temp;
        	}
        }
        // No row, or an empty maximum, falls back to the first number.
        if(StringUtils.isEmpty(bh)) bh = "B0001";
    	// The version row starts as version 1 (ZXBBH), not shown (SFZSBB 0) and valid (SFYX 1),
    	// with XTXH, MKXH and QXJB copied from the form.
    	Map<String,Object> map = new HashMap<String,Object>();
    	map.put("XH", xh);
    	map.put("BH", bh);
    	map.put("BT", bt);
    	map.put("ZXBBH", 1);
    	map.put("SFZSBB", 0);
    	map.put("XTXH", BeanUtils.getString(bean,"XTXH"));
    	map.put("MKXH", BeanUtils.getString(bean,"MKXH"));
    	map.put("QXJB", BeanUtils.getString(bean,"QXJB"));
    	map.put("SFYX", 1);
    	
    	// The version row is inserted before the definition row is pointed at it through BBXH
    	// below.
    	fbd.insert(connection,"T_XTGL_DTBD_BBGL",map);
    	String KSJB = BeanUtils.getString(bean,"JB_KSJB");
    	String JSJB = BeanUtils.getString(bean,"JB_JSJB");
    	String CSHJB = BeanUtils.getString(bean,"JB_CSHJB");
    	String BCQZXJB = BeanUtils.getString(bean,"JB_BCQZXJB");
    	String BCHZXJB = BeanUtils.getString(bean,"JB_BCHZXJB");
    	String XZQZXJB = BeanUtils.getString(bean,"JB_XZQZXJB");
    	String XZHZXJB = BeanUtils.getString(bean,"JB_XZHZXJB");
    	String GXQZXJB = BeanUtils.getString(bean,"JB_GXQZXJB");
    	String GXHZXJB = BeanUtils.getString(bean,"JB_GXHZXJB");
    	String SCQZXJB = BeanUtils.getString(bean,"JB_SCQZXJB");
    	String SCHZXJB = BeanUtils.getString(bean,"JB_SCHZXJB");
        // An id stays empty unless its text is non-empty, in which case a fresh id is generated
        // and a script row stored under it. Empty ids are still bound below, so those columns get
        // the empty string.
        String ksjbxh ="";
        String jsjbxh="";
        String cshjbxh="";
        String bcqzxjbxh="";
        String bchzxjbxh="";
        String xzqzxjbxh="";
        String xzhzxjbxh="";
        String gxqzxjbxh="";
        String gxhzxjbxh="";
        String scqzxjbxh="";
        String schzxjbxh="";
        if(!StringUtils.isEmpty(KSJB)){
        	ksjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,ksjbxh,KSJB);
        }
        if(!StringUtils.isEmpty(JSJB)){
        	jsjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,jsjbxh,JSJB);
        }
        if(!StringUtils.isEmpty(CSHJB)){
        	cshjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,cshjbxh,CSHJB);
        }
        if(!StringUtils.isEmpty(BCQZXJB)){
        	bcqzxjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,bcqzxjbxh,BCQZXJB);
        }
        if(!StringUtils.isEmpty(BCHZXJB)){
        	bchzxjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,bchzxjbxh,BCHZXJB);
        }
        if(!StringUtils.isEmpty(XZQZXJB)){
        	xzqzxjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,xzqzxjbxh,XZQZXJB);
        }
        if(!StringUtils.isEmpty(XZHZXJB)){
        	xzhzxjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,xzhzxjbxh,XZHZXJB);
        }
        if(!StringUtils.isEmpty(GXQZXJB)){
        	gxqzxjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,gxqzxjbxh,GXQZXJB);
        }
        if(!StringUtils.isEmpty(GXHZXJB)){
        	gxhzxjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,gxhzxjbxh,GXHZXJB);
        }
        if(!StringUtils.isEmpty(SCQZXJB)){
        	scqzxjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,scqzxjbxh,SCQZXJB);
        }
        if(!StringUtils.isEmpty(SCHZXJB)){
        	schzxjbxh = IDGenerator.getInstance().generate();
        	insertScript(connection,schzxjbxh,SCHZXJB);
        }
        // FTYPE picks the definition table. Type 3 uses a shorter statement that sets only the
        // KSJB and JSJB script columns alongside the version fields.
        String type = BeanUtils.getString(bean,"FTYPE");
        String tableName = "";
        String sql = "UPDATE #TABLENAME# SET BBXH=#BBXH#,BBH=#BBH#,SFYX=#SFYX#,SFZSBB=#SFZSBB#,"+
        		"KSJB=#KSJB#,JSJB=#JSJB#,CSHJB=#CSHJB#,BCQZXJB=#BCQZXJB#,BCHZXJB=#BCHZXJB#,"+
        		"XZQZXJB=#XZQZXJB#,XZHZXJB=#XZHZXJB#,GXQZXJB=#GXQZXJB#,GXHZXJB=#GXHZXJB#,"+
        		"SCQZXJB=#SCQZXJB#,SCHZXJB=#SCHZXJB# WHERE XH=#XH#";
        if (type.equals("1")) {
        	tableName = "T_XTGL_DTBD_BDDY";
        } else if (type.equals("2")) {
        	tableName = "T_XTGL_DTBD_ZBDDY";
        }else if(type.equals("3")){
        	sql = "UPDATE #TABLENAME# SET BBXH=#BBXH#,BBH=#BBH#,SFYX=#SFYX#,SFZSBB=#SFZSBB#,"+
    		"KSJB=#KSJB#,JSJB=#JSJB# WHERE XH=#XH#";
        	tableName = "T_XTGL_DTBD_XXKBD";
        }
        // The table name is spliced into the text rather than bound. replaceAll reads its first
        // argument as a regex, and #TABLENAME# has no special characters, so it matches literally.
        String uSql = sql.replaceAll("#TABLENAME#", tableName);
        NamedQueryHelper nqh = new NamedQueryHelper(uSql);
        nqh.bindParameter("BBXH", Types.VARCHAR, xh);
        nqh.bindParameter("BBH", Types.INTEGER, 1);
        nqh.bindParameter("SFZSBB", Types.VARCHAR, 0);
        nqh.bindParameter("SFYX", Types.INTEGER, 1);
        nqh.bindParameter("KSJB", Types.VARCHAR, ksjbxh);
        nqh.bindParameter("JSJB", Types.VARCHAR, jsjbxh);
        nqh.bindParameter("CSHJB", Types.VARCHAR, cshjbxh);
        nqh.bindParameter("BCQZXJB", Types.VARCHAR, bcqzxjbxh);
        nqh.bindParameter("BCHZXJB", Types.VARCHAR, bchzxjbxh);
        nqh.bindParameter("XZQZXJB", Types.VARCHAR, xzqzxjbxh);
        nqh.bindParameter("XZHZXJB", Types.VARCHAR, xzhzxjbxh);
        nqh.bindParameter("GXQZXJB", Types.VARCHAR, gxqzxjbxh);
        nqh.bindParameter("GXHZXJB", Types.VARCHAR, gxhzxjbxh);
        nqh.bindParameter("SCQZXJB", Types.VARCHAR, scqzxjbxh);
        nqh.bindParameter("SCHZXJB", Types.VARCHAR, schzxjbxh);
        // XH comes from the bean, not from this method, and picks the definition row to update.
        nqh.bindParameter("XH", Types.VARCHAR, BeanUtils.getString(bean,"XH"));
        dao.executeSQL(connection, nqh);
        // The same values go onto the bean so later steps see the ids. afterUpdate treats a
        // non-empty id as an existing script row.
        bean.set("BBXH", xh);
        bean.set("BBH", 1);
        bean.set("SFYX", 1);
        bean.set("SFZSBB", 0);
        bean.set("KSJB", ksjbxh);
        bean.set("JSJB", jsjbxh);
        bean.set("CSHJB", cshjbxh);
        bean.set("BCQZXJB", bcqzxjbxh);
        bean.set("BCHZXJB", bchzxjbxh);
        bean.set("XZQZXJB", xzqzxjbxh);
        bean.set("XZHZXJB", xzhzxjbxh);
        bean.set("GXQZXJB", gxqzxjbxh);
        bean.set("GXHZXJB", gxhzxjbxh);
        bean.set("SCQZXJB", scqzxjbxh);
        bean.set("SCHZXJB", schzxjbxh);
    }
    
    /**
     * Writes the bean's title, system, module, SFYX and QXJB to the version row named by BBXH. It
     * then reconciles each of the eleven script fields in turn.
     */
    @Override
    public void afterUpdate(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, Connection connection){
    	DynaBean bean = (DynaBean)form;
    	String xh = BeanUtils.getString(bean, "XH");
    	FormBeanDAO fbd = new FormBeanDAO();
    	Map<String,Object> bbgl = new HashMap<String,Object>();
    	bbgl.put("XH", BeanUtils.getString(bean,"BBXH"));
    	bbgl.put("BT", BeanUtils.getString(bean,"BT"));
    	bbgl.put("XTXH", BeanUtils.getString(bean,"XTXH"));
    	bbgl.put("MKXH", BeanUtils.getString(bean,"MKXH"));
    	bbgl.put("SFYX", BeanUtils.getString(bean,"SFYX"));
    	bbgl.put("QXJB", BeanUtils.getString(bean,"QXJB"));
        // The key is BBXH, which afterInsert stored on both the bean and the definition row.
        fbd.update(connection,"T_XTGL_DTBD_BBGL",bbgl);
    	String KSJB = BeanUtils.getString(bean,"JB_KSJB");
    	String JSJB = BeanUtils.getString(bean,"JB_JSJB");
    	String CSHJB = BeanUtils.getString(bean,"JB_CSHJB");
    	String BCQZXJB = BeanUtils.getString(bean,"JB_BCQZXJB");
    	String BCHZXJB = BeanUtils.getString(bean,"JB_BCHZXJB");
    	String XZQZXJB = BeanUtils.getString(bean,"JB_XZQZXJB");
    	String XZHZXJB = BeanUtils.getString(bean,"JB_XZHZXJB");
    	String GXQZXJB = BeanUtils.getString(bean,"JB_GXQZXJB");
    	String GXHZXJB = BeanUtils.getString(bean,"JB_GXHZXJB");
    	String SCQZXJB = BeanUtils.getString(bean,"JB_SCQZXJB");
    	String SCHZXJB = BeanUtils.getString(bean,"JB_SCHZXJB");
        // These are the ids already stored on the definition row; paired with the JB_ text, each
        // one decides in updateOrInsert whether to update, create or delete.
        String ksjbxh = BeanUtils.getString(bean,"KSJB");
        String jsjbxh = BeanUtils.getString(bean,"JSJB");
        String cshjbxh = BeanUtils.getString(bean,"CSHJB");
        String bcqzxjbxh = BeanUtils.getString(bean,"BCQZXJB");
        String bchzxjbxh = BeanUtils.getString(bean,"BCHZXJB");
        String xzqzxjbxh = BeanUtils.getString(bean,"XZQZXJB");
        String xzhzxjbxh = BeanUtils.getString(bean,"XZHZXJB");
        String gxqzxjbxh = BeanUtils.getString(bean,"GXQZXJB");
        String gxhzxjbxh = BeanUtils.getString(bean,"GXHZXJB");
        String scqzxjbxh = BeanUtils.getString(bean,"SCQZXJB");
        String schzxjbxh = BeanUtils.getString(bean,"SCHZXJB");
        String type = BeanUtils.getString(bean,"FTYPE");
        // zdmc, the second-to-last argument, is both the definition-table column and the bean
        // property that updateOrInsert rewrites when it creates or removes a script.
        updateOrInsert(bean,xh,KSJB,ksjbxh,connection,"KSJB",type);
        updateOrInsert(bean,xh,JSJB,jsjbxh,connection,"JSJB",type);
        updateOrInsert(bean,xh,CSHJB,cshjbxh,connection,"CSHJB",type);
        updateOrInsert(bean,xh,BCQZXJB,bcqzxjbxh,connection,"BCQZXJB",type);
        updateOrInsert(bean,xh,BCHZXJB,bchzxjbxh,connection,"BCHZXJB",type);
        updateOrInsert(bean,xh,XZQZXJB,xzqzxjbxh,connection,"XZQZXJB",type);
        updateOrInsert(bean,xh,XZHZXJB,xzhzxjbxh,connection,"XZHZXJB",type);
        updateOrInsert(bean,xh,GXQZXJB,gxqzxjbxh,connection,"GXQZXJB",type);
        updateOrInsert(bean,xh,GXHZXJB,gxhzxjbxh,connection,"GXHZXJB",type);
        updateOrInsert(bean,xh,SCQZXJB,scqzxjbxh,connection,"SCQZXJB",type);
        updateOrInsert(bean,xh,SCHZXJB,schzxjbxh,connection,"SCHZXJB",type);

    }
    
    /**
     * afterShow receives no connection, so each select is passed null. It copies XTXH and MKXH
     * from the version row and replaces each non-empty script id with its stored JBNR text in the
     * JB_ property, so the form shows texts, not ids.
     */
    @Override
    public void afterShow(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response){
    	DynaBean bean = (DynaBean)form;
    	FormBeanDAO fbd = new FormBeanDAO();
        String ksjb = BeanUtils.getString(bean,"KSJB");
        String jsjb = BeanUtils.getString(bean,"JSJB");
        String cshjb = BeanUtils.getString(bean,"CSHJB");
        String bcqzxjb = BeanUtils.getString(bean,"BCQZXJB");
        String bchzxjb = BeanUtils.getString(bean,"BCHZXJB");
        String xzqzxjb = BeanUtils.getString(bean,"XZQZXJB");
        String xzhzxjb = BeanUtils.getString(bean,"XZHZXJB");
        String gxqzxjb = BeanUtils.getString(bean,"GXQZXJB");
        String gxhzxjb = BeanUtils.getString(bean,"GXHZXJB");
        String scqzxjb = BeanUtils.getString(bean,"SCQZXJB");
        String schzxjb = BeanUtils.getString(bean,"SCHZXJB");
        Map bbgl = new HashMap();
        bbgl.put("XH", BeanUtils.getString(bean,"BBXH"));
        DynaBean bb = fbd.select(null, "T_XTGL_DTBD_BBGL", bbgl);
        // With no version row found, XTXH and MKXH keep what the bean already held.
        if(bb!=null){
        	bean.set("XTXH", BeanUtils.getString(bb,"XTXH"));
        	bean.set("MKXH", BeanUtils.getString(bb,"MKXH"));
        }
        // Script texts are looked up here by JBBH. A blank id skips the lookup and leaves its JB_
        // property as it was.
        String table = "T_COMN_ZDYJBXX";
        if(!StringUtils.isEmpty(ksjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", ksjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_KSJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(jsjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", jsjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_JSJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(cshjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", cshjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_CSHJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(bcqzxjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", bcqzxjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_BCQZXJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(bchzxjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", bchzxjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_BCHZXJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(xzqzxjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", xzqzxjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_XZQZXJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(xzhzxjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", xzhzxjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_XZHZXJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(gxqzxjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", gxqzxjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_GXQZXJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(gxhzxjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", gxhzxjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_GXHZXJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(scqzxjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", scqzxjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_SCQZXJB", BeanUtils.getString(jbb,"JBNR"));
        }
        if(!StringUtils.isEmpty(schzxjb)){
        	Map jb = new HashMap();
        	jb.put("JBBH", schzxjb);
        	DynaBean jbb = fbd.select(null, table, jb);
        	bean.set("JB_SCHZXJB", BeanUtils.getString(jbb,"JBNR"));
        }
    	
    }
    
    /**
     * Reconciles one script. Text plus id updates the stored text in place. Text without an id
     * generates one, inserts the script, stores the id in column zdmc of definition row XH and on
     * the bean. An id without text deletes the script and sets that column and bean property to
     * the empty string. Neither does nothing. For example, clearing the JB_JSJB text of a saved
     * form removes its script row and empties JSJB.
     */
    private static void updateOrInsert(DynaBean bean,String xh,String jbnr,
    		String jbxh,Connection con,String zdmc,String type){
    	String tableName="";
        // Same FTYPE-to-table mapping as afterInsert; the table is used only in the create and
        // delete branches.
        if (type.equals("1")) {
        	tableName = "T_XTGL_DTBD_BDDY";
        } else if (type.equals("2")) {
        	tableName = "T_XTGL_DTBD_ZBDDY";
        }else if(type.equals("3")){
        	tableName = "T_XTGL_DTBD_XXKBD";
        }
    	FormBeanDAO fbd = new FormBeanDAO();
        if(!StringUtils.isEmpty(jbnr)){
        	if(!StringUtils.isEmpty(jbxh)){
        		Map<String,Object> jb = new HashMap<String,Object>();
        		jb.put("JBBH", jbxh);
        		jb.put("JBNR", jbnr);
        		fbd.update(con, "T_COMN_ZDYJBXX", jb);
        	}else{
        		// Reassigning the parameter affects only this call, so the new id reaches the
        		// caller through bean.set below.
        		jbxh = IDGenerator.getInstance().generate();
        		Map<String,Object> jb = new HashMap<String,Object>();
        		jb.put("JBBH", jbxh);
        		jb.put("SFYX", 1);
        		jb.put("JBNR", jbnr);
        		fbd.insert(con, "T_COMN_ZDYJBXX", jb);
        		Map<String,Object> ys = new HashMap<String,Object>();
        		ys.put("XH", xh);
        		ys.put(zdmc, jbxh);
        		fbd.update(con, tableName, ys);
        		bean.set(zdmc, jbxh);
        	}
        }else{
        	if(!StringUtils.isEmpty(jbxh)){
        		Map<String,Object> jb = new HashMap<String,Object>();
        		jb.put("JBBH", jbxh);
        		fbd.delete(con, "T_COMN_ZDYJBXX", jb);
        		Map<String,Object> ys = new HashMap<String,Object>();
        		ys.put("XH", xh);
        		ys.put(zdmc, "");
        		fbd.update(con, tableName, ys);
        		bean.set(zdmc, "");
        	}
        }
    }
    
    /**
     * Stores text as a new valid (SFYX 1) script row under the id the caller generated.
     */
    private static void insertScript(Connection con,String id,String text){
    	FormBeanDAO fbd = new FormBeanDAO();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("JBBH", id);
		map.put("SFYX", 1);
		map.put("JBNR", text);
		fbd.insert(con,"T_COMN_ZDYJBXX",map);
    }
    
    /**
     * Reverses four escapes in a text field. For example `a%22b&lt;c` becomes `a"b<c`. Null or
     * empty values are left untouched, and other escapes are not decoded.
     */
    public void convertFilterValue(DynaBean bean,String zdmc){
        String nr = BeanUtils.getString(bean,zdmc);
        if(StringUtils.isNotEmpty(nr)){
        	// Each replaceAll works on the previous result and takes a regex, but these four
        	// patterns contain no special characters. No replacement outputs % or &, so no new
        	// match can form, and the order does not change the result.
        	bean.set(zdmc,nr.replaceAll("%22", "\"").replaceAll("&#39;", "'").replaceAll("&gt;", ">").replaceAll("&lt;", "<"));
        }
    }
}
