/*
 * Contract for loading one user's permissions for a given system, and the user's own details, with
 * or without a caller-supplied JDBC connection.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.helper.Implementable;

import java.sql.Connection;

public abstract interface IPermissionsLoader extends Implementable
{
  public abstract IUserPermissions load(String userId,
      String systemId);

  public abstract IUserPermissions load(Connection conn,
      String userId, String systemId);

  public abstract PermissionsUser loadUserInfo(Connection conn,
      String userId);
}
