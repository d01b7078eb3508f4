/*
 * Implements the freeflow manager: most methods hand reads and writes to one FreeflowDAO, and a
 * few drive an instance through IFreeflow. transition, finish, copyReader and the public
 * loadFreeflow each open, commit and close their own connection only when the caller passes a null
 * or closed one; otherwise the commit is left to the caller. transition and copyReader resolve the
 * instance from a step id and load it in full, and finish loads it in full as well. Every
 * transition, sendback and revoke overload ends in the seven-argument transition. Other methods
 * group DAO rows into maps keyed by LCBH, compute step deadlines from cached definitions, build
 * attachment records and files, and run configured SQL with values bound from a
 * FreeflowEnvironment.
 */
package com.fenrito.platform.freeflow.manager;

import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.dao.FreeflowDAO;
import com.fenrito.platform.freeflow.domain.FreeflowActionDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowAttachmentDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowOpinionTypeDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowParameterDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowProcessorDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.domain.FreeflowSignatureDefinition;
import com.fenrito.platform.freeflow.engine.FreeflowEnvironment;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.event.WorkflowAttachmentHandler;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.io.File;
import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaMap;
import org.apache.commons.fileupload.FileItem;

/**
 * 自由流管理器实现
 * @ClassName: FreeflowManager
 * 
 */
public class FreeflowManager implements IFreeflowManager {
	/**
	 * 数据访问对象
	 */
	private final FreeflowDAO dao = new FreeflowDAO();

	/**
	 * 查询自由流定义对应的业务角色
	 * @param freeflowDefId 自由流定义编号  
	 * @return 返回角色列表
	 */
	@Override
	public List<FreeflowRole> queryRoles(String freeflowDefId) {
		return dao.queryRoles(freeflowDefId);
	}

	/**
	 * 查询自由流定义，若参数freeflowDefId为空则查询所有的自由流定义
	 * @param freeflowDefId 自由流定义编号 
	 * @return 返回自由流列表
	 */
	@Override
	public List<FreeflowDefinition> queryFreeflowDefs(String freeflowDefId) {
		return dao.queryFreeflowDefs(freeflowDefId);
	}

	/**
	 * 查询自由流环节定义，若参数freeflowDefId为空则查询所有自由流环节
	 * @param freeflowDefId 自由流定义编号
	 * @return 返回自由流处理人列表
	 */
	@Override
	public List<FreeflowProcessorDefinition> queryProcessorDefs(String freeflowDefId) {
		return dao.queryProcessorDefs(freeflowDefId);
	}

	/**
	 * 查询自由流事件，若参数freeflowDefId为空则查询所有自由流事件
	 * @param freeflowDefId
	 * @return 返回自由流事件列表
	 */
	@Override
	public List<FreeflowActionDefinition> queryActionDefs(String freeflowDefId) {
		return dao.queryActionDefs(freeflowDefId);
	}

	/**
	 * 查询自由流附件定义，若参数freeflowDefId为空则查询所有自由流附件定义
	 * @param freeflowDefId 自由流定义编号
	 * @return 返回自由流附件列表
	 */
	@Override
	public List<FreeflowAttachmentDefinition> queryAttachmentDefs(String freeflowDefId) {
		return dao.queryAttachmentDefs(freeflowDefId);
	}

	/**
	 * 查询自由流参数定义，若参数freeflowDefId为空则查询所有自由流参数定义
	 * @param freeflowDefId 自由流定义编号
	 * @return 返回自由流参数列表
	 */
	@Override
	public List<FreeflowParameterDefinition> queryParameterDefs(String freeflowDefId) {
		return dao.queryParameterDefs(freeflowDefId);
	}
	
	/**
	 * 查询自由流发起人定义列表参数freeflowDefId为空则查询所有自由流
	 * @param freeflowDefId
	 * @return 返回自由流发起人列表
	 */
	@Override
	public Map<String, List<FreeflowRole>> queryStarterDefs(String freeflowDefId) {
		// Rows are grouped by the LCBH column into one role list per key, each row converted to a
		// FreeflowRole; e.g. rows (F1,r1), (F1,r2), (F2,r3) give {F1:[r1,r2], F2:[r3]}.
		List<DynaBean> rolebeans = dao.queryStarterDefs(freeflowDefId);
		// Stays null when the DAO returns null or no rows, so callers get null rather than an
		// empty map.
		Map<String, List<FreeflowRole>> starts = null;
		if(null != rolebeans && !rolebeans.isEmpty()) {
			starts = new HashMap<String, List<FreeflowRole>>();
			for(DynaBean bean : rolebeans) {
				String lcbh = BeanUtils.getString(bean, "LCBH");
				List<FreeflowRole> roles = starts.get(lcbh);
				if(null == roles) {
					roles = new ArrayList<FreeflowRole>();
				}
				roles.add(BeanUtils.convert(bean, FreeflowRole.class));
				// Putting the list back is what stores a newly created list; for an existing key
				// it rewrites the same reference.
				starts.put(lcbh, roles);
			}
		}
		return starts;
	}
	
