/*
 * Holds one timeout-notification definition: which channels to use (SMS, mail, instant message),
 * the message text, the recipients and the delay with its unit. load fills the fields from the
 * T_WORKFLOW_TZCL row whose DYBH equals id, so setId must come first. When asked, load also runs
 * check, which rejects a definition with no content or no channel. render throws on every call.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.sql.Types;

import org.apache.commons.beanutils.DynaBean;

/**
 * 节点超时提醒类型定义
*
 */
public class TaskNotifyDefinition {  
	/**
	 * 拥有者
	 */
	private Object owner;
	/**
	 * 流转时间处理编号
	 */
	private String id;
	/**
	 * 是否发送短信提醒
	 */
	private boolean sendShortMessage;
	/**
	 * 是否发送邮件提醒
	 */
	private boolean sendMail;
	/**
	 * 是否发送及时通讯提醒
	 */
	private boolean sendMQMessage;
	/**
	 * 详细
	 */
	private String content;
	/**
	 * 备注
	 */
	private String remark;
	
	/**
	 * 提醒人类型
	 */
	private String userType;
	
	/**
	 * 提醒人
	 */
	private String userInfo;
	
	/**
	 * 提醒时间
	 */
	private Float time;
	
	/**
	 * 时间单位
	 */
	private String timeUnits;
		/**
	 * 获取ID
	 * @return 时间处理类型定义编号
	 */
	public String getId() {
		return id;
	}
	/**
	 * 设置ID
	 * @param id 时间处理类型定义编号
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 获取拥有者
	 * @return 提醒所属的对象
	 */
	public Object getOwner() {
		return owner;
	}
	/**
	 * 设置拥有者
	 * @param owner 提醒所属的对象
	 */
	public void setOwner(Object owner) {
		this.owner = owner;
	}
	/**
	 * 获取备注
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * 设置备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * 是否发送邮件提醒
	 */
	public boolean isSendMail() {
		return sendMail;
	}
	/**
	 * 设置是否发送邮件提醒
	 * @param sendMail 发送邮件提醒标志
	 */
	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}
	/**
	 * 是否发送及时通讯消息提醒
	 */
	public boolean isSendMQMessage() {
		return sendMQMessage;
	}
	/**
	 * 设置是否发送及时通讯消息提醒
	 * 
	 *            发送及时通讯消息提醒标志
	 */
	public void setSendMQMessage(boolean sendMQMessage) {
		this.sendMQMessage = sendMQMessage;
	}
	/**
	 * 是否发送短信提醒
	 * 
	 */
	public boolean isSendShortMessage() {
		return sendShortMessage;
	}
	/**
	 * 设置是否发送短信提醒
	 * 
	 *            发送短信提醒标志
	 */
	public void setSendShortMessage(boolean sendShortMessage) {
		this.sendShortMessage = sendShortMessage;
	}
	/**
	 * 展现超时提醒信息定义
	 * @return Html表示形式的字符串
	 */
	public String render(IWorkflow wf){
		// Throws WorkflowException whatever the argument.
		throw new WorkflowException("方法还没有实现...................");
	}
	/**
	 * 加载流转时间处理类型定义
	 * @param dao JDBC数据库访问类
	 * @param conn 连接对象
	 * @param checkValid 是否检查有效性
	 */	
	public void load(JdbcDAO dao,Connection conn,boolean checkValid) {
		String sql = new StringBuilder(100)
				.append(" SELECT DYBH,SFDXTZ,SFYJTZ,SFMQTZ,TZNR,BZ,TZRLX,TZR,TZSJ,TZSJDW ")
				.append(" FROM T_WORKFLOW_TZCL")
				.append(" WHERE DYBH = ?")
				.toString();
		QueryHelper helper = new QueryHelper(sql);
		// id must be set before load, since it is the only query parameter.
		helper.addParameter(Types.VARCHAR,id);
		DynaBean bean = dao.getSingleRow(conn,helper);
		// If no row matches id, load throws instead of leaving the fields at their defaults.
		if(bean != null){
			// Each channel flag is true only when its column holds exactly "1"; null or any other
			// value gives false.
			sendShortMessage = "1".equals(BeanUtils.getString(bean,"SFDXTZ"));
			sendMail = "1".equals(BeanUtils.getString(bean,"SFYJTZ"));
			sendMQMessage = "1".equals(BeanUtils.getString(bean,"SFMQTZ"));
			content = BeanUtils.getString(bean,"TZNR");
			remark = BeanUtils.getString(bean, "BZ");
			userType = BeanUtils.getProperty(bean, "TZRLX");
			userInfo = BeanUtils.getProperty(bean, "TZR");
			// The time and its unit are stored as read, with no conversion between units.
			time = BeanUtils.getFloatValue(bean, "TZSJ");
			timeUnits = BeanUtils.getProperty(bean, "TZSJDW");
			// Validation runs after every field is filled, so check sees the values just loaded.
			if(checkValid){
				WorkflowCheckResult result = check();
				// check itself throws for empty content or no channel, so those cases reach the
				// caller from check rather than from this test.
				if(!result.isValid()){
					throw new WorkflowException("校验通知类型定义未通过，详细原因如下："
							+ result.getDescription());
				}
			}			
		}else 
			throw new WorkflowException("指定的通知类型定义[" + id + "]不存在，请确认配置是否正确");
	}
	/**
	 * 验证提醒信息的有效性
	 * @return 验证提醒信息的结果
	 */
	private WorkflowCheckResult check(){
		WorkflowCheckResult workCheckResult = new WorkflowCheckResult();
		//各种验证
		//1.流程通知内容不能为空
		if(StringUtils.isEmpty(content)){
			// Content is checked first, so a definition with empty content and no channel reports
			// the content error.
			throw new WorkflowException("通知提醒的内容不能为空!");
		}
		//2.有发送通知的方式
		boolean valid = sendMail || sendMQMessage || sendShortMessage;
		workCheckResult.setValid(valid);
		if(!valid){
			throw new WorkflowException("未配置任何通知方式！");
		}
		
		//生成校验信息	
		StringBuilder buffer = new StringBuilder(100);
		buffer.append("校验[流转通知信息")
		.append("]所需要的参数,结果为：")
		.append(workCheckResult.isValid())
		.append(",详细情况如下：\n")
		.append("检验通知内容是否不为空：").append(StringUtils.isEmpty(content)).append('\n')
		.append("检验通知方式是否设置：").append(valid).append('\n');	
		workCheckResult.setDescription(buffer.toString());
		return workCheckResult;
	
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
	public Float getTime() {
		return time;
	}
	public void setTime(Float time) {
		this.time = time;
	}
	public String getTimeUnits() {
		return timeUnits;
	}
	public void setTimeUnits(String timeUnits) {
		this.timeUnits = timeUnits;
	}

}
