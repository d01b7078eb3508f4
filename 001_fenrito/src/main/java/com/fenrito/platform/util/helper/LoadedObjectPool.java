/*
 * Holds one shared map from string ids to objects, reached through the static INSTANCE, which
 * records which ids have been registered.
 */
package com.fenrito.platform.util.helper;

import java.util.HashMap;
import java.util.Map;

public class LoadedObjectPool {
    private LoadedObjectPool(){}
    private Map<String,Object> objectPool=new HashMap<String,Object>();
    public static LoadedObjectPool INSTANCE=new LoadedObjectPool();
    public static  LoadedObjectPool getObjectPool() {
        if (null==INSTANCE) {
            INSTANCE = new LoadedObjectPool();
        }
        return INSTANCE;
    }
    public boolean register(String id,Object object){
        boolean exist=objectPool.containsKey(id);
        objectPool.put(id, object);
        // Returns true when id was already present. The new object replaces the old one either
        // way.
        return exist;
    }

    public boolean exists( String id){
        return objectPool.containsKey(id);
    }

    public boolean remove(String id){
        Object obj=objectPool.remove(id);
        // Returns true when nothing, or a null object, was stored under id.
        return null == obj;
    }
}
