/*
 * Looks up a named text in the Exceptions section of ApplicationContentManager, loading content
 * afresh on every call and passing the fallback text along; the manager's callback is ignored.
 */
package au.com.nordalix.library.utilities;

import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.models.ApplicationContentManager;

public final class ErrorUtils implements IApplicationContent {
	public String getText(String Name,String FallbackText){
		ApplicationContentManager ACM= new ApplicationContentManager(this);
		ACM.Load();
		return ACM.Exceptions.getText(Name, FallbackText);
	}

	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result) {
	}
}
