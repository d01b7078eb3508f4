/*
 * Contract for loading tree items as a list and indexing them; load's list can feed build, whose
 * root can feed buildSet.
 */
package com.fenrito.platform.util.permissions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract interface ITreeLoader extends Serializable
{
  public abstract List<TreeItem> load();
  
  public abstract TreeItem build(List<TreeItem> items);
  
  public abstract Map<String, TreeItem> buildSet(TreeItem root);
}
