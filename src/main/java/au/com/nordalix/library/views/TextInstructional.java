/*
 * Shows one question's HTML text in a WebView as an instructional page with no answer input.
 * onAttach takes the Next button and caption from the host view. onResume registers a validation
 * listener with the host, loads the text and restores any saved answer through
 * PersistentBaseAnswer. onPause and onStop unregister the listener and save the answer, keyed by
 * user, person, survey and question id.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Options;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.persistence.PersistentBaseAnswer;
import au.com.nordalix.library.persistence.PersistentUser;

public class TextInstructional extends Fragment {

	private String  _response;
	private WebView webtext;
	private ValidationListener listener;
	private IApplicationView _view;
	private Channels.Channel _CurrentChannel = null;
	private long _Surveyid;
	private long _personid;
	private String _username;
	private Question _Question = null;
	private int _BranchQuestionid = 0;
	private Button NextButton;
	private Options _Options;
	private TextView Caption;

	/**
	 * With this constructor _view stays null, and every null check then skips the display,
	 * registration and saving.
	 */
	public TextInstructional() {
		_view = null;
	}

	
	public TextInstructional(IApplicationView view, Question Q,
			Surveys.Survey survey, Channels.Channel currentChannel, String username,
			long Personid) {
		_view = view;
		_Question = Q ;
		_Question.Choices = Q.Choices;
		_Question.Id = Q.Id;
		_Surveyid = survey.Id;
		_username = username;
		_personid = Personid;
		_Options = survey.Options;
		_CurrentChannel = currentChannel;
		
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (_view != null) {
			NextButton = _view.getNextButton();
			NextButton.setVisibility(View.VISIBLE);
			Caption = _view.getCaption();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_textinstructional, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		if (_view != null) {
			_view.removevalidationlistner(listener);
			PersistentBaseAnswer PBA= new PersistentBaseAnswer(_view.getPersistenceManager(),
                    LibApp.getContext(),
					_username, _personid, _Surveyid, this._Question.Id);
		    PBA.Save(_CurrentChannel, this._Question, _Options, _response);	

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	// A new listener is made on each resume; onPause removes the old one, so only one is
	// registered at a time.
	listener = new ValidationListener() {
			@Override
			public PageToken onValidate() {
				// The branch id stays 0, so the result is a pass with page 0 and the host calls
				// moveNext.
				return new PageToken(true, _BranchQuestionid);
			}
		};
		PersistentUser pu = new PersistentUser(LibApp.getContext());
		if (pu.Load()) {
			_username = pu._UserName;
		} 
		if (_view != null) {
			_view.addovalidationlistner(listener);
			webtext = (WebView) getView().findViewById(R.id.webView1);
			// The constructor's question text is shown first and shown again if a saved answer
			// replaces the state.
			webtext.loadDataWithBaseURL(null, _Question.Text, "text/html", "UTF-8", null);
			PersistentBaseAnswer PBA=new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext(),
					_username,_personid,_Surveyid,_Question.Id);
			try{	
	 		    // A saved answer replaces the response, options and channel but keeps the current
	 		    // question unless it is null; any exception leaves the constructor's values in
	 		    // place.
	 		    if (PBA.Load()) {
	                       _response = PBA._Response ;
	                       if (_Question==null){
	                    		 _Question = PBA._Question;
	                      }
	                       _Options =PBA._Options;
	                       _CurrentChannel=PBA._Channel;
	                       webtext.loadDataWithBaseURL(null, _Question.Text, "text/html", "UTF-8", null);
	                
					}
			}catch (Exception e){
				
			}
		}
	
	}

	/**
	 * Saves again before super.onStop, so the answer is also stored when the fragment stops
	 * without a separate pause.
	 */
	@Override
	public void onStop() {
		if (_view != null) {
			_view.removevalidationlistner(listener);
			PersistentBaseAnswer PBA = new PersistentBaseAnswer(
					_view.getPersistenceManager(), LibApp.getContext(),
					_username, _personid, _Surveyid, this._Question.Id);
			PBA.Save(_CurrentChannel, this._Question, _Options, _response);
		}
		super.onStop();
	}

}
