/*
 * Keeps one shared in-memory copy of free-flow definitions and roles and answers permission and
 * routing questions from it. Definitions are loaded through the manager from FreeflowFactory as
 * base records, then enriched with parameters, starters, processors, opinion types, signatures,
 * actions, attachments and field relations; list items are grouped by definition id and given a
 * back-reference to their definition by reflection. Role lookups that miss reload every role.
 * Query methods match a user against role membership to pick actions, attachments, startable
 * flows, signatures, opinion types and next processors, and next processors can be narrowed
 * further by a condition script and a department filter.
 */
package com.fenrito.platform.freeflow.cache;

import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.domain.FreeflowActionDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowAttachmentDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowOpinionTypeDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowParameterDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowProcessorDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.domain.FreeflowSignatureDefinition;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.manager.IFreeflowManager;
import com.fenrito.platform.script.IScript;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;

public class FreeflowCache {

	/**
	 * Created when the class initializes but stays empty until the first getInstance call fills
	 * it; loadRole writes straight into this instance's role map.
	 */
	private static final FreeflowCache INSTANCE = new FreeflowCache();

	/**
	 * Definitions keyed by their id; loadBase is the only method that adds entries, and the other
	 * loaders only decorate definitions already present here, so loadBase must run before them.
	 */
	private Map<String, FreeflowDefinition> freeflowDefs = new HashMap<String, FreeflowDefinition>();

	/**
	 * Roles keyed by role id and shared by every permission check; loadRole adds or overwrites
	 * entries, and only loadAll removes them.
	 */
	private Map<String, FreeflowRole> roles = new HashMap<String, FreeflowRole>();

	// 是否初始化完成标识
	private static boolean loaded = false;

	private FreeflowCache() {
	}

	public static synchronized FreeflowCache getInstance() {
		// The flag is read and set under the class lock of this static synchronized method, so
		// only the first caller runs the full load; it is set only after loadAll returns, so a
		// load that throws leaves it false and the next call tries again.
		if (!loaded) {
			// 初始化
			INSTANCE.loadAll(null);
			loaded = true;
		}
		return INSTANCE;
	}

	/**
	 * 根据流程id加载
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	public synchronized void load(Connection connection, String freeflowDefId) {
		// Drops the cached entry first so a definition no longer returned by the manager is gone
		// after the reload; with a null id this removes nothing, and loadAll has already cleared
		// the map.
		freeflowDefs.remove(freeflowDefId); 
		// Order matters: loadBase puts the definition objects into the map, and every later step
		// looks them up there and attaches its data to them.
		loadBase(connection, freeflowDefId);
		loadPamamter(connection, freeflowDefId);
		loadStarter(connection, freeflowDefId);
		loadProcessor(connection, freeflowDefId);
		loadOpinionTypes(connection, freeflowDefId);
		loadSignature(connection, freeflowDefId);
		loadAction(connection, freeflowDefId);
		loadAttachment(connection, freeflowDefId);
		loadFieldRelation(connection, freeflowDefId);
	}

	/**
	 * 初始化
	 * 
	 * @param connection
	 */
	public void loadAll(Connection connection) {
		// Both maps are cleared before reloading so roles and definitions deleted at the source do
		// not linger; roles load first, although none of the definition steps read them.
		roles.clear();
		freeflowDefs.clear();
		loadRole();
		// Passing null as the id makes every load step take its load-everything branch.
		load(connection, null);
	}

