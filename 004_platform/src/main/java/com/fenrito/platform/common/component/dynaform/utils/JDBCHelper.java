package com.fenrito.platform.common.component.dynaform.utils;

import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.utils.StringUtils;

/**
 * 
 * <p>
 * Title: JDBCHelper
 * </p>
 * <p>
 * Description:参数处理类
 * </p>
 * 
 */
public class JDBCHelper {
    /**
     * 
     * <p>
     * Title: safeCheck
     * </p>
     * <p>
     * Description: 检查参数是否为空或含有空格，以及字段名中是否含有可能引起sql注入问题的字符
     * </p>
     * 
     * @param data
     *            要检查的字符串
     * @param field
     *            字段名
     * @throws DynamicFormException
     */
    public static void safeCheck(Object data, String field) throws DynamicFormException {
        // The emptiness check runs first, so the toString call below never sees a null value.
        if (StringUtils.isEmpty(data)) {
            throw new DynamicFormException("保存失败：" + field + "参数不能为空！");
        }
        if (StringUtils.containsWhitespace(data.toString())) {
            throw new DynamicFormException("保存失败：" + field + "参数不能有空格符！");
        }
        // Only the field name is screened for "(", "," and "+"; the value itself is checked only
        // for emptiness and whitespace.
        if (field.indexOf("(") == -1 && field.indexOf(",") == -1
                && field.indexOf("+") == -1){
        }else{
        	throw new DynamicFormException("查询字段中 含有危险字符 小括号,逗号,或者 加号");
        }
        
        
        
    }
}