	/**
	 * 查询自由流业务表和流程表字段的映射关系，若参数freeflowDefId为空则查询所有的业务信息
	 * @return 自由流业务表和流程表字段与值的映射关系
	 */
	@Override
	public Map<String, Map<String, String>> queryFieldRelation(String freeflowDefId) {
		List<DynaBean> fieldRelationbeans = dao.queryFieldRelation(freeflowDefId);
		// Null, not an empty map, when there are no rows.
		Map<String, Map<String, String>> fieldRelationMap = null;
		if(null != fieldRelationbeans && !fieldRelationbeans.isEmpty()) {
			fieldRelationMap = new HashMap<String, Map<String, String>>();
			for(DynaBean bean : fieldRelationbeans) {
				String lcbh = BeanUtils.getString(bean, "LCBH");
				String ywzd = BeanUtils.getString(bean, "YWZD");
				String lczd = BeanUtils.getString(bean, "LCZD");
				Map<String, String> realations = fieldRelationMap.get(lcbh);
				if(null == realations) {
					realations = new HashMap<String, String>();
				}
				
				// Inner maps are keyed by LCZD and hold YWZD, e.g. a row with LCBH F1, YWZD NAME
				// and LCZD TITLE gives {F1:{TITLE:NAME}}; a repeated LCZD under one LCBH keeps the
				// last row's YWZD.
				realations.put(lczd, ywzd);
				fieldRelationMap.put(lcbh, realations);
			}
		}
		return fieldRelationMap;
	}
	
	/**
	 * 持久化 IFreeflow 对象
	 * @param connection  数据库连接
	 * @param freeflow 自由流实例
	 * @return 实例保存记录数
	 */
	@Override
	public int saveFreeflow(Connection connection, IFreeflow freeflow) {
		return dao.saveFreeflow(connection, freeflow);
	}

	/**
	 * 持久化 FreeflowStep 对象
	 * @param connection 数据库连接
	 * @param step 自由流步骤
	 */
	@Override
	public void saveStep(Connection connection, IFreeflowStep step) {
		dao.saveStep(connection, step);
	}

	/**
	 * 启动自由流
	 * @param connection 数据库连接
	 * @param freeflowDefId 自由流定义编号
	 * @param starter 流程发起人
	 * @param business 自由流绑定的业务信息
	 * @return 返回自由流实例
	 */
	@Override
	public IFreeflow start(Connection connection, String freeflowDefId,
											               String starter, DynaBean business) {
		// The factory builds an instance for the definition, the business bean is wrapped by that
		// instance, and init receives it before start is called with the starter; the started
		// instance is returned.
		IFreeflow freeflow = FreeflowFactory.createFreeflow(freeflowDefId);
		IBusiness bus = freeflow.buildBusiness(business);
		freeflow.init(bus);
		freeflow.start(connection, starter); // 启动流程
		return freeflow;
	}

	/**
	 * 启动自由流，业务数据以Map（键为业务表字段名）传入
	 */
	@Override
	public IFreeflow start(Connection connection, String freeflowDefId, String starter, Map<String, Object> business) {
		// LazyDynaMap exposes the map's entries as DynaBean properties, so the DynaBean overload
		// does the work.
		return start(connection, freeflowDefId, starter, new LazyDynaMap(business));
	}

	/**
	 * 流转流程
	 * @param connection 数据库连接
	 * @param stepId 当前步骤编号
	 * @param nextProcessors 下一步骤处理人列表
	 * @param signature 签章名称
	 * @return 返回自由流实例
	 */
	@Override
	public IFreeflow transition(Connection connection, String stepId,
									List<String> nextProcessors, String signature) {
		// The (Date) cast picks the overload with a time limit; a bare null would match both
		// six-argument overloads and fail to compile.
		return transition(connection, stepId, nextProcessors, (Date) null, signature , null );
	}
	
	/**
	 * 流转流程
	 * @param connection 数据库连接
	 * @param stepId 当前步骤编号
	 * @param nextProcessors 下一步骤处理人列表
	 * @param signature 签章名称
	 * @return 返回自由流实例
	 */
	@Override
	public IFreeflow transition(Connection connection, String stepId,
			List<String> nextProcessors, String signature, String opinion) {
		// Same routing with an opinion; the next overload supplies a null remark.
		return transition(connection, stepId, nextProcessors, (Date) null, signature , opinion);
	}