	/**
	 * 加載流程
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	public void loadBase(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		// With a null id the manager's whole result is stored; a definition whose id is already
		// cached replaces the cached object.
		List<FreeflowDefinition> freeflowDefinitions = manager.queryFreeflowDefs(freeflowDefId);
		if (null != freeflowDefinitions && freeflowDefinitions.size() > 0) {
			for (FreeflowDefinition freeflowDefinition : freeflowDefinitions) {
				freeflowDefs.put(freeflowDefinition.getId(), freeflowDefinition);
			}
		}

	}

	/**
	 * 加載參數
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	public void loadPamamter(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		List<FreeflowParameterDefinition> parameterDefinitions = manager.queryParameterDefs(freeflowDefId);
		// With an id, the whole query result is attached to that one definition without grouping;
		// if the definition is not cached, the result is dropped.
		if (StringUtils.isNotEmpty(freeflowDefId)) {
			FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
			if (null != ffd) {
				ffd.setParameters(setFreeflowDefinition(parameterDefinitions, "freeflowDef", ffd));
			}

		} else {
			try {
				// Groups parameters by the string form of their freeflowDefId getter, e.g. rows
				// for definitions X, X, Y become {X:[p1,p2], Y:[p3]}; definitions absent from the
				// grouping keep whatever parameter list they already had.
				Map<String, List<FreeflowParameterDefinition>> paremeters_defids = goupByCondition(parameterDefinitions,
						"freeflowDefId");
				if (null != paremeters_defids && !paremeters_defids.isEmpty()) {
					for (String freeflowId : freeflowDefs.keySet()) {
						if (null != paremeters_defids.get(freeflowId)) {
							// Each group first gets its back-reference to this definition and is
							// then stored on it, so a parameter and its owner point at each other.
							freeflowDefs.get(freeflowId).setParameters(setFreeflowDefinition(
									paremeters_defids.get(freeflowId), "freeflowDef", freeflowDefs.get(freeflowId)));
						}

					}
				}
			} catch (Exception e) {
				// Any failure in grouping or assignment, including a reflection error, surfaces as
				// an unchecked exception and stops the load steps that follow.
				throw new RuntimeException("加载参数信息出错");
			}
		}
	}

	/**
	 * 分组
	 * 
	 * @param datas
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public <T> Map<String, List<T>> goupByCondition(List<T> datas, String condition) throws Exception {
		// Builds a map from the string value of one property to the items that have it, keeping
		// each item's input order within its list.
		Map<String, List<T>> result = new HashMap<String, List<T>>();
		for (T data : datas) {
			// The getter is found on each item's runtime class by case-insensitive name, e.g.
			// condition freeflowDefId finds getFreeflowDefId; a missing getter or a null property
			// value raises an exception that propagates to the caller.
			Method method = getMethod("get" + condition, data.getClass());
			String fileValue = method.invoke(data).toString();
			if (null != result.get(fileValue)) {
				result.get(fileValue).add(data);
			} else {
				List<T> temp = new ArrayList<T>();
				temp.add(data);
				result.put(fileValue, temp);

			}
		}
		return result;

	}

	/**
	 * 设置流程
	 * 
	 * @param datas
	 * @param condition
	 * @param freeflowDefinition
	 * @return
	 */
	public <T> List<T> setFreeflowDefinition(List<T> datas, String condition, FreeflowDefinition freeflowDefinition) {
		// Writes the given definition into each item through its set+condition method, so child
		// definitions point back to their owner; the same list object is returned, not a copy.
		try {
			for (T data : datas) {
				Method method = getMethod("set" + condition, data.getClass());
				method.invoke(data, freeflowDefinition);
			}
		} catch (Exception e) {
			// Reflection errors are only printed, so the loop stops and items from the failing one
			// on keep their old back-reference, while the caller still receives the list; a null
			// list comes back as null.
			e.printStackTrace();
		}
		return datas;

	}

	/**
	 * Returns the first declared method whose name matches ignoring case, or null;
	 * getDeclaredMethods covers only methods declared by that exact class, not inherited ones, and
	 * its order is unspecified when overloads share a name.
	 */
	private Method getMethod(String condition, Class cls) {
		Method[] methods = cls.getDeclaredMethods();
		for (Method method : methods) {
			if (condition.toLowerCase().equals(method.getName().toLowerCase())) {
				return method;
			}
		}
		return null;
	}

	/**
	 * 加载所有角色和用户
	 */
	public void loadRole() {
		IFreeflowManager manager = FreeflowFactory.getManager();
		// Queries every role and merges it into the map by id without clearing it, so a role
		// removed at the source stays cached until loadAll; the local list shadows the field,
		// hence the explicit INSTANCE reference below.
		List<FreeflowRole> roles = manager.queryRoles(null);
		if (null != roles && !roles.isEmpty()) {
			for (FreeflowRole role : roles) {
				INSTANCE.roles.put(role.getId(), role);
			}
		}
	}

