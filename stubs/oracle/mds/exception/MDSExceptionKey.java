// Stand-in for the metadata store library, which cannot be had (see README): keys of unchecked store errors.
package oracle.mds.exception;

public enum MDSExceptionKey {
    REST_NO_ADF_CONTEXT
}
