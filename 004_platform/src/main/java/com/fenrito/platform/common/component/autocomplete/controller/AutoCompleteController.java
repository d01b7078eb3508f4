/*
 * Exposes a POST endpoint that looks up an autocomplete provider named by the request body and
 * returns its rows. The "clazz" entry is resolved to a class, checked against
 * IAutoCompleteService, fetched as a Spring bean and handed the whole request map.
 */
package com.fenrito.platform.common.component.autocomplete.controller;

import org.springframework.stereotype.Controller;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.autocomplete.service.IAutoCompleteService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * AutoCompleteController
 * 
 * @description 自动补全控制器
 */
@Controller
public class AutoCompleteController extends BaseController
{

    /**
     * getDataModelList
     * @param data 请求参数，clazz为自动补全服务的类名
     * @return List<Map<String,Object>>
     * @description 调用指定的自动补全服务获取数据，出错时返回null
     */
    @RequestMapping(value="/getdatamodellist", method=RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getDataModelList(@RequestBody Map<String, Object> data){
        try {
            List<Map<String, Object>> result = null; 
            // Passing false loads the class without running its static initialisers, so nothing in
            // it runs before the type check below.
            Class objClass = Class.forName(MapUtils.getString(data, "clazz"), false, AutoCompleteController.class.getClassLoader());
            if(!IAutoCompleteService.class.isAssignableFrom(objClass)){
                return null;
            }
            IAutoCompleteService service = (IAutoCompleteService)Toolkit.getSpringBean(objClass);
            // When no bean is found, result stays null and null is returned.
            if(null != service){
                result = service.getDataModelList(data);
            }
            return result;
        }
        catch (Exception e) {
            // Any exception, such as a missing or unknown class name, is logged with the full
            // request map and ends in a null response.
            LoggerUtil.error(this.getClass(), "自动补全通用方法出错data:"+data.toString(), e);
            return null;
        }
    }
}