	/**
	 * 加载发起权限信息
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	public void loadStarter(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		// Unlike the list-based loaders, the manager already returns starters keyed by definition
		// id, so no reflective grouping or back-reference is needed.
		Map<String, List<FreeflowRole>> starters = manager.queryStarterDefs(freeflowDefId);
		if (StringUtils.isNotEmpty(freeflowDefId)) {
			FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
			// An empty or null result leaves the cached definition's starters unchanged.
			if (null != ffd && null != starters && !starters.isEmpty()) {
				ffd.setStarters(starters.get(freeflowDefId));
			}
		} else {
			for (String freeflowId : freeflowDefs.keySet()) {
				if (null != starters && !starters.isEmpty()) {
					// Every cached definition is overwritten with its own entry, so a definition
					// with no starter roles gets null as soon as some other definition has
					// starters.
					freeflowDefs.get(freeflowId).setStarters(starters.get(freeflowId));
				}
			}
		}

	}

	/**
	 * 加载处理人信息
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	public void loadProcessor(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		// Processor rules are attached the same way as parameters: the whole list for one id, or
		// grouped by freeflowDefId when all definitions load.
		List<FreeflowProcessorDefinition> processorDefinitions = manager.queryProcessorDefs(freeflowDefId);
		if (StringUtils.isNotEmpty(freeflowDefId)) {
			FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
			if (null != ffd) {
				ffd.setProcessors(setFreeflowDefinition(processorDefinitions, "freeflowDef", ffd));
			}
		} else {
			try {
				Map<String, List<FreeflowProcessorDefinition>> process_defids = goupByCondition(processorDefinitions,
						"freeflowDefId");
				if (null != process_defids && !process_defids.isEmpty()) {
					for (String freeflowId : freeflowDefs.keySet()) {
						if (null != process_defids.get(freeflowId)) {
							freeflowDefs.get(freeflowId).setProcessors(setFreeflowDefinition(
									process_defids.get(freeflowId), "freeflowDef", freeflowDefs.get(freeflowId)));
						}

					}
				}
			} catch (Exception e) {
				throw new RuntimeException("加载参数信息出错");
			}
		}
	}

	/**
	 * 加载意见
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	private void loadOpinionTypes(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		// Opinion types and signatures are the only queries here that receive the connection; the
		// other loaders query without it.
		List<FreeflowOpinionTypeDefinition> opinionTypeDefs = manager.queryOpinionTypeDefs(connection, freeflowDefId);
		if (StringUtils.isNotEmpty(freeflowDefId)) {
			FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
			if (null != ffd) {
				ffd.setOpinionTypeDefs(setFreeflowDefinition(opinionTypeDefs, "freeflowDef", ffd));
			}
		} else {
			try {
				Map<String, List<FreeflowOpinionTypeDefinition>> opinion_defids = goupByCondition(opinionTypeDefs,
						"freeflowDefId");
				if (null != opinion_defids && !opinion_defids.isEmpty()) {
					for (String freeflowId : freeflowDefs.keySet()) {
						if (null != opinion_defids.get(freeflowId)) {
							freeflowDefs.get(freeflowId).setOpinionTypeDefs(setFreeflowDefinition(
									opinion_defids.get(freeflowId), "freeflowDef", freeflowDefs.get(freeflowId)));
						}

					}
				}
			} catch (Exception e) {
				throw new RuntimeException("加载签字出错！");
			}
		}
	}

	/**
	 * 加载签字信息
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	private void loadSignature(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		List<FreeflowSignatureDefinition> signatureDefs = manager.querySignatureDefs(connection, freeflowDefId);
		if (StringUtils.isNotEmpty(freeflowDefId)) {
			FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
			if (null != ffd) {
				ffd.setSignatures(setFreeflowDefinition(signatureDefs, "freeflowDef", ffd));
			}
		} else {
			try {
				Map<String, List<FreeflowSignatureDefinition>> signature_defids = goupByCondition(signatureDefs,
						"freeflowDefId");
				if (null != signature_defids && !signature_defids.isEmpty()) {
					for (String freeflowId : freeflowDefs.keySet()) {
						if (null != signature_defids.get(freeflowId)) {
							freeflowDefs.get(freeflowId).setSignatures(setFreeflowDefinition(
									signature_defids.get(freeflowId), "freeflowDef", freeflowDefs.get(freeflowId)));
						}

					}
				}
			} catch (Exception e) {
				throw new RuntimeException("加载签字出错！");
			}
		}
	}

	/**
	 * 加載動作
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	public void loadAction(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		// Actions follow the same single-id or grouped assignment, and each action gets its
		// back-reference to its definition.
		List<FreeflowActionDefinition> actions = manager.queryActionDefs(freeflowDefId);
		if (StringUtils.isNotEmpty(freeflowDefId)) {
			FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
			if (null != ffd) {
				ffd.setActions(setFreeflowDefinition(actions, "freeflowDef", ffd));
			}
		} else {
			try {
				Map<String, List<FreeflowActionDefinition>> actions_defids = goupByCondition(actions, "freeflowDefId");
				if (null != actions_defids && !actions_defids.isEmpty()) {
					for (String freeflowId : freeflowDefs.keySet()) {
						if (null != actions_defids.get(freeflowId)) {
							freeflowDefs.get(freeflowId).setActions(setFreeflowDefinition(
									actions_defids.get(freeflowId), "freeflowDef", freeflowDefs.get(freeflowId)));
						}

					}
				}
			} catch (Exception e) {
				throw new RuntimeException("加载动作出错");
			}
		}

	}

	/**
	 * 加载附件信息
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	public void loadAttachment(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		List<FreeflowAttachmentDefinition> attachments = manager.queryAttachmentDefs(freeflowDefId);
		if (StringUtils.isNotEmpty(freeflowDefId)) {
			FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
			if (null != ffd) {
				ffd.setAttachments(setFreeflowDefinition(attachments, "freeflowDef", ffd));
			}
		} else {
			try {
				Map<String, List<FreeflowAttachmentDefinition>> acttacs_defids = goupByCondition(attachments,
						"freeflowDefId");
				if (null != acttacs_defids && !acttacs_defids.isEmpty()) {
					for (String freeflowId : freeflowDefs.keySet()) {
						if (null != acttacs_defids.get(freeflowId)) {
							freeflowDefs.get(freeflowId).setAttachments(setFreeflowDefinition(
									acttacs_defids.get(freeflowId), "freeflowDef", freeflowDefs.get(freeflowId)));
						}

					}
				}
			} catch (Exception e) {
				throw new RuntimeException("加载动作出错");
			}
		}
	}

	/**
	 * 加载字段关联信息
	 * 
	 * @param connection
	 * @param freeflowDefId
	 */
	public void loadFieldRelation(Connection connection, String freeflowDefId) {
		IFreeflowManager manager = FreeflowFactory.getManager();
		// Relations come back as a map from definition id to an inner string map and are assigned
		// like starters, with the same null overwrite for definitions missing from a non-empty
		// result.
		Map<String, Map<String, String>> relations = manager.queryFieldRelation(freeflowDefId);
		if (StringUtils.isNotEmpty(freeflowDefId)) {
			FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
			if (null != ffd && null != relations && !relations.isEmpty()) {
				ffd.setFieldRelations(relations.get(freeflowDefId));
			}

		} else {
			for (String freeflowId : freeflowDefs.keySet()) {
				if (null != relations && !relations.isEmpty()) {
					freeflowDefs.get(freeflowId).setFieldRelations(relations.get(freeflowId));
				}

			}
		}
	}

