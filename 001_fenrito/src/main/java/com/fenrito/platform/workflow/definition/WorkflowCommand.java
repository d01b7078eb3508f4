/*
 * Carries the parameters of one workflow command (step and workflow ids, operator, process type,
 * opinion, send-back targets, transition and dispatching data, free-form attributes) and validates
 * them before use. Callers fill the fields through the constructors and setters first, then call
 * check with the command type they expect. check compares that type with the stored one and hands
 * off to one private validator per type. Each validator tests only the fields that type needs and
 * returns a WorkflowCheckResult holding a combined valid flag and a multi-line Chinese description
 * with one line per individual test.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 工作流命令<br>
 *
 */
public class WorkflowCommand {

  /**
   * Key that check matches against the expected type and uses to pick a validator; it stays null
   * when the no-argument constructor is used.
   */
  private WorkflowCommandType commandType = null;

  /**
   * stepId and stepDefineId are always tested as a pair, and every validator except DELETE,
   * DISPATCHING and CANCEL_DISPATCHING needs both to be non-blank.
   */
  private String stepId;
  
  private String stepDefineId;
  
  /**
   * Every validator requires workflowId, and all but the two dispatching validators also require
   * workflowDefineId.
   */
  private String workflowId;
  
  private String workflowDefineId;
  
  /**
   * Starts as an empty list, so checkSendback reports it as having no data until entries are
   * added; SENDBACK is the only type that reads it.
   */
  private List<String> sendbackList = new ArrayList<String>();
  
  /**
   * Only the SENDBACK and TRANSITION validators require a non-blank opinion.
   */
  private String opinion = null;
  
  /**
   * No validator reads the signature; it is carried for callers only.
   */
  private String signature = null;
  
  /**
   * Operator of the command; required non-blank by every validator except DELETE, DISPATCHING and
   * CANCEL_DISPATCHING.
   */
  private String processer = null;

  /**
   * Must be non-null for the same set of types that require processer.
   */
  private ProcessType processType = null;
  
  /**
   * Unlike the other collections this starts as null, so code reading getWorkflowAttachments has
   * to allow for null.
   */
  private List<WorkflowAttachment> workflowAttachments = null;
  
  /**
   * Starts empty; COPYREADER needs at least one non-null processer across these entries, and
   * checkTransitionProcessInfo checks each entry.
   */
  private List<WorkflowTransitionInfo> transitionInfo = new ArrayList<WorkflowTransitionInfo>();
  
  /**
   * Only the DISPATCHING validator reads this, requiring it to be non-null and to pass its own
   * checkValid.
   */
  private WorkflowDispatchingInfo dispatchingInfo = null;
  
  /**
   * Free-form string map reached through setAttribute and getAttribute; no validator reads it.
   */
  private Map<String,String> attributes = new HashMap<String,String>();
  
  /**
   * Flag kept for callers; none of the validators consult it.
   */
  private boolean userdefine = false;
  
  public String getProcesser() {
	return processer;
}

public void setProcesser(String processer) {
	this.processer = processer;
}

/**
 * Leaves commandType null, so check with any non-null expected type fails with a type mismatch
 * until setCommandType is called.
 */
public WorkflowCommand() {
	super();
  }

  /**
   * Only the type is set; the ids stay null, so most validators fail until they are assigned.
   */
  public WorkflowCommand(WorkflowCommandType commandType){
    this.commandType = commandType;
  }
  
  /**
   * Sets the type and all four ids; most types still need processer and processType set before
   * check passes.
   */
  public WorkflowCommand(WorkflowCommandType commandType,String stepId,String stepDefineId,String workflowId,String workflowDefineId){
    this.commandType = commandType;
    this.stepId = stepId;
    this.stepDefineId = stepDefineId;
    this.workflowId = workflowId;
    this.workflowDefineId = workflowDefineId;
  }
  
  public WorkflowCommandType getCommandType() {
    return commandType;
  }

