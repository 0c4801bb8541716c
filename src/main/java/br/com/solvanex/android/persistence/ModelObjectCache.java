/*
 * OrmLite object cache that, when a new instance is stored, injects Persistent entities from the
 * application graph and runs their postConstruct hook. silentPut stores an instance without that
 * step.
 */
package br.com.solvanex.android.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

    @Inject
    ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache() {
        // Passing true makes ReferenceObjectCache hold weak references.
        super(true);
    }

    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        T obj = get(clazz, id);
        // The check uses identity. Putting the same instance again for an id leaves the cache
        // unchanged and skips injection and postConstruct, so the hook runs once per new instance
        // stored.
        if(obj != data) {
            super.put(clazz, id, data);
            if(data instanceof Persistent) {
                if(((Persistent) data).shouldPostConstruct()) {
                    applicationGraph.inject(data);
                    ((Persistent) data).postConstruct();
                }
            }
        }
    }

    public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
        T obj = get(clazz, id);
        if(obj != data) {
            super.put(clazz, id, data);
        }
    }
}
