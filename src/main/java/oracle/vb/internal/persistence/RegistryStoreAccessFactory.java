package oracle.vb.internal.persistence;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.vb.internal.persistence.mds.MDSDBRegistryStoreAccess;

/**
 * Factory to construct the store of type extension manifest.
 */
public final class RegistryStoreAccessFactory {

    /**
     * Get the appropriate store for the extension metadata.
     * @return The corresponding RegistryStoreAccess instance.
     * The factory returns the same instance to the clients every time.
     */
    public synchronized RegistryStoreAccess getRegistryStoreAccess() {
        // Lazily created on first call; synchronized so concurrent first calls share one instance.
        if(mRegistryStoreAccess == null){
            mRegistryStoreAccess =  new MDSDBRegistryStoreAccess();
        }
        return mRegistryStoreAccess;
    }

    /**
     * Gets a single instance of <code>RegistryStoreAccessFactory</code>
     * @return <code>RegistryStoreAccessFactory</code> instance.
     */
    public static synchronized RegistryStoreAccessFactory getInstance() {

        // Synchronized so that only one factory is ever created.
        if(sFactory == null){
            sFactory = new RegistryStoreAccessFactory();
        }
        return sFactory;
    }

    /**
     * Private so getInstance is the only way to obtain the factory.
     */
    private RegistryStoreAccessFactory() {
    }

    /**
     * The registry store access where the extension manifest
     * is stored.
     */
    private RegistryStoreAccess mRegistryStoreAccess;

    /**
     * Single instance of RegistryStoreAccessFactory.
     */
    @CodeSharingSafe("MutableStaticField")
    private static RegistryStoreAccessFactory sFactory;
}
