/*
 * Serves the subject pages and their JSON endpoints under one base path. The subjectlist and
 * subjectmonitorobjselect handlers call setToken and return view names, and the second also puts
 * the path's subjectXh into the model. Every other handler reads a JSON body into a map and hands
 * it to ISubjectService. Paging reads the page number and size from that same body, and the int
 * counts from batch save and delete go through getResultMap before being returned. Handlers catch
 * nothing, so a SubjectException from the service propagates out of them.
 */
package com.fenrito.platform.datamonitor.subject.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.datamonitor.subject.exception.SubjectException;
import com.fenrito.platform.datamonitor.subject.service.ISubjectService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/datamonitor/subject/subjectcontroller")
public class SubjectController extends BaseController {

    /**
     * Injected by Spring; every data handler delegates to it and passes the request map on without
     * changing it.
     */
    @Autowired
    private ISubjectService subjectService;

    @RequestMapping("/subjectlist")
    public String subjectList() throws SubjectException {
        // setToken is called by both page handlers but by none of the JSON handlers.
        this.setToken();
        return "platform/datamonitor/subject/subjectlist";
    }

    @RequestMapping("/findsubjectpaging")
    @ResponseBody
    public PageInfo<Map<String, Object>> findSubjectPaging(@RequestBody Map<String, Object> param)
            throws SubjectException {
        // The whole body, including whatever fields getPageNum and getPageSize read from it, is
        // also passed on as the query filter.
        return subjectService.findSubject(param, getPageNum(param), getPageSize(param));
    }

    @RequestMapping("/savesubjectbatch")
    @ResponseBody
    public Map<String, Object> saveSubjectBatch(@RequestBody Map<String, Object> param) throws SubjectException {
        // The service returns an int count, and getResultMap turns it into the response map;
        // deleteSubjectBatch below follows the same pattern.
        return getResultMap(subjectService.saveSubjectBatch(param));
    }

    @RequestMapping("/deletesubjectbatch")
    @ResponseBody
    public Map<String, Object> deleteSubjectBatch(@RequestBody Map<String, Object> param) throws SubjectException {
        return getResultMap(subjectService.deleteSubjectBatch(param));
    }

    @RequestMapping("/subjectmonitorobjselect/{subjectXh}")
    public String subjectMonitorObjSelect(@PathVariable String subjectXh, Model model) throws SubjectException {
        this.setToken();
        // The path segment is put into the model as given, under the same name.
        model.addAttribute("subjectXh", subjectXh);
        return "platform/datamonitor/subject/subjectmonitorobjselect";
    }

    @RequestMapping("/findmonitoredobjgroupbysystem")
    @ResponseBody
    public Map<String, List<Map<String, Object>>> findMonitoredObjGroupBySystem(@RequestBody Map<String, Object> param)
            throws SubjectException {
        // The result maps each XTXH_XTMC key built in the service to that system's rows;
        // findNonMonitoringObjGroupBySystem returns the same shape.
        return subjectService.findMonitoredObjGroupBySystem(param);
    }

    @RequestMapping("/findnonmonitoringobjgroupbysystem")
    @ResponseBody
    public Map<String, List<Map<String, Object>>> findNonMonitoringObjGroupBySystem(@RequestBody Map<String, Object> param) throws SubjectException {
        return subjectService.findNonMonitoringObjGroupBySystem(param);
    }

    @RequestMapping("/savemonitorobjbatch")
    @ResponseBody
    public Map<String, Object> saveMonitorObjBatch(@RequestBody Map<String, Object> param) throws SubjectException {
        return getResultMap(subjectService.saveMonitorObjBatch(param));
    }

    @RequestMapping("/findsubjecttotal")
    @ResponseBody
    public List<Map<String, Object>> findSubjectTotal(@RequestBody Map<String, Object> param) throws SubjectException {
        // The service's list is returned unchanged, with no paging applied.
        return subjectService.findSubjectTotal(param);
    }

}
