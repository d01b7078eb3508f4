package com.fenrito.platform.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 
 * <p>
 * 类说明：自动加载DAO
 * </p>
 */

@Target({ ElementType.TYPE })
public @interface AutoLoadDAO {

}
