/*
 * Imports departments, users and default-role grants from an Excel sheet into the admin tables.
 * insertExcel reads six columns per row through ChineseToSpell and drops the header row. It
 * inserts each department name not yet known, then, for rows with a user name, inserts the user
 * and a link to the default role. Department numbers and user ids are derived from existing rows.
 * The lastUserName and lastUserId fields carry the just-inserted user from insertUsers to
 * insertPower, so those two must run in that order for each user. Failures surface as
 * PlatformException.
 */
package com.fenrito.platform.v3.util;

import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/* *
 * 导入用户信息的Excel，以及保存到数据库    
 * 
 */
public class ImportUserInfo {
  
    // 最近一次插入的用户名称与用户ID
    private String lastUserName;
    private String lastUserId;

    /** 获取Excel中的内容 */
    public List<ArrayList<String>> getExcelList(String path,int sheetIndex,int startRow, int cols) throws PlatformException {
        List<ArrayList<String>> lists = ChineseToSpell.jxExcelMain(path, sheetIndex, startRow, cols);
        return lists;
    }

    /** 将Excel内容保存到数据库中 */
    public void insertExcel(String path) {
        // Reads sheet 0 from row 0, six columns: department, position, name, sex, mobile and
        // office phone. The first row is removed as a header, so an empty sheet fails here.
        List<ArrayList<String>> excls = getExcelList(path, 0, 0, 6);
        excls.remove(0);
        // Holds the names already in the org view. The loop adds each newly inserted name, so a
        // department is inserted once even when many rows name it.
        List<String> depts = this.getZZJG();
        String deptName = "";
        String yhzw = "";
        String sex = "";
        String phone = "";
        String bgdh = "";
        for(List list : excls) {
            // A blank department cell keeps the previous row's department, so rows below a name
            // that is not repeated join that department.
            if(null!=list.get(0) && !"".equals(list.get(0))) {
                deptName = list.get(0).toString();
            }
            if(!depts.contains(deptName)) {
                //插入部门信息
                this.insertDept(deptName);
                depts.add(deptName);
            }
            // Rows with a blank name column only register the department. They create no user or
            // role link.
            if(null!=list.get(2) && !"".equals(list.get(2))) {
                yhzw = (null==list.get(1) || "".equals(list.get(1))) ? "" : list.get(1).toString();
                // Sex is "1" only when column 3 is exactly 男 (male). A blank or any other value
                // gives "0".
                sex =  (null!=list.get(3) && "男".equals(list.get(3))) ? "1" : "0";
                phone = (null==list.get(4) || "".equals(list.get(4))) ? "" : list.get(4).toString();
                bgdh = (null==list.get(5) || "".equals(list.get(5))) ? "" : list.get(5).toString();
                //插入用户信息
                this.insertUsers(deptName, yhzw, list.get(2).toString(), sex, phone, bgdh);
                //插入权限信息
                this.insertPower(list.get(2).toString());
            }
        }
    }
    