	/**
	 * 流转流程
	 * @param connection 数据库连接
	 * @param stepId 当前步骤编号
	 * @param nextProcessors 下一步骤处理人列表
	 * @param timeLimit 下一步骤实例期限，为空的话根据自由流定义默认期限计算
	 * @param signature 签章名称
	 * @return 返回自由流实例
	 */
	@Override
	public IFreeflow transition(Connection connection, String stepId,
									List<String> nextProcessors, Date timeLimit, 
												String signature) {
		// timeLimit is typed Date, so this resolves to the six-argument Date overload with a null
		// opinion.
		return transition(connection, stepId, nextProcessors, timeLimit, signature, null );
	}
	
	/**
	 * 流转流程
	 * @param connection 数据库连接
	 * @param stepId 当前步骤编号
	 * @param nextProcessors 下一步骤处理人列表
	 * @param timeLimit 下一步骤实例期限，为空的话根据自由流定义默认期限计算
	 * @param signature 签章名称
	 * @return 返回自由流实例
	 */
	@Override
	public IFreeflow transition(Connection connection, String stepId,
			List<String> nextProcessors, Date timeLimit, String signature, String opinion) {
		return transition(connection, stepId, nextProcessors, timeLimit, signature, opinion, null);
	}

	/**
	 * 流转流程，下一步骤期限按自由流定义计算，并记录当前步骤的处理办法（备注）
	 */
	@Override
	public IFreeflow transition(Connection connection, String stepId,
			List<String> nextProcessors, String signature, String opinion, String remark) {
		// There is only one seven-argument overload, so the untyped null lands in timeLimit.
		return transition(connection, stepId, nextProcessors, null, signature, opinion, remark);
	}

