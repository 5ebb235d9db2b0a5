/*
 * Shows the library's logon layout and, once the host activity exists, looks up the email field
 * and four buttons from it. It can also hold a LinearLayout container, supplied either through the
 * constructor or through setContainer.
 */
package au.com.nordalix.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.nordalix.FontenabledWidgets.FEButton;
import au.com.nordalix.library.R;
import au.com.nordalix.library.interfaces.IApplicationView;

public class logonfragment extends Fragment{

	
	
	
	private FragmentManager fragmentManager;
	private TextView emailaddress;
	private FEButton NoThanks;
	private FEButton Privacy;
	private FEButton Rules;
	private FEButton FAQ;

	private IApplicationView _view;
	private LinearLayout container;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Used by the system when it re-creates the fragment, e.g. after a rotation; the container is
	 * then null.
	 */
	public logonfragment()
	{
		super();
	}

	/**
	 * Stores the given layout as the container. This constructor is not used when the system
	 * re-creates the fragment.
	 */
	public logonfragment( LinearLayout owner)
	{
		super();
		setContainer(owner);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passes false for attachToRoot because the fragment manager attaches the returned view
		// itself.
		View view = inflater.inflate(R.layout.logonfragment, container, false);
		 
 
		
		return view;

	}
	@Override
	public void onActivityCreated(Bundle savedState) {
		
		super.onActivityCreated(savedState);
		// look up the views of the inflated layout

		fragmentManager = getFragmentManager();
		
 		// The lookups happen here because getView() returns the view from onCreateView only after
 		// that method has run.
 		emailaddress = (TextView) getView().findViewById(R.id.tvemailaddress);

		NoThanks = (FEButton) getView().findViewById(R.id.NoThanks);
		Privacy = (FEButton) getView().findViewById(R.id.Privacy);
		Rules = (FEButton) getView().findViewById(R.id.Rules);
		FAQ = (FEButton) getView().findViewById(R.id.FAQ);
		
	}

	/**
	 * Returns null when the fragment was built with the no-argument constructor and no container
	 * was set later.
	 */
	public LinearLayout getContainer() {
		return container;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}
	
	 
}
