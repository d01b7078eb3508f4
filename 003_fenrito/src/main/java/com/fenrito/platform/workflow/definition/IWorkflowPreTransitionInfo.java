/*
 * Marker interface with no members; implementations only need to be Serializable.
 */
package com.fenrito.platform.workflow.definition;

import java.io.Serializable;

public interface IWorkflowPreTransitionInfo extends Serializable {

}