	/**
	 * 根据流程id获取
	 * 
	 * @param freeflowDefId
	 * @return
	 */
	public synchronized FreeflowDefinition getFreeflowDef(String freeflowDefId) {
		// A cache miss triggers a single-definition load before the second lookup; an id the
		// manager does not know returns null and is queried again on every later call.
		FreeflowDefinition ffd = freeflowDefs.get(freeflowDefId);
		if (null == ffd) {
			load(null, freeflowDefId);
			ffd = freeflowDefs.get(freeflowDefId);
		}
		return ffd;
	}

	/**
	 * 得到所有流程定义
	 * 
	 * @return
	 */
	public List<FreeflowDefinition> getAllFreeflowDefs() {
		if (null != freeflowDefs && !freeflowDefs.isEmpty()) {
			// Returns a new list of the cached values in HashMap order, or null rather than an
			// empty list when nothing is cached, so callers must check for null.
			List<FreeflowDefinition> freeflowDefinitions = new ArrayList<FreeflowDefinition>();
			freeflowDefinitions.addAll(freeflowDefs.values());
			return freeflowDefinitions;
		}
		return null;
	}

	/**
	 * 得到当前人可以操作的动作
	 * 
	 * @param freeflowDef
	 * @param processor
	 * @return
	 */
	public List<FreeflowActionDefinition> getActionDefs(FreeflowDefinition freeflowDef, String processor) {
		// Returns null when the definition has no actions; otherwise it returns a list of common
		// actions plus those whose role ids name a cached role containing the processor, sorted as
		// below.
		List<FreeflowActionDefinition> actions = freeflowDef.getActions();
		List<FreeflowActionDefinition> ffad = null;
		if (null != actions && !actions.isEmpty()) {
			ffad = new ArrayList<FreeflowActionDefinition>();

			for (FreeflowActionDefinition action : actions) {
				if (action.isCommon()) {
					// 公共动作
					ffad.add(action);
					continue;
				}
				// Role-restricted actions are skipped entirely while the role cache is empty; role
				// ids not in the cache are ignored here without a reload.
				if (null != roles && !roles.isEmpty()) {
					List<String> roleIds = action.getRoleIds();
					if (!BeanUtils.emptyCollection(roleIds)) {
						for (String roleId : roleIds) {
							FreeflowRole freeflowRole = roles.get(roleId);
							if (null != freeflowRole) {
								// Membership is tested by IUser equality in the role's user list,
								// and the contains check on ffad keeps an action listed once when
								// several of its roles match.
								IUser user = JDBCUsersCache.getInstance().getUser(processor);
								List<IUser> users = freeflowRole.getUsers();
								if (users.contains(user) && !ffad.contains(action)) {
									ffad.add(action);
								}
							}

						}
					}
				}
			}
		}
		// Uses the same condition that created ffad, so the sort never runs on null.
		if (!BeanUtils.emptyCollection(actions)) {
			Collections.sort(ffad, new Comparator<FreeflowActionDefinition>() {
				@Override
				public int compare(FreeflowActionDefinition o1, FreeflowActionDefinition o2) {
					if (o1.isMustProcess()) {
						if (o2.isMustProcess()) {
							return o1.getOrder() - o2.getOrder();
						} else {
							return -1;
						}
					}

					if (o2.isMustProcess()) {
						return 1;
					}

					if (o1.isReadonly()) {
						if (o2.isReadonly()) {
							return o1.getOrder() - o2.getOrder();
						} else {
							return 1;
						}
					} else {
						if (o2.isReadonly()) {
							return -1;
						} else {
							return o1.getOrder() - o2.getOrder();
						}
					}

				}
			});
		}

		return ffad;
	}

	/**
	 * 
	 * 判断是否能上传附件
	 * 
	 * @param freeflowDef
	 *            流程定义
	 * @param processor
	 *            当前处理人
	 * @return 返回可以上传附件的附件定义信息
	 */
	public List<FreeflowAttachmentDefinition> getAttachmentDefs(FreeflowDefinition freeflowDef, String processor) {
		// Returns null when the definition has no attachments or the role cache is empty;
		// otherwise it returns a possibly empty list of the attachment definitions with a role
		// containing the processor, each listed once, in definition order, with no common-flag
		// shortcut as actions have.
		List<FreeflowAttachmentDefinition> attchs = freeflowDef.getAttachments();
		List<FreeflowAttachmentDefinition> ffad = null;
		if (null != attchs && !attchs.isEmpty()) {
			if (null != roles && !roles.isEmpty()) {
				ffad = new ArrayList<FreeflowAttachmentDefinition>();
				for (FreeflowAttachmentDefinition attch : attchs) {
					List<String> roleIds = attch.getRoleIds();
					if (!BeanUtils.emptyCollection(roleIds)) {
						for (String roleId : roleIds) {
							FreeflowRole freeflowRole = roles.get(roleId);
							if (null != freeflowRole) {
								IUser user = JDBCUsersCache.getInstance().getUser(processor);
								List<IUser> users = freeflowRole.getUsers();
								if (users.contains(user) && !ffad.contains(attch)) {
									ffad.add(attch);
								}
							}

						}
					}
				}
			}
		}
		return ffad;
	}

