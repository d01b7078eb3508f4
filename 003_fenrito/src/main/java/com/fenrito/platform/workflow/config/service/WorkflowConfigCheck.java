package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.WorkflowFormType;
import com.fenrito.platform.workflow.config.bean.TWorkflowClrdy;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzdy;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 功能说明：流程配置设置检验服务
 *------------------------------------------------------------------------------
 */
public class WorkflowConfigCheck implements IWorkflowCheck {
	
	private String lcbh;
	
	@Override
	public String getLcbh() {
		return this.lcbh;
	}

	@Override
	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}//end method setLcbh

	private List<TWorkflowLcbzdy> listSteps = null;
	
	private List<TWorkflowLcbzdy> listendSteps = null;
	
	/**
	 * 功能：构造函数
	 * 函数：WorkflowConfigCheck 外部调用方法
	 * 参数： @param lcbh
	 */
	public WorkflowConfigCheck(String lcbh){
		this.lcbh = lcbh;
		TWorkflowLcbzdyService lcbzdyService = new TWorkflowLcbzdyService();
		// Steps are loaded once, when the object is built. Every check reads this snapshot, so
		// step changes made after construction are not seen.
		this.listSteps = lcbzdyService.getWorkflowStepsInfo(this.lcbh);
	}//end WorkflowConfigCheck method

	/* (non-Javadoc)
	 * @see com.fenrito.platform.workflow.config.service.IWorkflowCheck#checkStartInfo()
	 */
	@Override
	public String checkStartInfo() {
		String message = null;
		TWorkflowQdqxService qdqxService = new  TWorkflowQdqxService();
		Object obj1 = qdqxService.getWorkflowQdInfo(this.lcbh);
		Object obj2 = qdqxService.getWorkflowQdrdyInfo(this.lcbh);
		//如果都没有设置
		if(obj1 == null && obj2 == null){
			message = "尚未设置流程["+this.lcbh+"]的启动信息,流程将无法启动！";
		}//end if
		return message;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.workflow.config.service.IWorkflowCheck#checkStepsInfo()
	 */
	@Override
	public String checkStepsInfo() {
		StringBuffer message = new StringBuffer();
		//1、首先是检查是否有起始步骤，如果没有起始步骤则返回错误信息
		if(!BeanUtils.emptyCollection(this.listSteps)){
			List<TWorkflowLcbzdy> starts = this.getStartSteps();
			// listendSteps is assigned here, or by isEndSteps when it runs before this check.
			listendSteps = this.getEndSteps();
			//如果没有起始步骤
			if(BeanUtils.emptyCollection(starts)){
				message.append("该流程["+this.lcbh+"]未设置起始步骤信息，请检查流程的逻辑性");
			}//end if
			//如果有多个带后续步骤的起始步骤
			if(starts.size() >1){
				int first = 0;
				StringBuffer name = new StringBuffer();
				for(TWorkflowLcbzdy bzdys :starts){
					if(bzdys.hasSon()){
						name.append(bzdys.getBzmc()+"  ");
						first++;
					}//if
				}//end step 
				// Only parentless steps that have successors are counted. Several parentless steps
				// pass here if at most one has a son; the others have neither parent nor son and
				// are reported as isolated steps below.
				if(first > 1){
					message.append("该流程["+this.lcbh+"]设置["+name+"]"+starts.size()+"个起始步骤信息，请检查流程的逻辑性");
				}//end if
			}//end if
			
			//如果不存在结束步骤
			if(BeanUtils.emptyCollection(listendSteps)){
				message.append("该流程["+this.lcbh+"]未设置结束步骤信息，请检查流程的逻辑性");
			}
			//如果前面未发生错误进行下面的bzdy关联性的检查
			if(StringUtils.isEmpty(message.toString())){
				//检测孤立的bzdy
				for(TWorkflowLcbzdy bzdy : this.listSteps){
					if(!bzdy.hasSon() && !bzdy.hasParent()){
						message.append("步骤["+bzdy.getBzmc()+"]为孤立步骤未进行关联，请检查流程的逻辑性");	
					}//end if 
				}//end for		
			}//end if
		}//end if
		else{//流程未设置任何的步骤信息
			message.append("该流程["+this.lcbh+"]未设置步骤信息，无法获取步骤列表");
		}//end else
		return message.toString();
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.workflow.config.service.IWorkflowCheck#checkStepsProcessor()
	 */
	@Override
	public String checkStepsProcessor() {
		StringBuffer message = new StringBuffer();
		TWorkflowClrdyService clrService = new TWorkflowClrdyService();
		TWorkflowLcbzclryService lcbzclryService = new TWorkflowLcbzclryService();
		boolean canFinishWorkflow = false;
		for(TWorkflowLcbzdy bzdy : this.listSteps){// 遍历所有步骤
			//如果有处理规则的情况,则判断是否有设置具体的执行规则
			TWorkflowClrdy clryDy = clrService.getTWorkflowClrdyByBH(bzdy.getClrdybh());
			if(clryDy!=null){
				// Only the "Groups" and "Select" selection modes need concrete processor records.
				// Other modes pass once a processor definition exists.
				if("Groups".equals(clryDy.getClrxzfs())||"Select".equals(clryDy.getClrxzfs())){
					boolean hasSet = lcbzclryService.hasClryInfo(clryDy.getDybh());
					if(!hasSet){
						message.append("该流程["+bzdy.getBzmc()+"]未设置具体的处理人信息\n");
					}//end if
				}//end if
			}else{
				message.append("该流程["+bzdy.getBzmc()+"]未设置处理人信息\n");
			}//end else
			// A single step marked "1" is enough. With no steps at all, the flag stays false and
			// the message below is added.
			if("1".equals(bzdy.getSfkyjslc())){
				canFinishWorkflow = true;
			}//end if
		}//end for 
		// This is reported once for the whole flow, not per step.
		if(!canFinishWorkflow){
			message.append("该流程未设置可以结束的步骤\n");
		}//end if
		return message.toString();
	}//end method checkStepsProcessor

	/* (non-Javadoc)
	 * @see com.fenrito.platform.workflow.config.service.IWorkflowCheck#checkWorkflow()
	 */
	@Override
	public List<String> checkWorkflow() {
		// Messages are collected in a fixed order: start info, steps, processors, then forms.
		// Empty results are left out.
		List<String> errors = new ArrayList<String>();
		String startInfos = checkStartInfo();
		if (!StringUtils.isEmpty(startInfos)) {
			errors.add(startInfos);
		} // end if

		String stepsInfo = checkStepsInfo();
		if (!StringUtils.isEmpty(stepsInfo)) {
			errors.add(stepsInfo);
		} // end if

		String processor = checkStepsProcessor();
		if (!StringUtils.isEmpty(processor)) {
			errors.add(processor);
		} // end if
		
		List<String> checkFormMessages = checkWorkflowForms();
		errors.addAll(checkFormMessages);
		
		return errors;
	}//end method checkWorkflow
	
	/**
	 * 功能说明：检查流程绑定的表单
	 * @return
	 */
	private List<String> checkWorkflowForms() {
		List<String> messages = new ArrayList<String>();
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, String> map = new HashMap<String, String>();
		map.put("LCBH", this.lcbh);
		DynaBean bean = dao.select(null, "T_WORKFLOW_YWLCDY", map);
		// With no flow definition row, no form checks are made and the list is empty.
		if(null==bean){
			return messages;
		}//end if
		
		String startType = BeanUtils.getString(bean, "QDYMLX");
		String indexType = BeanUtils.getString(bean, "XRYMLX");
		String message;
		
		if("FORM".equals(startType)){
			message = this.checkStartForm();
			if(!StringUtils.isEmpty(message)){
				messages.add(message);
			}//end if
		}//end if
		
		if("FORM".equals(indexType)){
			message = this.checkIndexForm();
			if(!StringUtils.isEmpty(message)){
				messages.add(message);
			}//end if
		}//end if
		
		return messages;
	}//end method checkWorkflowForms

	private String checkStartForm() {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper();
		query.setHql("SELECT ZB.DYLCZD LCZD FROM T_WORKFLOW_LCBDGX GX JOIN T_WORKFLOW_LCBDGXZB ZB "
				+ "ON GX.XH = ZB.GXXH WHERE GX.LX = ? AND GX.GLBH = ?");
		query.addParameter(Types.VARCHAR, WorkflowFormType.WORKFLOW_START.toString());
		query.addParameter(Types.VARCHAR, this.lcbh);
		List<DynaBean> list = dao.getListValue(null, query);
		// With no mapped fields at all, one general message is returned instead of the list of the
		// three missing properties.
		if(CollectionUtils.isEmpty(list)){
			return "流程定义的启动页面类型为FORM表单,但没有设置关联的表单字段信息!";
		}//end if
		
		boolean businessIdSetted = false;
		boolean workflowIdSetted = false;
		boolean dwmcSetted = false;
		
		for(DynaBean bean:list){
			String field = BeanUtils.getString(bean, "LCZD");
			if("businessId".equals(field)){
				businessIdSetted = true;
			}else if("workflowId".equals(field)){
				workflowIdSetted = true;
			}else if("dwmc".equals(field)){
				dwmcSetted = true;
			}///end else
		}//end for
		
		// The empty string means the start form passed. checkWorkflowForms drops it through the
		// isEmpty check.
		if(businessIdSetted && workflowIdSetted && dwmcSetted){
			return "";
		}//end if
		
		StringBuffer message = new StringBuffer();
		message.append("流程定义的启动页面类型为FORM表单,但没有为流程以下属性设置关联字段:[");
		if(!businessIdSetted){
			message.append("businessId,");
		}//end if
		
		if(!workflowIdSetted){
			message.append("workflowId,");
		}//end if
		
		if(!dwmcSetted){
			message.append("dwmc,");
		}//end if
		
		// At least one of the three flags is false here, so the buffer always ends with a ","
		// appended above. This strips that trailing comma before closing the bracket; for example,
		// missing workflowId and dwmc gives "...[workflowId,dwmc]".
		message.deleteCharAt(message.length() - 1);
		message.append(']');
		return message.toString();
	}//end method checkStartForm

	private String checkIndexForm() {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper();
		query.setHql("SELECT XH FROM T_WORKFLOW_XRYMZD WHERE LCBH = ?");
		query.addParameter(Types.VARCHAR, this.lcbh);
		List<DynaBean> list = dao.getListValue(null, query);
		// Any single mapped display field is enough to pass.
		if(CollectionUtils.isEmpty(list)){
			return "流程定义的渲染页面类型为FORM表单,但没有设置关联显示的字段信息!";
		}//end if
		return "";
	}//end method checkIndexForm

	/*
	 * 返回流程可用的开始步骤列表
	 */
	public List<TWorkflowLcbzdy> getStartSteps(){
		List<TWorkflowLcbzdy> steps = new ArrayList<TWorkflowLcbzdy>();
		for(TWorkflowLcbzdy step :this.listSteps){
			//如果没有父步骤
			if(!step.hasParent()){
				steps.add(step);
			}//end if
		}//end for
		return steps;
	}//end getStartSteps
	
	/**
	 * 功能：返回流程可用的结束步骤
	 * 返回：List<TWorkflowLcbzdy>
	 * @return
	 */
	public List<TWorkflowLcbzdy> getEndSteps(){
		List<TWorkflowLcbzdy> steps = new ArrayList<TWorkflowLcbzdy>();
		for(TWorkflowLcbzdy step :this.listSteps){
			//如果没有子步骤
			if(!step.hasSon()){
				steps.add(step);
			}//end if
		}//end for
		return steps;
	}

	/**
	 * 功能：判断当前步骤是否是流程的结束步骤
	 * 返回：Boolean
	 * @param bzdy
	 * @return
	 */
	public boolean isEndSteps(TWorkflowLcbzdy bzdy){
		// listendSteps is null until checkStepsInfo has filled it; it is filled here if needed.
		if(listendSteps == null){
			if(BeanUtils.emptyCollection(this.listSteps)){
				return false;
			}//end if
			listendSteps = this.getEndSteps();
		}//end if
		return listendSteps.contains(bzdy);
	}

}//end WorkflowConfigCheck
