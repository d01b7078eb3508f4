package com.fenrito.platform.workflow.definition;

import java.util.HashMap;
import java.util.Map;

/**
 * 会签意见的信息
 */
public class CountersignOpinion {
	
	/**
	 * 主键
	 */
	private String bh;
	
	/**
	 * 对应会签步骤的ID
	 */
	private String startStepId;
	
	/**
	 * 对应会签步骤的ID
	 */
	private String stepId;
	
	/**
	 * 意见填写人
	 */
	private String processor;
	
	/**
	 * 会签单个步骤的意见内容
	 */
	private String opinion;
	
	/**
	 * 子步骤的意见
	 */
	public class Child {
		
		/**
		 * 主键
		 */
		private String bh;
		
		/**
		 * 对应会签步骤中某个具体步骤的ID
		 */
		private String stepId;
		
		/**
		 * 意见填写人
		 */
		private String processor;
		
		/**
		 * 会签子步骤的意见内容
		 */
		private String opioion;
		
		/**
		 * 获取主键
		 * @return 主键
		 */
		public String getBh() {
			return bh;
		}
		
		/**
		 * 设置主键
		 * @param bh 主键
		 */
		public void setBh(String bh) {
			this.bh = bh;
		}

		/**
		 * 获取会签子步骤的ID
		 * @return 会签子步骤的ID
		 */
		public String getStepId() {
			return stepId;
		}

		/**
		 * 设置会签子步骤的ID
		 * @param stepId 会签子步骤的ID
		 */
		public void setStepId(String stepId) {
			this.stepId = stepId;
		}

		/**
		 * 获取意见填写人
		 * @return  意见填写人
		 */
		public String getProcessor() {
			return processor;
		}

		/**
		 * 设置意见填写人
		 * @param processor 意见填写人
		 */
		public void setProcessor(String processor) {
			this.processor = processor;
		}

		/**
		 * 获取会签子步骤的意见内容
		 * @return  会签子步骤的意见内容
		 */
		public String getOpioion() {
			return opioion;
		}

		/**
		 * 设置会签子步骤的意见内容
		 * @param opioion 会签子步骤的意见内容
		 */
		public void setOpioion(String opioion) {
			this.opioion = opioion;
		}
		
		/**
		 * 获取该对象的父类
		 * @return 该对象的父类
		 */
		public CountersignOpinion getParent() {
			// Child is an inner class, so each child is bound to the opinion whose createChild
			// made it.
			return CountersignOpinion.this;
		}

	}
	
	/**
	 * 意见的子会签
	 */
	private Map<String, Child> children = new HashMap<String, Child>();

	/**
	 * 创建一个子步骤意见
	 * @return Child 对象
	 */
	public Child createChild() {
		// The new child is not added to children. The caller must put it into the map, keyed by
		// the child's step id.
		return new Child();
	}
	
	/**
	 * 获取主键
	 * @return 主键
	 */
	public String getBh() {
		return bh;
	}

	/**
	 * 设置主键
	 * @param bh 主键
	 */
	public void setBh(String bh) {
		this.bh = bh;
	}

	/**
	 * 获取对应会签步骤的ID
	 * @return 会签步骤的ID
	 */
	public String getStartStepId() {
		// The step that started the countersign. CountersignCache groups opinions under this
		// value.
		return startStepId;
	}

	/**
	 * 设置会签步骤的ID
	 * @param startStepId 会签步骤的ID
	 */
	public void setStartStepId(String startStepId) {
		this.startStepId = startStepId;
	}

	/**
	 * 获取会签单个步骤的ID
	 * @return 会签单个步骤的ID
	 */
	public String getStepId() {
		return stepId;
	}

	/**
	 * 设置会签单个步骤的ID
	 * @param stepId 会签单个步骤的ID
	 */
	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	/**
	 * 获取意见填写人
	 * @return 意见填写人
	 */
	public String getProcessor() {
		return processor;
	}

	/**
	 * 设置意见填写人
	 * @param processor 意见填写人
	 */
	public void setProcessor(String processor) {
		this.processor = processor;
	}

	/**
	 * 获取意见
	 * @return 意见
	 */
	public String getOpinion() {
		return opinion;
	}

	/**
	 * 设置意见 
	 * @param opinion 意见
	 */
	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	/**
	 * 获取意见的子步骤
	 * @return 意见的子步骤 
	 */
	public Map<String, Child> getChildren() {
		// The live map is returned, and CountersignCache fills it directly. Changes here are seen
		// through the cache.
		return children;
	}

	/**
	 * 设置意见的子步骤
	 * @param children 意见的子步骤
	 */
	public void setChildren(Map<String, Child> children) {
		// Replacing the map does not rebind children already created. Their getParent still
		// returns this opinion.
		this.children = children;
	}
	
}