	/**
	 * 根据应用id查询所有可以发起的流程
	 * 
	 * @param systemId
	 *            应用id
	 * @param starter
	 *            发起人
	 * @return
	 */
	public List<FreeflowDefinition> getCanStartFreeflowDefs(String systemId, String starter) {
		// 得到所有freeflowDefs
		List<FreeflowDefinition> allFlowDef = getAllFreeflowDefs();
		// Matches are gathered in a HashSet, so the returned list does not follow definition
		// order; null is returned instead of an empty list when no flow matches.
		Set<FreeflowDefinition> freeflowDefinitions = null;
		if (null != allFlowDef && !allFlowDef.isEmpty()) {
			freeflowDefinitions = new HashSet<FreeflowDefinition>();
			for (FreeflowDefinition freeflowDefinition : allFlowDef) {
				// 应用id正确
				if (systemId.equals(freeflowDefinition.getSystemId())) {
					// 获取starters
					List<FreeflowRole> starts = freeflowDefinition.getStarters();
					if (null != starts && !starts.isEmpty()) {
						// 开始找出可以发起该流程的
						for (FreeflowRole freeflowRole : starts) {
							// 判断是否存在
							IUser user = JDBCUsersCache.getInstance().getUser(starter);
							List<IUser> users = freeflowRole.getUsers();
							if (users.contains(user) && !freeflowDefinitions.contains(freeflowDefinition)) {
								freeflowDefinitions.add(freeflowDefinition);
							}
						}
					}
				}
			}
		}
		if (null != freeflowDefinitions && !freeflowDefinitions.isEmpty()) {
			List<FreeflowDefinition> fd = new ArrayList<FreeflowDefinition>();
			fd.addAll(freeflowDefinitions);
			return fd;
		}
		return null;
	}

	/**
	 * 获取下一个经办人
	 * 
	 * @param currentProcessor
	 * @return
	 */
	public List<IUser> getNextProcessors(FreeflowDefinition freeflowDef, String currentProcessor) {
		// Returns the union of next-role users for every processor rule whose current roles
		// contain currentProcessor, with no script or organisation filter, or null when nothing
		// qualifies. Example: rule R1 with roles [A] and next roles [B, C], processor in A,
		// B={u1,u2}, C={u2,u3} yields u1, u2, u3 once each.
		List<FreeflowProcessorDefinition> processors = freeflowDef.getProcessors();
		Set<IUser> nextUsers = null;
		if (null != processors && !processors.isEmpty()) {
			nextUsers = new HashSet<IUser>();
			for (FreeflowProcessorDefinition freeflowProcessorDefinition : processors) {
				List<String> currentProcessors = freeflowProcessorDefinition.getRoleIds();
				if (null != currentProcessors && !currentProcessors.isEmpty()) {
					for (String roleId : currentProcessors) {
						FreeflowRole roles = this.roles.get(roleId);
						if (roles == null) {
							// A role missing from the cache triggers one full role reload, and a
							// role still missing after it is skipped.
							loadRole();
							roles = this.roles.get(roleId);
							if (roles == null) {
								continue;
							}
						}
						// A null user, or one not in the role's list, skips this role; next-role
						// ids missing from the cache are skipped without a reload, unlike
						// current-role ids.
						IUser user = JDBCUsersCache.getInstance().getUser(currentProcessor);
						if (!BeanUtils.emptyCollection(roles.getUsers()) && (user != null)
								&& roles.getUsers().contains(user)) {
							List<IUser> temp = new ArrayList<IUser>();
							List<String> nextProcessors = freeflowProcessorDefinition.getNextRoleIds();
							if (!BeanUtils.emptyCollection(nextProcessors)) {
								for (String nextRoleId : nextProcessors) {
									FreeflowRole role = this.roles.get(nextRoleId);
									if (role != null) {
										List<IUser> users = role.getUsers();
										if (!BeanUtils.emptyCollection(users)) {
											temp.addAll(users);
										}
									}
								}
							}
							if (!BeanUtils.emptyCollection(temp)) {
								nextUsers.addAll(temp);
							}
						}
					}
				}
			}
		}
		// The set removes users reachable through several rules or roles, and copying it to a list
		// gives no defined order.
		if (null != nextUsers && !nextUsers.isEmpty()) {
			List<IUser> tmp = new ArrayList<IUser>();
			tmp.addAll(nextUsers);
			return tmp;
		}
		return null;
	}

