/*
 * Contract a host view implements so page code can reach its frame layout, caption, next and back
 * buttons, persistence manager, context and fragment manager. It also lets pages raise errors,
 * clear persisted files, and add or remove validation listeners.
 */
package au.com.nordalix.library.interfaces;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.nordalix.library.persistence.persistenceManager;

public interface IApplicationView {

	public void RaiseError(String errormessage);

	public FrameLayout getLinearLayout();

	public TextView getCaption();

	public Button getNextButton();

	public Button getBackButton();

    public persistenceManager getPersistenceManager();

	/**
	 * These listeners are of the views package ValidationListener type, not the interface of the
	 * same name in this package.
	 */
	public void addovalidationlistner(au.com.nordalix.library.views.ValidationListener pagevalidationlistener);
	
	public void removevalidationlistner(au.com.nordalix.library.views.ValidationListener pagevalidationlistener);

	public Context getContext();

	public FragmentManager getfragmentmanager();

	public void ClearPersistenceFiles();

}
