package oracle.vb.internal.persistence;

/**
 * Abstract class to provide services to persist and retrieve settings
 * of the store.
 */
public abstract class StoreAccess {
    
    /**
     * Used to get the type of the store
     * @return the type of the store
     */
    public abstract StoreType getStoreType();
}