	/**
	 * 获取下一个节点的处理者
	 * 
	 * @param freeflow
	 *            流程
	 * @param currentProcessor
	 *            当前处理人
	 * @return
	 */
	public List<IUser> getNextProcessors(IFreeflow freeflow, String currentProcessor) {
		// Same traversal as the definition overload, but each rule's candidate users are narrowed
		// by that rule's condition script when it has content, then by its organisation filter,
		// before they join the union.
		FreeflowDefinition freeflowDef = freeflow.getFreeflowDef();
		List<FreeflowProcessorDefinition> processors = freeflowDef.getProcessors();
		Set<IUser> nextUsers = null;
		if (null != processors && !processors.isEmpty()) {
			nextUsers = new HashSet<IUser>();
			for (FreeflowProcessorDefinition freeflowProcessorDefinition : processors) {
				List<String> currentProcessors = freeflowProcessorDefinition.getRoleIds();
				if (null != currentProcessors && !currentProcessors.isEmpty()) {
					for (String roleId : currentProcessors) {
						FreeflowRole roles = this.roles.get(roleId);
						if (roles == null) {
							loadRole();
							roles = this.roles.get(roleId);
							if (roles == null) {
								continue;
							}
						}
						IUser user = JDBCUsersCache.getInstance().getUser(currentProcessor);
						if (!BeanUtils.emptyCollection(roles.getUsers()) && (user != null)
								&& roles.getUsers().contains(user)) {
							List<IUser> temp = new ArrayList<IUser>();
							List<String> nextProcessors = freeflowProcessorDefinition.getNextRoleIds();
							if (!BeanUtils.emptyCollection(nextProcessors)) {
								for (String nextRoleId : nextProcessors) {
									FreeflowRole role = this.roles.get(nextRoleId);
									if (role != null) {
										List<IUser> users = role.getUsers();
										if (!BeanUtils.emptyCollection(users)) {
											temp.addAll(users);
										}
									}
								}
							}
							if (!BeanUtils.emptyCollection(temp)) {
								String scriptId = freeflowProcessorDefinition.getConditionScriptId();
								// The script is resolved here only to decide whether to filter;
								// filterByScript resolves it again and runs it. A rule without
								// script content keeps all its candidates.
								String scriptContent = getScriptContent(scriptId);
								if (!StringUtils.isEmpty(scriptContent)) {
									// Depending on the rule's script type, the script can replace
									// the candidates with another user list or drop them all.
									temp = filterByScript(freeflow, freeflowProcessorDefinition, temp);
								}
							}

							// The organisation filter runs after the script, so it also applies to
							// users the script itself returned.
							if (!BeanUtils.emptyCollection(temp)) {
								// 按组织信息过滤
								temp = filterByOrg(freeflowProcessorDefinition, temp);
							}
							if (!BeanUtils.emptyCollection(temp)) {
								nextUsers.addAll(temp);
							}
						}
					}
				}
			}
		}
		if (null != nextUsers && !nextUsers.isEmpty()) {
			List<IUser> tmp = new ArrayList<IUser>();
			tmp.addAll(nextUsers);
			return tmp;
		}
		return null;
	}

	/**
	 * 获取下一个节点可选的角色，每个角色只带可选的处理人（已按条件脚本和组织信息过滤），供按角色选择下一步处理人
	 * 
	 * @param freeflow
	 *            流程
	 * @param currentProcessor
	 *            当前处理人
	 * @return 角色列表，没有可选处理人时为空列表
	 */
	public List<FreeflowRole> getNextRoleProcessors(IFreeflow freeflow, String currentProcessor) {
		// Uses the script- and organisation-filtered users, so each returned role carries only
		// users that passed those filters.
		return buildNextRoles(freeflow.getFreeflowDef(), getNextProcessors(freeflow, currentProcessor), currentProcessor);
	}

	/**
	 * 获取流程定义下一个节点可选的角色，每个角色只带可选的处理人（不按条件脚本和组织信息过滤）
	 */
	public List<FreeflowRole> getNextRoleProcessors(FreeflowDefinition freeflowDef, String currentProcessor) {
		// Same grouping, but over the unfiltered users from the definition overload.
		return buildNextRoles(freeflowDef, getNextProcessors(freeflowDef, currentProcessor), currentProcessor);
	}

	/**
	 * Turns a flat user list back into per-role groups: next-role ids are collected from every
	 * rule whose current roles contain the processor, in rule order without repeats, and each such
	 * role is returned as a fresh copy holding only its users found in nextUsers. Roles left with
	 * no users are omitted, and the result is empty rather than null when there is nothing to
	 * return.
	 */
	private List<FreeflowRole> buildNextRoles(FreeflowDefinition freeflowDef, List<IUser> nextUsers, String currentProcessor) {
		List<FreeflowRole> nextRoles = new ArrayList<FreeflowRole>();
		List<FreeflowProcessorDefinition> processors = freeflowDef.getProcessors();
		if (BeanUtils.emptyCollection(nextUsers) || BeanUtils.emptyCollection(processors)) {
			return nextRoles;
		}
		Set<String> roleIds = new LinkedHashSet<String>();
		for (FreeflowProcessorDefinition processorDef : processors) {
			// Membership here is checked with containsUser on the user id, whereas
			// getNextProcessors compares IUser objects from JDBCUsersCache.
			if (!BeanUtils.emptyCollection(processorDef.getNextRoleIds())
					&& isUserBelongToRoles(currentProcessor, processorDef.getRoleIds())) {
				roleIds.addAll(processorDef.getNextRoleIds());
			}
		}
		for (String roleId : roleIds) {
			// Unlike getNextProcessors, a missing next role triggers a role reload through
			// getFreeflowRole.
			FreeflowRole role = getFreeflowRole(roleId);
			if (role == null || BeanUtils.emptyCollection(role.getUsers())) {
				continue;
			}
			List<IUser> users = new ArrayList<IUser>();
			for (IUser user : role.getUsers()) {
				// Keeps the role's own user order and drops duplicates within the role; a user in
				// two roles appears in both copies.
				if (nextUsers.contains(user) && !users.contains(user)) {
					users.add(user);
				}
			}
			if (!users.isEmpty()) {
				// A new FreeflowRole is built so the narrowed user list never replaces the users
				// of the cached role shared by other lookups.
				FreeflowRole nextRole = new FreeflowRole();
				nextRole.setId(role.getId());
				nextRole.setName(role.getName());
				nextRole.setCode(role.getCode());
				nextRole.setOrder(role.getOrder());
				nextRole.setRemark(role.getRemark());
				nextRole.setValid(role.isValid());
				nextRole.setUsers(users);
				nextRoles.add(nextRole);
			}
		}
		return nextRoles;
	}

