package oracle.vb.internal.persistence;

import java.io.InputStream;

/**
 * A container class to hold the relative path and contents
 * of an extension resource.
 *
 * The caller creating an instance of this is responsible for
 * cleanly closing the input stream that is passed in the constructor
 * to prevent resource leak.
 */
public final class ExtensionResourceContent {

    /*
     * Path of the resource relative to the extension resource folder.
     */
    private String mResourcePathSuffix;
    /*
     * Stream to the content of the resource.
     */
    private InputStream mResourceContent;
    /*
     * String representation of the entity value of the resource.
     */
    private String mETag;

    /**
     * Constructor to set the resource path and content.
     * @param resourcePathSuffix Path of the resource relative to the
     * extension resource folder
     * @param resourceContent Input stream to the content of the resource.
     */
    public ExtensionResourceContent(String resourcePathSuffix,
                                    InputStream resourceContent) {
        // The stream is kept, not read or closed; whoever created this object still owns closing
        // it.
        mResourcePathSuffix = resourcePathSuffix;
        mResourceContent = resourceContent;
    }

    /**
     * Constructor to set the resource path, content and entity-tag.
     * @param resourcePathSuffix Path of the resource relative to the
     * extension resource folder.
     * @param resourceContent Input stream to the content of the resource.
     * @param eTag the entity-tag value of the extension resource.
     */
    public ExtensionResourceContent(String resourcePathSuffix,
                                    InputStream resourceContent,
                                    String eTag) {
        // The entity-tag lets callers answer conditional requests without resending content.
        mResourcePathSuffix = resourcePathSuffix;
        mResourceContent = resourceContent;
        mETag = eTag;
    }

    /**
     * Gets the resource path.
     * @return Path of the resource relative to the extension resource
     * folder.
     */
    public String getResourcePathSuffix() {
        return mResourcePathSuffix;
    }

    /**
     * Sets the resource path.
     * @param resourcePathSuffix Path of the resource relative to the
     * extension resource folder.
     */
    public void setResourcePathSuffix(String resourcePathSuffix) {
        // Only the path is mutable; content and entity-tag are fixed at construction.
        mResourcePathSuffix = resourcePathSuffix;
    }

    /**
     * Gets the resource content.
     * @return input stream to the content of the resource.
     */
    public InputStream getResourceContent() {
        // Returns the same stream each time, so it can be read only once unless it supports reset.
        return mResourceContent;
    }


    /**
     * Returns the entity value of the extension resource
     * @return entity-tag value of the extension resource
     */
    public String getETag() {
        return mETag;
    }
}
