/*
 * Wraps a servlet request so that its remote user comes from a session attribute instead of the
 * container's login.
 */
package com.fenrito.platform.util.sso.client.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class CASFilterRequestWrapper extends HttpServletRequestWrapper
{
  public CASFilterRequestWrapper(HttpServletRequest request)
  {
    super(request);
  }

  public String getRemoteUser()
  {
    // getSession() creates a session when none exists, so this returns null until the attribute is
    // set, and the cast throws if a non-String is stored.
    return (String)getSession().getAttribute("com.fenrito.platform.sso.user");
  }
}
