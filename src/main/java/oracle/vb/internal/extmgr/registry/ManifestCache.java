/*
 * Holds one cached manifest: the application it belongs to, the preferred extension version it was
 * built for, its text, its entity tag and a last-update time as a long. All fields are set once in
 * the constructor and only read afterwards. toString renders them for the trace output that
 * ManifestCacheCollection writes.
 */
package oracle.vb.internal.extmgr.registry;

import javax.ws.rs.core.EntityTag;

import oracle.vb.internal.VBExtMgrConstants;

/**
 * Manifest Cache element. Holds details of
 * application-name, preferExtensionVersion, manifest,
 * entity-tag and last update date/time stamp.
 */
public final class ManifestCache {

    /**
     * Stores each argument as given, with no checks; the object arguments may be null.
     */
    public ManifestCache(String applicationName, String preferExtensionVersion, String manifest, EntityTag entityTag, long lastUpdateDateTimeStamp) {
        super();
        mApplicationName = applicationName;
        mPreferExtensionVersion = preferExtensionVersion;
        mManifest = manifest;
        mEntityTag = entityTag;
        mLastUpdateDateTimeStamp = lastUpdateDateTimeStamp;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    /**
     * Null means no preference; ManifestCacheCollection then files the entry under the
     * HighestSemver key.
     */
    public String getPreferExtensionVersion() {
        return mPreferExtensionVersion;
    }

    public String getManifest() {
        return mManifest;
    }

    public EntityTag getEntityTag() {
        return mEntityTag;
    }

    public long getLastUpdateDateTimeStamp() {
        return mLastUpdateDateTimeStamp;
    }

    @Override
    public String toString() {
        StringBuffer tostringStr =
            new StringBuffer(VBExtMgrConstants.LOG_STRING_SIZE);

        // Null fields are written as the text null, and the whole manifest text is included, so
        // the result can be far longer than the initial capacity.
        tostringStr.append(":" + " Manifest Details Begin :").append(VBExtMgrConstants.NEWLINE).append("Application Name : ").append(mApplicationName).append(VBExtMgrConstants.NEWLINE).append("Preferred Extension Version : ").append(mPreferExtensionVersion).append(VBExtMgrConstants.NEWLINE).append("Manifest : ").append(VBExtMgrConstants.NEWLINE).append(mManifest).append(VBExtMgrConstants.NEWLINE).append("Entity-tag : ").append(mEntityTag).append(VBExtMgrConstants.NEWLINE).append("Last update date/time stamp as long : ").append(mLastUpdateDateTimeStamp).append(VBExtMgrConstants.NEWLINE).append(":" + " Manifest Details End :").append(VBExtMgrConstants.NEWLINE);
        
        // Shrinks the buffer's capacity to its current length before the String is built.
        tostringStr.trimToSize();
        
        return tostringStr.toString();
    }

    /**
     * Application Name
     */
    private String mApplicationName = null;

    /**
     * Prefer Extension Version, if any
     */
    private String mPreferExtensionVersion = null;

    /**
     * Manifest contents
     */
    private String mManifest = null;

    /**
     * Entity tag if any as setup when returning the mainfest
     */
    private EntityTag mEntityTag = null;

    /**
     * Last updated date/time stamp as long
     */
    private long mLastUpdateDateTimeStamp = VBExtMgrConstants.INT_ZERO;

}
