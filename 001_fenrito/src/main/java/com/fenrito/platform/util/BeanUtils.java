/*
 * Static helpers that move data between beans, dynamic database records, JSON and maps. trim and
 * checkSQL pair the String getX/setX methods declared on a bean's own class and pass each value
 * through a StringUtils filter. The DynaBean getters read a column by name, uppercasing it unless
 * lowerCase is true, and coerce the value to one Java type. convertDybeanToModel and setValue fill
 * a new model's declared fields from those columns, honouring ColumnAnnotation and
 * NonMappingField. checkEquals compares two objects, maps or DynaBeans value by value and gathers
 * every difference in a CheckResult. The only shared state is the logger.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.generator.ColumnAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.struts.StrutsDynaForm;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Blob;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.log4j.Logger;

public class BeanUtils {
	private static Logger log = Logger.getLogger(BeanUtils.class);

	/**
	 * Every member is static, so the constructor is private to stop instantiation.
	 */
	private BeanUtils() {

	}

	/**
	 * 
	 * trim 对象的所有String属性执行trim方法
	 * 
	 * @param bean
	 * @return T
	 */
	public static <T> T trim(T bean) {
		// A null bean is returned as null with no reflection done.
		if (bean == null) {
			return null;
		}
		Map<String, Method> getter = new HashMap<String, Method>();
		Map<String, Method> setter = new HashMap<String, Method>();

		// getDeclaredMethods sees only methods declared on the runtime class, so String properties
		// inherited from a superclass are left untouched.
		Method[] methods = bean.getClass().getDeclaredMethods();
		Set<String> fields = new HashSet<String>();

		for (Method meth : methods) {
			// A getter must take no arguments and return String; a setter must return void and
			// take exactly one String.
			if (meth.getName().startsWith("get") && meth.getReturnType() == String.class
					&& meth.getParameterTypes().length == 0) {
				getter.put(meth.getName(), meth);
			} else if (meth.getName().startsWith("set") && "void".equals(meth.getReturnType().getName())
					&& meth.getParameterTypes().length == 1 && meth.getParameterTypes()[0] == String.class) {
				setter.put(meth.getName(), meth);
			}
		}

		for (String str : getter.keySet()) {
			// Drops the prefix: "getName" gives "Name", while a bare "get" gives "" and is skipped
			// by the length check.
			str = str.substring(3);
			if (str.length() >= 1) {
				fields.add(str);
			}
		}
		for (String str : setter.keySet()) {
			str = str.substring(3);
			if (str.length() >= 1) {
				fields.add(str);
			}
		}

		for (String field : fields) {
			// Only properties with both accessors are rewritten; for example, a String getter with
			// no matching setter is ignored.
			if (getter.containsKey("get" + field) && setter.containsKey("set" + field)) {
				Method get = getter.get("get" + field);
				Method set = setter.get("set" + field);
				try {
					// Reads the value, trims it and writes it back; a failure on one property is
					// logged and the loop goes on with the rest.
					set.invoke(bean, StringUtils.trim((String) get.invoke(bean)));
				} catch (Exception e) {
					log.info("方法调用失败:" + e.getMessage() + ",无法反射调用以去掉多余空格");
				}
			}
		}

		return bean;
	}

	/**
	 * 
	 * trim 将对象集合中所有对象的String属性执行trim方法
	 * 
	 * @param coll
	 * @return List<T>
	 */
	public static <T> List<T> trim(List<T> coll) {
		// A null list is returned as null; each element is trimmed in place, so the same list
		// comes back.
		if (coll != null) {
			Iterator<T> it = coll.iterator();
			while (it.hasNext()) {
				trim(it.next());
			}
		}
		return coll;
	}

	/**
	 * Builds a throwaway instance with the no-arg constructor and delegates to the Object
	 * overload; if construction fails, it logs and returns without output.
	 */
	public static void generateHiddenString(Class clsType, String prefix) {
		if (clsType == null) {
			throw new RuntimeException("无法对一个null对象生成html:hidden标签");
		}

		Object bean = null;
		try {
			bean = clsType.newInstance();
		} catch (Exception e) {
			log.info("无法实例化对象:" + clsType);
			return;
		}

		generateHiddenString(bean, prefix);
	}

	/**
	 * 对象集合中所有字符串进行sql过滤
	 * 
	 * @param coll
	 * @return
	 */
	public static <T> List<T> checkSQL(List<T> coll) {
		// coll must not be null; each element is filtered in place by checkSQL(T).
		for (T t : coll) {
			checkSQL(t);
		}
		return coll;
	}

	/**
	 * 对象中所有字符串进行sql过滤
	 * 
	 * @param bean
	 * @return
	 */
	public static <T> T checkSQL(T bean) {
		if (bean == null) {
			return null;
		}
		Map<String, Method> getter = new HashMap<String, Method>();
		Map<String, Method> setter = new HashMap<String, Method>();

		// Uses the same String getter/setter pairing as trim, including the restriction to methods
		// declared on the class itself.
		Method[] methods = bean.getClass().getDeclaredMethods();
		Set<String> fields = new HashSet<String>();

		for (Method meth : methods) {
			if (meth.getName().startsWith("get") && meth.getReturnType() == String.class
					&& meth.getParameterTypes().length == 0) {
				getter.put(meth.getName(), meth);
			} else if (meth.getName().startsWith("set") && "void".equals(meth.getReturnType().getName())
					&& meth.getParameterTypes().length == 1 && meth.getParameterTypes()[0] == String.class) {
				setter.put(meth.getName(), meth);
			}
		}

		for (String str : getter.keySet()) {
			str = str.substring(3);
			if (str.length() >= 1) {
				fields.add(str);
			}
		}
		for (String str : setter.keySet()) {
			str = str.substring(3);
			if (str.length() >= 1) {
				fields.add(str);
			}
		}

		for (String field : fields) {
			if (getter.containsKey("get" + field) && setter.containsKey("set" + field)) {
				Method get = getter.get("get" + field);
				Method set = setter.get("set" + field);
				try {
					// Each paired property is replaced by the result of StringUtils.checkSQL on
					// its current value; a failure is logged and the remaining properties are
					// still processed.
					set.invoke(bean, StringUtils.checkSQL((String) get.invoke(bean)));
				} catch (Exception e) {
					log.info("方法调用失败:" + e.getMessage());
				}
			}
		}

		return bean;
	}

	public static void generateHiddenString(Class clsType) {
		// A null prefix makes the tags use bare property names.
		generateHiddenString(clsType, null);
	}

	public static void generateHiddenString(Object model) {
		generateHiddenString(model, null);
	}

	public static void generateHiddenString(Object model, String prefix) {
		if (model == null) {
			throw new RuntimeException("无法对一个null对象生成html:hidden标签");
		}

		Map<String, Method> getter = new HashMap<String, Method>();
		Map<String, Method> setter = new HashMap<String, Method>();

		Method[] methods = model.getClass().getDeclaredMethods();
		Set<String> fields = new HashSet<String>();

		for (Method meth : methods) {
			// Unlike trim, any return or parameter type is accepted here.
			if (meth.getName().startsWith("get") && meth.getParameterTypes().length == 0) {
				getter.put(meth.getName(), meth);
			} else if (meth.getName().startsWith("set") && "void".equals(meth.getReturnType().getName())
					&& meth.getParameterTypes().length == 1) {
				setter.put(meth.getName(), meth);
			}
		}

		// The names form the union of getters and setters, so a property with only one accessor
		// still gets a tag.
		for (String str : getter.keySet()) {
			str = str.substring(3);
			if (str.length() >= 1) {
				fields.add(str);
			}
		}
		for (String str : setter.keySet()) {
			str = str.substring(3);
			if (str.length() >= 1) {
				fields.add(str);
			}
		}

		// The names come from a HashSet, so the order of tags is not fixed between runs.
		StringBuffer buffer = new StringBuffer(500);
		boolean flag = prefix != null;
		for (String field : fields) {
			String head = field.substring(0, 1);
			String body = field.substring(1);

			// Lowercases the first letter: "UserName" becomes "userName", or "form.userName" with
			// the prefix "form".
			String fieldName = head.toLowerCase() + body;

			if (flag) {
				fieldName = prefix + "." + fieldName;
			}

			// Each tag goes on its own tab-indented line; the text is only logged, never returned.
			buffer.append('\t').append("<html:hidden property=\"").append(fieldName).append("\" />").append('\n');
		}

		log.info("所有的字段生成隐藏域:");
		log.info(buffer.toString());
	}

	public static String getProperty(Object bean, String property) {
		try {
			// Delegates to commons-beanutils, which returns the value as a String; any exception
			// is rethrown unchecked with the property name.
			return org.apache.commons.beanutils.BeanUtils.getProperty(bean, property);
		} catch (Exception e) {
			throw new RuntimeException("无法获得字段[" + property + "]的值", e);
		}
	}

	public static Class loadClass(String className) {
		Class cls = null;
		try {
			// Each lookup swallows its own failure, so the next loader is tried; the method
			// returns null only if every attempt fails.
			cls = Class.forName(className);
		} catch (Exception f) {
		}

		if (cls == null) {
			try {
				cls = BeanUtils.class.getClassLoader().loadClass(className);
			} catch (Exception e) {
			}
		}

		if (cls == null) {
			try {
				cls = Thread.currentThread().getContextClassLoader().loadClass(className);
			} catch (Exception e) {
			}
		}
		// 都没有找到时，重新加载一遍classes目录
		if (cls == null && SystemListener.getSysApplication() != null) {
			// This last step runs only inside a running web application that has a registered
			// context.
			String realpath = SystemListener.getSysApplication().getRealPath("/WEB-INF/classes");
			System.out.println("realpath:" + realpath);
			File f = new File(realpath);
			if (f.exists()) {
				// 使用URLClassLoader加载
				try {
					URL u = f.toURI().toURL();
					// A new loader is created on every call, with the parent of this class's
					// loader as its parent, so classes in WEB-INF/classes are defined by the new
					// loader rather than by this class's own loader.
					URLClassLoader loader = new URLClassLoader(new URL[] { u },
							BeanUtils.class.getClassLoader().getParent());

					cls = loader.loadClass(className);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return cls;
	}

	/**
	 * 利用反射实例化对象
	 *
	 * @param cls
	 *            对象的类
	 * @return 对象的实例，无法实例化时返回null
	 */
	public static <T> T loadInstance(Class<T> cls) {
		try {
			// Needs an accessible no-arg constructor; any exception, including one thrown by the
			// constructor, yields null instead.
			return cls.newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 根据class文件路径装载类实例
	 *
	 * @param className
	 *            类在项目中的class文件路径，非空
	 * @return 类的实例，不为null
	 * @throws PlatformException
	 *             无法加载时
	 */
	public static Object loadIntstanceByClass(String className) throws PlatformException {
		// Each failure stage, from empty name to not found to not instantiable, throws its own
		// PlatformException, so a null is never returned.
		if (StringUtils.isEmpty(className)) {
			throw new PlatformException("无法用空的类路径创建实体类");
		}

		Class cls = loadClass(className);
		if (cls == null) {
			throw new PlatformException("无法加载[" + className + "]," + "请类路径下class文件是否存在");
		}

		Object obj = loadInstance(cls);
		if (obj == null) {
			throw new PlatformException("无法实体化[" + className + "]," + "请类路径下class文件是否存在");
		}

		return obj;
	}

	/**
	 * 根据字段名从记录集合中取出对应的字符串值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写
	 * @param lowerCase
	 *            字段名是否小写
	 * @return 字段对应的值
	 */
	public static String getString(DynaBean bean, String property, boolean lowerCase) {
		// With lowerCase false the name is uppercased to match uppercase column keys, e.g.
		// "userName" looks up "USERNAME"; with true, the name is used as given.
		if (!lowerCase) {
			property = property.toUpperCase();
		}
		Object val = bean.get(property);

		try {

			// Clob and Blob values both go through mClob; if that fails, the trace is printed and
			// the code falls through to toString.
			if (val instanceof Clob) {
				return PowerELFuncUtil.mClob(val);
			} else if (val instanceof Blob) {
				return PowerELFuncUtil.mClob(val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing or null column gives "" rather than null.
		return val == null ? "" : val.toString();
	}

	/**
	 * 根据字段名从记录集合中取出对应的字符串值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写(字段名大写)
	 * @return 字段对应的值
	 */
	public static String getString(DynaBean bean, String property) {
		return getString(bean, property, false);
	}

	/**
	 * 根据字段名从记录集合中取出对应的整形值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写(字段名大写)
	 * @return 字段对应的值
	 */
	public static int getIntValue(DynaBean bean, String property) {
		return getIntValue(bean, property, false);
	}

	/**
	 * 根据字段名从记录集合中取出对应的整形值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写
	 * @param lowerCase
	 *            字段名是否小写
	 * @return 字段对应的值
	 */
	public static int getIntValue(DynaBean bean, String property, boolean lowerCase) {
		if (!lowerCase) {
			property = property.toUpperCase();
		}
		Object obj = bean.get(property);
		// Null becomes 0, and a Number is truncated by intValue (3.9 gives 3).
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			// Other values are parsed from their text: "42" gives 42, while "4.2" raises
			// PlatformException.
			return Integer.valueOf(obj.toString());

		} catch (Exception e) {
			throw new PlatformException("不能将一个非数字[" + property + "]字段转换成整形值");
		}

	}

	/**
	 * 根据字段名从记录集合中取出对应的整形值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写(字段名大写)
	 * @return 字段对应的值
	 */
	public static Integer getInteger(DynaBean bean, String property) {
		return getInteger(bean, property, false);
	}

	/**
	 * 根据字段名从记录集合中取出对应的整形值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写
	 * @param lowerCase
	 *            字段名是否小写
	 * @return 字段对应的值
	 */
	public static Integer getInteger(DynaBean bean, String property, boolean lowerCase) {
		if (!lowerCase) {
			property = property.toUpperCase();
		}
		Object o = bean.get(property);
		if (o == null) {
			// Null yields 0 here, whereas getLong yields null.
			return 0;
		}
		if (o instanceof Integer) {
			return (Integer) o;
		} else if (o instanceof java.math.BigDecimal) {
			java.math.BigDecimal nu = (java.math.BigDecimal) o;
			// intValueExact throws ArithmeticException for a fraction or an overflow, e.g. 3.5.
			return nu.intValueExact();
		} else {
			// Other types are parsed from their trimmed text; a NumberFormatException is passed on
			// unwrapped.
			return new Integer(o.toString().trim());
		}

	}

	/**
	 * 根据字段名从记录集合中取出对应的长整形值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写(字段名大写)
	 * @return 字段对应的值
	 */
	public static Long getLong(DynaBean bean, String property) {
		return getLong(bean, property, false);
	}

	/**
	 * 根据字段名从记录集合中取出对应的长整形值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写
	 * @param lowerCase
	 *            字段名是否小写
	 * @return 字段对应的值
	 */
	public static Long getLong(DynaBean bean, String property, boolean lowerCase) {
		if (!lowerCase) {
			property = property.toUpperCase();
		}
		Object o = bean.get(property);
		if (o == null) {
			return null;
		}
		if (o instanceof Long) {
			return (Long) o;
		} else if (o instanceof java.math.BigDecimal) {
			java.math.BigDecimal nu = (java.math.BigDecimal) o;
			// longValueExact likewise rejects 3.5 or anything beyond the long range.
			return nu.longValueExact();
		} else {
			return new Long(o.toString().trim());
		}

	}

	public static BigDecimal getBigDecimalValue(DynaBean bean, String property, boolean lowerCase) {
		if (!lowerCase) {
			property = property.toUpperCase();
		}
		Object obj = bean.get(property);
		if (obj == null) {
			return null;
		}
		if (obj instanceof BigDecimal) {
			return (BigDecimal) obj;
		} else {
			try {
				// A non-BigDecimal value is parsed from its text, so "12.50" keeps its scale of 2;
				// unparsable text becomes PlatformException.
				return new BigDecimal(obj.toString());
			} catch (Exception e) {
				throw new PlatformException("不能将一个非数字[" + property + "]字段转换成BigDecimal值");
			}
		}
	}

	public static BigDecimal getBigDecimalValue(DynaBean bean, String property) {
		return getBigDecimalValue(bean, property, false);
	}

	/**
	 * 根据字段名从记录集合中取出对应的浮点数
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写(字段名大写)
	 * @return 字段对应的值
	 */
	public static float getFloatValue(DynaBean bean, String property) {
		return getFloatValue(bean, property, false);
	}

	/**
	 * 根据字段名从记录集合中取出对应的浮点数
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写
	 * @param lowerCase
	 *            字段名是否小写
	 * @return 字段对应的值
	 */
	public static float getFloatValue(DynaBean bean, String property, boolean lowerCase) {
		if (!lowerCase) {
			property = property.toUpperCase();
		}
		// The value is cast to Number, so a String column throws ClassCastException; null gives
		// 0f.
		Number decimal = (Number) bean.get(property);
		if (decimal == null) {
			return 0f;
		}

		return decimal == null ? 0 : decimal.floatValue();
	}

	/**
	 * 根据字段名从记录集合中取出对应的日期值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写(字段名大写)
	 * @return 字段对应的值
	 */
	public static Date getDateValue(DynaBean bean, String property) {
		return getDateValue(bean, property, false);
	}

	/**
	 * 根据字段名从记录集合中取出对应的日期值
	 *
	 * @param bean
	 *            数据更新对象
	 * @param property
	 *            字段名，区分大小写
	 * @param lowerCase
	 *            字段名是否小写
	 * @return 字段对应的值
	 */
	public static Date getDateValue(DynaBean bean, String property, boolean lowerCase) {
		if (!lowerCase) {
			property = property.toUpperCase();
		}
		Object object = bean.get(property);
		// A String is parsed with the pattern yyyy-MM-dd; a null value is returned as null, and
		// any other type must already be a Date or the cast fails.
		if (object != null && object instanceof String) {
			return DateUtils.parseDate((String) object, "yyyy-MM-dd");
		}
		return (Date) object;
	}

	/**
	 * 将DyanBean 转换成对象集合
	 *
	 * @param beanLists
	 *            转换动态Bean集合
	 * @param cls
	 *            对象字节码
	 * @return 返回List集合
	 */
	public static <T> List<T> convertDybeanToList(List<DynaBean> beanLists, Class<T> cls, boolean flag) {
		// A null or empty input gives an empty list, never null; flag is passed on as
		// isThrowException.
		List<T> listModel = new ArrayList<T>();
		if (!emptyCollection(beanLists)) {

			for (Iterator<DynaBean> it = beanLists.iterator(); it.hasNext();) {
				listModel.add(convertDybeanToModel(it.next(), cls, flag));
			}
		}
		return listModel;
	}

	/**
	 * 将DyanBean 转换成对象集合
	 *
	 * @param beans
	 *            转换动态Bean集合
	 * @param clazz
	 *            对象字节码
	 * @return 返回List集合
	 */
	public static <T extends IConvertable> List<T> convert(List<DynaBean> beans, Class<T> clazz) {
		List<T> list = new ArrayList<T>();

		if (!emptyCollection(beans)) {
			for (DynaBean bean : beans) {
				// clazz needs an accessible no-arg constructor, because fromDynaBean is called on
				// whatever loadInstance returns.
				T obj = loadInstance(clazz);
				obj.fromDynaBean(bean);
				list.add(obj);
			}
		}

		return list;
	}

	/**
	 * 将DyanBean 转换成对象
	 *
	 * @param bean
	 *            动态Bean
	 * @param clazz
	 *            对象字节码
	 * @return 实例，bean为null时返回null
	 */
	public static <T extends IConvertable> T convert(DynaBean bean, Class<T> clazz) {
		if (bean != null) {
			T obj = loadInstance(clazz);
			obj.fromDynaBean(bean);
			return obj;

		}
		return null;
	}

	/**
	 * 将动态Bean集合转换成对象集合
	 *
	 * @param beanLists
	 *            动态Bean集合
	 * @param cls
	 *            对象字节码
	 * @return 返回List集合
	 */
	public static <T> List<T> convertDybeanToList(List<DynaBean> beanLists, Class<T> cls) {
		// The default mode throws on the first field that cannot be mapped.
		return convertDybeanToList(beanLists, cls, true);
	}

	/**
	 * 将DyanBean 转换成对象
	 *
	 * @param bean
	 *            动态Bean
	 * @param cls
	 *            对象字节码
	 * @return 实例
	 * @throws PlatformException
	 *             转换异常
	 */
	public static <E> E convertDybeanToModel(DynaBean bean, Class<E> cls) throws PlatformException {
		return convertDybeanToModel(bean, cls, true);
	}

	/**
	 * 将DyanBean 转换成对象
	 *
	 * @param bean
	 *            动态Bean
	 * @param cls
	 *            对象字节码
	 * @param isThrowException
	 *            是否抛异常
	 * @return 实例
	 * @throws PlatformException
	 */
	public static <E> E convertDybeanToModel(DynaBean bean, Class<E> cls, boolean isThrowException) throws PlatformException {
		// Only fields declared on cls itself are filled; inherited fields keep their defaults.
		Field[] fields = cls.getDeclaredFields();
		Object obj = null;
		obj = loadInstance(cls);
		if (obj == null) {
			throw new PlatformException(cls.getName() + "实例化错误！！！");
		}
		for (Field field : fields) {
			// The default column key is the uppercased field name, so field userName reads
			// "USERNAME"; a ColumnAnnotation replaces it with columnName exactly as written.
			String name = field.getName().toUpperCase();
			try {
				Object t = field.getAnnotation(NonMappingField.class);
				// Fields marked NonMappingField are skipped entirely.
				if (t == null) {
					// 处理列名跟字段名不一致的情况
					ColumnAnnotation column = field.getAnnotation(ColumnAnnotation.class);
					if (column != null) {
						name = column.columnName();
					}
					// 抑制java权限控制
					field.setAccessible(true);
					// Any exception from the lookup or the assignment is caught below: it is
					// logged in development mode, and with isThrowException false the field is
					// left as is while mapping goes on.
					Object value = bean.get(name);
					setValue(obj, field, value);
				}
			} catch (Exception ex) {
				if (PlatformMode.isDevelopementMode()) {
					log.error("没有从数据库找到字段[" + cls.getName() + "->" + name + "]");
				}
				if (isThrowException) {
					throw new PlatformException(ex);
				}
			}
		}
		return (E) obj;
	}

	/**
	 * 转换过程中实体类字段赋值
	 * 
	 * @param obj
	 * @param field
	 * @param value
	 * @throws PlatformException
	 */
	public static void setValue(Object obj, Field field, Object value) throws PlatformException {
		try {
			// A null column value leaves the field untouched, keeping whatever the constructor
			// set.
			if (value != null) {
				Number numberValue = null;
				// The Number is captured once so that each numeric branch below can convert it to
				// the field's wrapper type.
				if (value instanceof Number) {
					// 统一转换成Number进行处理
					numberValue = (Number) value;
				}
				String clobVlaue = null;
				// Clob text is used only by the final fallback branch for other field types.
				if (value instanceof Clob) {
					clobVlaue = PowerELFuncUtil.mClob(value);
				}
				// A String is parsed as yyyy-MM-dd; any other value is cast to Date, so
				// java.sql.Timestamp is accepted but a Long is not.
				if (field.getType() == Date.class) {
					if (value != null && value instanceof String) {
						value = DateUtils.parseDate((String) value, "yyyy-MM-dd");
						field.set(obj, value);
					} else {
						field.set(obj, value == null ? null : (Date) value);
					}
				} else if (field.getType() == Float.class) {
					// Numbers are converted, e.g. BigDecimal 12.7 stored in an Integer field gives
					// 12; a non-Number value is cast directly, so a String "12" fails and becomes
					// PlatformException.
					field.set(obj, numberValue == null ? (Float) value : numberValue.floatValue());
				} else if (field.getType() == Integer.class) {
					field.set(obj, numberValue == null ? (Integer) value : numberValue.intValue());
				} else if (field.getType() == Long.class) {
					field.set(obj, numberValue == null ? (Long) value : numberValue.longValue());
				} else if (field.getType() == BigDecimal.class) {
					// Going through toString keeps the decimal form: Double 0.1 gives BigDecimal
					// 0.1, not its binary expansion.
					field.set(obj, numberValue == null ? (BigDecimal) value : new BigDecimal(numberValue.toString()));
				} else if (field.getType() == Double.class) {
					field.set(obj, numberValue == null ? (Double) value : numberValue.doubleValue());
				} else if (field.getType() == boolean.class) {
					if (value == null) {
						field.set(obj, false);
					} else if (value.getClass() == boolean.class || value.getClass() == Boolean.class) {
						field.set(obj, value);
					} else if (value.getClass() == String.class) {
						String s = (String) value;
						// "true" and "false" are parsed; any other String is true only when it
						// equals "1".
						if ("true".equals(s) || "false".equals(s)) {
							field.set(obj, Boolean.valueOf(s));
						} else {
							field.set(obj, "1".equals(value));
						}

					} else if (numberValue != null) {
						// A Number is true when its intValue is 1, so 1 gives true and 2 gives
						// false; values of any other type leave the field unset.
						field.set(obj, numberValue.intValue() == 1);
					}

				} else {
					// Any other field type receives the Clob text if there is one, else the Number
					// as text (BigDecimal 5 gives "5"), else the raw value.
					field.set(obj, clobVlaue == null ? (numberValue == null ? value : numberValue.toString()) : clobVlaue);
				}
			}
		} catch (Exception ex) {
			// Every failure is printed, logged with the field name and rethrown as
			// PlatformException.
			ex.printStackTrace();
			log.info("转换过程中【" + field.getName() + "】字段数据类型不匹配");
			throw new PlatformException(ex);
		}
	}

	/**
	 * 判断集合是否EMPTY
	 *
	 * @param collection
	 * @return
	 */
	public static final boolean emptyCollection(final Collection collection) {
		// null and size 0 are both treated as empty.
		return collection == null || collection.size() < 1;
	}

	/**
	 * 从json对象中取得字段，处理空值情况
	 *
	 * @param json
	 * @param field
	 * @return
	 */
	public static String getJsonString(JSONObject json, String field) {
		// A null object, a missing key or any other failure in getString all yield "".
		if (json == null) {
			return "";
		} else {
			try {
				return json.getString(field);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	/**
	 * 简单的将Json对象转换成Map对象 ,所有的值均转换成String每型
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static Map<String, String> json2Map(JSONObject json) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// json must not be null; each value is stored as the text that getString returns.
		for (Object key : json.keySet()) {
			map.put(key.toString(), json.getString(key.toString()));
		}
		return map;
	}

	public static JSONObject map2Json(Map map, JSONObject json) throws Exception {
		// A null json starts a new object and a null map returns json unchanged; null keys are
		// skipped and null values stored as "", so {a=1, b=null} adds "a":"1" and "b":"".
		if (json == null) {
			json = new JSONObject();
		}
		if (map == null) {
			return json;
		}
		for (Object key : map.keySet()) {
			if (key != null) {
				// put replaces any existing entry with the same key in the supplied object.
				json.put(key.toString(), map.get(key) == null ? "" : map.get(key).toString());
			}
		}
		return json;
	}

	public static JSONObject map2Json(Map map) throws Exception {
		// The caller's entries always go into a fresh object.
		return map2Json(map, new JSONObject());
	}

	/**
	 * 检查两个对象的字段是否相同
	 * 
	 * @param source
	 * @param target
	 * @param excludeFields
	 * @return
	 */
	public static CheckResult checkEquals(Object source, Object target, String... excludeFields) {
		CheckResult result = new CheckResult();

		// Two nulls do not pass; each null case fails with its own detail.
		if (source == null && target == null) {
			result.setPassed(false);
			result.addDetail("源对象为空，目录对象为空，无法比较属性值是否相等！");
			return result;
		} else if (source == null && target != null) {
			result.setPassed(false);
			result.addDetail("源对象为空，目录对象不为空！");
			return result;
		} else if (source != null && target == null) {
			result.setPassed(false);
			result.addDetail("源对象不为空，目录对象为空！");
			return result;
		}

		Class sourceClazz = source.getClass();
		Class targetClazz = target.getClass();

		// The runtime classes must be identical, so a subclass instance compared with its
		// superclass fails.
		if (sourceClazz != targetClazz) {
			result.setPassed(false);
			result.addDetail(StringUtils.joint("源对象的类型为[", sourceClazz.getName(), "]，",
					"目录对象的类型为[", targetClazz.getName(), "]，", "不能比较属性值是否相等！"));
			return result;
		}

		// DynaBeans and Maps go to the map comparison, which also applies the fixed default
		// exclusions; plain objects exclude only the names given.
		if (source instanceof DynaBean) {
			return checkDynaBeanEquals((DynaBean) source, (DynaBean) target, excludeFields);
		} else if (source instanceof Map) {
			return checkMapEquals((Map) source, (Map) target, excludeFields);
		}

		Field[] fields = sourceClazz.getDeclaredFields();
		// With no declared fields, the fresh result is returned without any detail added.
		if (fields == null || fields.length <= 0) {
			return result;
		}

		for (Field field : fields) {
			// 过滤排除字段和非基本类型
			if (!isInclude(field) || isExclude(field, excludeFields)) {
				continue;
			}

			// setAccessible allows private fields to be read.
			field.setAccessible(true);

			Object sourceValue = null;
			Object targetValue = null;
			try {
				sourceValue = field.get(source);
			} catch (Exception e) {
				throw new PlatformException("获取源对象的属性值出错！" + e.getMessage(), e);
			}
			try {
				targetValue = field.get(target);
			} catch (Exception e) {
				throw new PlatformException("获取目标对象的属性值出错！" + e.getMessage(), e);
			}

			// Two null values count as equal and are skipped.
			if (sourceValue == null && targetValue == null) {
			} else {
				checkAttribute(result, field.getName(), sourceValue, targetValue);
			}
		}

		return result;
	}

	/**
	 * 比较属性值
	 * 
	 * @param result
	 * @param attribute
	 * @param sourceValue
	 * @param targetValue
	 */
	private static void checkAttribute(CheckResult result, String attribute, Object sourceValue,
			Object targetValue) {
		// A mismatch adds a detail but does not stop the comparison, so every differing attribute
		// is listed; equals is used, so BigDecimal 1.0 and 1.00 differ.
		if (sourceValue == null && targetValue != null) {
			result.setPassed(false);
			result.addDetail(StringUtils.joint("源对象属性[", attribute, "]的值为空，而目标对象中不为空！"));

		} else if (sourceValue != null && targetValue == null) {
			result.setPassed(false);
			result.addDetail(StringUtils.joint("源对象属性[", attribute, "]的值不为空，而目标对象中为空！"));

		} else if (sourceValue != null && !sourceValue.equals(targetValue)) {
			result.setPassed(false);
			result.addDetail(StringUtils.joint("源对象属性[", attribute, "]的值为[", sourceValue.toString(), "]，",
					"而目标对象的值为[", targetValue.toString(), "]"));
		}
	}

	/**
	 * 比较DynaBean属性值
	 * 
	 * @param source
	 * @param target
	 * @param excludeFields
	 * @return
	 */
	private static CheckResult checkDynaBeanEquals(DynaBean source, DynaBean target,
			String[] excludeFields) {

		// Both beans are turned into maps so the comparison works on their property keys.
		Map sourceMap = convertDynaBeanToMap(source);
		Map targetMap = convertDynaBeanToMap(target);

		return checkMapEquals(sourceMap, targetMap, excludeFields);
	}

	/**
	 * 比较Map属性值
	 * 
	 * @param source
	 * @param target
	 * @param excludeFields
	 * @return
	 */
	private static CheckResult checkMapEquals(Map source, Map target, String[] excludeFields) {
		CheckResult result = new CheckResult();

		// A size mismatch is recorded but comparison goes on; exclusions do not affect this count.
		if (source.size() != target.size()) {
			result.setPassed(false);
			result.addDetail(StringUtils.joint("源对象包含的属性个数为[", source.size() + "]，",
					"目标对象的属性个数为[", target.size() + "]，", "不一致！"));
		}

		// Only source keys are walked, so a key present only in target shows up only through the
		// size detail.
		Iterator iter = source.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();

			// A missing key is reported before exclusions are checked, so an excluded key absent
			// from target still fails.
			if (target.containsKey(key)) {
				if (isMapExclude(key, excludeFields)) {
					continue;
				}
				Object sourceValue = source.get(key);
				Object targetValue = target.get(key);
				checkAttribute(result, key.toString(), sourceValue, targetValue);
			} else {
				result.setPassed(false);
				result.addDetail(StringUtils.joint("源对象包含属性[", key.toString(), "]，",
						"而目标对象中没有该属性！"));
			}
		}

		return result;
	}

	/**
	 * Map属性值是否排除比较
	 */
	private static boolean isMapExclude(Object key, String[] excludeFields) {
		if (excludeFields != null && excludeFields.length > 0) {
			for (String s : excludeFields) {
				// Uses case-sensitive equals, so non-String keys never match; empty entries are
				// ignored.
				if (!StringUtils.isEmpty(s) && s.equals(key)) {
					return true;
				}
			}
		}

		// A fixed set of keys is always excluded as well, but only for Map and DynaBean
		// comparisons.
		excludeFields = new String[] { "CJR", "XGR", "CJSJ", "XGSJ", "ORGID" };
		for (String s : excludeFields) {
			if (!StringUtils.isEmpty(s) && s.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否需要比较字段值
	 * 
	 * @param field
	 * @return
	 */
	private static boolean isInclude(Field field) {
		Class clazz = field.getType();
		// Primitive fields, int and boolean included, always qualify.
		if (clazz.isPrimitive()) {
			return true;
		}
		if (clazz == String.class) {
			return true;
		}
		if (clazz == java.util.Date.class) {
			return true;
		}
		if (clazz == java.lang.Boolean.class) {
			return true;
		}
		if (Number.class.isAssignableFrom(clazz)) {
			return true;
		}
		if (clazz.isEnum()) {
			return true;
		}
		return false;
	}

	/**
	 * 字段是否排除
	 * 
	 * @param field
	 * @param excludeFields
	 * @return
	 */
	private static boolean isExclude(Field field, String... excludeFields) {
		if (excludeFields != null && excludeFields.length > 0) {
			for (String f : excludeFields) {
				// Exact, case-sensitive match on the field name; null or empty entries never
				// match.
				if (!StringUtils.isEmpty(f) && f.equals(field.getName())) {
					return true;
				}
			}
		}

		return false;
	}

	public static CheckResult checkEquals(Object source, Object target) {
		// Passes a null array, which each helper treats as no caller exclusions.
		return checkEquals(source, target, null);
	}

	/**
	 * 将动态Bean转换成Map对象
	 * 
	 * @param bean
	 */
	public static Map convertDynaBeanToMap(DynaBean bean) {
		Map map = null;
		// A DynaBean that is itself a Map is used directly, while StrutsDynaForm and LazyDynaBean
		// give back their backing map; any other bean is wrapped in a DynaBeanMapDecorator.
		if (bean instanceof Map) {
			map = (Map) bean;
		} else if (bean instanceof StrutsDynaForm) {
			map = ((StrutsDynaForm) bean).getMap();
		} else if (bean instanceof LazyDynaBean) {
			map = ((LazyDynaBean) bean).getMap();
		} else {
			map = new DynaBeanMapDecorator(bean);
		}
		return map;
	}

}
