/*
 * Holds one opinion from joint processing together with the opinions of its participants. The top
 * record keeps a number, the step where joint processing started, its own step, the processor, the
 * process type and the opinion text. Children are kept in a map of Child records of nearly the
 * same shape. Child is an inner, non-static class, so each one is bound to the JointProcessOpinion
 * that created it, and getParent returns that instance.
 */
package com.fenrito.platform.workflow.definition;

import java.util.HashMap;
import java.util.Map;

public class JointProcessOpinion {
    private String bh;
    private String startStepId;
    private String stepId;
    private String processor;
    private ProcessType processType;
    private String opinion;
    /**
     * Starts as an empty HashMap, so getChildren returns null only if setChildren stored null.
     * Callers choose the keys; nothing here ties a key to a child's bh.
     */
    private Map<String, Child> children = new HashMap<String, Child>();

    public String getBh() {
        return this.bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getStartStepId() {
        return this.startStepId;
    }

    public void setStartStepId(String startStepId) {
        this.startStepId = startStepId;
    }

    public String getStepId() {
        return this.stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public String getProcessor() {
        return this.processor;
    }

    public void setProcessor(String processor) {
        this.processor = processor;
    }

    public ProcessType getProcessType() {
        return this.processType;
    }

    public void setProcessType(ProcessType processType) {
        this.processType = processType;
    }

    public String getOpinion() {
        return this.opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    /**
     * Lets code outside this class make a Child without the outer.new Child() syntax. The new
     * child is not put into children, so callers must add it to the map themselves.
     */
    public Child createChild() {
        return new Child();
    }

    public Map<String, Child> getChildren() {
        return this.children;
    }

    public void setChildren(Map<String, Child> children) {
        this.children = children;
    }

    public class Child {
        private String bh;
        private String stepId;
        private String processor;
        private ProcessType processType;
        private String opioion;

        public Child() {
        }

        public String getBh() {
            return this.bh;
        }

        public void setBh(String bh) {
            this.bh = bh;
        }

        public String getStepId() {
            return this.stepId;
        }

        public void setStepId(String stepId) {
            this.stepId = stepId;
        }

        public String getProcessor() {
            return this.processor;
        }

        public void setProcessor(String processor) {
            this.processor = processor;
        }

        public ProcessType getProcessType() {
            return this.processType;
        }

        public void setProcessType(ProcessType processType) {
            this.processType = processType;
        }

        public String getOpioion() {
            return this.opioion;
        }

        public void setOpioion(String opioion) {
            this.opioion = opioion;
        }

        /**
         * Returns the enclosing instance captured at construction, even if this child was never
         * put into that instance's children map.
         */
        public JointProcessOpinion getParent() {
            return JointProcessOpinion.this;
        }
    }
}
