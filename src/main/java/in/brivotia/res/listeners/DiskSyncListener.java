/*
 * Callback for a disk sync, handed its result as a string.
 */
package in.brivotia.res.listeners;

public interface DiskSyncListener {
    void syncComplete(String result);
}
