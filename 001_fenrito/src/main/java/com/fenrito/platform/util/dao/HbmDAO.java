/*
 * Wraps Hibernate and JDBC access behind one DAO whose methods each accept an optional Session.
 * When a caller passes a session, the method works inside it and leaves the transaction and
 * closing to the caller. When it passes null, the method opens a session from the factory, begins
 * a transaction, calls its own session-taking branch, commits, rolls back on failure and closes
 * the session. Entity writes go through Session save, update, delete and saveOrUpdate; HQL reads
 * go through getListValue; raw SQL runs on the session's JDBC connection in executeSQL, getOptions
 * and query. Every self-managed call relies on the factory field, so it must be non-null before
 * such a call.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.LabelValueBean;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

/**
 * Unchecked casts such as (E) session.get(...) and the raw list returned by Query.list() rely on
 * this suppression.
 */
@SuppressWarnings("unchecked")
public class HbmDAO implements Serializable, Cloneable {
    private static final long serialVersionUID = 4383606927662383216L;
    // 定义日志变量
    protected final Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Source of sessions for every null-session call and for query. The no-arg constructor fills
     * it with a HibernateFactory; the other constructor and setFactory store whatever is passed,
     * including null.
     */
    protected IHibernateFactory factory = null;
    /**
     * Every method here takes a parameter also named session, which shadows this field, so the
     * assignments in the self-managed branches change only that local parameter.
     */
    Session session = null;

    public HbmDAO() {
        factory= new HibernateFactory();
    }

    public HbmDAO(IHibernateFactory factory) {
        super();
        this.factory = factory;
    }

    public IHibernateFactory getFactory() {
        return factory;
    }

    public void setFactory(IHibernateFactory factory) {
        this.factory = factory;
    }