	/**
	 * 流转流程，并记录当前步骤的处理办法（备注）
	 */
	@Override
	public IFreeflow transition(Connection connection, String stepId,
			List<String> nextProcessors, Date timeLimit, String signature, String opinion, String remark) {
		// hasConnection records whether the caller owns the transaction: a null or closed
		// connection is replaced by a new one with auto-commit off, and only that self-opened
		// connection is committed, rolled back and closed here. With the caller's connection
		// nothing is committed or rolled back, so both are left to the caller.
		boolean hasConnection = false;
		try {
			hasConnection = (connection != null && !connection.isClosed());
			if(!hasConnection) {
				connection = new JdbcDAO().getConnection();
				connection.setAutoCommit(false);
			}
			
			// Throws PlatformException when the step has no instance, before anything is loaded.
			String workflowId = queryFreeflowId(connection, stepId);
			
			// The instance is loaded with fetchAll on this same connection, so it sees work done
			// earlier in the same transaction.
			IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(connection, workflowId, true);
			freeflow.transition(connection, stepId,	nextProcessors, timeLimit, signature, opinion, remark);
			
			if(!hasConnection) {
				connection.commit();
			}
			
			return freeflow;
		}catch(Exception e) {
			if(!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new PlatformException("流程流转时发生异常：" + e.getMessage(), e);
		}finally{
			if(!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	/**
	 * 流程退回重办
	 * @param connection 数据库连接
	 * @param stepId 待退回的步骤编号
	 * @param nextProcessors 退回步骤处理人列表
	 * @return 自由流实例
	 */
	@Override
	public IFreeflow sendback(Connection connection, String stepId,
			List<String> nextProcessors) {
		// The only four-argument overload takes a signature, so sending back is an ordinary
		// transition to the given processors with null signature and time limit.
		return transition(connection, stepId, nextProcessors, null);
	}
	
	/**
	 * 流程退回重办
	 * @param connection 数据库连接
	 * @param stepId 待退回的步骤编号
	 * @param nextProcessors 退回步骤处理人列表
     * @param timeLimit 退回步骤期限
	 * @return 自由流实例
	 */
	@Override
	public IFreeflow sendback(Connection connection, String stepId,
			List<String> nextProcessors, Date timeLimit) {
		// Five arguments with a Date resolve to the time-limit overload, with a null signature.
		return transition(connection, stepId, nextProcessors, timeLimit, null);
	}

	@Override
	public IFreeflow finish(Connection connection, String stepId, String processor, String signature, String opinion) {
		// Same connection ownership rule as transition.
		boolean hasConnection = false;
		try {
			hasConnection = (connection != null && !connection.isClosed());
			if(!hasConnection) {
				connection = new JdbcDAO().getConnection();
				connection.setAutoCommit(false);
			}

			String workflowId = queryFreeflowId(connection, stepId);

			IFreeflow freeflow = loadFreeflow(connection, workflowId, true);
			freeflow.finish(connection, stepId, processor, signature, opinion);
            // Steps are reloaded after finish so the count below works on the steps as finish left
            // them.
            freeflow.loadStepInfo(connection);
            List<IFreeflowStep> steps = freeflow.getCurrentSteps();

            // The instance itself is closed only when fewer than two current steps remain, or
            // fewer than two of them are SINGLE_MASTER or MULTI_MASTER. E.g. one master step and
            // two steps of other types give size 1, so it closes; two master steps give size 2, so
            // only the step was finished and the instance state is left as it was.
            boolean canFinish = false;
            if (steps.size() < 2)
            {
                canFinish = true;
            }
			else  {
                int size = 0;
                for (IFreeflowStep step : steps) {
                    if (step.getProcessType() == ProcessType.SINGLE_MASTER || step.getProcessType() == ProcessType.MULTI_MASTER) {
                        size ++;
                    }
                }
                if ( size < 2) {
                    canFinish = true;
                }
            }
            // Finisher, date and both state forms, the enum and its code, are set on the object
            // before the DAO writes them.
            if (canFinish) {
                freeflow.setFinisher( processor );
                freeflow.setFinishDate(new Date());
                freeflow.setFreeflowState(WorkflowState.Finished);
                freeflow.setState(WorkflowState.getFinishedCode());
                dao.finishWorkflow( connection, freeflow );
            }
			if(!hasConnection) {
				connection.commit();
			}
			return freeflow;	
		}catch(Exception e) {
			if(!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new PlatformException("流程流转时发生异常：" + e.getMessage(), e);
		}finally{
			if(!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	/**
	 * 流程撤消
	 * @param connection 数据库连接
	 * @param stepId 要撤消的步骤编号
	 * @return 自由流实例
	 */
	@Override
	public IFreeflow revoke(Connection connection, String stepId) {
		// Revoking routes the step through transition to the current user alone, taken from
		// ActionHelper.getShareId, with no signature.
		List<String> processors = new ArrayList<String>();
		processors.add(ActionHelper.getShareId());
		return transition(connection, stepId, processors,  null);
	}

	/**
	 * 持久化自由流事件记录
	 * @param connection 数据库连接
	 * @param actionId 自由流事件编码
	 * @param stepId 步骤编号
	 * @param processor 事件处理人
	 */
	@Override
	public void saveActionInfo(Connection connection, String actionId,
			String stepId, String processor) {
		
		// Action records are written by the workflow engine's manager, not by the freeflow DAO.
		WorkflowFactory.getWorkflowManager().saveActionInfo(connection, actionId, stepId, processor);
	}

	/**
	 * 设置流程参数
	 * @param connection 数据库连接
	 * @param freeflowId 自由流实例编码
	 * @param name 参数名称
	 * @param value 参数值
	 */
	@Override
	public void setParameter(Connection connection, String freeflowId, String name, String value) {
		dao.setParameter(connection, freeflowId, name, value);
	}

	/**
	 * 加载自由流实例
	 * @param connection 数据库连接 
	 * @param freeflowId 自由流编号
	 * @param fetchAll 是否获取全部数据，若为false则只获取自由流实体，不获取业务对象和步骤信息
	 * @return 返回自由流实例
	 */
	@Override
	public IFreeflow loadFreeflow(Connection connection, String freeflowId, boolean fetchAll) {
		// Same connection ownership rule as transition, but failures are wrapped in
		// WorkflowException.
		boolean hasConnection = false;
		try {
			hasConnection = (connection != null && !connection.isClosed());
			if(!hasConnection) {
				connection = new JdbcDAO().getConnection();
				connection.setAutoCommit(false);
			}
			
			IFreeflow freeflow = loadFreeflow(connection, freeflowId);
			// Without fetchAll only the instance itself is read; with it, business, step info and
			// attachments are loaded in that order on this connection.
			if(fetchAll) {
				freeflow.loadBusiness(connection);
				freeflow.loadStepInfo(connection);
				freeflow.loadAttachments(connection);
			}
			
			if(!hasConnection) {
				connection.commit();
			}
			
			return freeflow;
		}catch(Exception e) {
			if(!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new WorkflowException("加载自由流实例信息时发生异常：" + e.getMessage(), e);
		}finally{
			if(!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}
	
	/**
	 * 加载自由流实例
	 * @param freeflowId 自由流实例编号
	 * @return 返回加载的自由流实体
	 */
	private IFreeflow loadFreeflow(Connection connection, String freeflowId) {
		// Returns what the DAO yields for the id; the public overload calls methods on it at once
		// when fetchAll is set.
		return dao.queryFreeflow(connection, freeflowId);
	}

	/**
	 * 更新流程期限
	 * @param connection 数据库连接
	 * @param freeflowId 自由流编号
	 * @param timeLimit 期限
	 */
	@Override
	public void updateFreeflowTimeLimit(Connection connection, String freeflowId, Date timeLimit) {
		dao.updateFreeflowTimeLimit(connection, freeflowId, timeLimit);
	}
	
	/**
	 * 更新自由流环节期限
	 * @param connection 数据库连接
	 * @param freeflowStepId 自由流环节编号
	 * @param timeLimit 期限
	 */
	@Override
	public void updateFreeflowStepTimeLimit(Connection connection, String freeflowStepId, Date timeLimit) {
		dao.updateFreeflowStepTimeLimit(connection, freeflowStepId, timeLimit);
	}

	/**
	 * 写入流程实例编号到业务数据
	 * @param connection 数据库连接
	 * @param business 自由流业务对象
	 */
	@Override
	public void writeBussinessId(Connection connection, IBusiness business) {
		// Table name, workflow column and business column are all needed; if any is empty the call
		// returns without touching the database.
		if(StringUtils.isEmpty(business.getTableName()) 
				|| StringUtils.isEmpty(business.getWorkflowColumn())
				|| StringUtils.isEmpty(business.getBusinessColumn())) {

			return ;
		}
		
		dao.writeBussinessId(connection, business);
	}

	/**
	 * 加载自由流步骤记录
	 * @param connection 数据库连接
	 * @param freeflowId 自由流编号
	 * @return 返回自由流步骤列表
	 */
	@Override
	public List<IFreeflowStep> loadFreeflowSteps(Connection connection, String freeflowId) {
		return dao.queryFreeflowSteps(connection, freeflowId);
	}

	@Override
	public IFreeflowStep loadUnderwayStep(Connection connection, String freeflowId, String processor) {
		return dao.queryUnderwayStep(connection, freeflowId, processor);
	}
	
	/**
	 * 结束当前步骤
	 * @return
	 */
	@Override
	public int finishCurrentStep(Connection connection, IFreeflowStep current) {
		return dao.finishCurrentStep(connection, current);
	}
	
	/**
	 * 移动当前步骤
	 * @param connection
	 * @param current
	 */
	@Override
	public int moveCurrentStep(Connection connection, IFreeflowStep current) {
		return dao.moveCurrentStep(connection, current);
	}
	
	/**
	 * 删除当前步骤
	 * @param connection
	 * @param current
	 */
	@Override
	public int deleteCurrentStep(Connection connection, IFreeflowStep current) {
		return dao.deleteCurrentStep(connection, current);
	}

	/**
	 * 根据步骤编号查询流程编号
	 * @param connection 数据库连接
	 * @param stepId 步骤编号
	 * @return 返回自由流编号
	 */
	@Override
	public String queryFreeflowId(Connection connection, String stepId) {
		// An empty or null id becomes a PlatformException naming the step, so callers never get an
		// empty id back.
		String freeflowId = dao.queryFreeflowId(connection, stepId);
		if(StringUtils.isEmpty(freeflowId)) {
			throw new PlatformException(StringUtils.joint("根据步骤编号[", stepId, "]没有查询到自由流实例编号！"));
		}
		
		return freeflowId;
	}

	@Override
	@Deprecated
	public List<String> queryFinishedActions(Connection connection, String freeflowId, String processor) {
		return dao.queryFinishedActions(connection, freeflowId, processor);
	}
	
	/**
	 * 计算步骤期限
	 * @param freeflowDefId 自由流定义编号
	 * @param currentProcessor 当前处理人
	 * @param nextProcessor 下一处理人
	 * @return 步骤期限
	 */
	@Override
	public Date calulateStepTimeLimit(String freeflowDefId, String currentProcessor, String nextProcessor) {
		// The definition comes from the factory cache, not the database, and its absence is an
		// error.
		FreeflowDefinition freeflowDef = FreeflowFactory.getCache().getFreeflowDef(freeflowDefId );
		if(freeflowDef == null) {
			throw new PlatformException("计算步骤期限时，没有获取到自由流定义信息！");
		}
		
		List<FreeflowProcessorDefinition> processorDefs = freeflowDef.getProcessors();
		// The result starts at the current time, so with no processor definitions, or none that
		// match, the deadline is now.
		Date date = new Date();
		if(!BeanUtils.emptyCollection(processorDefs)) {
			for(FreeflowProcessorDefinition processorDef : processorDefs) {
				List<String> currentRoles = processorDef.getRoleIds();
				List<String> nextRoles = processorDef.getNextRoleIds();	
				// A processor definition applies when the current processor belongs to its roles
				// and the next processor to its next roles; among all that apply the latest due
				// date wins, e.g. matches with limits of one and three days of the same time type
				// give the three-day date.
				if(FreeflowFactory.getCache().isUserBelongToRoles(currentProcessor, currentRoles)  
						&& FreeflowFactory.getCache().isUserBelongToRoles(nextProcessor, nextRoles)) {
					// Each due date is counted from a fresh now, using that definition's limit and
					// the name of its time type.
					Date d = DateUtils.calcuteTaskDue(new Date(), processorDef.getTimeLimit(), processorDef.getTimeType().name());
					if(d.after(date)) {
						date = d;
					}
				}
			}
		}
		
		return date;
	}

	@Override
	public boolean isFreeflowStep(Connection connection, String stepId) {
		return dao.isFreeflowStep(connection, stepId);
	}
	
	/**
	 * 持久化流程附件
	 * @param fileItems 文件
	 * @param attachmentId 附件Id
	 * @param freeflow 自由流实例
	 * @param step 步骤实例
	 * @return 附件列表
	 */
	@Override
	public List<WorkflowAttachment> saveAttachments(FileItem[] fileItems, String attachmentId, IFreeflow freeflow, IFreeflowStep step) {
		return saveAttachments(fileItems, attachmentId, freeflow, step, null);
	}

	/**
	 * 保存附件，webRoot 为 Web 应用根目录的完整路径（为空时取系统的 Web 根目录）
	 */
	@Override
	public List<WorkflowAttachment> saveAttachments(FileItem[] fileItems, String attachmentId, IFreeflow freeflow, IFreeflowStep step, String webRoot) {
		// The handler is built with webRoot as given, null included.
		WorkflowAttachmentHandler handler = new WorkflowAttachmentHandler(webRoot);
		List<WorkflowAttachment> workflowAttachmentList = new ArrayList<WorkflowAttachment>();
		// Null or empty fileItems yield an empty list and no file is written.
		if(fileItems != null && fileItems.length > 0) {
			String flodarPath = null;
			// The definition name, or "default" when it is empty, names the folder; flodarPath is
			// where the handler writes, and folder is the relative prefix stored in each
			// attachment path.
			String savePath = !StringUtils.isEmpty(freeflow.getFreeflowDef().getName()) ? freeflow.getFreeflowDef().getName() : "default";
			flodarPath = handler.buildAttachmentPath(freeflow.getFreeflowId(), savePath, "", "");
			String folder = handler.getRelationPath(freeflow.getFreeflowId(), savePath, "", "") + File.separator;
			for (FileItem fileItem : fileItems) {
				WorkflowAttachment workflowAttachment = new WorkflowAttachment();
				// The stamp is taken from the current time down to seconds, so files saved within
				// one second get the same stamp and only their names tell them apart.
				String stamp = DateUtils.stringFormat(new Date(),"%1$tY%1$tm%1$td%1$tH%1$tM%1$tS");
				String attachmentPath = folder + FileUtils.parseFileName(stamp + "@"+ fileItem.getName());
				// A path already taken in this upload gets "_" and the file's index after the stamp.
				for (WorkflowAttachment previous : workflowAttachmentList) {
					if (attachmentPath.equals(previous.getAttachmentPath())) {
						attachmentPath = folder + FileUtils.parseFileName(stamp + "_" + workflowAttachmentList.size() + "@"+ fileItem.getName());
						break;
					}
				}
				workflowAttachment.setAttachmentPath(attachmentPath);
				workflowAttachment.setWorkflowStepID(step.getStepId());
				// A given attachmentId ties each record to that attachment through Bh; without one
				// the record gets its own file name and instance id, editable and not mandatory.
				if (!StringUtils.isEmpty(attachmentId)) {
					workflowAttachment.setBh(attachmentId);
				} else {
					workflowAttachment.setAttachmentName(FileUtils.parseFileName(fileItem.getName()));
					workflowAttachment.setWorkflowID(freeflow.getFreeflowId());
					workflowAttachment.setEidt(true);
					workflowAttachment.setMustUpload(false);
				}
				workflowAttachment.setAtatchmentFlag("L");
				// The uploader is the user of the current ActionHelper.
				workflowAttachment.setUploadUserId(ActionHelperAuditor.getInstance().getActionHelper().getId());
				workflowAttachment.setSize(fileItem.getSize());
				workflowAttachmentList.add(workflowAttachment);
			}
			// All files are written in one call after the loop; records and fileItems share index
			// order.
			handler.saveFile(fileItems, flodarPath, workflowAttachmentList);
		}
		
		return workflowAttachmentList;
	}

	/**
	 * 判断是否存在自由流
	 * @param connection 数据库链接
	 * @param freeflowDefId 自由流定义编号
	 * @return 存在 true
	 */
	@Override
	public boolean isFreeflow(Connection connection, String freeflowDefId) {
		return dao.isFreeflow(connection, freeflowDefId);
	}

	@Override
	public boolean isFreeflowInstance(Connection connection, String freeflowId) {
		return dao.isFreeflowInstance(connection, freeflowId);
	}
	
	/**
	 * 查询在途的自由流
	 * @param connection 数据库链接
	 * @param freeflowDefId 自由流定义编号
	 * @return 返回自由流列表
	 */
	@Override
	public List<DynaBean> queryUnderwayFreeflow(Connection connection, String freeflowDefId){
		// The user defaults to the current one from ActionHelper.getShareId.
		return queryUnderwayFreeflow(connection, freeflowDefId, ActionHelper.getShareId());
	}

	/**
	 * 查询某用户在途的自由流
	 * @param connection 数据库链接
	 * @param freeflowDefId 自由流定义编号
	 * @param userId 步骤处理人
	 * @return 返回自由流列表
	 */
	@Override
	public List<DynaBean> queryUnderwayFreeflow(Connection connection, String freeflowDefId, String userId){
		List<DynaBean> list = dao.queryUnderwayFreeflow(connection, freeflowDefId, userId);
		// Null, not an empty list, when nothing is underway.
		if (BeanUtils.emptyCollection(list)) {
			return null;
		}
		
		// The formatter is created per call, so no instance is shared between threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (DynaBean bean : list) {
			Date bzqx = BeanUtils.getDateValue(bean, "BZQX_DATE");
			// Rows without a BZQX_DATE get neither added key; otherwise STEPREMAIN_HOUR holds
			// DateUtils.getDateDiff from now to the deadline and BZQX_MINUTE the deadline as
			// yyyy-MM-dd HH:mm.
			if (bzqx != null) {
				Date cur = new Date();
				int hour = DateUtils.getDateDiff(cur, bzqx, 10);
				bean.set("STEPREMAIN_HOUR", hour);
				bean.set("BZQX_MINUTE", df.format(bzqx));
			}
		}
		
		return list;
		
	}

	/**
	 * 查询自由流实例对应的业务数据
	 * @param connection 数据库连接
	 * @param tableName 业务表名称
	 * @param businessColumn 业务表流程主键字段名称
	 * @param businessId 业务数据主键
	 * @return 业务对象
	 */
	@Override
	public DynaBean queryBusinessBean(Connection connection, String tableName, String businessColumn, String businessId) {
		return dao.queryBusinessBean(connection, tableName, businessColumn, businessId);
	}
	
	/**
	 * 更新业务表信息
	 * @param connection 数据库连接
	 * @param freeflow 自由流实例
	 * @return 成功则返回true，失败则返回false
	 */
	@Override
	public boolean updateBusinessInfo(Connection connection, IFreeflow freeflow) {
		// The business is loaded on the same connection first, so the instance carries it when
		// passed to the DAO.
		freeflow.loadBusiness(connection);
		return dao.updateBusinessInfo(connection, freeflow);
	}

	/**
	 * 查询已经发生的自由流必办事件
	 * @param connection 数据库连接
	 * @param freeflowDefId 自由流定义编号
	 * @param freeflowId 自由流编号
	 * @return 返回自由流完成情况 Map(true 为已强制办理)
	 */
	@Override
	public Map<String,Boolean> queryFinishedActionsMap(Connection connection, String freeflowDefId, String freeflowId) {
		FreeflowDefinition freeflowDef = FreeflowFactory.getCache().getFreeflowDef(freeflowDefId);
		// Action definitions are taken from the cache for the current user, so the result differs
		// per user.
		List<FreeflowActionDefinition> actions = FreeflowFactory.getCache().getActionDefs(freeflowDef, ActionHelper.getShareId());
		
		Map<String,Boolean> map = new HashMap<String,Boolean>();
		
		// No actions for this user give an empty map, not null.
		if ((actions == null) || actions.size() <= 0) {
			return map;
		}
		
		List<DynaBean> finishedActions = dao.queryFinishedActions(connection, freeflowId);
		
		// Only must-process actions get an entry, with true meaning the action counts as done. A
		// record by the current user always counts; a record by someone else counts only when the
		// action is not all-user. E.g. an all-user action done only by another user maps to false,
		// and the same record for a non-all-user action maps to true.
		for (FreeflowActionDefinition actionDef : actions) {
			if (!actionDef.isMustProcess()) {
				continue;
			}
			
			boolean exist = false;
			if (!BeanUtils.emptyCollection(finishedActions)) {
			
				for (DynaBean bean : finishedActions) {
					String actionId = BeanUtils.getString(bean, "DZBH");
					String userId = BeanUtils.getString(bean, "BLR");
					
					if (actionDef.getId().equals(actionId)) {
						if (userId.equals(ActionHelper.getShareId())) {
							exist = true;
							continue;
						}
						
						if (!actionDef.isAllUserProcess()) {
							exist = true;
						}
					}
				}
			}
			
			map.put(actionDef.getId(), exist);
		}
		
		return map;
	}

	/**
	 * 查询自由流签名定义列表
	 * @param connection 数据库连接
	 * @param freeflowDefId 自由流定义编号
	 * @return 自由流签名定义
	 */
	@Override
	public List<FreeflowSignatureDefinition> querySignatureDefs(Connection connection, String freeflowDefId) {
		return dao.querySignatureDefs(connection, freeflowDefId);
	}

	/**
	 * 执行SQL查询语句
	 * @param connection 数据库连接
	 * @param sqls 需要执行的SQL语句，多条以分号分隔
	 * @param env 自由流环境变量
	 */
	@Override
	public void executeSQL(Connection connection, String sqls, FreeflowEnvironment env) {
		
		// Each ';' ends a statement, so no statement may contain one inside a literal.
		String[] sqlArr = sqls.split(";");
		if(sqlArr != null && sqlArr.length > 0) {
			// 正则表达式匹配#B_?#这样的形式
			String p = "#([B "
								+ "OR W "
								+ "OR S "
								+ "OR P][_][A-Z]+)#"; 
			
			Pattern pattern = Pattern.compile(p);
			for (String sql : sqlArr) {
				NamedQueryHelper query = new NamedQueryHelper(sql);
				Matcher matcher = pattern.matcher(sql);
				while (matcher.find()) {
					String arg = matcher.group(1);
					// Each token is bound by its name to the value from env: java.util.Date
					// values, subclasses included, bind as DATE, Numbers as NUMERIC, and anything
					// else, null included, as VARCHAR.
					Object obj = env.getWorkflowEnvironmentObj(arg);
					int sqlType = Types.VARCHAR;
					if(obj instanceof Date) {
						sqlType = Types.DATE;
					} else if (obj instanceof Number) {
						sqlType = Types.NUMERIC;
					}
					
					query.bindParameter(arg, sqlType, obj);
				}
				
				// Statements run one at a time, in order, on the caller's connection, and the
				// commit is left to the caller.
				dao.executeSQL(connection, query);
			}
		}
	}
	
	
	/**
	 * 自由流抄送操作
	 * 
	 * 为自由流业务添加新的处理人，在原有的基础上添加新的处理人
	 * 该方法类似任务表里面的抄送功能，在流程在途的情况下保
	 * 持流程处于在途状态,不改变流程状态和步骤
	 * @param connection 数据库连接
	 * @param stepId 步骤Id
	 * @param readerUsers 抄送人列表
	 * @return 流程实例对象
	 */
	@Override
	public IFreeflow copyReader(Connection connection, String stepId, List<String> readerUsers) {
		// Same connection ownership and exception wrapping as transition, with its own error
		// message.
		boolean hasConnection = false;
		try {
			hasConnection = (connection != null && !connection.isClosed());
			if(!hasConnection) {
				connection = new JdbcDAO().getConnection();
				connection.setAutoCommit(false);
			}
			
			String workflowId = queryFreeflowId(connection, stepId);
			
			IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(connection, workflowId, true);
			freeflow.copyReader(connection, stepId, readerUsers);
			
			if(!hasConnection) {
				connection.commit();
			}
			
			return freeflow;
		}catch(Exception e) {
			if(!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new PlatformException("流程抄送时发生异常：" + e.getMessage(), e);
		}finally{
			if(!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	@Override
	public List<FreeflowOpinionTypeDefinition> queryOpinionTypeDefs(Connection connection, String freeflowDefId) {
		return dao.queryOpinionTypeDefs(connection, freeflowDefId);
	}

	@Override
	public void saveSingRecord(Connection connection, String freeflowId, String stepId) {
		dao.saveSingRecord(connection, freeflowId, stepId);
		
	}

	@Override
	public void saveSignRecord(Connection connection, String freeflowDefId, String freeflowId, String stepId) {
		// freeflowDefId is not used; the record is keyed only by instance and step.
		saveSingRecord(connection, freeflowId, stepId);
	}

	@Override
	public boolean isFinishSign(Connection connection, String freeflowId, String stepId) {
		// Loads every finished-sign step of the instance and checks membership, so each call
		// queries the DAO.
		return queryFinishSignSteps(connection, freeflowId).contains(stepId);
	}

	@Override
	public List<String> queryFinishSignSteps(Connection connection, String freeflowId) {
		// Collects the BZBH column of each row and returns an empty list, never null, when there
		// are none.
		List<DynaBean>  beans = dao.queryFinishSignSteps(connection, freeflowId);
		List<String> results = new ArrayList<String>();
		if (!BeanUtils.emptyCollection(beans)) {
			for (DynaBean bean : beans) {
				results.add(BeanUtils.getString(bean, "BZBH"));
			}
		}
		
		return results;
	}

}
