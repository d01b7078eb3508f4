/*
 * Filters fields by the parameter names of an HTTP request, so only properties the request carried
 * pass.
 */
package com.fenrito.platform.util.dyna;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class HttpRequestAcceptor implements IAcceptor 
{
	private HttpServletRequest request = null;
	private Collection<String> acceptor = null;

	/**
	 * Takes a snapshot of the parameter names at construction; a null request leaves the list
	 * null.
	 */
	public HttpRequestAcceptor(HttpServletRequest request)
	{
		this.request = request;
		if( this.request != null )
		{
			acceptor = new ArrayList<String>();
			Enumeration<String> iters = this.request.getParameterNames();
			while( iters.hasMoreElements() )
			{
				acceptor.add(iters.nextElement());
			}
		}
	}
	
	public HttpRequestAcceptor()
	{
		super();
	}
	
	@Override
	public boolean accept(Field field)
	{
		boolean result = false;
		String name = field.getName();
		for( String cmp : acceptor )
		{
			// A field passes when a parameter equals its name, or "bean." plus its name, both
			// compared ignoring case.
			if( cmp.equalsIgnoreCase( name ) || cmp.equalsIgnoreCase( "bean."+name) )
			{
				result = true;
				break;
			}
		}
		return result;
	}

	public Collection<String> getAcceptor() 
	{
		return acceptor;
	}

	public void setAcceptor(Collection<String> acceptor) 
	{
		this.acceptor = acceptor;
	}
}
