package com.fenrito.platform.workflow.engine;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowJoinType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.event.WorkflowListenerAdapter;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow{
	
	protected IWorkflowDefinition workflowDefinition;
	
	protected List<WorkflowStep> steps=new ArrayList<WorkflowStep>();
	
	protected void saveTransition(Connection connection,WorkflowStep current,List<WorkflowStep> stepsToSave){
		WorkflowStep joinedStep=null;
		// Every step must carry feedback before saving. MakeUnderway saves nothing for the current
		// step.
		if(current.getFeedbackType()==null)
			throw new IllegalStateException("未指定待流转节点的下一步处理信息，请指定反馈信息!");
		if(current.getFeedbackType().getType()==FeedbackType.Type.MakeFinish){
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}
		else if(current.getFeedbackType().getType()==FeedbackType.Type.MakeFinishAndJoin){
			if(current.getFeedbackType().getChildren()==null)
				throw new IllegalStateException("需要将当前步骤完成并合并，但是并未指定合并的节点");
			joinedStep=current.getFeedbackType().getChildren();
			current.setFeedbackType(FeedbackType.MakeFinish());
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}
		else if(current.getFeedbackType().getType()==FeedbackType.Type.MakeWait){
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}
		else if(current.getFeedbackType().getType()==FeedbackType.Type.MakeUnderway){
			
		}
		if(!BeanUtils.emptyCollection(stepsToSave)){
			for(WorkflowStep step:stepsToSave){
				// an underway master step already held by the same processer is reused instead of saved again
				boolean continueThis=false;
				WorkflowStep stepTemp=null;
				if(step.getFeedbackType().getType()==FeedbackType.Type.MakeUnderway){
					stepTemp=WorkflowFactory.getWorkflowManager()
						.loadUnderwayStep(connection, step.getWorkflowId(), step.getStepDefId(),step.getProcesser());
					continueThis=stepTemp!=null&&stepTemp.isCurrentStep()&&
						stepTemp.getState()==WorkflowStepState.Underway&&
						stepTemp.getProcessType().isMaster()&&step.getProcessType().isMaster();
				}
				if(!continueThis){
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
					String currentStatusCode=this.workflowDefinition.findStepDefinition(step.getStepDefId()).getStatusCode();
					// Each saved step writes the workflow status from its own definition, so with
					// several steps the last one saved is written last.
					WorkflowFactory.getWorkflowManager().updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(), currentStatusCode, current.getProcesser());
				}
				else{
					// The reused step takes the id of the one already stored, so later references
					// point to the existing step.
					step.setStepId(stepTemp.getStepId());
				}
			}
		}
		// A joined step that is still current gets a new relation. One that is no longer current
		// has its history reference rebuilt instead.
		if(joinedStep!=null){
			WorkflowStep temp=WorkflowFactory.getWorkflowManager().loadWorkflowStep(connection, joinedStep.getStepId());
			if(temp.isCurrentStep()){
				WorkflowFactory.getWorkflowManager().buildRelation(connection, current.getStepId(), temp.getStepId());
			}
			else{
				WorkflowFactory.getWorkflowManager().reBuildHistoryRef(connection, temp.getStepId(), current.getStepId());
			}
		}
	}
	

	
	protected List<WorkflowStep> finishSingleMasterStep(Connection connection,WorkflowTransition transition){
		WorkflowCommand command=transition.getCommand();
		WorkflowStep current=transition.getCurrent();
		List<WorkflowStep> collected=new ArrayList<WorkflowStep>();
		int count=0;
		for(WorkflowTransitionInfo transInfo:command.getTransitionInfo()){
			WorkflowStepPreTransition preTransition=transition.findPreTraisition(transInfo.getStepDefId());
			if(preTransition==null){
				boolean isCurrentReader=false;
				// A transition back to the current definition whose processers are all READER has
				// no pre-transition, so one is built from the current definition and registered as
				// a child of the transition.
				if(transition.getCurrentDefinition().getStepId().equals(transInfo.getStepDefId())&&transInfo.getProcessers()!=null&&transInfo.getProcessers().size()>0){
					isCurrentReader=true;
					for(WorkflowProcesser processer:transInfo.getProcessers()){
						if(processer.getType()!=ProcessType.READER)
							isCurrentReader=false;
					}
				}
				if(isCurrentReader){
					preTransition=new WorkflowStepPreTransition(transition.getCurrentDefinition());
					preTransition.setWorkflow(this);
					preTransition.setWorkflowStep(transition.getCurrent());
					transition.getChildrens().add(preTransition);
				}
			}
			if(preTransition==null)
				throw new WorkflowException("无法生成节点信息，无法获取到节点预流转信息!");
			if(this.getWorkflowDefinition().canUserDefine()){
				collected.addAll(this.processUserDefineTransition(command, current, transInfo, preTransition));
			}
			else
				collected.addAll(this.processTransition(command, current, transInfo, preTransition));
			count++;
		}
		// More than one transition info means the flow splits, which opens a new subflow level.
		processSubflowSplit(collected, current, count>1);
		return collected;
	}
	
	// on a split the new steps get the current step pushed on their subflow stack, otherwise they keep the current stack
	protected void processSubflowSplit(List<WorkflowStep> collected,WorkflowStep current,boolean split){
		WorkflowStackTrace oldStack=current.getSubflowTrace();
		WorkflowStackTrace subflowStack=null;
		WorkflowStackTrace newStack=null;
		if(oldStack==null||StringUtils.isBlank(oldStack.getStrStack())){
			subflowStack=new WorkflowStackTrace("");
			subflowStack.push(current.getStepId());
			newStack=new WorkflowStackTrace("");
		}
		else{
			subflowStack=oldStack.clone();
			subflowStack.push(current.getStepId());
			newStack=oldStack.clone();
		}
		if(split){
			for(WorkflowStep step:collected){
				step.setSubflowTrace(subflowStack);
			}
		}
		else{
			for(WorkflowStep step:collected){
				step.setSubflowTrace(newStack);
			}
		}
	}
	
	/**
	 * Used when the definition lets users define the route. Join points are ignored, and a master
	 * step is always required.
	 */
	protected List<WorkflowStep> processUserDefineTransition(WorkflowCommand command,WorkflowStep current
			   					, WorkflowTransitionInfo transInfo,WorkflowStepPreTransition preTransition){
		List<WorkflowStep> result=new ArrayList<WorkflowStep>();
		result.addAll(processDefaultTransition(command,current, transInfo));
		WorkflowStep masterStep=this.findMasterStep(result);
		if(masterStep==null)
			throw new WorkflowException("没有为下一步骤指定主办人员");
		List<WorkflowStep> helperSteps=findStepHelper(current);
		if(!BeanUtils.emptyCollection(helperSteps)){
			for(WorkflowStep helpStep:helperSteps){
				// Only helpers still waiting are finished and merged into the new master. Helpers
				// in other states are left untouched.
				if(helpStep.getState()==WorkflowStepState.Wait){
					helpStep.setFeedbackType(FeedbackType.MakeFinishAndJoin());
					helpStep.getFeedbackType().setChildren(masterStep);
					result.add(helpStep);
				}
			}
		}
		return result;
	}
	
	/**
	 * Three cases: a multi-master join point, a subflow join point, or a plain transition that
	 * always creates the next steps.
	 */
	protected List<WorkflowStep> processTransition(WorkflowCommand command,WorkflowStep current
										   , WorkflowTransitionInfo transInfo,WorkflowStepPreTransition preTransition){
		List<WorkflowStep> result=new ArrayList<WorkflowStep>();
		IWorkflowStepDefinition stepDef=preTransition.getDefinition();	
		boolean isMultiJoinPoint=preTransition.isMultiJoinPoint();
		boolean isJoinPoint=preTransition.isSubflowJoinPoint();
		boolean hasOtherMasterSteps=false;
		boolean generateJoinPoint=false;
		if(isMultiJoinPoint){
			List<WorkflowStep> masterSteps=preTransition.getBrothers();
			hasOtherMasterSteps=masterSteps!=null&&masterSteps.size()>0;
			WorkflowJoinType joinType=preTransition.getMultiJoinType();
			WorkflowStep joinedStep=preTransition.getJoinStep();
			List<WorkflowStep> joinedStepList=new ArrayList<WorkflowStep>();
			if(joinedStep!=null){
				joinedStepList.add(joinedStep);
				if(masterSteps!=null&&masterSteps.size()>0){
					for(WorkflowStep step:masterSteps){
						if(step.getStackTrace().equals(joinedStep.getStackTrace())){
							joinedStepList.add(step);
						}
					}
				}
			}
			if(!hasOtherMasterSteps){
				result.addAll(processDefaultTransition(command,current,transInfo));
				joinedStepList=findMasterStepList(result);
				// A command carrying the attribute "hasProcesser" with value "true" may leave the
				// next step without a master; otherwise this throws.
				if((joinedStepList==null||joinedStepList.size()==0)
						&&(command.getAttribute("hasProcesser")==null||!"true".equals(command.getAttribute("hasProcesser"))))
					throw new WorkflowException("没有为下一步骤指定主办人员");
				generateJoinPoint=true;
			}
			else if(WorkflowJoinType.FirstStepJoin==joinType){
				if(joinedStep!=null){
					current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
					current.getFeedbackType().setChildren(joinedStep);
				}
				else{
					result.addAll(processDefaultTransition(command,current, transInfo));
					joinedStepList=findMasterStepList(result);
					if(joinedStepList==null||joinedStepList.size()==0)
						throw new WorkflowException("没有为下一步骤指定主办人员");
					generateJoinPoint=true;
				}
			}
			else if(WorkflowJoinType.LastStepJoin==joinType){
				// Last-step join: only the last arriving master creates the next steps. Earlier
				// arrivals are set to wait.
				if(joinedStep==null){
					boolean allMultiMasterWaited=preTransition.isAllBrotherWaited();
					if(allMultiMasterWaited){
						current.setFeedbackType(FeedbackType.MakeFinish());
						result.addAll(processDefaultTransition(command,current,transInfo));
						joinedStepList=this.findMasterStepList(result);
						if(joinedStepList==null||joinedStepList.size()==0)
							throw new WorkflowException("作为合并步骤但是没有指定主办人员，系统无法将流程做下一步流转！");
						// Waiting brothers on the same stack are finished and merged into the
						// first new master step, so the branches close together.
						for(WorkflowStep step:masterSteps){
							if(!current.getStepId().equals(step.getStepId())&&current.getStackTrace().equals(step.getStackTrace())
									&&step.getState()==WorkflowStepState.Wait){
								step.setFeedbackType(FeedbackType.MakeFinishAndJoin());
								step.getFeedbackType().setChildren(joinedStepList.get(0));
								result.add(step);
							}
						}
						generateJoinPoint=true;
					}
					else
						current.setFeedbackType(FeedbackType.MakeWait());
				}
				else{
					current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
					current.getFeedbackType().setChildren(joinedStep);
				}
			}
			if(generateJoinPoint){
				WorkflowStackTrace currentStack=current.getStackTrace()==null?new WorkflowStackTrace(""):current.getStackTrace();
				// For a multi-master join the stack is popped one level, and a MULTI_MASTER target
				// gets the current step pushed back on. For example, current stack [A,B] with
				// current step C gives [A] for a plain master and [A,C] for a multi master.
				if(joinedStepList!=null||joinedStepList.size()>0){
					for(WorkflowStep step:joinedStepList){
						WorkflowStackTrace pushedTrace=currentStack.clone();
						if(!pushedTrace.isEmpty())
							pushedTrace.pop();
						if(step.getProcessType()==ProcessType.MULTI_MASTER){
							if(pushedTrace.isEmpty()){
								pushedTrace=new WorkflowStackTrace();
							}
							pushedTrace.push(current.getStepId());
						}
						step.setStackTrace(pushedTrace);
					}
				}
				List<WorkflowStep> helperSteps=findStepHelper(current);
				if(!BeanUtils.emptyCollection(helperSteps)){
					for(WorkflowStep helpStep:helperSteps){
						if(helpStep.getState()==WorkflowStepState.Wait){
							helpStep.setFeedbackType(FeedbackType.MakeFinishAndJoin());
							helpStep.getFeedbackType().setChildren(joinedStep);
							result.add(helpStep);
						}
					}
				}
			}
		}
		else if(isJoinPoint){
			WorkflowJoinType joinType=preTransition.getSubflowJoinType();
			List<WorkflowStep> masterSteps=preTransition.getBrothers();
			hasOtherMasterSteps=masterSteps!=null&&masterSteps.size()>0;
			WorkflowStep joinedStep=preTransition.getJoinStep();
			if(!hasOtherMasterSteps){
				result.addAll(processDefaultTransition(command,current, transInfo));
				joinedStep=findMasterStep(result);
				if(joinedStep==null)
					throw new WorkflowException("没有为下一步骤指定主办人员");
				generateJoinPoint=true;
			}
			else if(joinType==WorkflowJoinType.FirstStepJoin){
				if(joinedStep==null){
					result.addAll(processDefaultTransition(command,current, transInfo));
					joinedStep=findMasterStep(result);
					if(joinedStep==null)
						throw new WorkflowException("没有为下一步骤指定主办人员");
					generateJoinPoint=true;
				}
				else{
					current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
					current.getFeedbackType().setChildren(joinedStep);
				}
			}
			else if(joinType==WorkflowJoinType.LastStepJoin){
				// Same rule as the multi-master last-step join, but brothers are matched by
				// subflow trace instead of stack trace.
				boolean allOtherSubflowWaited=preTransition.isAllBrotherWaited();
				if(allOtherSubflowWaited){
					current.setFeedbackType(FeedbackType.MakeFinish());
					result.addAll(processDefaultTransition(command,current, transInfo));
					joinedStep=findMasterStep(result);
					if(joinedStep==null)
						throw new WorkflowException("作为合并步骤但是没有指定主办人员，系统无法将流程做下一步流转！");
					for(WorkflowStep step:masterSteps){
						if(!current.getStepId().equals(step.getStepId())&&current.getSubflowTrace().equals(step.getSubflowTrace())
								&&step.getState()==WorkflowStepState.Wait){
							step.setFeedbackType(FeedbackType.MakeFinishAndJoin());
							step.getFeedbackType().setChildren(joinedStep);
							result.add(step);
						}
					}
					generateJoinPoint=true;
				}
				else
					current.setFeedbackType(FeedbackType.MakeWait());
			}
			if(generateJoinPoint){
				// Leaving a subflow pops one level from the trace. For example, [A,B] becomes [A]
				// on the joined step; an empty trace stays empty.
				WorkflowStackTrace currentStack=current.getSubflowTrace()==null?new WorkflowStackTrace(""):current.getSubflowTrace();
				WorkflowStackTrace subflowTrace=currentStack.clone();
				if(!subflowTrace.isEmpty())
					subflowTrace.pop();
				joinedStep.setSubflowTrace(subflowTrace);
				List<WorkflowStep> subflowHelpers=findSubflowStepHelper(current, stepDef);
				if(!BeanUtils.emptyCollection(subflowHelpers)){
					for(WorkflowStep helpStep:subflowHelpers){
						if(helpStep.getState()==WorkflowStepState.Wait){
							helpStep.setFeedbackType(FeedbackType.MakeFinishAndJoin());
							helpStep.getFeedbackType().setChildren(joinedStep);
							result.add(helpStep);
						}
					}
				}
			}
		}
		else{
			// A plain transition always creates its steps. Waiting helpers of the current
			// definition then merge into the first new master.
			result.addAll(processDefaultTransition(command,current, transInfo));
			generateJoinPoint=true;
			WorkflowStep masterStep=this.findMasterStep(result);
			if(masterStep==null&&(command.getAttribute("hasProcesser")==null||!"true".equals(command.getAttribute("hasProcesser")))){
				throw new WorkflowException("没有为下一步骤指定主办人员");
			}
			if(generateJoinPoint){
				List<WorkflowStep> helperSteps=findStepHelper(current);
				if(!BeanUtils.emptyCollection(helperSteps)){
					for(WorkflowStep helpStep:helperSteps){
						if(helpStep.getState()==WorkflowStepState.Wait){
							helpStep.setFeedbackType(FeedbackType.MakeFinishAndJoin());
							helpStep.getFeedbackType().setChildren(masterStep);
							result.add(helpStep);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Helpers are taken from the parent definitions of the target step, not from the current
	 * step's own definition.
	 */
	protected List<WorkflowStep> findSubflowStepHelper(WorkflowStep current,IWorkflowStepDefinition stepDef){
		List<WorkflowStep> helpers=new ArrayList<WorkflowStep>();
		for(IWorkflowStepDefinition stepDefine:stepDef.getParents()){
			for(WorkflowStep candidate:this.steps){
				if(candidate.getProcessType()==ProcessType.HELPER&&candidate.getStepDefId().equals(stepDefine.getStepId())){
					helpers.add(candidate);
				}
			}
		}
		return helpers;
	}
	
	protected List<WorkflowStep> findStepHelper(WorkflowStep current){
		List<WorkflowStep> helperList=new ArrayList<WorkflowStep>();
		for(WorkflowStep candidate:this.steps){
			if(candidate.getStepDefId().equals(current.getStepDefId())&&candidate.getProcessType()==ProcessType.HELPER){
				helperList.add(candidate);
			}
		}
		return helperList;
	}
	
	/**
	 * Returns true when every other master in the same subflow under a parent definition is
	 * waiting and every remaining master is finished. An empty list gives true.
	 */
	protected boolean subflowMasterWaited(IWorkflowStepDefinition stepDef,List<WorkflowStep> masterSteps,WorkflowStep current){
		boolean all=true;
		Set<String> parents=new HashSet<String>();
		for(IWorkflowStepDefinition def:stepDef.getParents()){
			parents.add(def.getStepId());
		}
		for(WorkflowStep step:masterSteps){
			if(current.getStepId().equals(step.getStepId())){
				continue;
			}
			if(current.getSubflowTrace().equals(step.getSubflowTrace())&&parents.contains(step.getStepDefId())){
				boolean waited=step.getState()==WorkflowStepState.Wait;
				all=all&&waited;
			}
			else{
				boolean finished=step.getState()==WorkflowStepState.Finished;
				all=all&&finished;
			}
		}
		return all;
	}
	
	/**
	 * Returns the first master in list order, or null when there is none.
	 */
	protected WorkflowStep findMasterStep(List<WorkflowStep> candidates){
		for(WorkflowStep step:candidates){
			if(step.getProcessType().isMaster())
				return step;
		}
		return null;
	}
	
	protected List<WorkflowStep> findMasterStepList(List<WorkflowStep> candidates){
		List<WorkflowStep> masterList=new ArrayList<WorkflowStep>();
		for(WorkflowStep step:candidates){
			if(step.getProcessType().isMaster()){
				masterList.add(step);
			}
		}
		return masterList;
	}
	
	/**
	 * Returns a master child at the given definition created by a finished brother in the same
	 * subflow, or null when none exists yet.
	 */
	protected WorkflowStep subflowMasterTransed(IWorkflowStepDefinition stepDef,WorkflowStep current,List<WorkflowStep> masterSteps){
		for(WorkflowStep step:masterSteps){
			if(!current.getStepId().equals(step.getStepId())&&step.getState()==WorkflowStepState.Finished&&
					current.getSubflowTrace().equals(step.getSubflowTrace())){
				for(WorkflowStep subStep:step.getChildrens()){
					if(subStep.getProcessType().isMaster()&&stepDef.getStepId().equals(subStep.getStepDefId())){
						return subStep;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Only masters with an empty version number count, and only those whose subflow trace is a
	 * brother or child of the current one.
	 */
	protected List<WorkflowStep> findOtherSubflowMasterSteps(WorkflowStep current,IWorkflowStepDefinition stepDef){
		List<WorkflowStep> otherMasters=new ArrayList<WorkflowStep>();
		for(WorkflowStep other:this.steps){
			if(!current.getStepId().equals(other.getStepId())&&other.getProcessType().isMaster()
					&&StringUtils.isEmpty(other.getVersionNumber())
					&&current.getSubflowTrace().isBrotherOrChildNode(other.getSubflowTrace())){
				otherMasters.add(other);
			}
		}
		return otherMasters;
	}
}
