/*
 * Serves the workflow pages over HTTP: public methods read request parameters, run one query or
 * one workflow operation, and write a result string to the response. Step operations such as
 * transition, sendback, finish and countersign share one path. They load WorkflowStepInfo for the
 * step id and require the logged-in user from ActionHelper.getShareId() to be that step's
 * processer. They fill a WorkflowCommand under a PREPARE_* type, let WorkflowConsole prepare a
 * WorkflowTransition, attach WorkflowTransitionInfo lists built by WorkflowUtils, then switch to
 * the final type and run it. Query methods swap a built WHERE fragment into the #WHERESTRING#
 * placeholder through ServiceHelper, and no fields are kept between calls.
 */
package com.fenrito.platform.workflow.service;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.CountersignCache;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowAttachmentHandler;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.engine.WorkflowHandlerAdapter;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/* -------------------------------------------------------  
 * 类名称：WorkflowService
 * 类描述：流程服务类
 ------------------------------------------------------- */
public class WorkflowService {

	/**
	 * 查询当前用户起草的流程
	 * @param req
	 * @param rep
	 */
	public void queryWorkflowStartRecord(HttpServletRequest req,HttpServletResponse rep){
		// Lists the workflows the current user started, one page at a time; the YHID filter is
		// bound from ActionHelper.getShareId(), not from a request parameter.
		ServiceHelper serviceHelper = new ServiceHelper(req,rep,this.getClass(),"queryWorkflowStartRecord");
		StringBuffer whereSql = new StringBuffer();
		//起草人为当前用户
		whereSql.append(serviceHelper.bindWhereValue("YHID", ActionHelper.getShareId(), LogicSymbol.Equals));
		//起草的流程名称和流程编号条件
		whereSql.append(serviceHelper.bindWhere("condition", "RWBH", 12, LogicSymbol.Like,ConnectSymbol.And,BracketType.SMALL_LEFT));
		// With the RWBH line above, the SMALL_LEFT and SMALL_RIGHT brackets group the two LIKE
		// tests on 'condition' into AND (RWBH ... OR RWMC ...). Without the brackets the OR would
		// bind looser than the surrounding AND clauses and widen the result past the user filter.
		// The 12 passed here is the java.sql.Types.VARCHAR code.
		whereSql.append(serviceHelper.bindWhere("condition", "RWMC", 12, LogicSymbol.Like,ConnectSymbol.Or,BracketType.SMALL_RIGHT));
		//流程类型编号
		whereSql.append(serviceHelper.bindWhere("LCLXBH","JL.LCLXBH", 12, LogicSymbol.Equals, ConnectSymbol.And));
		//流程状态
		whereSql.append(serviceHelper.bindWhere("STATUS","JL.ZT", 12, LogicSymbol.Equals, ConnectSymbol.And));
		// The SQL held by serviceHelper must contain the #WHERESTRING# placeholder, and the
		// fragment has to be swapped in before any execute call reads that SQL.
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		String result = serviceHelper.executePagedSQL(null,"XH");
		serviceHelper.write(result);
	}

