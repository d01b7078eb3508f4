/*
 * Web controller with one JSON endpoint for starting a workflow. The request body map goes
 * unchanged to the default workflow service, and the service's result map is returned as the
 * response body. A DefinitionException from the service is not caught here and propagates to the
 * framework.
 */
package com.fenrito.platform.workflow.definition.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;
import com.fenrito.platform.workflow.definition.service.IDefaultWorkflowService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/workflow/definition/defaultworkflowcontroller")
public class DefaultWorkflowController extends BaseController {

	@Autowired
	private IDefaultWorkflowService defaultWorkflowService;

	@RequestMapping("/startworkflow")
	@ResponseBody
	public Map<String, Object> startWorkflow(@RequestBody Map<String, Object> params) throws DefinitionException {
		return defaultWorkflowService.start(params);
	}

}