  public void setCommandType(WorkflowCommandType commandType) {
    this.commandType = commandType;
  }
  
  public String getStepDefineId() {
    return stepDefineId;
  }

  public void setStepDefineId(String stepDefineId) {
    this.stepDefineId = stepDefineId;
  }

  public String getStepId() {
    return stepId;
  }

  public void setStepId(String stepId) {
    this.stepId = stepId;
  }

  public String getWorkflowDefineId() {
    return workflowDefineId;
  }

  public void setWorkflowDefineId(String workflowDefineId) {
    this.workflowDefineId = workflowDefineId;
  }

  public String getWorkflowId() {
    return workflowId;
  }

  public void setWorkflowId(String workflowId) {
    this.workflowId = workflowId;
  }
  
  /**
   * The result comes from one of two places: a mismatch builds the invalid result here, and a
   * match delegates to the validator for that type. Example: a command built with TRANSITION and
   * checked with FINISH is invalid, and its description names FINISH as expected and TRANSITION as
   * actual. If the types match but no branch applies, for instance both are null, the freshly
   * constructed result is returned without setValid being called.
   */
  public WorkflowCheckResult check(WorkflowCommandType commandType){
    WorkflowCheckResult result = new WorkflowCheckResult();
    // The parameter shadows the field, so this.commandType is the stored type and commandType is
    // the expected one; they are compared by reference.
    if(this.commandType != commandType){
      result.setValid(false);
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("期望命令和实际命令类型不一致,期望命令类型[")
            .append(commandType)
            .append("],而实际命令类型是[")
            .append(this.commandType)
            .append("]");
      result.setDescription(buffer.toString());
    } else if(WorkflowCommandType.PREPARE_SENDBACK == this.commandType){
      result = checkPrepareSendback();
    } else if(WorkflowCommandType.PREPARE_TRANSITION == this.commandType){
      result = checkPrepareTransition();
    } else if(WorkflowCommandType.PREPARE_FINISH == this.commandType){
      result = checkPrepareFinish();
    } else if(WorkflowCommandType.PREPARE_COPYREADER == this.commandType){
      result = checkPrepareCopyReader();
    } else if(WorkflowCommandType.SENDBACK == this.commandType){
      result = checkSendback();
    } else if(WorkflowCommandType.TRANSITION == this.commandType){
      result = checkTransition();
    } else if(WorkflowCommandType.FINISH == this.commandType){
      result = checkFinish();
    }else if(WorkflowCommandType.COPYREADER == this.commandType){
      result = checkCopyReader();
    }else if(WorkflowCommandType.DELETE == this.commandType){
      result = checkDelete();
    }else if(WorkflowCommandType.DISPATCHING == this.commandType){
      result = checkDispatching();
    }else if(WorkflowCommandType.CANCEL_DISPATCHING == this.commandType){
      result = checkCancelDispatching();
    }else if(WorkflowCommandType.REVOKE == this.commandType){
      result = checkRevoke();
    }else if(WorkflowCommandType.SINGLE_FINISH == this.commandType){
      result = checkSingleFinish();
    }
    
    return result;
  }
  
