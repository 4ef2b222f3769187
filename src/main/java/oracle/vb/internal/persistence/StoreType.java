package oracle.vb.internal.persistence;

/**
 * Represents the type of the store.
 */
public final class StoreType {

    /*
     * Represents the type of the MDS DB Store
     */
    public static final StoreType MDSDB_STORE = new StoreType("MDS Database Store");

    /**
     * Private so the constants declared here are the only instances, allowing comparison by
     * reference.
     */
    private StoreType(String desc) {
        mStoreTypeDesc = desc;
    }
    
    /**
     * Gets the string representation of this StoreType
     *
     * @return The string representation of this StoreType
     */
    @Override
    public String toString() {
        return mStoreTypeDesc;
    }
    /*
     * String representation of this StoreType
     */
    private String mStoreTypeDesc;


}