	/**
	 * 脚本过滤
	 * 
	 * @param processorDef
	 * @param users
	 * @return
	 */
	public List<IUser> filterByScript(IFreeflow freeflow, FreeflowProcessorDefinition processorDef, List<IUser> users) {
		// Exposes the current action helper, its user, the candidate list, the flow, the rule, the
		// flow's business object and the DAO factory to the script under fixed names.
		ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine();
		ActionHelper actionHelper = ActionHelperAuditor.getInstance().getActionHelper();
		IUser user = JDBCUsersCache.getInstance().getUser(actionHelper.getId());
		engine.put("actionHelper", actionHelper);
		engine.put("currentUser", user);
		engine.put("processors", users);
		engine.put("freeflow", freeflow);
		engine.put("processorDef", processorDef);
		// loadBusiness runs before getBusiness so the script sees the business object loaded for
		// this flow.
		freeflow.loadBusiness(null);
		engine.put("business", freeflow.getBusiness());
		engine.put("daoFactory", DaoFactory.getInstance());
		// 得到脚本id
		String scriptId = processorDef.getConditionScriptId();
		String scriptContent = getScriptContent(scriptId);
		// Results start empty, so a blank script or a script that evaluates to null yields an
		// empty list, not the input users.
		List<IUser> results = new ArrayList<IUser>();
		if (!StringUtils.isEmpty(scriptContent)) {
			// Turns the HTML entities and the percent-encoded quote back into the characters they
			// stand for before evaluation, e.g. a &lt; b becomes a < b.
			scriptContent = scriptContent.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"")
					.replaceAll("&#39;", "'");
			try {
				Object o = engine.eval(scriptContent); // 运算脚本
				if (o != null) {
					// A list-type script must return user ids, and each is resolved to an IUser
					// through JDBCUsersCache; a condition-type script's result is read as a
					// boolean from its toString, where only the text true, in any case, keeps the
					// whole candidate list and anything else returns null.
					if(!processorDef.isConditionScriptType()) {
						List<String> list = (List<String>) o;
						if (!BeanUtils.emptyCollection(list)) {
							for (String s : list) {
								results.add(JDBCUsersCache.getInstance().getUser(s));
							}
						}
					} else {
						Boolean b=Boolean.valueOf(o.toString());
						if(!b) {
							results = null;
						} else {
							results=users;
						}
					}
					
				}
			} catch (Exception e) {
				// Any evaluation or cast error is rethrown with the script text embedded, which
				// ends the whole next-processor computation.
				throw new PlatformException("执行脚本引擎时发生异常,执行的脚本为->[\r\n" + scriptContent + "\r\n],请联系系统管理员!", e);
			}

		}
		// Removes every binding added above from engine scope so the engine keeps none of this
		// call's objects afterwards.
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("actionHelper");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("currentUser");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("processors");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("freeflow");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("processorDef");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("business");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("daoFactory");
		return results;

	}

	/**
	 * 获取脚本内容
	 * 
	 * @param scriptId
	 *            脚本id
	 * @return
	 */
	public String getScriptContent(String scriptId) {
		// Returns an empty string when no script is registered under the id, which callers treat
		// as no filter; otherwise it returns the content with the same entity decoding as
		// filterByScript.
		IScript scriptObj = ScriptEngineBuilder.getInstance().getIScript(scriptId);
		String script = "";
		if (scriptObj != null) {
			script = scriptObj.getScript().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"")
					.replaceAll("&#39;", "'");
		}
		return script;
	}

	/**
	 * 根据组织特性对人员进行过滤
	 * 
	 * @param processorDef
	 * @param users
	 * @return
	 */
	public List<IUser> filterByOrg(FreeflowProcessorDefinition processorDef, List<IUser> users) {
		// A blank filter type or ALL returns the input list itself; DEPT builds a new list of
		// users whose department equals ActionHelper.getShareDepartment().
		if (!StringUtils.isEmpty(processorDef.getFilterType()) && !"ALL".equals(processorDef.getFilterType())) {
			// 按照过滤条件过滤
			List<IUser> result = new ArrayList<IUser>();
			if (!BeanUtils.emptyCollection(users)) {
				for (IUser user : users) {
					if ("DEPT".equals(processorDef.getFilterType())) {
						// 按照部门进行过滤
						if (user.getDepartment().equals(ActionHelper.getShareDepartment())) {
							result.add(user);
						}
					} else if ("ORG".equals(processorDef.getFilterType())) {
						// 按照单位进行过滤

					}
				}
			}
			return result;
		} else {
			return users;
		}
	}

	/**
	 * 获取角色信息
	 * 
	 * @param roleId
	 * @return
	 */
	public FreeflowRole getFreeflowRole(String roleId) {
		// Falls back to a full role reload on a miss and returns null if the id is still unknown,
		// so each lookup of an unknown id queries every role again.
		FreeflowRole role = roles.get(roleId);
		if (role == null) {
			loadRole();
			role = roles.get(roleId);
		}
		return role;
	}

	/**
	 * 判断用户是否属于该角色
	 * 
	 * @param userId
	 * @param roles
	 * @return
	 */
	public boolean isUserBelongToRoles(String userId, List<String> roles) {
		// An empty user id or role list gives false; otherwise the result is true at the first
		// role, in list order, whose containsUser accepts the id, with uncached ids reloaded
		// first.
		if (StringUtils.isEmpty(userId) || (BeanUtils.emptyCollection(roles))) {
			return false;
		}
		for (String roleId : roles) {
			FreeflowRole role = getFreeflowRole(roleId);
			if (role != null && role.containsUser(userId)) {
				return true;
			}
		}
		return false;
	}

	public List<FreeflowRole> getAllRoles() {
		// Snapshot copy of the cached roles in HashMap order; changing it does not touch the
		// cache.
		List<FreeflowRole> ros = new ArrayList<FreeflowRole>();
		for (FreeflowRole role : roles.values()) {
			ros.add(role);
		}
		return ros;
	}

	/**
	 * 通过角色获取签字构件信息
	 * 
	 * @param freeflowDef
	 * @param processor
	 * @return
	 */
	public FreeflowSignatureDefinition getFreeflowSignatureDef(FreeflowDefinition freeflowDef, String processor) {
		// Returns the first valid signature definition, in the definition's list order, whose
		// roles include the processor, or null; later matches are ignored, so list order decides
		// which one a user gets.
		List<FreeflowSignatureDefinition> signatureDefs = freeflowDef.getSignatures();
		if (!BeanUtils.emptyCollection(signatureDefs)) {
			for (FreeflowSignatureDefinition signatureDef : signatureDefs) {
				if (signatureDef.isValid()) {
					List<String> roleIds = signatureDef.getRoleIds();
					// 判断用户是否有权限进行签字
					if (isUserBelongToRoles(processor, roleIds)) {
						return signatureDef;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据用户id查找角色列表
	 * 
	 * @param userId
	 * @return
	 */
	public List<FreeflowRole> findUserRoles(String userId) {
		// An empty cache triggers a reload before matching, so roles are present even if nothing
		// loaded them before.
		if (roles == null || roles.size() == 0) {
			loadRole();
		}
		List<FreeflowRole> result = new ArrayList<FreeflowRole>();
		if (roles != null && roles.size() > 0) {
			for (Map.Entry<String, FreeflowRole> entry : roles.entrySet()) {
				FreeflowRole role = entry.getValue();
				List<IUser> users = role.getUsers();
				if (!BeanUtils.emptyCollection(users)) {
					for (IUser user : users) {
						// Matches by user id string rather than IUser equality, and the break
						// stops scanning a role once the user is found, so each role is added at
						// most once.
						if (userId.equals(user.getUserId())) {
							result.add(role);
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 根据用户id 查找用户角色编码（去重）
	 * 
	 * @param userId
	 * @return
	 */
	public List<String> findUserRoleCodes(String userId) {
		List<String> results = new ArrayList<String>();
		// Keeps the first occurrence of each non-empty role code in the order findUserRoles
		// returns roles, e.g. roles coded MGR, MGR, AUD give [MGR, AUD].
		List<FreeflowRole> roles = findUserRoles(userId);
		if (!BeanUtils.emptyCollection(roles)) {
			for (FreeflowRole role : roles) {
				String code = role.getCode();
				if (!StringUtils.isEmpty(code) && !results.contains(code)) {
					results.add(code);
				}
			}
		}
		return results;
	}

	/**
	 * 获取当前用户可以操作的意见签字
	 * 
	 * @param freeflowDef
	 *            流程定义
	 * @param userId
	 *            用户id
	 * @return
	 */
	public List<FreeflowOpinionTypeDefinition> findUserOpinionTypes(FreeflowDefinition freeflowDef, String userId) {
		// Never returns null; only valid opinion types whose role ids include the user are kept,
		// in the definition's order.
		List<FreeflowOpinionTypeDefinition> opinionTypeDefinitions = new ArrayList<FreeflowOpinionTypeDefinition>();
		if (!BeanUtils.emptyCollection(freeflowDef.getOpinionTypeDefs())) {
			for (FreeflowOpinionTypeDefinition def : freeflowDef.getOpinionTypeDefs()) {
				if (def.isValid()) {
					List<String> roles = def.getRoleIds();
					if (!BeanUtils.emptyCollection(roles) && isUserBelongToRoles(userId, roles)) {
						opinionTypeDefinitions.add(def);
					}
				}
			}
		}
		return opinionTypeDefinitions;
	}

	/**
	 * 判断是否包含该意见签字
	 * 
	 * @param freeflowDef
	 * @param userId
	 * @param opinionType
	 * @return
	 */
	public boolean isUserContainsOpinionType(String userId, FreeflowDefinition freeflowDef, String opinionType) {
		// True when any opinion type available to the user has a code equal to opinionType; an
		// unknown code or a user without matching roles gives false.
		List<FreeflowOpinionTypeDefinition> list = findUserOpinionTypes(freeflowDef, userId);
		if (!BeanUtils.emptyCollection(list)) {
			for (FreeflowOpinionTypeDefinition def : list) {
				if (opinionType.equals(def.getOpinionTypeCode())) {
					return true;
				}
			}
		}
		return false;
	}

}