  /**
   * Only the workflow id is needed to cancel dispatching.
   */
  private WorkflowCheckResult checkCancelDispatching() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.workflowId); 
    result.setValid(valid1);
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.CANCEL_DISPATCHING)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验流程编号是否为空：")
          .append(valid1);
    result.setDescription(buffer.toString());
    return result;
  }

  /**
   * The null test comes first so checkValid is never called on a missing dispatchingInfo; the
   * description gets one line for each of the two tests.
   */
  private WorkflowCheckResult checkDispatching() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.workflowId); 
    boolean valid2 = this.dispatchingInfo != null && dispatchingInfo.checkValid();
    result.setValid(valid1 && valid2);
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.DISPATCHING)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验流程编号是否为空：")
          .append(valid1).append('\n')
          .append("校验访问信息是否设置正确:")
          .append(valid2);
    result.setDescription(buffer.toString());
    return result;
  }
  
  /**
   * One flag covers both ids, so the description cannot say which of the two was blank.
   */
  private WorkflowCheckResult checkDelete() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    result.setValid(valid2);
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.DELETE)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n');
    result.setDescription(buffer.toString());
    return result;
  }

  /**
   * Needs the step and workflow ids, a non-empty transitionInfo holding at least one non-null
   * processer, every non-null processer typed READER, a non-blank processer and a non-null
   * processType.
   */
  private WorkflowCheckResult checkCopyReader() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid3 = !BeanUtils.emptyCollection(transitionInfo);
    //检查被抄送人处理类型是否都是阅知
    boolean valid4 = valid3;
    // count tallies non-null processers across all entries. valid3 then also demands count > 0, so
    // a list whose entries hold only null or empty processer lists still fails.
    if(valid3){
      int count = 0;
      for(WorkflowTransitionInfo trans : transitionInfo) {
        List<WorkflowProcesser> processers = trans.getProcessers();
        for(WorkflowProcesser proc : processers){
          if(proc != null){
            count++;
          }
          // break leaves only the inner loop over the current entry's processers, so later entries
          // are still walked and counted. Example: entry A holds [null, READER] and entry B holds
          // [X, READER], where X is not READER. The walk gives count 2, then valid4 is set false
          // at X, and valid3 stays true.
          if(proc != null && proc.getType() != ProcessType.READER ){
            valid4 = false;
            break;
          }
        }
      }
      // Example: one entry whose processer list is [null] gives count 0, so valid3 becomes false
      // even though transitionInfo is not empty.
      valid3 = valid3 && count > 0;
    }
    boolean valid5 = !StringUtils.isBlank(this.processer);
    boolean valid6 = this.processType != null;
    // All six tests must pass, and the description below reports each one on its own line.
    result.setValid(valid1 && valid2 && valid3 && valid4 && valid5 && valid6);
    
    StringBuilder buffer = new StringBuilder(100);
    // The description lists the processType line (valid6) before the operator line (valid5), which
    // is the reverse of the order the variables were computed in.
    buffer.append("校验命令[")
          .append(WorkflowCommandType.COPYREADER)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验被抄送人列表是否有数据：")
          .append(valid3).append('\n')
          .append("校验是否所有被抄送人均设置为READER:")
          .append(valid4).append('\n')
          .append("校验当前处理人的处理类型是否设置：")
          .append(valid6).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid5).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }
  
  /**
   * FINISH needs the step and workflow ids, the operator and processType; it does not check
   * opinion or transition data.
   */
  private WorkflowCheckResult checkFinish() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid5 = !StringUtils.isBlank(this.processer);
    boolean valid6 = this.processType != null;
    result.setValid( valid1 && valid2 && valid5 && valid6);
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.FINISH)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验当前处理人的处理类型是否设置：")
          .append(valid6).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid5).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }

  /**
   * valid3 and valid6 start true and nothing in this method assigns them again. The outcome
   * therefore depends on the ids, processType, opinion and processer, while the description still
   * prints a line for each of the seven flags.
   */
  private WorkflowCheckResult checkTransition() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid9 = this.processType != null;
    boolean valid3 = true;
    if(valid9 && processType.isMaster() ){
    }
    boolean valid4 = !StringUtils.isBlank(this.opinion);
    boolean valid5 = !StringUtils.isBlank(this.processer);
    boolean valid6 = true;
    result.setValid( valid1 && valid2 && valid9 && valid3 && valid4 && valid5  && valid6);
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.TRANSITION)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验是否设置了当前办理人的处理类型:")
          .append(valid9).append('\n')
          .append("校验下一节点处理人列表是否有数据：")
          .append(valid3).append('\n')
          .append("校验流转意见是否已经填写：")
          .append(valid4).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid5).append('\n')
          .append("初步校验流转信息是否已经被正确设置：")
          .append(valid6).append('\n');
    result.setDescription(buffer.toString());
    return result;
  }

  /**
   * Public and separate from check: it returns true only when transitionInfo is non-empty and at
   * least one entry's own check() is valid. Every entry's check() is still called. Example:
   * entries with results [invalid, valid, invalid] return true, while an empty list returns false
   * without calling any check.
   */
  public boolean checkTransitionProcessInfo(){
    boolean result = !BeanUtils.emptyCollection(transitionInfo);
    boolean valid = false;
    if(result){
      for(Iterator<WorkflowTransitionInfo> it = transitionInfo.iterator();it.hasNext();){
        WorkflowTransitionInfo info = it.next();
        WorkflowCheckResult rs = info.check();
        // Once an entry reports valid, the flag stays true; later invalid entries do not clear it.
        if(!valid){
          valid = rs.isValid();
        }
      }
    }
    return result && valid;
  }
  
  /**
   * SENDBACK is the only type that needs a non-empty sendbackList; it also needs the ids, an
   * opinion, the operator and processType.
   */
  private WorkflowCheckResult checkSendback() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid3 = !BeanUtils.emptyCollection(sendbackList);
    boolean valid4 = !StringUtils.isBlank(this.opinion);
    boolean valid5 = !StringUtils.isBlank(this.processer);
    boolean valid6 = this.processType != null;
    result.setValid( valid1 && valid2 && valid3 && valid4 && valid5 && valid6);
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.SENDBACK)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验待撤销步骤列表是否有数据：")
          .append(valid3).append('\n')
          .append("校验撤销意见是否已经填写：")
          .append(valid4).append('\n')
          .append("校验当前处理人的处理类型是否设置：")
          .append(valid6).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid5).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }
  
  /**
   * Tests the ids, the operator and processType; the four PREPARE_* types, REVOKE and
   * SINGLE_FINISH all apply this same set of tests and differ only in the type named in the
   * description.
   */
  private WorkflowCheckResult checkPrepareFinish() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid3 = !StringUtils.isBlank(this.processer);
    boolean valid4 = this.processType != null;
    result.setValid( valid1 && valid2  & valid3 && valid4);
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.PREPARE_FINISH)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验当前处理人的处理类型是否设置：")
          .append(valid4).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid3).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }
  
  /**
   * Same four tests as checkPrepareFinish; neither transitionInfo nor opinion is needed at this
   * stage.
   */
  private WorkflowCheckResult checkPrepareTransition() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid3 = !StringUtils.isBlank(this.processer);
    boolean valid4 = this.processType != null;
    result.setValid( valid1 && valid2 && valid3 && valid4 );
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.PREPARE_TRANSITION)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验当前处理人的处理类型是否设置：")
          .append(valid4).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid3).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }
  
  /**
   * Same four tests; the copy-reader recipient list is not examined until the COPYREADER command
   * itself.
   */
  private WorkflowCheckResult checkPrepareCopyReader() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid3 = !StringUtils.isBlank(this.processer);
    boolean valid4 = this.processType != null;
    result.setValid( valid1 && valid2 && valid3 && valid4 );
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.PREPARE_COPYREADER)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验操作人的处理类型是否设置：")
          .append(valid4).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid3).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }
  
  /**
   * Same four tests; the send-back list is not required here, only later for SENDBACK.
   */
  private WorkflowCheckResult checkPrepareSendback() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid3 = !StringUtils.isBlank(this.processer);
    boolean valid4 = this.processType != null;
    result.setValid( valid1 && valid2 && valid3 && valid4 );
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.PREPARE_SENDBACK)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验当前处理人的处理类型是否设置：")
          .append(valid4).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid3).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }
  
  /**
   * REVOKE applies the same four tests as the prepare validators.
   */
  private WorkflowCheckResult checkRevoke() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid3 = !StringUtils.isBlank(this.processer);
    boolean valid4 = this.processType != null;
    result.setValid( valid1 && valid2 && valid3 && valid4 );
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.REVOKE)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验当前处理人的处理类型是否设置：")
          .append(valid4).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid3).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }
  
  /**
   * SINGLE_FINISH also applies the same four tests, with no opinion or list requirements.
   */
  private WorkflowCheckResult checkSingleFinish() {
    WorkflowCheckResult result = new WorkflowCheckResult();
    boolean valid1 = !StringUtils.isBlank(this.stepId) && !StringUtils.isBlank(this.stepDefineId);
    boolean valid2 = !StringUtils.isBlank(this.workflowId) && !StringUtils.isBlank(this.workflowDefineId);
    boolean valid3 = !StringUtils.isBlank(this.processer);
    boolean valid4 = this.processType != null;
    result.setValid( valid1 && valid2 && valid3 && valid4 );
    StringBuilder buffer = new StringBuilder(100);
    buffer.append("校验命令[")
          .append(WorkflowCommandType.SINGLE_FINISH)
          .append("]所需要的参数,结果为：")
          .append(result.isValid())
          .append(",详细情况如下：\n")
          .append("校验步骤编号和步骤定义编号是否为空：")
          .append(valid1).append('\n')
          .append("校验流程编号和流程定义编号是否为空：")
          .append(valid2).append('\n')
          .append("校验当前处理人的处理类型是否设置：")
          .append(valid4).append('\n')
          .append("校验操作人员是否已经设置：")
          .append(valid3).append('\n') ;
    result.setDescription(buffer.toString());
    return result;
  }

  public String getOpinion() {
    return opinion;
  }

  public void setOpinion(String opinion) {
    this.opinion = opinion;
  }

  /**
   * Returns the list held by this command, so entries a caller adds are the ones checkSendback
   * later sees.
   */
  public List<String> getSendbackList() {
    return sendbackList;
  }

  /**
   * Replaces the list reference outright; checkSendback then reads whatever list was passed in.
   */
  public void setSendbackList(List<String> sendbackList) {
    this.sendbackList = sendbackList;
  }

  public String getSignature() {
    return signature;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  /**
   * Returns the held list, so callers can add transition entries in place before check or
   * checkTransitionProcessInfo runs.
   */
  public List<WorkflowTransitionInfo> getTransitionInfo() {
    return transitionInfo;
  }

  /**
   * Replaces the list read by checkCopyReader and checkTransitionProcessInfo.
   */
  public void setTransitionInfo(List<WorkflowTransitionInfo> transitionInfo) {
    this.transitionInfo = transitionInfo;
  }

  public ProcessType getProcessType() {
    return processType;
  }

  public void setProcessType(ProcessType processType) {
    this.processType = processType;
  }

  public List<WorkflowAttachment> getWorkflowAttachments() {
    return workflowAttachments;
  }

  public void setWorkflowAttachments(List<WorkflowAttachment> workflowAttachments) {
    this.workflowAttachments = workflowAttachments;
  }

  public WorkflowDispatchingInfo getDispatchingInfo() {
    return dispatchingInfo;
  }

  public void setDispatchingInfo(WorkflowDispatchingInfo dispatchingInfo) {
    this.dispatchingInfo = dispatchingInfo;
  }

  /**
   * Returns the map held by this command, not a copy, so changes made through it are seen by
   * getAttribute.
   */
  public Map<String, String> getAttributes() {
    return attributes;
  }

  public boolean isUserdefine() {
    return userdefine;
  }

  public void setUserdefine(boolean userdefine) {
    this.userdefine = userdefine;
  }

/**
 * Stores into the current map; a second call with the same key overwrites the earlier value.
 */
public void setAttribute(String key, String value) {
	this.attributes.put(key, value);
	
}
/**
 * Returns null when the key has never been set.
 */
public String getAttribute(String key) {
	return this.attributes.get(key);
}
/**
 * Replaces the map that setAttribute and getAttribute work on; if null is passed, both of those
 * methods will throw NullPointerException.
 */
public void setAttributes(Map<String, String> attributes) {
	this.attributes = attributes;
}
}
