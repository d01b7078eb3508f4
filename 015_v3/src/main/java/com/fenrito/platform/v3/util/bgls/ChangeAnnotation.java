package com.fenrito.platform.v3.util.bgls;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 变更履历标注: a field of a business bean that carries it is left out of the change history
 * (TComnBglsService.SaveChange skips it when it compares the bean before and after a change).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChangeAnnotation {

}
