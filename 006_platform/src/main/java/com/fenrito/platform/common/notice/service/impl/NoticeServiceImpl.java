/*
 * Keeps notice listeners in a map keyed by each listener's getKey and fans messages out to them in
 * registration order. The map is created lazily on the first add, so every method treats a null
 * map as having no listeners. Each listener call is isolated, so one failing listener does not
 * stop the others.
 */
package com.fenrito.platform.common.notice.service.impl;

import com.fenrito.platform.common.notice.service.INoticeListener;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class NoticeServiceImpl <E> implements INoticeService<E>
{
	/**
	 * 事件监听器
	 */
	private Map<String, INoticeListener<E>> listeners;

	@Override
	public void addListener(INoticeListener<E> listener)
	{
		if(null == listeners)
		{
			// LinkedHashMap keeps insertion order. Adding a listener whose key already exists
			// replaces it but keeps its original position.
			listeners = new LinkedHashMap<String, INoticeListener<E>>();
		}
		listeners.put(listener.getKey(), listener);
	}

	@Override
	public boolean isExistsListener(INoticeListener<E> listener)
	{
		if(null == listeners)
		{
			return false;
		}
		// Presence is decided by key alone, so a different listener instance with the same key
		// counts as existing.
		return listeners.containsKey(listener.getKey());
	}


	@Override
	public void delListener(INoticeListener<E> listener)
	{
		if(null != listeners)
		{
			listeners.remove(listener.getKey());
		}
	}

	@Override
	public void notice(String type, E message)
	{
	    if(null != listeners)
		{
			Iterator<String> keys = listeners.keySet().iterator();
			while(keys.hasNext())
			{
				String key = keys.next();
				INoticeListener<E> listener = listeners.get(key);
                try{
                    // Exceptions are logged with the type and message. The outer catch silently
                    // swallows any other Throwable, so iteration always continues to the next
                    // listener.
                    try {
                        listener.handle(type, message);
                    } catch (Exception ex) {
                        LoggerUtil.error(NoticeServiceImpl.class, "执行监听器异常，类型：" + type + "，参数：" + message, ex);
                    }
                }catch(Throwable e){}
			}
		}
	}

    @Override
    public void batchNotice(String type, List<E> message)
    {
        if(null != listeners)
        {
            Iterator<String> keys = listeners.keySet().iterator();
            while(keys.hasNext())
            {
                String key = keys.next();
                INoticeListener<E> listener = listeners.get(key);
                try{
                    try {
                        // The whole list goes to each listener; AbstractNoticeListener's default
                        // then splits it into single handle calls.
                        listener.batchHandle(type, message);
                    } catch (Exception ex) {
                        LoggerUtil.error(NoticeServiceImpl.class, "执行监听器异常，类型：" + type + "，参数：" + message, ex);
                    }
                }catch(Throwable e){}   
            }
        }
    }

}
