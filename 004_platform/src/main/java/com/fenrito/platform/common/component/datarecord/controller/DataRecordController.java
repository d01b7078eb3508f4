/*
 * Serves the data-record page and two JSON endpoints. The page handler copies three path values
 * into the model for the view. The other two read the request body into a map, pass it straight to
 * IDataRecordService, and return the service result serialized as the response body.
 */
package com.fenrito.platform.common.component.datarecord.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.datarecord.model.DataRecordVO;
import com.fenrito.platform.common.component.datarecord.service.IDataRecordService;
import com.fenrito.platform.rms.user.exception.UserException;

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
@RequestMapping("/platform/common/component/datarecord/controller")
public class DataRecordController extends BaseController {

    /**
     * All data work is delegated to this service; the controller itself holds no state between
     * requests.
     */
    @Autowired
    private IDataRecordService dataRecordService;

    /**
     * The three path segments are required; a request missing any of them does not match this
     * mapping.
     */
    @RequestMapping("/datarecordlistpage/{ssmk}/{zzm}/{zjz}")
    public String DataRecordListPage(Model model, @PathVariable String ssmk, @PathVariable String zzm, @PathVariable String zjz) throws UserException {
        // setToken is inherited from BaseController and runs before the model is filled and the
        // view name is returned.
        this.setToken();
        model.addAttribute("ssmk", ssmk);
        // The zzm path value is exposed under the key zjm, so the view must read zjm, not zzm.
        model.addAttribute("zjm", zzm);
        model.addAttribute("zjz", zjz);
        return "/platform/common/component/datarecord/datarecordlist";
    }

    /**
     * The JSON object body becomes the param map unchanged; keys are interpreted only by the
     * service's dataDiff.
     */
    @ResponseBody
    @RequestMapping("/datadiff")
    public List<List<Object>> dataDiff(@RequestBody Map<String, Object> param) {
        return dataRecordService.dataDiff(param);
    }

    /**
     * The body map is passed as-is, and the returned list of DataRecordVO is written out as JSON.
     */
    @ResponseBody
    @RequestMapping("/getdatarecord")
    public List<DataRecordVO> getDataRecord(@RequestBody Map<String, Object> map) {
        return dataRecordService.getDataRecord(map);
    }
}
