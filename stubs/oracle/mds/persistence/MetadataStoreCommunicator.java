// Stand-in for the metadata store library, which cannot be had (see README): the channel that tells the
// store to look for changes made by other servers.
package oracle.mds.persistence;

public final class MetadataStoreCommunicator {

    /** Nothing to refresh: the store reads its folder afresh on every call. */
    public void signalChanges() {
    }
}
