/*
 * Keeps named values in one hash map and exposes them through both the commons-beanutils DynaBean
 * contract and java.util.Map, so callers of either kind read and write the same data. Constructors
 * and copyProperties fill the map from another map or bean, passing Clob and Blob values through
 * PowerELFuncUtil.mClob. Typed getters convert stored values on read. Most mutators raise the
 * changed flag, which tells getDynaClass to rebuild its cached property list.
 */
package com.fenrito.platform.dts;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaClass;

public class Entity implements DynaBean, Map<String, Object>, Serializable {
    private static final long serialVersionUID = -562429801122891290L;

    /**
     * Single backing store for every accessor; HashMap keeps no insertion order and accepts one
     * null key.
     */
    private Map<String, Object> fields = new HashMap<String, Object>();

    /**
     * 标记该对象是否发生变化
     */
    private boolean changed = false;

    /**
     * DynaClass
     */
    private DynaClass dynaClass = null;


    /**
     * Starts empty; dynaClass stays null until getDynaClass is first called.
     */
    public Entity() {
        super();
    }


    /**
     * 以DynaClass生成空Bean
     *
     * @param dynaClass
     */
    public Entity(DynaClass dynaClass) {
        super();
    }


    /**
     * 以DynaBean为模版
     *
     * @param bean
     */
    public Entity(DynaBean bean) {
        super();
        // Resolves to the private DynaBean overload, which copies a Map-backed bean directly or
        // wraps any other bean first.
        copyProperties(bean);
    }


    /**
     * 以HashMap/ListOrderedMap为模版
     *
     * @param bean
     */
    public Entity(Map bean) {
        super();
        copyProperties(bean);
    }


    /**
     * 以Entity为模版
     *
     * @param bean
     */
    public Entity(Entity bean) {
        super();
        // The cast picks the Map overload; Entity is both a DynaBean and a Map, so an uncast call
        // would be ambiguous between the two copyProperties methods.
        copyProperties((Map) bean);
    }


    @Override
    public boolean contains(String ads, String propertyName) {
        return fields.containsKey(ads);
    }


    /**
     * True for a key stored with a null value, so exists separates a stored null from a missing
     * field while get cannot.
     */
    public boolean exists(String field) {
        return fields.containsKey(field);
    }


    @Override
    public void clear() {
        fields.clear();
        changed = true;
    }


    /**
     * Replaces any earlier value for the same name and marks the property list for rebuild.
     */
    public void set(String field, Object value) {
        fields.put(field, value);
        changed = true;
    }


    public Object get(String field) {
        return get(field, false);
    }


    /**
     * With throwException false a missing field and a stored null both return null; with true only
     * a missing field throws PlatformException.
     */
    public Object get(String field, boolean throwException) {
        if (exists(field)) {
            return fields.get(field);
        }
        if (throwException) {
            throw new PlatformException("不存在名称为[" + field + "]的字段");
        } else {
            return null;
        }
    }


    public String getString(String field) {
        Object o = get(field);
        return o == null ? null : o.toString();
    }


    /**
     * A missing field or null value returns null; any java.util.Date, including its SQL
     * subclasses, satisfies the first test and is returned as it is stored, while any other type,
     * such as a String, throws PlatformException.
     */
    public Date getDate(String field) {
        Object o = get(field);
        if (o == null) {
            return null;
        } else {
            if (o instanceof java.util.Date) {
                return ((Date) o);
            } else if (o instanceof java.sql.Date) {
                java.sql.Date s = (java.sql.Date) o;
                return new Date(s.getTime());
            } else if (o instanceof Timestamp) {
                return (Timestamp) o;
            } else {
                throw new PlatformException("字段[" + field + "]的值无法转换成日期");
            }
        }
    }


