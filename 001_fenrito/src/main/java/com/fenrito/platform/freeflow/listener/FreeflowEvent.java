/*
 * Pairs a free-form flow with a step so both can be handed to listeners as one object; either can
 * be replaced afterwards through its setter.
 */
package com.fenrito.platform.freeflow.listener;

import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;

public class FreeflowEvent {
	
	private IFreeflow freeflow;
	private IFreeflowStep step;
	
	public FreeflowEvent(IFreeflow freeflow, IFreeflowStep step){
		this.freeflow = freeflow;
		this.step = step;
	}

	public IFreeflow getFreeflow() {
		return freeflow;
	}

	public void setFreeflow(IFreeflow freeflow) {
		this.freeflow = freeflow;
	}

	public IFreeflowStep getStep() {
		return step;
	}

	public void setStep(IFreeflowStep step) {
		this.step = step;
	}
	

}
