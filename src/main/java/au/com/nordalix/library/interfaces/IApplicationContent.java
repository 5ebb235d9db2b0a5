/*
 * Callback contract through which ApplicationContentManager reports each
 * ApplicationContentResponse to its caller.
 */
package au.com.nordalix.library.interfaces;

import au.com.nordalix.library.content.ApplicationContentResponse;

public interface IApplicationContent {
	
	public void onApplicationManagerCallback(ApplicationContentResponse response);

}