    /**
     * 获取指定类型的对象实例
     *
     * @param <E>
     *            目标对象类型
     * @param session
     *            Session对象
     * @param cls
     *            目标对象类
     * @param id
     *            主键/主键ID值
     * @return 目标类型实例
     */
    public <E> E get(Session session, Class<E> cls, Serializable id) {
        // With a caller's session the entity is returned as Hibernate gives it; only the
        // self-managed branch below passes the result through BeanUtils.trim.
        if (session != null) {
            return (E) session.get(cls, id);
        } else {
            Transaction trans = null;
            boolean isOk = false;
            E obj = null;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                obj = (E) session.get(cls, id);
                trans.commit();
                isOk = true;
            } finally {
                // isOk is set only after commit returns, so any exception from get or commit
                // leaves it false and triggers rollback; a failure inside getAnSession leaves
                // trans null and skips rollback.
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                // Closing the session here means the returned entity is detached from any session
                // when the caller receives it.
                this.closeSessions(session);
            }
            return BeanUtils.trim(obj);
        }
    }

    /**
     * 保存数据
     *
     * @param session
     *            Session对象
     * @param args
     *            需要保存的数据实例
     */
    public void save(Session session, Object... args) {
        // With a caller's session each object is passed to session.save in array order; a null or
        // empty array does nothing and logs nothing.
        if (session != null) {
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    session.save(arg);
                }
                log.debug("执行HQL,保存数据【" + args.toString() + "】");
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                // args is still an Object[] and the session is now non-null, so this call resolves
                // to the same overload and takes the branch above, saving inside the new
                // transaction.
                this.save(session, args);
                // Flushing sends the pending inserts to the database while the transaction is
                // still open, so a constraint failure surfaces here, before commit, and is rolled
                // back in the finally block.
                session.flush();
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }

    /**
     * 保存数据
     *
     * @param session
     *            Session对象
     * @param args
     *            需要保存的数据实例
     */
    public <E> void save(Session session, List<E> args) {
        if (session != null) {
            if (args != null && args.size() > 0) {
                for (Object arg : args) {
                    session.save(arg);
                }
                log.debug("执行HQL,保存数据【" + args.toString() + "】");
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                // A List argument binds to this overload again, because List matches before
                // varargs is considered, so the recursion saves each element rather than wrapping
                // the list itself as one object.
                this.save(session, args);
                session.flush();
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }

    /**
     * 更新数据实例
     *
     * @param session
     *            Session对象
     * @param args
     *            需要更新的数据实例
     */
    public void update(Session session, Object... args) {
        if (session != null) {
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    // session.update reattaches each instance to this session and marks it for an
                    // UPDATE, which is written at the flush below or at the caller's own flush.
                    session.update(arg);
                }
                log.debug("执行HQL,更新数据【" + args.toString() + "】");
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                this.update(session, args);
                session.flush();
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }

    /**
     * 更新数据实例
     *
     * @param session
     *            Session对象
     * @param args
     *            需要更新的数据实例
     */
    public <E> void update(Session session, List<E> args) {
        if (session != null) {
            if (args != null && args.size() > 0) {
                for (Object arg : args) {
                    session.update(arg);
                }
                log.debug("执行HQL,更新数据【" + args.toString() + "】");
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                this.update(session, args);
                session.flush();
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }


    /**
     * 删除数据实例
     *
     * @param session
     *            Session对象
     * @param args
     *            需要删除的数据实例
     */
    public void delete(Session session, Object... args) {
        if (session != null) {
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    // session.delete marks each instance for removal; the DELETE statements are
                    // written at the flush below or at the caller's flush.
                    session.delete(arg);
                }
                log.debug("执行HQL,删除数据【" + args.toString() + "】");
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                this.delete(session, args);
                session.flush();
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }

    /**
     * 删除数据实例
     *
     * @param session
     *            Session对象
     * @param args
     *            需要删除的数据实例
     */
    public <E> void delete(Session session, List<E> args) {
        if (session != null) {
            if (args != null && args.size() > 0) {
                for (Object arg : args) {
                    session.delete(arg);
                }
                log.debug("执行HQL,删除数据【" + args.toString() + "】");
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                this.delete(session, args);
                session.flush();
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }

    /**
     * 保存或更新数据实例
     *
     * @param session
     *            Session对象
     * @param args
     *            需要保存或更新的数据实例
     */
    public <E> void saveOrUpdate(Session session, List<E> args) {
        if (session != null) {
            if (args != null && args.size() > 0) {
                // saveOrUpdate lets Hibernate choose insert or update per object, so a list mixing
                // new and existing instances can be handled in one call.
                for (E obj : args) {
                    session.saveOrUpdate(obj);
                }
                log.debug("执行HQL,保存或更新数据【" + args.toString() + "】");
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                this.saveOrUpdate(session, args);
                session.flush();
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }

    /**
     * 保存或更新数据实例
     *
     * @param session
     *            Session对象
     * @param args
     *            需要保存或更新的数据实例
     */
    public void saveOrUpdate(Session session, Object... args) {
        if (session != null) {
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    session.saveOrUpdate(arg);
                }
                log.debug("执行HQL,保存或更新数据【" + args.toString() + "】");
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                this.saveOrUpdate(session, args);
                session.flush();
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }

    /**
     * 查询指定类型的值对象
     *
     * @param <E>
     *            查询结果集的对象类型
     * @param session
     *            Session对象
     * @param cls
     *            查询结果集的对象类型类
     * @param hql
     *            查询的HQL语句
     * @param isFatchAny
     *            是否分页
     * @param start
     *            分页查询的开始位置（从0开始）
     * @param end
     *            分页查询的最大记录数
     * @param names
     *            命名参数名称数组
     * @param args
     *            命名参数值数组
     * @return 查询的值对象实例
     */
    private <E> E getSingleValue(Session session, Class<E> cls, String hql, boolean isFatchAny, int start, int end,
            String[] names, Integer[] types, Object... args) {
        // Runs the full list query and keeps only its first row; an empty or null result yields
        // null, as does a null session.
        if (session != null) {
            List<E> result = getListValue(session, cls, hql, isFatchAny, start, end, names, types, args);
            return (result != null && result.size() > 0) ? result.get(0): null;
        } else {
            return null;
        }
    }

    /**
     * 查询指定类型的值对象
     *
     * @param <E>
     *            查询结果集的对象类型
     * @param session
     *            Session对象
     * @param cls
     *            查询结果集的对象类型类
     * @param helper
     *            HQL查询建造器
     * @return 查询的值对象实例
     */
    public <E> E getSingleValue(Session session, Class<E> cls, IQueryHelper helper) {
        // helper supplies the HQL, parameter names, type codes and values that are forwarded
        // unchanged to the private overload.
        if (session != null) {
            // isFatchAny is passed as false, so the 1, 1 paging values are ignored and the whole
            // result list is loaded before its first element is taken.
            return this.getSingleValue(session, cls, helper.getHql(), false, 1, 1, helper.getArgNames(), helper.getTypes(),
                    helper.getArgs());
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                E result = this.getSingleValue(session, cls, helper.getHql(), false, 1, 1, helper.getArgNames(), helper.getTypes(),
                        helper.getArgs());
                session.flush();
                trans.commit();
                isOk = true;
                return result;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
    }

    /**
     * 查询指定类型的值对象
     *
     * @param <E>
     *            查询结果集的对象类型
     * @param session
     *            Session对象
     * @param cls
     *            查询结果集的对象类型类
     * @param helper
     *            HQL查询建造器
     * @return 查询的值对象实例集合
     */
    public <E> List<E> getListValue(Session session, Class<E> cls, IQueryHelper helper) {
        List<E> list = null;
        if (session != null) {
            return getListValue(session, cls, helper.getHql(), helper.isFatchAny(), helper.getStart(), helper.getEnd(),
                    helper.getArgNames(), helper.getTypes(), helper.getArgs());
        } else {
            // The self-managed branch does no flush because it only reads, and passes the list
            // through BeanUtils.trim after the session is closed, while the caller-session branch
            // returns Hibernate's list directly.
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                list = getListValue(session, cls, helper.getHql(), helper.isFatchAny(), helper.getStart(), helper.getEnd(),
                        helper.getArgNames(), helper.getTypes(), helper.getArgs());
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
            return BeanUtils.trim(list);
        }
    }

    /**
     * 查询指定类型的值对象
     *
     * @param <E>
     *            查询结果集的对象类型
     * @param session
     *            Session对象
     * @param cls
     *            查询结果集的对象类型类
     * @param hql
     *            查询的HQL语句
     * @param isFatchAny
     *            是否分页
     * @param start
     *            分页查询的开始位置（从0开始）
     * @param end
     *            分页查询的最大记录数
     * @param names
     *            命名参数名称数组
     * @param args
     *            命名参数值数组
     * @return 查询的值对象实例集合
     */
    public <E> List<E> getListValue(Session session, Class<E> cls, String hql, boolean isFatchAny, int start, int end,
            String[] names, Integer[] types, Object... args) {
        // A null session returns null rather than throwing; only the helper-based overloads open a
        // session of their own.
        if (session != null) {
            Query query = session.createQuery(hql);
            log.debug("执行HQL查询【" + hql + "】");
            if (names != null && names.length > 0) {
                // names and args must be the same length, and types is indexed by the same i, so
                // it must be at least as long as names. Example: names {"code","from"}, args
                // {"A01", date}, types {Types.VARCHAR, Types.DATE} binds :code as a string and
                // :from as a date.
                if (names.length != args.length) {
                    throw new IllegalArgumentException("查询语句[" + hql + "]使用的参数名和参数数量不一致!");
                }
                for (int i = 0; i < names.length; i++) {
                    String argName = names[i];
                    // A null name or a null value leaves that named parameter unset for this
                    // query.
                    if (argName != null && args[i] != null) {
                        query.setParameter(argName, args[i],getType(types[i]));
                    }
                }
                log.info("参数名【" + names.toString() + "】,参数值【" + args.toString() + "】");
            }
            // start is a zero-based offset and end is the maximum row count, not an end index:
            // start 20 with end 10 returns rows 21 to 30 of the result.
            if (isFatchAny) {
                query.setFirstResult(start);
                query.setMaxResults(end);
            }
            return query.list();
        } else {
            return null;
        }
    }

    /**
     * 执行SQL语句
     *
     * @param session
     *            Session对象
     * @param helper
     *            HQL查询建造器
     * @return 影响记录的条数
     */
    public int executeSQL(Session session, IQueryHelper helper) {
        PreparedStatement ptmt = null;
        int result = 0;
        if (session == null) {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                result = executeSQL(session, helper);
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        } else {
            try {
                // helper.getHql() runs here as plain SQL on the session's JDBC connection,
                // bypassing Hibernate's entity mapping; nothing here flushes the session's pending
                // changes first.
                Connection connection = session.connection();
                ptmt = connection.prepareStatement(helper.getHql());
                String paramNames[] = helper.getArgNames();
                Integer types[] = helper.getTypes();
                Object values[] = helper.getArgs();
                if (paramNames != null && paramNames.length > 0) {
                    for (int i = 0; i < paramNames.length; i++) {
                        // An empty name binds by position i+1; otherwise the name must be a
                        // decimal index. Example: names {"", "3"} bind values[0] at index 1 and
                        // values[1] at index 3. A non-numeric name throws NumberFormatException,
                        // which the catch below wraps.
                        int index = StringUtils.isEmpty(paramNames[i]) ? (i + 1) : Integer.parseInt(paramNames[i], 10);
                        // getType maps only INTEGER, DOUBLE, FLOAT, VARCHAR and DATE; any other
                        // code yields null, which setParameter rejects with a PlatformException.
                        setParameter(ptmt, index, getType(types[i]), values[i]);
                    }
                }
                result = ptmt.executeUpdate();
            } catch (Exception e) {
                throw new RuntimeException("执行SQL时发生异常【" + e.getMessage() + "】",e);
            } finally {
                // 释放资源
                CloseUtils.closeStatements(ptmt);
            }
        }
        return result;
    }

    /**
     * 获取Hibernate参数类型对象实例
     *
     * @param type
     *            参数类型
     * @return Hibernate参数类型对象实例
     */
    private Type getType(Integer type) {
        // Maps java.sql.Types codes to Hibernate Type constants. setParameter compares those same
        // constants with ==, so a code added here also needs a matching branch there.
        switch (type) {
            case Types.INTEGER: return Hibernate.INTEGER;
            case Types.DOUBLE: return Hibernate.DOUBLE;
            case Types.FLOAT: return Hibernate.FLOAT;
            case Types.VARCHAR: return Hibernate.STRING;
            case Types.DATE: return Hibernate.DATE;
            default: return null;
        }
    }

    /**
     * 设置SQL语句参数
     *
     * @param ptmt
     *            PreparedStatement对象实例(prepareStatement,connection)
     * @param index
     *            参数序号（从1开始）
     * @param type
     *            参数类型
     * @param value
     *            参数值
     * @return PreparedStatement对象实例(prepareStatement,connection)
     * @throws SQLException
     *             SQL异常
     */
    private PreparedStatement setParameter(PreparedStatement ptmt, int index, Type type, Object value) throws SQLException {
        // Branches compare by reference against the constants getType returns. STRING binds
        // value.toString(), so a number 12 is bound as the string "12".
        if (type == Hibernate.STRING) {
            ptmt.setString(index, value.toString());
        } else if (type == Hibernate.DATE) {
            if (value instanceof java.util.Date) {
                java.util.Date val = (java.util.Date) value;
                // java.util.Date values are converted to java.sql.Date by DateUtils.getSQLDate
                // before binding.
                ptmt.setDate(index, DateUtils.getSQLDate(val));
            } else if (value instanceof java.sql.Date) {
                ptmt.setDate(index, (java.sql.Date) value);
            } else {
                throw new PlatformException("设置参数类型出错【只支持将java.util.Date和java.sql.Date转换为数据库DATE类型】");
            }
        } else if (type == Hibernate.INTEGER) {
            if (value instanceof Number) {
                Number val = (Number) value;
                // intValue narrows: a Double 3.9 binds as 3, and a Long above Integer.MAX_VALUE
                // wraps around.
                ptmt.setInt(index, val.intValue());
            } else {
                throw new PlatformException("设置参数类型出错【只支持将Number类型的数据转换为数据库INT类型】");
            }
        } else if (type == Hibernate.SHORT) {
            if (value instanceof Number) {
                Number val = (Number) value;
                ptmt.setShort(index, val.shortValue());
            } else {
                throw new PlatformException("设置参数类型出错【只支持将Number类型的数据转换为数据库SHORT类型】");
            }
        } else if (type == Hibernate.LONG) {
            if (value instanceof Number) {
                Number val = (Number) value;
                ptmt.setLong(index, val.longValue());
            } else {
                throw new PlatformException("设置参数类型出错【只支持将Number类型的数据转换为数据库LONG类型】");
            }
        } else if (type == Hibernate.FLOAT) {
            if (value instanceof Number) {
                Number val = (Number) value;
                ptmt.setFloat(index, val.floatValue());
            } else {
                throw new PlatformException("设置参数类型出错【只支持将Number类型的数据转换为数据库FLOAT类型】");
            }
        } else if (type == Hibernate.DOUBLE) {
            if (value instanceof Number) {
                Number val = (Number) value;
                ptmt.setDouble(index, val.doubleValue());
            } else {
                throw new PlatformException("设置参数类型出错【只支持将Number类型的数据转换为数据库DOUBLE类型】");
            }
        } else {
            // Reached when type is null, that is, for any Types code that getType does not map.
            throw new PlatformException("设置参数类型出错【不支持的数据类型】");
        }
        return ptmt;
    }

    /**
     * 根据SQL语句条件获取标签集合对象(List[LabelValueBean])
     *
     * @param session
     *            Session对象
     * @param sql
     *            SQL条件
     * @return 标签集合对象(List[LabelValueBean])
     */
    public List<LabelValueBean> getOptions(Session session, String sql) {
        // The list starts empty, so a query with no rows returns an empty list rather than null.
        List<LabelValueBean> dataInfo = new ArrayList<LabelValueBean>();
        if (session != null) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = session.connection().prepareStatement(sql);
                rs = ps.executeQuery();
                while (rs.next()) {
                    LabelValueBean bean = new LabelValueBean();
                    // The SQL must return columns named label and value, for example through
                    // aliases; a missing column makes getObject throw, and the exception is
                    // wrapped below. SQL NULLs become empty strings.
                    Object label = rs.getObject("label");
                    Object value = rs.getObject("value");
                    bean.setLabel(label == null ? "" : label.toString());
                    bean.setValue(value == null ? "" : value.toString());
                    dataInfo.add(bean);
                }
                rs.close();
                ps.close();
                // Setting rs and ps to null after closing them means the finally block's
                // CloseUtils calls receive null on the normal path, and only close them when an
                // exception interrupted the loop.
                rs = null;
                ps = null;
            } catch (Exception e) {
                e.printStackTrace();
                // The stack trace is printed and the exception rethrown unchecked, so the
                // self-managed branch below still rolls back.
                throw new RuntimeException(e);
            } finally {
                // 释放资源
                CloseUtils.closeResultSets(rs);
                CloseUtils.closeStatements(ps);
            }
        } else {
            Transaction trans = null;
            boolean isOk = false;
            try {
                session = factory.getAnSession();
                trans = session.beginTransaction();
                dataInfo = getOptions(session, sql);
                trans.commit();
                isOk = true;
            } finally {
                if (!isOk && trans != null) {
                    trans.rollback();
                }
                this.closeSessions(session);
            }
        }
        return dataInfo;
    }

    /**
     * 根据SQL语句条件获取标签集合对象(Map[LabelValueBean])
     *
     * @param session
     *            Session对象
     * @param sql
     *            SQL条件
     * @return 标签集合对象(Map[LabelValueBean])
     */
    public Map<String, String> getOptionsMap(Session session, String sql) {
        // Labels become the keys: two rows with the same label keep only the later row's value,
        // and the HashMap keeps no row order.
        Map<String, String> map = new HashMap<String, String>();
        // With a null session, getOptions opens, commits and closes its own session, so this
        // method needs no transaction handling of its own.
        List<LabelValueBean> beans = getOptions(session, sql);
        if (beans != null && beans.size() > 0) {
            for (LabelValueBean bean : beans) {
                map.put(bean.getLabel(), bean.getValue());
            }
        }
        return map;
    }

    /**
     * 执行SQL查询语句
     *
     * @param queryString
     *            SQL查询语句
     * @param tranfer
     *            查询结果集转换器
     * @return 查询的数据集对象
     */
    public Object query(String queryString, IDataTranfer tranfer) {
        Session session = null;
        Object result = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // Uses the factory's openANSession and closeANSession pair instead of getAnSession and
            // closeSessions, and starts no transaction; the session is released through the
            // factory in finally whether or not the query succeeds.
            session = factory.openANSession();
            conn = session.connection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(queryString);
            // The transformer must read everything it needs from rs inside process, because the
            // result set and the statement are closed right after.
            result = tranfer.process(rs);
        } catch (Exception e) {
            e.printStackTrace();
            // The failing query text is included in the message and the original exception is kept
            // as the cause.
            throw new RuntimeException("查询语句:" + queryString + "\n查询数据时发生异常:" + e.getMessage(),e);
        } finally {
            // 释放资源
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(stmt);
            factory.closeANSession();
        }
        return result;
    }

    /**
     * 关闭Session
     *
     * @param sessions
     *            Session对象
     */
    private void closeSessions(Session... sessions) {
        // Null and already-closed sessions are skipped. A close failure is only printed, because
        // an exception thrown from the finally blocks that call this method would replace any
        // exception already propagating.
        for (Session s : sessions) {
            if (null != s && s.isOpen()) {
                try {
                    s.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