    /**
     * Numbers are narrowed with intValue, so a Double 3.9 gives 3; any other value is parsed from
     * toString, so "12" gives 12 and "12.5" lets NumberFormatException reach the caller. The
     * default applies only when get returns null.
     */
    public Integer getInt(String field, Integer defaultValue) {
        Object o = get(field);
        if (o == null) {
            return defaultValue;
        }
        if (o instanceof Number) {
            Number n = (Number) o;
            return n.intValue();
        } else {
            String s = o.toString();
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException f) {
                throw f;
            }
        }
    }


    /**
     * Same path as getInt with longValue and Long.parseLong; a String "42" gives 42L.
     */
    public Long getLong(String field, Long defaultValue) {
        Object o = get(field);
        if (o == null) {
            return defaultValue;
        }
        if (o instanceof Number) {
            Number n = (Number) o;
            return n.longValue();
        } else {
            String s = o.toString();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException f) {
                throw f;
            }
        }
    }


    /**
     * Same path with floatValue; a String such as "1.5" is parsed by Float.parseFloat.
     */
    public Float getFloat(String field, Float defaultValue) {
        Object o = get(field);
        if (o == null) {
            return defaultValue;
        }
        if (o instanceof Number) {
            Number n = (Number) o;
            return n.floatValue();
        } else {
            String s = o.toString();
            try {
                return Float.parseFloat(s);
            } catch (NumberFormatException f) {
                throw f;
            }
        }
    }


    /**
     * Same path with doubleValue; an Integer 7 becomes 7.0.
     */
    public Double getDouble(String field, Double defaultValue) {
        Object o = get(field);
        if (o == null) {
            return defaultValue;
        }
        if (o instanceof Number) {
            Number n = (Number) o;
            return n.doubleValue();
        } else {
            String s = o.toString();
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException f) {
                throw f;
            }
        }
    }


    public static void main(String[] args) {
        // Prints 0099: %1$04d zero-pads the first argument to four digits.
        System.out.println(String.format("%1$04d", 99));

        Date date = new Date();
        // 5 * 60 * 60 * 1000 = 18,000,000 ms, five hours, which fits in int arithmetic before
        // being subtracted from the long time.
        Date fiveHourBefore = new Date(date.getTime() - 5 * 60 * 60 * 1000);
        System.out.println(fiveHourBefore);
    }


    private void copyProperties(DynaBean bean) {
        if (bean instanceof Map) {
            Map m = (Map) bean;
            copyProperties(m);
        } else {
            // DynaBeanMapDecorator presents the bean's properties as a Map, so both branches share
            // the same copy loop.
            Map m = new DynaBeanMapDecorator(bean);
            copyProperties(m);
        }
    }


    /**
     * Adds to existing fields without clearing them. A null map is ignored, and a key already
     * present is overwritten.
     */
    public void copyProperties(Map bean) {
        if (bean == null) {
            return;
        }
        for (Object o : bean.keySet()) {
            Object value = bean.get(o);
            // A Clob or Blob conversion failure is wrapped in PlatformException naming the key,
            // with the cause kept.
            if (value != null && (value instanceof Clob || value instanceof Blob)) {
                try {
                    value = PowerELFuncUtil.mClob(value);
                } catch (Exception e) {
                    throw new PlatformException(
                            "拷贝属性->[" + o.toString() + "]值出现异常,Clob转换失败!" + e.getMessage(), e);
                }
            }
            // Keys are stored by toString, and a null key stays null; null values are copied as
            // they are.
            fields.put(o == null ? null : o.toString(), value);

        }
    }


    @Override
    public Object get(String ads, int propertyIndex) {
        return fields.get(ads);
    }


    @Override
    public Object get(String ads, String propertyName) {
        return fields.get(ads);
    }


    @Override
    public synchronized DynaClass getDynaClass() {
        // Rebuilds the cache only when it is absent or a tracked mutation has happened since the
        // last build; the method is synchronized so two callers cannot rebuild it at the same
        // time.
        if (dynaClass == null || changed) {
            List<DynaProperty> dplist = new ArrayList<DynaProperty>();
            for (String name : fields.keySet()) {
                Object o = fields.get(name);
                if (o == null) {
                    // A null value gives no class to inspect, so the property is created with no
                    // specific type.
                    dplist.add(new DynaProperty(name));
                } else {
                    dplist.add(new DynaProperty(name, o.getClass()));
                }
            }
            DynaProperty[] dpArray = dplist.toArray(new DynaProperty[0]);
            dynaClass = null;
            dynaClass = new LazyDynaClass(Entity.class.getName(), Entity.class, dpArray);
            // Clearing the flag after the rebuild lets later calls reuse this DynaClass until the
            // next tracked change.
            changed = false;
        }
        return dynaClass;
    }


    @Override
    public void remove(String ads, String propertyName) {
        fields.remove(ads);
        changed = true;
    }


    @Override
    public void set(String ads, int propertyIndex, Object propertyValue) {
        fields.put(ads, propertyValue);
        changed = true;
    }


    @Override
    public void set(String ads, String propertyName, Object propertyValue) {
        fields.put(ads, propertyValue);
        changed = true;
    }


    @Override
    public boolean containsKey(Object key) {
        return fields.containsKey(key);
    }


    @Override
    public boolean containsValue(Object value) {
        return fields.containsValue(value);
    }


    /**
     * Returns the backing map's own view, so removals through it reach fields without setting
     * changed; keySet and values below behave the same way.
     */
    @Override
    public Set<Entry<String, Object>> entrySet() {
        return fields.entrySet();
    }


    @Override
    public Object get(Object key) {
        return fields.get(key);
    }


    @Override
    public boolean isEmpty() {
        return fields.isEmpty();
    }


    @Override
    public Set<String> keySet() {
        return fields.keySet();
    }


    @Override
    public Object put(String key, Object value) {
        // Marks the change before delegating, so even a put of an equal value forces the next
        // getDynaClass to rebuild.
        changed = true;
        return fields.put(key, value);
    }


    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        fields.putAll(m);
        changed = true;
    }


    @Override
    public Object remove(Object key) {
        changed = true;
        return fields.remove(key);
    }


    @Override
    public int size() {
        return fields.size();
    }


    @Override
    public Collection<Object> values() {
        return fields.values();
    }


    /**
     * 输出json格式
     */
    public String toString() {
        // Serializes the whole entity through json-lib's JSONObject.
        return JSONObject.fromObject(this).toString();
    }


}
