package oracle.vb.internal.persistence;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.vb.internal.persistence.mds.MDSDBResourceStoreAccess;

/**
 * Factory to construct the store of type extension resource store.
 */
public final class ResourceStoreAccessFactory {

    public synchronized ResourceStoreAccess getResourceStoreAccess() {
        // Lazily created once per factory; synchronized, like getInstance.
        if(mResourceStoreAccess == null){
            mResourceStoreAccess =  new MDSDBResourceStoreAccess();
        }
        return mResourceStoreAccess;
    }

    /**
     * Returns a single instance of <code>ResourceStoreAccessFactory</code>
     * @return <code>ResourceStoreAccessFactory</code> instance
     */
    public static synchronized ResourceStoreAccessFactory getInstance() {
        // Synchronized so that only one factory is ever created.
        if(sFactory == null){
            sFactory = new ResourceStoreAccessFactory();
        }
        return sFactory;
    }

    private ResourceStoreAccessFactory() {
    }

    /**
     * The resource store access to persist and retrieve the contents of
     * the resources in extension.
     */
    private ResourceStoreAccess mResourceStoreAccess;

    /**
     * Single instance of ResourceStoreAccessFactory.
     */
    @CodeSharingSafe("MutableStaticField")
    private static ResourceStoreAccessFactory sFactory;
}