	/**
	 * 查询当前用户可以起草的流程类型.
	 * 
	 * @param req 请求对象
	 * @param rep 响应对象
	 */
	public void queryWorkflowStartType(HttpServletRequest req,HttpServletResponse rep){
		// Returns the workflow types the current user may start; the only filter is YHID bound to
		// the logged-in user, and the result is not paged.
		ServiceHelper serviceHelper = new ServiceHelper(req,rep,this.getClass(),"queryWorkflowStartType");
		StringBuffer whereSql = new StringBuffer();
		whereSql.append(serviceHelper.bindWhereValue("YHID", ActionHelper.getShareId(), LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		serviceHelper.write(serviceHelper.executeQuerySQL(null));
	}
	/**
	 * 查询未办结数量，已办结数量，超时数量，被驳回数量，已主办数量，已协办数量
	 * @param req
	 * @param rep
	 * @throws IOException 
	 */
	public void queryWorkflowCount(HttpServletRequest req,HttpServletResponse rep) throws IOException{
    	//流程类型编号
		String workflowType = req.getParameter("LCLXBH");
    	//任务信息
    	String workflowInfo = req.getParameter("RWXX");
    	// Both WorkflowUtils calls take the same LCLXBH and RWXX values: the first yields one
    	// bean, the second a list of rows, and they are written together as an object with keys
    	// YJSJ and LCLXSJ.
    	DynaBean bean = WorkflowUtils.queryZsZcCsBjNumber(workflowType,workflowInfo);
    	List<DynaBean> list = WorkflowUtils.queryWorkflowTypeNumber(workflowType,workflowInfo);
    	Map<String,Object> map = new HashMap<String,Object>();
    	map.put("YJSJ", bean);
    	map.put("LCLXSJ", list);
    	String result = JSONObject.fromObject(map).toString();
    	rep.getWriter().write(result);
	}
	
	/**
	 * 查询当前用户在处理的流程（待办事宜）
	 * @param req
	 * @param rep
	 */
	public void queryUnderwayWorkflow(HttpServletRequest req,HttpServletResponse rep){

		// Caps the rows kept per workflow group in the summary view, while total still counts
		// every row; with 7 pending steps of one workflow, rows holds the first 5 and total is 7.
		int pageSize = 5;
		String result = "{\"result\":\"true\"}";
		String type = req.getParameter("type");
		ServiceHelper serviceHelper = null;
		serviceHelper = new ServiceHelper(req,rep,this.getClass(),"queryUnderwayWorkflow");
		StringBuffer sql = new StringBuffer();
		//任务编号或者任务名称中含有指定字符串
		String workflowInfo = req.getParameter("RWXX");
		// The search text is matched against YWXTBH, LCBH and DWMC inside one bracketed OR group
		// that is ANDed with the other filters; an empty RWXX adds no clause.
		if(!StringUtils.isEmpty(workflowInfo)){
			sql.append(serviceHelper.bindWhereValue("TASK.YWXTBH", workflowInfo, LogicSymbol.Like,ConnectSymbol.And,BracketType.SMALL_LEFT));
			sql.append(serviceHelper.bindWhereValue("TASK.LCBH", workflowInfo, LogicSymbol.Like,ConnectSymbol.Or));
			sql.append(serviceHelper.bindWhereValue("TASK.DWMC", workflowInfo, LogicSymbol.Like,ConnectSymbol.Or,BracketType.SMALL_RIGHT));
		}
		//流程类型编号
		String workflowType = req.getParameter("LCLXBH");
		// The type filter is added only when LCLXBH is given.
		if(!StringUtils.isEmpty(workflowType)){
			sql.append(serviceHelper.bindWhereValue("TASK.LCLXBH", workflowType, LogicSymbol.Equals));
		}
		//查询类别
		String status = req.getParameter("status");
		// status picks a deadline window against the current time: ZC keeps rows whose BZQX and
		// RWQX are both at or after now, CS keeps BZQX before now with RWQX still at or after now,
		// and BJ keeps both before now. Any other value, or none, adds no deadline filter.
		if(StringUtils.isNotEmpty(status)){
			//正常
			if("ZC".equals(status)){
				sql.append(serviceHelper.bindWhereValue("TASK.BZQX", new Date(), LogicSymbol.GreaterOrEquals,ConnectSymbol.And));
				sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.GreaterOrEquals));
			}else if("CS".equals(status)){//超时
				sql.append(serviceHelper.bindWhereValue("TASK.BZQX", new Date(), LogicSymbol.Lesser,ConnectSymbol.And));
				sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.GreaterOrEquals));
			}else if("BJ".equals(status)){
				sql.append(serviceHelper.bindWhereValue("TASK.BZQX", new Date(), LogicSymbol.Lesser,ConnectSymbol.And));
				sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.Lesser));
			}
		}
		// The processer filter always comes from the session, and LCSSXT limits rows to the system
		// id configured under the system.id property.
		sql.append(serviceHelper.bindWhereValue("TASK.BZCLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		sql.append(serviceHelper.bindWhereValue("TASK.LCSSXT", Configuration.getProperty("system.id", ""), LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", sql.toString());
		SimpleDateFormat df = new  SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Without type=more the rows are grouped into a per-workflow summary; with type=more one
		// paged list keyed by RWBH is returned instead.
		if(!"more".equals(type)){
			List<DynaBean> list = serviceHelper.getListValue(null);
			if(!BeanUtils.emptyCollection(list)){
				// A LinkedHashMap keeps the groups in the order their first row arrives from the
				// query, so the JSON lists workflows in query order.
				Map<String,Entity> map = new LinkedHashMap<String,Entity>();
				for(DynaBean bean:list){
					// For each row with a BZQX_DATE, STEPREMAIN_HOUR gets the hour difference
					// between now and that deadline as DateUtils.getDateDiff computes it, and
					// BZQX_MINUTE gets the deadline as yyyy-MM-dd HH:mm; rows without a deadline
					// get neither field.
					Date bzqx = BeanUtils.getDateValue(bean,"BZQX_DATE");
					if(bzqx != null){
						Date cur = new Date();
						int hour = DateUtils.getDateDiff(cur,bzqx,Calendar.HOUR);
						bean.set("STEPREMAIN_HOUR", hour);
						//时间转为yyyy-MM-dd HH:mm
						bean.set("BZQX_MINUTE",df.format(bzqx));
					}
                    //按流程分组
                    String workflowDefId = BeanUtils.getString(bean,"LCBH");
                    String workflowDefName = BeanUtils.getString(bean,"LCMC");
                    // Groups by definition id and name joined with ###, e.g. LCBH W01 and LCMC
                    // Leave give the key W01###Leave; the first row of a new key creates its
                    // Entity with an empty rows list and total 0.
                    String key = workflowDefId + "###" + workflowDefName;
                    Entity entity = map.get(key);
                    if(entity == null){
                        entity = new Entity();
                        entity.put("rows",new ArrayList<DynaBean>());
                        entity.put("total",0);
                        map.put(key,entity);
                    }
                    List<DynaBean> ll = (List<DynaBean>)entity.get("rows");
                    if(ll.size() < pageSize){
                        ll.add(bean);
                    }
                    // total is incremented for every row, including rows dropped by the size cap,
                    // so it reports the full count of the group.
                    entity.put("total",(Integer) entity.get("total") + 1);
				}
				result = JSONObject.fromObject(map).toString();
			}else{
				// No rows at all yields result false instead of an empty object.
				result = "{\"result\":\"false\"}";
			}
		}else{
			// The more view pages by RWBH and adds the deadline fields only to the rows of the
			// returned page.
			Entity entity = serviceHelper.getPagedResult(null, "RWBH");
			List<DynaBean> list = (List<DynaBean>)entity.get("rows");
			for(DynaBean bean:list){
				Date bzqx = BeanUtils.getDateValue(bean,"BZQX_DATE");
				if(bzqx != null){
					Date cur = new Date();
					int hour = DateUtils.getDateDiff(cur,bzqx,Calendar.HOUR);
					bean.set("STEPREMAIN_HOUR", hour);
					//时间转为yyyy-MM-dd HH:mm
					bean.set("BZQX_MINUTE",df.format(bzqx));
				}
			}
			result = JSONObject.fromObject(entity).toString();
		}
		serviceHelper.write(result);
	}

	/**
	 * 流程流转。<br>
	 * 流程流转时，需要选择<br>
	 * 1、当前步骤的处理意见<br>
	 * 2、下一步步骤的处理人员<br>
	 * 3、选择的下一步是否会签还是直接进入下一步 <br>
	 * <br>根据上述选择，系统在内存中构造的流转命令结构如下：<br>
	 * 1、ProcessType:串行走的是单个人作为主办员，与其余2种类型区别是处理人只能有一个，，不是作为传入流程控制器的参数，而是作为WorkflowTransitionInfo中感觉最后处理人的个数来判断<br>
	 * 2、WorkflowTransitionInfo 这里需要的字段有，，目标步骤节点的类型、主办员及处理人，协办员及处理人，抄阅人员，<br>
	 * 注意，，对于串行会签的定义，，对于在流转定义中定义为单个主办人员，进入的步骤为会签节点，则需要有可以代表下一节点的参数，子节点ID<br>
	 * @param request 请求
	 * @param response 响应
	 * @throws IOException
	 */
	public void transition(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//需要流转的步骤ID
		String currentStepIds = request.getParameter("currentStepId");
		//当前步骤的处理意见
		String opinion = request.getParameter("opinion");
		//签名
		String signature = request.getParameter("signature");
		//下一步骤的处理人员以及处理人员类型
		String nextStep = request.getParameter("nextStep");
		// An empty id list is rejected before any connection is opened; this exception is thrown
		// outside the try, so it reaches the caller instead of becoming a JSON answer.
		if(StringUtils.isEmpty(currentStepIds)){
			throw new PlatformException("没有获取到需要流转的步骤信息!");
		}
		// Several step ids may be sent comma-separated, e.g. "s1,s2"; each is handled in turn with
		// the same opinion, signature, nextStep and readerUser values.
		String[] currentStepIdArr=currentStepIds.split(",");
		Connection connection = null;
		try{
			// One connection with auto-commit off is used for every step in the loop, so the
			// single commit after the loop makes their changes on it durable together and any
			// failure rolls them back together.
			connection = new JdbcDAO().getConnection();
			//事务手工处理
			connection.setAutoCommit(false);
			//循环处理
			for(String currentStepId:currentStepIdArr){
				WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(connection, currentStepId);
				
				//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
				String loginUser = ActionHelper.getShareId();
				// This check sits inside the try, so a mismatch on any step rolls back what
				// earlier steps did on the connection and is answered with result false and the
				// message.
				if(!stepInfo.getProcesser().equals(loginUser)){
					throw new PlatformException("当前登录人为["+loginUser+"],待流转步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行流转操作!");
				}
				
				// The command carries the current step's workflow id, definition ids, processer
				// and process type into the prepare call; it stays PREPARE_TRANSITION until the
				// next-step data is attached.
				WorkflowConsole console = WorkflowConsole.getInstance();
				WorkflowCommand command = new WorkflowCommand();
				command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
				command.setWorkflowId(stepInfo.getWorkflowId());
				command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
				command.setStepId(currentStepId);
				command.setStepDefineId(stepInfo.getStepDefId());
				command.setProcesser(stepInfo.getProcesser());
				command.setProcessType(stepInfo.getProcessType());
				WorkflowTransition transition = null;
				//如果选择了要修改下一步，那么久需要获取到修改的下一步id，然后把相对应从流转定义中提取出来相应的步骤流转配置信息，这样的话，接下来默认将后续步骤的配置默认填充了；）
				String childId=request.getParameter("childId");
				// When chgStep is 1 and childId is non-empty, the transition is prepared toward
				// that one child node definition; otherwise prepareTransitionForAllStep prepares
				// it for all following steps.
				if("1".equals(request.getParameter("chgStep"))&&!StringUtils.isEmpty(request.getParameter("childId"))){
					command.setAttribute("childId", childId);
					transition=console.prepareUserDefinedTransition(connection, command);
					
				}else{//默认是选择所有步骤
					transition = console.prepareTransitionForAllStep(connection, command);
				}

				// A null transition aborts the whole batch through the catch block.
				if(transition==null){
					throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
				}
				List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
				//步骤按JSON格式传递，一个JSONObject显示的步骤ID和处理人，JSONObject中传递了下一步节点定义的id和处理方式，build的时候能拿着定义的id到流转定义中找到该节点的定义，后续就直接使用，对于一个JSONArray里面可能有2个步骤等待按照设定的方式流转
				//对JSONArray中的步骤循环处理
				JSONArray arr = JSONArray.fromObject(nextStep);
				// hasProcesser becomes true when at least one element has a non-empty masterUser;
				// elements without one still add their transition info.
				boolean hasProcesser=false;
				for(int i=0;i<arr.size();i++){
					JSONObject obj = arr.getJSONObject(i);
					String nextStepId = obj.getString("stepId");
					
					ProcessType nextProcessType=null;
					// A non-empty processType from the page wins; otherwise the type is taken from
					// the definition that findPreTraisition returns for that step id.
					if(obj.containsKey("processType")&&!StringUtils.isEmpty(obj.getString("processType"))){
						//使用页面传入的处理类型
				    	nextProcessType=ProcessType.valueOf(obj.getString("processType"));
				    }else{
				    	//拿到下一步的第一个定义节点的处理类型
				    	nextProcessType=transition.findPreTraisition(nextStepId).getDefinition().getProcDefinition().getProcessType();
				    }
					String masterUser = obj.getString("masterUser");
					String helperUser = null;
					if(obj.containsKey("helperUser")){
						helperUser = obj.getString("helperUser");
					}
					// A null result from buildTransitionInfo is skipped rather than added, so
					// trans may hold fewer entries than the array.
					WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepId, nextProcessType, masterUser, helperUser, null);
					//组装下一步骤的配置信息
					if(transInfo != null){
						trans.add(transInfo);
					}
					if(!StringUtils.isEmpty(masterUser)){
						hasProcesser=true;
					}
				}
				//抄阅人员
				String readerUser = request.getParameter("readerUser");
				if(!StringUtils.isEmpty(readerUser)){
					// Readers are attached to the current step's own definition id and process
					// type, not to a next step.
					WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(stepInfo.getStepDefId(), stepInfo.getProcessType(), null, null, readerUser);
					//组装下一步骤的配置信息
					if(transInfo != null){
						trans.add(transInfo);
					}
				}
				// The command is not passed to transition(...) below; prepare received it earlier,
				// and these setters change that same command object afterwards.
				command.setTransitionInfo(trans);
				command.setOpinion(opinion);
				command.setSignature(signature);
				/************set短信息内容start**************/
				String messageContent = request.getParameter("messageContent");
				//短信内容不为空则发送短信，否则不发送
				if (!StringUtils.isEmpty(messageContent)) {
					// IS_SEND_SHORTMESSAGE is set on both branches, to 1 together with the message
					// text or to 0.
					command.setAttribute("IS_SEND_SHORTMESSAGE", "1");//是否发送短信
					command.setAttribute("MESSAGE_CONTENT", messageContent);//短信息内容
				}
				else{
					command.setAttribute("IS_SEND_SHORTMESSAGE", "0");//是否发送短信
				}
				/************set短信息内容end**************/
				//下一步没有指定主办人员则不做流转
				if(hasProcesser){
					// hasProcesser and the TRANSITION type are set just before the console runs
					// the transition on the shared connection.
					command.setAttribute("hasProcesser", "true");
					//转移命令类型
					command.setCommandType(WorkflowCommandType.TRANSITION);
					WorkflowConsole.getInstance().transition(connection,transition);
				}else{
					// With no master user in any element, this step is not sent to the console:
					// result false with a message is written, the work done on the connection for
					// earlier steps in the batch is rolled back, and the return skips the commit
					// and the success answer while finally still closes the connection.
					response.getWriter().write("{\"result\":\"false\",\"message\":\"没有指定办理人！\"}");
					JdbcDAO.rollback(connection);
					return; // refused: neither commit nor a second "true" answer
				}
			}
			//事务提交
			connection.commit();
			// Success is written only after commit returns, so a commit failure still ends in the
			// catch.
			response.getWriter().write("{\"result\":\"true\"}");
		}catch(Exception e){
			// Any exception, including the processer check and a null transition, rolls back and
			// returns result false with the message wrapped in spaces.
			JdbcDAO.rollback(connection);
			e.printStackTrace();
			response.getWriter().write("{\"result\":\"false\",\"message\":\" "+e.getMessage()+" \"}");
		}finally{
			// finally closes the connection on every path, including the early return above.
			CloseUtils.close(connection);
		}
	}
	
	/**
	 * 自动流转，系统自动根据流程自动流转到下一步骤
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void autoTransition(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// The answer's result field holds "true" on success or the exception message on failure,
		// so a client has to compare it with the text true.
		String message = "true";
		try {
			//需要流转的步骤ID
			String stepId = request.getParameter("BZBH");
			WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
			//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
			String loginUser = ActionHelper.getShareId();
			// A mismatch here is caught below and its message becomes the result value.
			if(!stepInfo.getProcesser().equals(loginUser)){
				throw new PlatformException("当前登录人为["+loginUser+"],待流转步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行流转操作!");
			}
			//当前步骤的处理意见
			String opinion = request.getParameter("opinion");
			//选择步骤
			String selectStepId = request.getParameter("selectStepId");
			//计划进度
			String selectStepState = request.getParameter("selectStepState");
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			// Opinion, selected step and plan state are set only when non-empty, so an absent
			// parameter leaves that part of the command untouched.
			if(!StringUtils.isEmpty(opinion)){
				command.setOpinion(opinion);
			}
			//选择步骤
			if (!StringUtils.isEmpty(selectStepId)) {
				command.setAttribute("SELECT_STEP_ID", selectStepId);
			}
			//计划进度
			if (!StringUtils.isEmpty(selectStepState)) {
				command.setAttribute("SELECT_STEP_STATE", selectStepState);
			}
			// The return value of prepareTransition is not kept; autoTransition receives only the
			// command, with SELECT_STEP_ID and SELECT_STEP_STATE when they were given.
			console.prepareTransition(command);
			console.autoTransition(command);
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		response.getWriter().write("{\"result\":\""+ message +"\"}");
	}
	/**
	 * 退回。<br>
	 * 退回信息结构如下：<br>
	 * 1、step 可以退回不同步走，返回到多个步走<br>
	 * 2、userId 
	 * 3、opinion
	 * <br>
	 * 退回命令的结构如下：<br>
	 * 1、预选定义的步骤列表，存储在list中<br>
	 * 2、由于是退回到多个步骤，所以在内容中定义了步骤对应的用户<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void sendback(HttpServletRequest request, HttpServletResponse response) throws IOException{
		try{
			//当前步骤的信息
			String currentStepId = request.getParameter("currentStepId");
			//退回步骤
			String sendbackStepId = request.getParameter("sendbackStepId");
			//退回处理人
			String sendbackUserId = request.getParameter("sendbackUserId");
			//处理意见
			String opinion = request.getParameter("opinion");
			//退回步骤定义的步骤列表
			String sendbackStep = request.getParameter("sendbackStep");
			
			// The processer check throws inside the try, so a mismatch is reported as result false
			// with the message.
			WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(currentStepId);
			//判断当前登录人和待退回步骤的处理人是否一致，不一致则不允许进行退回
			String loginUser = ActionHelper.getShareId();
			if(!stepInfo.getProcesser().equals(loginUser)){
				throw new PlatformException("当前登录人为["+loginUser+"],待退回步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行退回操作!");
			}
			
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_SENDBACK);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(currentStepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			
			List<String> list = new ArrayList<String>();
			// Two input forms: sendbackStep as a JSON array of {stepId, userId} for several
			// targets, or sendbackStepId with sendbackUserId for one. With
			// [{"stepId":"A","userId":"u1"},{"stepId":"B","userId":"u2"}] the list is [A, B] and
			// the attributes map A to u1 and B to u2.
			if(!StringUtils.isEmpty(sendbackStep)){
				JSONArray arr = JSONArray.fromObject(sendbackStep);
				if(arr!=null && arr.size() > 0){
					//循环步骤
					for(int i=0; i<arr.size(); i++){
						JSONObject obj = arr.getJSONObject(i);
						String stepId = obj.getString("stepId");
						String userId = obj.getString("userId");
						list.add(stepId);
						//设置退回步骤对应用户
						command.getAttributes().put(stepId, userId);
					}
				}
			}else{
				//单独退回一个步骤
				list.add(sendbackStepId);
				// The single target is stored the same way one array element would be: the step id
				// in the list, and the user under that step id in the attributes.
				command.getAttributes().put(sendbackStepId, sendbackUserId);
			}
			command.setOpinion(opinion);
			command.setSendbackList(list);
			// The type moves from PREPARE_SENDBACK to SENDBACK only after the list and the
			// per-step users are in place.
			command.setCommandType(WorkflowCommandType.SENDBACK);
			console.sendback(command);
			response.getWriter().write("{\"result\":\"true\"}");
		}catch(Exception e){
			e.printStackTrace();
			response.getWriter().write("{\"result\":\"false\",\"message\":\" "+e.getMessage()+" \"}");
		}
	}
	/** 
	 * 结束流程。要结束流程，只需要填写处理意见即可
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void finish(HttpServletRequest request, HttpServletResponse response) throws IOException{
		String stepId = request.getParameter("currentStepId");
		String options = request.getParameter("opinion");
		String signature = request.getParameter("signature");
		// Unlike transition, finish has no try block: a processer mismatch or a WorkflowException
		// propagates to the caller and no JSON answer is written.
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
		//判断当前登录人和待结束步骤的处理人是否一致，不一致则不允许结束
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待结束步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行结束操作!");
		}
		WorkflowFactory.setIntoRequest(request, stepInfo);
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_FINISH);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		command.setOpinion(options);
		command.setSignature(signature);
		//根据不同的流程处理类型，流程的定义应该是有不同的设计
		if(stepInfo.getProcessType()==ProcessType.HELPER){
			// Helpers and readers may not finish; these checks come after the command is filled
			// but before any console call, so nothing has been sent when they throw.
			throw new WorkflowException("协办人员，不允许结束流程");
		}else if(stepInfo.getProcessType()==ProcessType.READER){
			throw new WorkflowException("被抄送人员，不允许结束流程");
		}else if(stepInfo.getProcessType()==ProcessType.SINGLE_MASTER){
			console.prepareFinish(command);
		}else if(stepInfo.getProcessType()==ProcessType.MULTI_MASTER){
			console.prepareFinish(command);
		}
		// Single and multi master types pass through prepareFinish first; any other type reaches
		// finish without that call.
		console.finish(command);
		
		response.getWriter().write("{\"result\":\"true\"}");
	}
	/**
	 * 查询已经结束的流程。<br>
	 * 已经结束的流程查询，系统要获取到流程的编号或者流程名称<br>
	 * 从流程的结构中，需要知道用户在该流程中最终完成的步骤名称<br>
	 * 当然在流程的表中应该有一个终点表示结束流程的步骤<br>
	 * 综合上面的才查找的基础，应该建立视图<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryFinishedWorkflow(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Finished workflows the user handled in the configured system; 'condition' matches SL.BH
		// or SL.B_DWMC as one bracketed OR group, and startDate and endDate bound SL.KSSJ from
		// both sides, bound as Types.DATE.
		ServiceHelper serviceHelper = new ServiceHelper(request,response,this.getClass(),"queryFinishedWorkflow");
		StringBuffer whereSql = new StringBuffer();
		whereSql.append(serviceHelper.bindWhere("LCLXBH","SL.LCLXBH", 12, LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhereValue("BZ.CLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhereValue("LC.SSXT", Configuration.getProperty("system.id", ""), LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhere("condition", "SL.BH", 12, LogicSymbol.Like,ConnectSymbol.And,BracketType.SMALL_LEFT));
		whereSql.append(serviceHelper.bindWhere("condition", "SL.B_DWMC", 12, LogicSymbol.Like,ConnectSymbol.Or,BracketType.SMALL_RIGHT));
		whereSql.append(serviceHelper.bindWhere("startDate","SL.KSSJ", Types.DATE, LogicSymbol.GreaterOrEquals));
		whereSql.append(serviceHelper.bindWhere("endDate","SL.KSSJ", Types.DATE, LogicSymbol.LesserOrEquals));
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		String result=serviceHelper.executePagedSQL(null,"RWBH");
		serviceHelper.write(result);
	}
	/**
	 * 通过流程id快速查询已经完成步骤信息列表
	 * @param req
	 * @param rep
	 */
	public void queryFinishedSteps(HttpServletRequest req,HttpServletResponse rep) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(req,rep,this.getClass(),"queryFinishedSteps");
		StringBuffer whereSql = new StringBuffer();
		// Returns the finished steps of one workflow, RWBH matched to SL.BH, handled by the
		// current user as an unpaged JSON array.
		whereSql.append(serviceHelper.bindWhere("LCLXBH","SL.LCLXBH", 12, LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhere("RWBH","SL.BH", 12, LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhereValue("BZ.CLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		
		serviceHelper.write(JSONArray.fromObject(serviceHelper.getListValue(null)).toString());
	}
	
	/**
	 * 查询当前用户已经完成的流程数量。<br>
	 * 查询当前用户已经完成的流程数量，，，<br>
	 * 这里有一种查询的确认问题，，查询用户在结束的任务中，，对应得到所有的流程类型及流程数量信息...<br>
	 * @param req
	 * @param rep
	 * @throws IOException
	 */
	public void queryFinishedWorkflowCount(HttpServletRequest req,HttpServletResponse rep) throws IOException{
		ServiceHelper serviceHelper = new ServiceHelper(req,rep,this.getClass(),"queryFinishedWorkflowCount");
		StringBuffer whereSql = new StringBuffer();
		// Finished rows for the current user in the configured system, returned unpaged as a JSON
		// array.
		whereSql.append(serviceHelper.bindWhereValue("BZ.CLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhereValue("LC.SSXT", Configuration.getProperty("system.id", ""), LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		serviceHelper.write(JSONArray.fromObject(serviceHelper.getListValue(null)).toString());
	}
	/**
	 * 抄送人员<br>
	 * 抄送人员处理<br>
	 * 1、获取需要处理的步骤id信息，才到对应的步骤信息<br>
	 * 2、对抄送人员进行处理，对于抄送人员，通过封装的抄送人员方法进行处理即可<br>
	 * 3、采用抄送处理命令进行抄送处理，传递抄送列表的参数<br>
	 * 
	 * 这里有一个抄送返回的问题，后续在考虑<br>
	 * 1、选择需要被抄送人员<br>
	 * 2、处理意见<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void copyReader(HttpServletRequest request, HttpServletResponse response) throws IOException{
		String currentStepId = request.getParameter("currentStepId");
		//被抄送人员
		String copyReaderUserId = request.getParameter("copyReaderUserId");
		//处理意见
		String opinion = request.getParameter("opinion");

		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(currentStepId);
		//判断当前登录人和待抄送步骤的处理人是否一致，不一致则不允许抄送
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待抄送步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行抄送操作!");
		}
		//被抄送人员
		String[] strReader=StringUtils.isEmpty(copyReaderUserId)?null:copyReaderUserId.split(",");
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_COPYREADER);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepInfo.getStepId());
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());

		command.setOpinion(opinion);
		// No prepare call is made on the console; the type goes straight from PREPARE_COPYREADER
		// to COPYREADER and copyReader receives the command itself.
		command.setCommandType(WorkflowCommandType.COPYREADER);
		
		// copyReaderUserId is comma-separated and blank entries are skipped, so "u1,,u2" yields
		// two READER processers. With no ids at all the answer is result fail and the console is
		// not called, while a list of only blanks still reaches the console with an empty
		// processer list.
		if(strReader !=null && strReader.length >0){
			List<WorkflowProcesser> processers = new ArrayList<WorkflowProcesser>();
			for(String usr : strReader ){
				if(StringUtils.isBlank(usr) == false){
					//抄送人员
					processers.add(new WorkflowProcesser(usr,ProcessType.READER));
				}
			}
			// All readers hang off one WorkflowTransitionInfo bound to the current step's
			// definition id.
			WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
			//当前步骤id
			transInfo.setStepDefId(stepInfo.getStepDefId());
			transInfo.setProcessers(processers);
			List<WorkflowTransitionInfo> list = new ArrayList<WorkflowTransitionInfo>();
			list.add(transInfo);
			command.setTransitionInfo(list);
			console.copyReader(command);
			response.getWriter().write("{\"result\":\"true\"}");
		}else{
			response.getWriter().write("{\"result\":\"fail\"}");
		}

	}
	
	/**
	 * 串行多步骤会签下一步骤子节点走子节点的串行单人处理模式<br>
	 * 串行会签下一步骤单人模式处理<br>
	 * 参考并行会签单人模式处理流程<br>
	 * 
	 * 意见处理时，，状态为全部走完(FINISH)<br>
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void singleFinish(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//需要流转的步骤ID
		String stepId = request.getParameter("currentStepId");
		//当前步骤的处理意见
		String opinion = request.getParameter("opinion");
		//签名
		String signature = request.getParameter("signature");
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
		//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待流转步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行流转操作!");
		}
		// No prepare call and no transition object here: the command is built directly with
		// SINGLE_FINISH and handed to singleFinish, and exceptions propagate to the caller.
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		//串行步骤定制命令字
		command.setCommandType(WorkflowCommandType.SINGLE_FINISH);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		command.setOpinion(opinion);
		command.setSignature(signature);
		//进入串行的命令流程
		console.singleFinish(command);
		response.getWriter().write("{\"result\":\"true\"}");
	}
	
	/**
	 * 转办<br>
	 * 需要传递的参数<br>
	 * 1、当前步骤id<br>
	 * 2、当前处理意见<br>
	 * 3、用户id<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void turnDeal(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//需要流转的步骤ID
		String stepId = request.getParameter("currentStepId");
		//当前步骤的处理意见
		String opinion = request.getParameter("opinion");
		//用户id
		String sprocessers = request.getParameter("userId");
		
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
		//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待转办步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行转办操作!");
		}
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		// prepareTurnDealTransition gets null in place of a connection, and the transition it
		// returns must be non-null to go on.
		WorkflowTransition transition = console.prepareTurnDealTransition(null, command);
		if(transition==null){
			throw new WorkflowException("无法查找与本次转办相对应的转办信息,请联系系统管理员...");
		}
		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
		// The users from userId become master users on the current step's own definition with its
		// current process type, not on a next step.
		WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(stepInfo.getStepDefId(), stepInfo.getProcessType(), sprocessers, null, null);
		//组装下一步骤的配置信息
		if(transInfo != null){
			trans.add(transInfo);
		}
		command.setTransitionInfo(trans);
		command.setOpinion(opinion);
		//转移命令类型
		command.setCommandType(WorkflowCommandType.TRANSITION);
		// The TURN_DEAL attribute is what separates this command from the plain transition
		// commands built elsewhere in this class.
		command.setAttribute("TURN_DEAL", "TURN_DEAL");
		WorkflowConsole.getInstance().transition(transition);
		response.getWriter().write("{\"result\":\"true\"}");
	}
	
	/**
	 * 发起并行或者串行会签步骤<br>
	 * 发起会签下一步骤采用的功能，采用的是待办事宜已办事宜的流转功能，情况根据不同的命令来定<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void countersign(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//需要流转的步骤ID
		String stepId = request.getParameter("currentStepId");
		//下一步骤定义ID
		String nextStepDefId = request.getParameter("nextStepDefId");
		//会签步骤所需要的参数
		//后续会签步骤的主办人员
		String processor = request.getParameter("processor");
		//当前步骤的处理意见
		String opinion = request.getParameter("opinion");
		//签名
		String signature = request.getParameter("signature");
		
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
		//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待流转步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行流转操作!");
		}

		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		// childId carries the chosen countersign child node into prepareCountersign, and the same
		// id is used below to look up its process type.
		command.setAttribute("childId", nextStepDefId);
		WorkflowTransition transition = console.prepareCountersign(command);
		if(transition==null){
			throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
		}
		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
			//根据当前选择的步骤子节点取出步骤所在的流转定义信息的子节点，得到对应的处理模式
			ProcessType nextProcessType=null;
			
			// Here the next process type always comes from the definition, never from the request.
			nextProcessType=transition.findPreTraisition(nextStepDefId).getDefinition().getProcDefinition().getProcessType();
			
			// processor holds the master users of the countersign step; no helpers or readers are
			// passed.
			WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, nextProcessType, processor, null, null);
			//组装下一步骤的配置信息
			if(transInfo != null){
				trans.add(transInfo);
			}
		command.setAttribute("COUNTERSIGN_COMMAND", "COUNTERSIGN");
		command.setAttribute("TYPE",request.getParameter("type"));
		// Defaults apply only when a parameter is absent: a missing status becomes FINISH and a
		// missing active_point becomes ALL, while a present value is kept as sent. TYPE and
		// OPINION_PROCESSOR are copied even when null.
		command.setAttribute("STATUS",request.getParameter("status")==null?"FINISH":request.getParameter("status"));
		command.setAttribute("ACTIVE_POINT",request.getParameter("active_point")==null?"ALL":request.getParameter("active_point"));
		command.setAttribute("OPINION_PROCESSOR",request.getParameter("opinion_processor"));
		//获取短信内容
		String messageContent = request.getParameter("messageContent");
		//短信内容不为空则发送短信，否则不发送
		if (!StringUtils.isEmpty(messageContent)) {
			command.setAttribute("IS_SEND_SHORTMESSAGE", "1");//是否发送短信
			command.setAttribute("MESSAGE_CONTENT", messageContent);//短信息内容
		}
		else{
			command.setAttribute("IS_SEND_SHORTMESSAGE", "0");//是否发送短信
		}
		command.setTransitionInfo(trans);
		//转移命令类型
		command.setCommandType(WorkflowCommandType.TRANSITION);
		command.setOpinion(opinion);
		command.setSignature(signature);
		// The transition runs first and CountersignCache then reloads its opinions for the current
		// step id; an exception from transition skips the reload.
		WorkflowConsole.getInstance().transition(transition);
		//重新加载会签意见
		CountersignCache.getInstance().loadCountersignOpinion(stepId);
		response.getWriter().write("{\"result\":\"true\"}");
	}
	
	/**
	 * 结束会签
	 * 结束会签分为结束会签以及结束发起，一次会签的走向不做调整走要进入下一步的主办人的待办箱，
	 * 
	 * 并行会签的结束，任何1个情况下的会签传阅人都可以进行候补2.需要确认结束会签的所有执行步骤及处理意见以及处理人的类型信息
	 * 确认并行会签或者串行会签的步骤路径--取出路径中的根节点得到所对应步骤的id，同时与当前步骤id进行对比，当前步骤id执行对应节点则为其子节点步骤不需要重复进行子节点步骤流程流转
	 * 其他分为以下情况
	 * a 针对并行会签多人都能进行结束--首先确认结束的过程中处理人和会签，传阅人是否重复，这里假定不存在某些传阅人走着回到了其他主办人员....
	 * 1 会签人员和传阅人员重复则需要，首先主办人员全部完成进行会签处理的时候，系统自动会转到下一步骤，这里使用转阅的流程
	 * 2 会签人员和传阅人员不重复则需要，在会签人员和传阅人员完成的时候，系统会自动从会签节点转移到传阅节点在最后一个人完成的时候跳到下一步骤，这里使用转阅办的流程
	 * 上述情况下，会签和传阅人员是否清理数据，根据实际情况进行处理
	 * b 针对串行会签结束，这里分为以下情况
	 * 1 定义为需要完成所有非抄阅人员的完成----这种情况可以在完成时流转到下一个节点，且清理传阅人员的数据即可
	 * 2 定义为需要完成当前传阅人员和主办人员---这种可以任意人员都是可以达到流转下一步的结束会签流程的功能
	 * 3 定义为需要完成定义为需要完成定义传阅人员和主办人员的其中1个----结束会签时需要把主办人员和传阅人员选择进行比对后存入到数据表中，这样可以作为会签条件的依据数据
	 * 串行会签下选择的是当前待处理的传阅用户和主办人员，这时需要确定系统是根据这些用户来判断完成条件的还是是针对这些用户后续的所有用户均做了会签，简而言之identityId对于后续的会签会有影响
	 * 我们采用的是根据选去得到的步骤进行会签操作
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void endorse(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		String stepId = request.getParameter("currentStepId");
		//下一步骤定义ID
		String nextStepDefId = request.getParameter("nextStepDefId");
		// When the current step is a countersign step and no nextStepDefId was sent, the current
		// step's own definition id becomes the target.
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
		
		//判断当前步骤是否会签子步骤。否则当前步骤id即为会签步骤的第一步骤id
		if(stepInfo.isCountersignStep()&& StringUtils.isEmpty(nextStepDefId)){
			nextStepDefId= stepInfo.getStepDefId();//当前步骤定义ID
		}
		//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待流转步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行流转操作!");
		}
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		WorkflowTransition transition = console.prepareEndorse(command);
		//当前步骤的处理意见
		String opinion = request.getParameter("opinion");
		//签名
		String signature = request.getParameter("signature");
		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
		String masterUser = "";
		String readerUser = "";
		
		//根据串行模式，判断串行会签中确定走向下一步会签子节点选择的用户是主办人还是传阅人
		if(stepInfo.isSerialCountersign()){
			// Serial countersign: only masterUser is read, and STATUS FINISH and ACTIVE_POINT ALL
			// are fixed, so status fields in the request are ignored.
			masterUser= request.getParameter("masterUser");
			command.setAttribute("STATUS","FINISH");//走向下一步，可以用该命令字
			command.setAttribute("ACTIVE_POINT","ALL");//接收的是任务级别的走向命令，后续没人，则流程结束
			command.setAttribute("OPINION_PROCESSOR",stepInfo.getProcesser());
		}else{
			//判断并行会签的走向
			masterUser= request.getParameter("masterUser");
			// Parallel countersign: readerUser, status and active_point all come from the request;
			// both branches record the current processer as OPINION_PROCESSOR.
			readerUser= request.getParameter("readerUser");
			command.setAttribute("STATUS",request.getParameter("status"));
			command.setAttribute("ACTIVE_POINT",request.getParameter("active_point"));
			command.setAttribute("OPINION_PROCESSOR",stepInfo.getProcesser());
		}
		// The target is always built as MULTI_MASTER, whatever the current step's own process type
		// is.
		WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, ProcessType.MULTI_MASTER,masterUser , null, readerUser);
		//组装下一步骤的配置信息
		if(transInfo != null){
			trans.add(transInfo);
		}
		command.setAttribute("COUNTERSIGN_COMMAND", "ENDORSE");
		//获取短信内容
		String messageContent = request.getParameter("messageContent");
		//短信内容不为空则发送短信，否则不发送
		if (!StringUtils.isEmpty(messageContent)) {
			command.setAttribute("IS_SEND_SHORTMESSAGE", "1");//是否发送短信
			command.setAttribute("MESSAGE_CONTENT", messageContent);//短信息内容
		}
		else{
			command.setAttribute("IS_SEND_SHORTMESSAGE", "0");//是否发送短信
		}
		command.setTransitionInfo(trans);
		//转移命令类型
		command.setCommandType(WorkflowCommandType.TRANSITION);
		command.setOpinion(opinion);
		command.setSignature(signature);
		WorkflowConsole.getInstance().transition(transition);
		response.getWriter().write("{\"result\":\"true\"}");
	}
	
	/**
	 * 流程流转到会签步骤，在流程撤回的功能设计中，在会签步骤中存在2类，一类是会签流程的第一步骤，二类是会签的后续步骤。<br>
	 * 在会签流程中的传阅人员或者主办人员的回退中，，实际上不管是并行还是串行流程，只要是不存在一人以上的会签人员，则可以进行会签回退操作<br>
	 * 回退的情况分为以下2类，一类是会签的步骤在1以上，则采用的回退逻辑是会回退到最后一个主办人员所在的步骤，<br>
	 * 回退的前提是，，前一步骤不能处于会签步骤 ,后续采用转阅的方式进行<br>
	 * 
	 * 会签步骤采用的是串行流程，不进行多个步骤出现的会签合并的处置流程，后续走向下一步骤的处理具有一致性。
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void feedback(HttpServletRequest request, HttpServletResponse response) throws IOException{
		String stepId = request.getParameter("currentStepId");
		String opinion = request.getParameter("opinion");
		//会签意见
		String countersignOpinion = request.getParameter("countersignOpinion");
		// Only the exact text true turns on the countersign opinion update; any other value, or
		// none, leaves it off.
		boolean updateCountersignOpinion="true".equals(request.getParameter("updateCountersignOpinion"))?true:false;
		
		
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
		//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待返回步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行返回操作!");
		}
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		if(!StringUtils.isEmpty(opinion)){
			command.setOpinion(opinion);
		}
		// COUNTERSIGN_OPINION is attached only with the flag, so the opinion text reaches the
		// command only when an update was asked for.
		if(updateCountersignOpinion){
			command.setAttribute("COUNTERSIGN_OPINION",countersignOpinion);
		}
		// The prepared transition is not kept; autoTransition works from the command.
		console.prepareTransition(command);
		console.autoTransition(command);
		//更新一下意见
		if(updateCountersignOpinion){
			// The cache is reloaded for getFirst() of the step's countersign trace rather than for
			// the current stepId, and only after the transition has run.
			CountersignCache.getInstance().loadCountersignOpinion(stepInfo.getStep().getCountersignStepTrace().getFirst());
		}
		response.getWriter().write("{\"result\":\"true\"}");
	}
	/**
	 * 协助处理。<br>
	 * 协助处理，是处理业务过程中主办人员拥有的多选择的走向的业务模式<br>
	 * <br>
	 * 需要从页面传入的参数包括：<br>
	 * requestParameter=currentStepId,type=String,description=当前步骤<br>
	 * requestParameter=nextStepDefId,type=String,description=下一步骤定义<br>
	 * requestParameter=opinion,type=String,description=处理意见<br>
	 * requestParameter=masterUser/helperUser/readerUser,type=String,description=主办、协办、抄阅人员<br>
	 * <br> 
	 * 处理完成的方向包括：<br>
	 * 1、主办的处理，<br>
	 * 2、回到协办处的返回，具体走向情况根据任务的优先级进行<br>
	 * 3、如果走到向下一节点走，数据的构造模式，得到下一节点步骤信息，根据JSON数据构建数据，在系统中形成待办任务<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void jointProcess(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//需要流转的步骤ID
		String stepId = request.getParameter("currentStepId");
		String nextStepDefId = request.getParameter("nextStepDefId");
		//当前步骤的处理意见
		String opinion = request.getParameter("opinion");
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
		
		//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待流转步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行流转操作!");
		}
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		// childId is set only when nextStepDefId is given.
		if(!StringUtils.isEmpty(nextStepDefId)){
			//子节点定义id
			command.setAttribute("childId",nextStepDefId);
		}
		
		WorkflowTransition transition = console.prepareJointProcess(command);
		if(transition==null){
			throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
		}
		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
		//根据当前选择的步骤子节点取出步骤所在的流转定义信息的子节点，得到对应的处理模式
		ProcessType nextProcessType=null;

		// The next process type is read from the definition that findPreTraisition returns for
		// nextStepDefId.
		nextProcessType=transition.findPreTraisition(nextStepDefId).getDefinition().getProcDefinition().getProcessType();

		//主办人员
		String masterUser = request.getParameter("masterUser");
		//协办人员
		String helperUser = request.getParameter("helperUser");
		//抄阅人员
		String readerUser = request.getParameter("readerUser");
		// Master, helper and reader lists all come from the request and go into one
		// WorkflowTransitionInfo for nextStepDefId.
		WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, nextProcessType, masterUser, helperUser, readerUser);
		//组装下一步骤的配置信息
		if(transInfo != null){
			trans.add(transInfo);
		}
		//部分办结和全部办结的情况
		command.setAttribute("JOINT_PROCESS_COMMAND","JOINT_PROCESS");
		// IS_COLLECT and OPINION_PROCESSOR are copied raw from isCollect and opinion_processor and
		// are null when absent; JOINT_PROCESS_COMMAND tags the command as a joint process.
		command.setAttribute("IS_COLLECT",request.getParameter("isCollect"));
		command.setAttribute("OPINION_PROCESSOR",request.getParameter("opinion_processor"));
		//获取短信内容
		String messageContent = request.getParameter("messageContent");
		//短信内容不为空则发送短信，否则不发送
		if (!StringUtils.isEmpty(messageContent)) {
			command.setAttribute("IS_SEND_SHORTMESSAGE", "1");//是否发送短信
			command.setAttribute("MESSAGE_CONTENT", messageContent);//短信息内容
		}
		else{
			command.setAttribute("IS_SEND_SHORTMESSAGE", "0");//是否发送短信
		}

		command.setTransitionInfo(trans);
		//转移命令类型
		command.setCommandType(WorkflowCommandType.TRANSITION);

		command.setOpinion(opinion);
		WorkflowConsole.getInstance().transition(transition);
		response.getWriter().write("{\"result\":\"true\"}");
	}
	/**
	 * 协办处理流转<br>
	 * 协办人员的办理，为当前用不再本流程轮替的情况下，利用转阅办命令的处理逻辑进行。
	 * 不需要别的传递参数，直接回到上一步局，，，系统主办人员的id是执行处理的命令的参数。
	 * <br>
	 * 处理完成的方向包括：<br>
	 * 协办处回到主办处，，，主办人员的回退<br>
	 * <br>
	 * 对应的实际过流程中存在这样一个问题，，，并行会签，传阅人员传阅完成之后，传到了主办的处理节点，这个时候又不能进行转阅办操作...
	 * 流程的第一步：判断当前用户在当前步骤中是否拥有活动点，，，
	 * 若存在，则不挑战咯命令区执行系统的任务转办操作
	 * 若不存在，则执行系统的任务转阅办操作
	 * 快捷操作的解决方案有3种
	 * 直接返回的2种...
	 * 返回编辑选择步骤返回的1种操作
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void jointProcessFeedback(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//需要流转的步骤ID
		String stepId = request.getParameter("currentStepId");
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(stepId);
		
		//判断当前登录人和待流转的步骤的处理人是否一致，不一致则不允许流转
		String loginUser = ActionHelper.getShareId();
		if(!stepInfo.getProcesser().equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待返回步骤的处理人为["+stepInfo.getProcesser()+"],非流程处理人不允许进行返回操作!");
		}
		//当前步骤的处理意见
		String opinion = request.getParameter("opinion");
		//应该获取到的处理模式，存在有多个主办人吧员
		String feedbackUserId = request.getParameter("masterUser");
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		if(!StringUtils.isEmpty(opinion)){
			// With an opinion, the text is stored both as the command opinion and as
			// JOINT_PROCESS_OPINION; without one neither is set.
			command.setOpinion(opinion);
			//协办意见特殊处理，如果不添加到option_processer标记上去则可能导致前台界面显示线条变动...,要填也只能填协办用户意见咯..
			command.setAttribute("JOINT_PROCESS_OPINION",opinion);
		}
		//意见处理人
		command.setAttribute("OPINION_PROCESSOR",feedbackUserId);
		// OPINION_PROCESSOR above is taken from masterUser, not from the logged-in processer; the
		// prepared transition is not kept and autoTransition works from the command.
		console.prepareTransition(command);
		console.autoTransition(command);
		response.getWriter().write("{\"result\":\"true\"}");
	}
	
	/**
	 * 上传多个附件
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void uploadAttachements(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// These four ids are read with getParameter before ServletFileUpload consumes the body. An
		// empty workflowAttachmentBH means a new attachment record, a value means an update.
		String stepId=request.getParameter("BZBH");//步骤id
		String workflowId=request.getParameter("LCSLBH");//流程id
		String attachmentDefBH=request.getParameter("attachmentDefBH");//附件定义id
		String workflowAttachmentBh=request.getParameter("workflowAttachmentBH");//流程附件id，为空则新增，否则更新
		
		DiskFileItemFactory fac=new DiskFileItemFactory();
		ServletFileUpload upload=new ServletFileUpload(fac);
		// Header encoding utf-8 is used when the multipart part headers are decoded, which is
		// where uploaded file names are read from.
		upload.setHeaderEncoding("utf-8");
		try {
			
			List<FileItem> fileList=upload.parseRequest(request);
			//先遍历一遍去除掉表单字段，只保留上传的文件
			for(Iterator<FileItem> item = fileList.iterator();item.hasNext();){
				FileItem it = item.next();
				if(it.isFormField()){
					// Removal goes through the iterator because removing from the list inside a
					// for-each loop would throw ConcurrentModificationException; afterwards
					// fileList holds only file items.
					item.remove();
				}
			}
			
			//获取到页面上传的文件，现在实现多个文件上传
			//检索附件进行操作
			IWorkflowHandlerAdapter workfHanler=new WorkflowHandlerAdapter();
			//在判断步骤id的时候需要注意，新增的步骤adhoc步骤在保存时，，步骤id这个时候有可能会没有，，这就可能造成，，问题...
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
			WorkflowStep current = null;
			// loadWorkflowStep gets no connection; current stays null when that step is not found.
			if(workflow != null){
				current = workflow.loadWorkflowStep(null, stepId);
			}
			// Fallback for a step not found by id: take the step whose definition id equals the
			// last step of the workflow definition. With several matches the last one in
			// getWorkflowSteps order wins, and current stays null if none match.
			if(current==null){
				String bzdybh=workflow.getWorkflowDefinition().getLastStep().getStepId();
				List<WorkflowStep> steps=workflow.getWorkflowSteps();
				for(WorkflowStep step:steps){
					if(step.getStepDefId().equals(bzdybh)){
						current=step;
					}
				}
			}
			// A fresh command is passed to saveWorkflowAttachments, and the code below reads the
			// saved WorkflowAttachment objects back from it.
			WorkflowCommand command = new WorkflowCommand();
			workfHanler.getWorkflowAttachmentHandler().saveWorkflowAttachments(fileList.toArray(new FileItem[fileList.size()]),workflowAttachmentBh, current, command);
			//当流程附件的id为空时，，需要把新增的流程附件的id保存到流程附件记录表中
			if(StringUtils.isEmpty(workflowAttachmentBh)){
				//只对单个附件有效,，，多附件情况后续需要循环
				command.getWorkflowAttachments().get(0).setAttachmentDefineId(attachmentDefBH);
				workfHanler.getWorkflowAttachmentHandler().saveWorkflowAttachmentRecord(null, command.getWorkflowAttachments());			
			}else{
				//非空，则更新记录表中的附件信息
				workfHanler.getWorkflowAttachmentHandler().updateWorkflowAttachments(null, command.getWorkflowAttachments());
			}
			// The answer describes only the first attachment, fetched again by its bh after
			// saving; any exception, including an empty upload list reaching get(0), writes result
			// false.
			WorkflowAttachment attachment=command.getWorkflowAttachments().get(0);
			response.getWriter().print(JSONObject.fromObject(workfHanler.getWorkflowAttachmentHandler().selectWorkflowAttachments(attachment.getBh())));
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write("{\"result\":\"false\"}");
		}	
	}

	/*
	 * 验证当前步骤中所有的流程动作和流程附件是否完成<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void isActionsFinished(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//实际步骤id
		String stepId = request.getParameter("BZBH");
		//步骤定义id
		String stepDefId = request.getParameter("BZDYBH");
		
		// isActionsFinished is called with no connection; a null or empty map gives result false,
		// otherwise the map itself is the JSON answer.
		Map<String, Boolean> map = WorkflowUtils.isActionsFinished(null, stepId, stepDefId);
		if(map!=null&&map.size()>0){
			response.getWriter().write(JSONObject.fromObject(map).toString());
		}else{
			response.getWriter().write("{\"result\":\"false\"}");
		}
	}
	/**
	 * 保存步骤附件定义的数据
	 * 步骤上传附件配置类型的保存<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void saveStepAttachment(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//流程定义ID
		String LCBH = request.getParameter("LCBH");
		//流程附件定义ID
		String LCFJBH = request.getParameter("LCFJBH");
		//步骤定义ID
		String BZDYBH = request.getParameter("BZDYBH");
		//步骤附件定义ID
		String BZFJBH = request.getParameter("BZFJBH");
		//是否必须人员到场？
		String SFBXRYDCL = request.getParameter("SFBXRYDCL");
		//是否必须上传？
		String SFBXSC = request.getParameter("SFBXSC");
		//是否可以查看？
		String SFKYCK = request.getParameter("SFKYCK");
		//是否可以编辑？
		String SFKYBJ = request.getParameter("SFKYBJ");
		//是否可以删除？
		String SFKYSC = request.getParameter("SFKYSC");
		//是否可以下载？
		String SFKYXZ = request.getParameter("SFKYXZ");
		//是否可以上传？
		String SFKYSCU = request.getParameter("SFKYSCU");
		
		// A missing BZFJBH gets a new id from IDGenerator, and dao.save receives the same map
		// either way; the id actually used is echoed back as BZFJBH.
		if(StringUtils.isEmpty(BZFJBH)){
			BZFJBH = IDGenerator.getInstance().generate();
		}
		// The connection is obtained before the try, so a failure to get it propagates instead of
		// producing result false.
		Connection conn = new JdbcDAO().getConnection();
		try {
			conn.setAutoCommit(false);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("BH", BZFJBH);
			map.put("LCBH", LCBH);
			map.put("LCFJDYBH", LCFJBH);
			map.put("BZDYBH", BZDYBH);
			map.put("SFBXRYDCL", SFBXRYDCL);
			map.put("SFBXSC", SFBXSC);
			map.put("SFKYCK", SFKYCK);
			map.put("SFKYBJ", SFKYBJ);
			map.put("SFKYSC", SFKYSC);
			map.put("SFKYXZ", SFKYXZ);
			map.put("SFKYSCU", SFKYSCU);
			FormBeanDAO dao = new FormBeanDAO();
			dao.save(conn, "T_WORKFLOW_BZFJDY", map);
			conn.commit();
			response.getWriter().write("{\"result\":\"true\",\"BZFJBH\":\""+BZFJBH+"\"}");
		}catch (Exception e) {
			response.getWriter().write("{\"result\":\"false\"}");
			JdbcDAO.rollback(conn);
			e.printStackTrace();
		}finally{
			CloseUtils.close(conn);
		}
		
	}
	/**
	 * 步骤上传附件配置类型的删除<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void delStepAttachment(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//步骤附件定义ID
		String bh = request.getParameter("BH");
		Connection conn = new JdbcDAO().getConnection();
		try {
			FormBeanDAO dao = new FormBeanDAO();
			conn.setAutoCommit(false);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("BH", bh);
			// Rows of T_WORKFLOW_BZFJDY are deleted by matching BH alone, inside a transaction
			// committed right after.
			dao.delete(conn, "T_WORKFLOW_BZFJDY", map);
			conn.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		}catch (Exception e) {
			response.getWriter().write("{\"result\":\"false\"}");
			JdbcDAO.rollback(conn);
			e.printStackTrace();
		}finally{
			CloseUtils.close(conn);
		}
		
	}
	/**
	 * 步骤上传附件的删除<br>
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void delAttachment(HttpServletRequest request, HttpServletResponse response)throws IOException{
		//流程附件ID
		String workflowAttachmentBh  = request.getParameter("BH");
		// With an empty BH nothing is deleted and nothing is written to the response.
		if(StringUtils.isNotEmpty(workflowAttachmentBh)){
			IWorkflowHandlerAdapter workflowHandlerAdapter= new WorkflowHandlerAdapter();
			FormBeanDAO dao = new FormBeanDAO();
			Connection conn = dao.getConnection();
			try {
				conn.setAutoCommit(false);
				IWorkflowAttachmentHandler workflowAttachmentHandler = workflowHandlerAdapter.getWorkflowAttachmentHandler();
				// The attachment is read before its row is deleted because its stored path is
				// needed afterwards to remove the file.
				WorkflowAttachment workflowAttachment=workflowAttachmentHandler.selectWorkflowAttachments(workflowAttachmentBh);
				//删除附件
				Map<String,String> map = new HashMap<String ,String>();
				map.put("BH", workflowAttachmentBh);
				dao.delete(conn, "T_WORKFLOW_BZFJ", map);
				// The file is deleted only after the row delete commits, under the application's
				// real path joined with what FileUtils.controlPath returns for the stored path; a
				// failed row delete leaves the file in place.
				conn.commit();
				//删除附件文件
				FileUtils.deleteFile(SystemListener.getSysApplication().getRealPath("")+File.separator+FileUtils.controlPath(workflowAttachment.getAttachmentPath()));
				response.getWriter().write("{\"result\":\"true\"}");
			}catch (Exception e) {
				response.getWriter().write("{\"result\":\"false\"}");
				JdbcDAO.rollback(conn);
				e.printStackTrace();
			}finally{
				CloseUtils.close(conn);
			}
		}
	}
	/**
	 * 查询流程定义当前步骤待处理动作
	 * @param req
	 * @param rep
	 * @throws IOException 
	 */
	public void queryWorkflowAction(HttpServletRequest req,HttpServletResponse rep) throws IOException{
		// ServiceHelper is given QUERY_LCTYDZ instead of the method name; results are paged by BH.
		ServiceHelper serviceHelper = new ServiceHelper(req, rep, this.getClass(), "QUERY_LCTYDZ");
		StringBuffer sql = new StringBuffer();
		sql.append(serviceHelper.bindWhere("DZMC", Types.VARCHAR, LogicSymbol.Like));
		sql.append(serviceHelper.bindWhere("SFYX", Types.VARCHAR, LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", sql.toString());
		serviceHelper.write(JSONObject.fromObject(serviceHelper.getPagedResult(null,"BH")).toString());
	}
	/**
	 * 保存流程动作定义
	 * @param req
	 * @param rep
	 * @throws IOException
	 */
	public void saveWorkflowAction(HttpServletRequest req,HttpServletResponse rep) throws IOException{
		// Every call generates a new DZBH, and SFYX is fixed to 1 in the map.
		String type = req.getParameter("TYPE");
		String LCBH = req.getParameter("LCBH");
		String BZBH = req.getParameter("BZBH");
		Map<String,String> map = new HashMap<String,String>();
		map.put("LCBH", LCBH);
		map.put("DZMC", req.getParameter("DZMC"));
		map.put("DZMC", req.getParameter("DZMC"));
		map.put("DZMS", req.getParameter("DZMS"));
		map.put("DZLX", req.getParameter("DZLX"));
		map.put("DZLJ", req.getParameter("DZLJ"));
		map.put("SFYXSJCL", req.getParameter("SFYXSJCL"));
		map.put("SFZD", req.getParameter("SFZD"));
		map.put("DZDM", req.getParameter("DZDM"));
		map.put("BZ", req.getParameter("BZ"));
		map.put("SFYX", "1");
		String DZBH = IDGenerator.getInstance().generate();
		map.put("DZBH", DZBH);
		FormBeanDAO dao = new FormBeanDAO();
		Connection conn = dao.getConnection();
		try {
			conn.setAutoCommit(false);
			// type workflow always inserts a new T_WORKFLOW_LCDYDZ row with the generated DZBH.
			if("workflow".equals(type)){
				dao.insert(conn, "T_WORKFLOW_LCDYDZ", map);
			}else{
				Map<String,String> queryMap = new HashMap<String,String>();
				queryMap.put("LCBH", LCBH);
				queryMap.put("DZMC", map.get("DZMC"));
				// Otherwise an action with the same LCBH and DZMC is reused: its DZBH replaces the
				// generated one and no insert happens. E.g. a second save of DZMC X for one LCBH
				// inserts nothing and links to the first row's DZBH.
				DynaBean bean = dao.getRowByColumns(conn, "T_WORKFLOW_LCDYDZ", queryMap);
				if(bean == null){
					dao.insert(conn, "T_WORKFLOW_LCDYDZ", map);
				}else{
					DZBH = BeanUtils.getString(bean,"DZBH");
				}
				Map<String,String> stepMap = new HashMap<String,String>();
				stepMap.put("BZBH", BZBH);
				stepMap.put("DZBH", DZBH);
				// The step link in T_WORKFLOW_BZDYDZ is looked up by BZBH and DZBH; an existing
				// link keeps its GXBH, otherwise a new one is generated, and dao.save then writes
				// the row with SFBXCL and PXH at 0 and SFZD and SFYXSJCL from the request.
				DynaBean stepBean = dao.getRowByColumns(conn, "T_WORKFLOW_BZDYDZ", stepMap);
				if(stepBean==null){
					stepMap.put("GXBH",IDGenerator.getInstance().generate());
				}else{
					stepMap.put("GXBH",BeanUtils.getString(stepBean,"GXBH"));
				}
				stepMap.put("SFBXCL", "0");
				stepMap.put("PXH", "0");
				stepMap.put("SFZD", map.get("SFZD"));
				stepMap.put("SFYXSJCL", map.get("SFYXSJCL"));
				dao.save(conn, "T_WORKFLOW_BZDYDZ", stepMap);
			}
			// The action insert and the link save share one transaction; any failure rolls both
			// back and writes result false.
			conn.commit();
			rep.getWriter().write("{\"result\":\"true\"}");
		}catch (Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			rep.getWriter().write("{\"result\":\"false\"}");
		}finally{
			CloseUtils.close(conn);
		}
	}
	/**
	 * 查询未完成的步骤动作和附件
	 * @param req
	 * @param rep
	 * @throws IOException 
	 */
	public void queryUnfinishedActionAndAttachment(HttpServletRequest req,HttpServletResponse rep) throws IOException{
		String stepId = req.getParameter("BZBH");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		// Both lists are built from the step's workflow and step objects; each key appears only
		// when its list is non-empty, so with nothing pending the answer is {}.
		List<DynaBean> actions = WorkflowUtils.queryUnfinishedActions(stepInfo.getWorkflow(), stepInfo.getStep());
		List<String> attachments = WorkflowUtils.queryUnfinishedAttachments(stepInfo.getWorkflow(), stepInfo.getStep());
		Map<String,Object> map = new HashMap<String,Object>();
		if(actions!=null&&actions.size()>0){
			map.put("actions", actions);
		}
		if(attachments!=null&&attachments.size()>0){
			map.put("attachments", attachments);
		}
		rep.getWriter().write(JSONObject.fromObject(map).toString());
	}
	/**
	 * 删除流程
	 * @param req
	 * @param rep
	 * @throws IOException
	 */
	public void deleteWorkflow(HttpServletRequest req,HttpServletResponse rep) throws IOException{
		String workflowId = req.getParameter("workflowId");
		String workflowDefId = req.getParameter("workflowDefId");
		try {
			WorkflowCommand command = new WorkflowCommand();
			// DELETE is sent to the console with only the two ids; any exception becomes result
			// fail.
			command.setCommandType(WorkflowCommandType.DELETE);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(workflowDefId);
			WorkflowConsole console = WorkflowConsole.getInstance();
			console.delete(command);
			rep.getWriter().write("{\"result\":\"success\"}");
		} catch (Exception e) {
			e.printStackTrace();
			rep.getWriter().write("{\"result\":\"fail\"}");
		}
	}
	/**
	 * 查询退回步骤
	 * @param req
	 * @param rep
	 * @throws IOException 
	 */
	public void queryStepsForSendback(HttpServletRequest req,HttpServletResponse rep) throws IOException{
		String workflowId = req.getParameter("workflowId");
		ServiceHelper serviceHelper = new ServiceHelper(req,rep,this.getClass(),"queryStepsForSendback");
		// Lists the steps of one workflow instance, filtered only by LCSLBH.
		String whereSql = serviceHelper.bindWhereValue("LCSLBH", workflowId, LogicSymbol.Equals);
		serviceHelper.replaceSql("#WHERESTRING#", whereSql);
		serviceHelper.write(serviceHelper.executeQuerySQL(null));
	}
	/**
	 * 退回到单步骤
	 * @param req
	 * @param rep
	 * @throws IOException 
	 */
	public void sendbackToOneStep(HttpServletRequest req,HttpServletResponse rep) throws IOException{
		String sendbackStepId = req.getParameter("sendbackStepId");
		String sendbackUserId = req.getParameter("sendbackUserId");
		// The target step and the user are both required and are checked before a connection is
		// opened, each with its own message.
		if(StringUtils.isEmpty(sendbackStepId)){
			rep.getWriter().write("{\"result\":\"false\",\"message\":\"没有指定退回步骤！\"}");
			return;
		}
		if(StringUtils.isEmpty(sendbackUserId)){
			rep.getWriter().write("{\"result\":\"false\",\"message\":\"没有指定退回人！\"}");
			return;
		}
		String opinion = req.getParameter("opinion");
		// An empty opinion is replaced by a fixed text, so an opinion is always passed on.
		if(StringUtils.isEmpty(opinion)){
			opinion = "退回到指定步骤时办结！";
		}
		Connection connection = null;
		try{
			JdbcDAO dao = new JdbcDAO();
			connection = dao.getConnection();
			//手动提交事务
			connection.setAutoCommit(false);
			// WorkflowUtils.sendbackToOneStep gets this connection; the commit that follows is
			// what makes its changes durable, and any exception rolls them back.
			WorkflowUtils.sendbackToOneStep(connection, sendbackStepId, sendbackUserId, opinion);
			//提交事务
			connection.commit();
			rep.getWriter().write("{\"result\":\"true\"}");
		}catch(Exception e){
			JdbcDAO.rollback(connection);
			e.printStackTrace();
			rep.getWriter().write("{\"result\":\"false\",\"message\":\" "+e.getMessage()+" \"}");
		}finally{
			CloseUtils.close(connection);
		}
		
	}

	/** 
	 * 根据流转数据构造步骤数据。
	 * 对并行会签来说，需要将步骤的最终处理人信息合并到步骤信息中(Step/Trace)，并选择最终的跟踪信息(StepTrace)
	 * 对串行会签来说，需要将步骤的最终处理人信息合并到步骤信息中(Step/Trace)，并选择最终的跟踪信息(StepTrace)
	 * 填充步骤信息时，需要根据不同的跟踪信息，抽取共同数据填充到步骤信息中，目前选择填充(StepTrace)的主要成员为：
	 * {{{
	 * 1、ParallelStepTrace
	 * 2、SerialStepTrace
	 * 3、singleTrace
	 * 4、helperTrace
	 * 5、ParallelHelperTrace
	 * 6、ParallelReaderTrace
	 * }}}
	 * 对于数据除获得到的数据外，还需要对(StepTrace)数据进行过滤，只选择待办的主办人员信息
	 */
	protected WorkflowStep fillWorkflowStep(IWorkflow workflow,IWorkflowStepDefinition stepDef,WorkflowProcesser processer,String currentUser){
		// Passes the arguments unchanged to WorkflowUtils.fillWorkflowStep; being protected and
		// non-final, it can be overridden by a subclass.
		return  WorkflowUtils.fillWorkflowStep(workflow, stepDef, processer, currentUser);
	}

}
