/*
 * Records when the Spring context last finished refreshing in a static field read through
 * getStartTimePoint. It is null before the first refresh and overwritten on each later one.
 */
package com.fenrito.platform.common.listener;

import java.util.Date;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class StartTimePointListnerImpl implements ApplicationListener<ContextRefreshedEvent> {
	private static Date startTimePoint;
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		 startTimePoint = new Date();
	}
	public static Date getStartTimePoint(){
		return startTimePoint;
	}
	
}
