/*
 * Runtime-visible marker for job classes, carrying a job name, description and cron schedule
 * readable by reflection.
 */
package com.fenrito.platform.scheduler.bean;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JobAnnotation {
	String jobName();

	String jobDesc();

	/**
	 * Quartz cron firing every ten seconds.
	 */
	String cronExpression() default "0/10 * * * * ?";
}
