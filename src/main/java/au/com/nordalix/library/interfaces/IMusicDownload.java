/*
 * Callback contract for reporting a music download outcome as an ApplicationContentResponse.
 */
package au.com.nordalix.library.interfaces;

import au.com.nordalix.library.content.ApplicationContentResponse;

public interface IMusicDownload {
	
	public void onMusicDownloadedCallback(ApplicationContentResponse response);

}
