/*
 * Scans the configured packages on the classpath for classes whose file names end in DAO or Dao
 * and that carry the AutoLoadDAO annotation, and maps each class name to a data source name. The
 * constructor copies the package list and registers the annotation filter. getClassMap clears and
 * rebuilds one shared map on every call, filtering each matched resource through
 * matchesEntityTypeFilter. getDataSourceName loads each matched class and reads its dataSource
 * field, falling back to "jdbc/default".
 */
package com.fenrito.platform.common.framext.mybatits;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.utils.ReflectToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * Dao加载器
 * 根据配置的AutoLoadDAO注解需要检索的包规则，用来加载对应的Dao
 */
public class LoadDaoClasses
{
	protected final Log logger = LogFactory.getLog(getClass());

	private final static String RESOURCE_PATTERN_DAO = "/**/*DAO.class";
	private final static String RESOURCE_PATTERN_DAO_L = "/**/*Dao.class";

	// 资源匹配符
	private ResourcePatternResolver resourcePatternResolver;

	// 包集合
	private List<String> packagesList;

	// 注解
	private final List<AnnotationTypeFilter> typeFilters;

	/** Dao集合 */
	private Map<String, String> packages;

	/**
	 * 构造函数
	 * @param packagesToScan
	 */
	public LoadDaoClasses(List<String> packagesToScan)
	{
		// The caller's list is copied entry by entry, so later changes to it do not affect
		// scanning; a null list leaves nothing to scan.
		this.packagesList = new LinkedList<String>();
		this.typeFilters = new ArrayList<AnnotationTypeFilter>();
		this.resourcePatternResolver = new PathMatchingResourcePatternResolver();
		this.packages = new HashMap<String, String>();
		if (packagesToScan != null)
		{
			for (String packagePath : packagesToScan)
			{
				this.packagesList.add(packagePath);
			}
		}
		// With considerMetaAnnotations false, only a direct AutoLoadDAO annotation matches, not
		// one inherited through another annotation.
		typeFilters.add(new AnnotationTypeFilter(AutoLoadDAO.class, false));
	}

	/**
	 * 获取class集合
	 * @return Map<String, String> 类MAP,key:类名，value:数据源名称
	 * @throws IOException
	 */
	public Map<String, String> getClassMap() throws IOException
	{
		// The same map instance is returned on every call, so a map returned earlier is emptied
		// and refilled by the next call.
		packages.clear();
		if (!packagesList.isEmpty())
		{
			for (String pkg : packagesList)
			{
				String strBasePattern = "classpath*:" + ClassUtils.convertClassNameToResourcePath(pkg);
				String strPatternDAO = strBasePattern + RESOURCE_PATTERN_DAO;
				String strPatternDao = strBasePattern + RESOURCE_PATTERN_DAO_L;
				Resource[] resourcesDAO = this.resourcePatternResolver.getResources(strPatternDAO);
				Resource[] resourcesDao = this.resourcePatternResolver.getResources(strPatternDao);
				// copyOf pads the DAO results with nulls up to the combined length, and arraycopy
				// then fills that tail with the Dao results.
				Resource[] resources = Arrays.copyOf(resourcesDAO, resourcesDAO.length + resourcesDao.length);
				System.arraycopy(resourcesDao, 0, resources, resourcesDAO.length, resourcesDao.length);
				MetadataReaderFactory factory = new CachingMetadataReaderFactory(resourcePatternResolver);
				for (Resource resource : resources)
				{
					if (resource.isReadable())
					{
						MetadataReader reader = factory.getMetadataReader(resource);
						if (matchesEntityTypeFilter(reader, factory))
						{
							String strClassName = reader.getClassMetadata().getClassName();
							String strDataSourceName = this.getDataSourceName(strClassName);
							// A class found through overlapping packages is put again under the
							// same key, so it appears once.
							packages.put(strClassName,strDataSourceName);
						}
					}
				}
			}
		}

		if (logger.isInfoEnabled())
		{
			for (String strPackage : packages.keySet())
			{
				logger.info(String.format("Found class:%s", strPackage));
			}
		}
		return packages;
	}

	/**
	 * 判断传递的资源是否带有注解
	 * @param reader
	 * @param readerFactory
	 * @return boolean
	 * @throws IOException
	 */
	private boolean matchesEntityTypeFilter(MetadataReader reader, MetadataReaderFactory readerFactory)
			throws IOException
	{
		for (AnnotationTypeFilter filter : this.typeFilters)
		{
			if (filter.match(reader, readerFactory))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取数据源名称
	 * @param className 类名
	 * @return String 数据源名称,默认：jdbc/default
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String getDataSourceName(String className)
	{
		String dataSource = "jdbc/default";
		try
		{
			Class objClass = Class.forName(className);
			// Class.forName initializes the class. A failed load, a failed read or a non-String
			// value throws, is caught below, and leaves the default in place.
			dataSource = (String) ReflectToolUtil.getFiledValue4I(objClass, "dataSource");
		}
		catch (Exception ex)
		{
			logger.error("读取 dataSource ，请检查你的DAO是否继承BaseDAO，className：" + className, ex);
		}
		return dataSource;
	}
}
