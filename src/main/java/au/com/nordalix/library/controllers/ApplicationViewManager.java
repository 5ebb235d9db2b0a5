/*
 * Holds an IApplicationView together with the application-wide context from LibApp, which the
 * constructor sets and which a getter and setter expose; no lifecycle methods are overridden.
 */
package au.com.nordalix.library.controllers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.interfaces.IApplicationView;

public class ApplicationViewManager extends FragmentActivity
{
	private Context mContext;
	private IApplicationView _view;
	
	public ApplicationViewManager(IApplicationView av)
	{
		_view = av;
		setmContext(LibApp.getContext());
	}
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
}