    /**
     * <p>导入部门信息</p>
     */
    public Boolean insertDept(String zzjc) {
        // Inserts one org row whose short and full names are both the given name. The row also
        // gets a new sequence number, a number from getDeptMaxId and the configured system.orgid
        // as its code. Returns whether a row was affected. Any failure is printed and rethrown as
        // PlatformException.
        int affectedRows = 0;
        String sql = "INSERT INTO T_ADMIN_RMS_ZZJG(XH,ZZBH,ZZJC,ZZQC,ZZDH,SFYX,PYJX,CJR,CJSJ,XGR,XGSJ)VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        try {
            String zzbh = this.getDeptMaxId();// 组织编号
            String zzdh = Configuration.getProperty("system.orgid","");// 组织代号
            String pyjx = ChineseToSpell.converterToSpell(zzjc);// 拼音简写
            
            JdbcDAO dao = new JdbcDAO();
            QueryHelper query = new QueryHelper(sql);
            query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());// XH
            query.addParameter(Types.VARCHAR, zzbh);// ZZBH
            query.addParameter(Types.VARCHAR, zzjc);// ZZJC
            query.addParameter(Types.VARCHAR, zzjc);// ZZQC
            query.addParameter(Types.VARCHAR, zzdh);// ZZDH
            query.addParameter(Types.INTEGER, 1);// SFYX
            query.addParameter(Types.VARCHAR, pyjx);// PYJX
            query.addParameter(Types.VARCHAR, "系统管理员");// CJR
            query.addParameter(Types.DATE, new Date());// CJSJ
            query.addParameter(Types.VARCHAR, "系统管理员");// XGR
            query.addParameter(Types.DATE, new Date());// XGSJ
            affectedRows = dao.executeSQL(null, query);
            return affectedRows > 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("导入部门信息失败！");
        }
    }
    
    /**
     * <p>获取部门信息的最大编号</p>
     */
    public String getDeptMaxId() throws Exception {
        // Builds system.orgid plus a four-digit sequence one past the last four characters of the
        // largest non-ROOT number, e.g. a maximum ending 0012 gives 12+1=13, padded to 0013. With
        // no value, or the text "null", the sequence is 0001. Past 9999 no padding is added and
        // the sequence has five digits. A maximum whose last four characters are not digits
        // throws.
        String str = Configuration.getProperty("system.orgid", "");
        String sql = " SELECT max(zzbh) MAX FROM V_ADMIN_RMS_ZZJG WHERE zzbh <> 'ROOT' ";
        DynaBean bean = this.getSingleRow(sql);
        System.out.println(bean.get("MAX"));
        if(null!=bean.get("MAX") && !"null".equals(bean.get("MAX"))) {
            String s = bean.get("MAX").toString();
            String index = (Integer.parseInt(s.substring(s.length()-4, s.length()))+1)+"";
            for(int i=index.length();i<4;i++) {
                str += "0";
            }
            str += index;
        }else {
            str += "0001";
        }
        return str;
    }
    
    /**
     * <p>导入用户信息</p>
     * 
     * @param deptName 部门名称
     * @param yhzw 用户职务
     * @param userName 用户名称
     * @param sex 用户性别
     * @param phone 用户手机
     * @param bgdh 用户办公电话
     * @throw
     */
    public Boolean insertUsers(String deptName,String yhzw,String userName,String sex,String phone,String bgdh) {
        // Strips all whitespace from the name and derives the id from it with getUserId. It looks
        // up the department number by name, and an unknown department gives an empty number. The
        // id also fills the PYJX column.
        int affectedRows = 0;
        String name = "";
        String sql = "INSERT INTO T_ADMIN_RMS_YH(YHID,YHMC,YHMM,YHZW,YHSJ,PYJX,BMBH,XB,SFYX,SFZG,BGDH,ORGID,CJR,CJSJ,XGR,XGSJ) "
                   + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            //用户的姓名,去掉字符串中的空格
            name = userName.replaceAll("\\s*", "");
            String yhid = this.getUserId(name);//YHID 用户姓名拼音简写+序号
            String yhmm = this.getUserPwd();//YHMM 用户密码
            String deptId = this.getDeptId(deptName);// BMBH 部门编号
            JdbcDAO dao = new JdbcDAO();
            QueryHelper query = new QueryHelper(sql);
            query.addParameter(Types.VARCHAR, yhid);// YHID
            query.addParameter(Types.VARCHAR, name);// YHMC
            query.addParameter(Types.VARCHAR, yhmm);// YHMM
            query.addParameter(Types.VARCHAR, yhzw);// YHZW
            query.addParameter(Types.VARCHAR, phone);// YHSJ
            query.addParameter(Types.VARCHAR,   yhid);// PYJX
            query.addParameter(Types.VARCHAR, deptId);// BMBH
            query.addParameter(Types.VARCHAR, sex);// XB
            query.addParameter(Types.INTEGER, 1);// SFYX
            query.addParameter(Types.INTEGER, 1);// SFZG
            query.addParameter(Types.VARCHAR, bgdh);// BGDH        
            query.addParameter(Types.VARCHAR, Configuration.getProperty("system.orgid", ""));// ORGID
            query.addParameter(Types.VARCHAR, "系统管理员");// CJR
            query.addParameter(Types.DATE, new Date());// CJSJ
            query.addParameter(Types.VARCHAR, "系统管理员");// XGR
            query.addParameter(Types.DATE, new Date());// XGSJ
            affectedRows = dao.executeSQL(null, query);
            // These are set only after executeSQL returns, so a failed insert leaves the previous
            // user's values for insertPower.
            lastUserName = name;
            lastUserId = yhid;
            return affectedRows > 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("导入用户信息失败！");
        }
    }
    
    /**
     * <p>导入用户权限信息</p>
     * 
     * @param userName 用户名称
     * @throw
     */
    public Boolean insertPower(String userName) {
        String name = "";
        int affectedRows = 0;
        String sql = "INSERT INTO T_ADMIN_RMS_YHYJSGXB(XH,YHID,JSBH,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?)";
        try {
            //用户的姓名,去掉字符串中的空格
            name = userName.replaceAll("\\s*", "");
            // The user just inserted by insertUsers is looked up by its id, so a namesake is not
            // taken; any other name is looked up by the whitespace-stripped name. A missing user
            // or default role fails here and becomes a PlatformException.
            DynaBean user = name.equals(lastUserName)
                    ? this.getSingleRow("SELECT * FROM V_ADMIN_RMS_YH WHERE YHID = ?", lastUserId)
                    : this.getSingleRow("SELECT * FROM V_ADMIN_RMS_YH WHERE YHMC = ?", name);
            // The default role's XH is stored as the JSBH of the new link row.
            DynaBean bean = this.getSingleRow("SELECT * FROM T_ADMIN_RMS_JS WHERE JSMC = '系统默认角色'");
            JdbcDAO dao = new JdbcDAO();
            QueryHelper query = new QueryHelper(sql);
            query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());// XH
            query.addParameter(Types.VARCHAR, user.get("YHID"));// YHID 用户ID 
            query.addParameter(Types.VARCHAR, bean.get("XH"));// JSBH 角色编号
            query.addParameter(Types.VARCHAR, "系统管理员");// CJR
            query.addParameter(Types.DATE, new Date());// CJSJ
            query.addParameter(Types.VARCHAR, "系统管理员");// XGR
            query.addParameter(Types.DATE, new Date());// XGSJ
            affectedRows = dao.executeSQL(null, query);
            return affectedRows > 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("导入用户权限信息失败！");
        }
    }
    
    /** 
     * <p>获取当前系统下的所有部门的名称</p> 
     * 
     * @return List<String> 部门名称
     */
    public List<String> getZZJG() {
        // Collects the ZZJC short name of every row in the org view, with no filter, so ROOT is
        // included. The list is mutable so insertExcel can add to it.
        List<String> list = new ArrayList<String>();
        String sql = " SELECT * FROM V_ADMIN_RMS_ZZJG ";
        List<DynaBean> bean = this.getListValue(sql);
        for(DynaBean b : bean) {
            list.add(b.get("ZZJC").toString());
        }
       return list;
    }
    
    /** 
     * <p>通过部门全称，在组织机构表中获取部门主键</p> 
     * 
     * @throws Exception
     * @return String 部门主键
     */
    public String getDeptId(String zzjc) throws Exception {
        // Matches on ZZJC. When no row is found it returns an empty string rather than failing.
        String id = "";
        String sql = "SELECT * FROM V_ADMIN_RMS_ZZJG WHERE ZZJC = ?";
        DynaBean bean = getSingleRow(sql, zzjc);
        if(null!=bean) {
            id = bean.get("ZZBH").toString();
        }
        return id;
    }
    
    /** 
     * <p>获取加密后用户密码</p> 
     * 
     * @return String 加密后用户密码
     */
    public String getUserPwd() {
        // Returns a fixed stored password value chosen by the configured encryption type, which
        // defaults to DES_NET. Any other type gives an empty string.
        String pwd = "";
        String encryption = Configuration.getProperty("system.password.encrypt.type", "DES_NET");
        if("DES_NET".equals(encryption)) {
            pwd = "29B31C9706983D5E";
        }else if("DES".equals(encryption)) {
            pwd = "a7bfyCYP8OM=";
        }
        return pwd;
    }
    
    /** 
     * <p>用户的主键ID</p> 
     * 
     * @param userName
     * @throws Exception
     * @return String 用户主键
     */
    public String getUserId(String userName) throws Exception {
        // Spells the name through ChineseToSpell and counts existing ids that start with that
        // spelling. With n matches (n>0) the id is the spelling plus n+1, e.g. two matches give
        // suffix 3. With no matches the id is the bare spelling.
        String name = "";
        // 用户的姓名,去掉字符串中的空格
        name = userName.replaceAll("\\s*", "");
        name = ChineseToSpell.converterToSpell(userName);
        String sql = "SELECT * FROM V_ADMIN_RMS_YH WHERE YHID LIKE ?";
        List<DynaBean> bean = this.getListValue(sql, name + "%");
        if (bean.size() > 0) {
            name += (bean.size() + 1);
        }
        return name;
    }
    
    /** 
     * <p>清空导入的用户、部门及用户角色数据</p> 
     * 
     * @throws Exception
     * @return Boolean 是否清空成功
     */
    public Boolean deleteUserinfo() {
        // Runs three deletes in order: users, departments, then user-role links. Each keeps the
        // system account in either case, and the department delete keeps ROOT. One QueryHelper is
        // reused with setHql for each statement, and clearParameters empties it between runs.
        // Returns true or throws PlatformException.
        try {
            //清空用户
            String sql = "DELETE T_ADMIN_RMS_YH WHERE YHID <> 'system' AND YHID <> 'SYSTEM' ";
            //清空部门
            String sql1 = "DELETE T_ADMIN_RMS_ZZJG WHERE ZZBH <> 'ROOT' ";
            //清空用户角色
            String sql2 = "DELETE T_ADMIN_RMS_YHYJSGXB WHERE YHID <> 'system' AND YHID <> 'SYSTEM'";
            JdbcDAO dao = new JdbcDAO();
            QueryHelper query = new QueryHelper();
            query.setHql(sql);
            dao.executeSQL(null, query);
            query.clearParameters();
            query.setHql(sql1);
            dao.executeSQL(null, query);
            query.clearParameters();
            query.setHql(sql2);
            dao.executeSQL(null, query);
            query.clearParameters();
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("删除用户信息失败！");
        }
        return true;
    }
    
    /** 
     * <p>获取查询记录集实体</p> 
     * 
     * @param sql sql语句
     * @param params 字符型绑定参数
     * @return List<DynaBean> 查询记录集实体
     */
    private List<DynaBean> getListValue(String sql, Object... params){
        // Binds every parameter as VARCHAR, in order, and returns all rows. Any failure is printed
        // and rethrown as a PlatformException carrying only a fixed message.
        try {
            JdbcDAO dao = new JdbcDAO();
            QueryHelper query = new QueryHelper(sql);
            for (Object param : params) {
                query.addParameter(Types.VARCHAR, param);
            }
            return dao.getListValue(null, query);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("执法SQl语句失败！");
        }
    }
    
    /** 
     * <p>获取查询实体</p> 
     * 
     * @param sql sql语句
     * @param params 字符型绑定参数
     * @return DynaBean 查询实体
     */
    private DynaBean getSingleRow(String sql, Object... params) {
        // Uses the same binding and error handling as getListValue but returns one row. Callers
        // check or dereference the result themselves.
        try {
            JdbcDAO dao = new JdbcDAO();
            QueryHelper query = new QueryHelper(sql);
            for (Object param : params) {
                query.addParameter(Types.VARCHAR, param);
            }
            return dao.getSingleRow(null, query);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("执法SQl语句失败！");
        }
    }
}
