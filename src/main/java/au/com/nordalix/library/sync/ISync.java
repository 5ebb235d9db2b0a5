/*
 * Callbacks a sync screen receives for sync start, sync completion and channel progress.
 */
package au.com.nordalix.library.sync;

public interface ISync {
	void onSyncComplete();
	void onSyncStart();
	void onChannelComplete();
}
