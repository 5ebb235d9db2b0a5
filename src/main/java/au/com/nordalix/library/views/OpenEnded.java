/*
 * Shows a question with a free-text box and saves the typed text as that question's answer. A
 * TextWatcher set in onActivityCreated copies each edit into _response and shows Next only while
 * the text is non-empty. onResume registers a validation listener with the host view and puts any
 * saved response back in the box. onPause removes the listener and saves, and onStop saves again.
 * When onValidate runs with a non-empty response, it inserts one text answer and returns a
 * PageToken whose branch id is always 0.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Options;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.controllers.AnswerDataManager;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.persistence.PersistentBaseAnswer;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.utilities.dbUtils;

public class OpenEnded extends Fragment {
	private IApplicationView _view=null;
	private Button NextButton;
	private EditText Response;
	private TextView Caption;
	private long _personid,_Surveyid;
	private Question _Question;
	private TextView webtext;
	private String _username,_response;
	/**
	 * Created in onResume only when a host view exists, and removed again in onPause.
	 */
	private ValidationListener listener;	
	private Channels.Channel _CurrentChannel=null;
	private Options _Options;
	/**
	 * Never reassigned in this class, so every returned PageToken carries 0.
	 */
	private int _BranchQuestionid=0;
	
	public OpenEnded(){
	}
	
	/**
	 * Reads the id and options from _Survey, so _Survey must be non-null.
	 */
	public OpenEnded(IApplicationView view, Question question, Surveys.Survey _Survey,Channels.Channel currentChannel, String username, long personid) {
		super();
		_view = view;
		_Question=question;
		_Surveyid=_Survey.Id;
		_username=username;
		_personid=personid;
		_Options=_Survey.Options;
		_CurrentChannel=currentChannel;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (_view != null) {
			NextButton = _view.getNextButton();
			setCaption(_view.getCaption());
		}
		// Looks up the text box in the activity; onActivityCreated replaces it with the box from
		// this fragment's own view.
		Response = (EditText) activity.findViewById(R.id.Responsetxt);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.activity_openended, container, false);
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// the content layout has been completely built
		// so now we can manipulate it
		NextButton = _view.getNextButton();
		setCaption(_view.getCaption());
		Response = (EditText) getActivity().findViewById(R.id.Responsetxt);
		NextButton.setVisibility(View.GONE);
		webtext = (TextView) getView().findViewById(R.id.textView1);
		Response = (EditText) getView().findViewById(R.id.Responsetxt);
		// Every edit updates _response, so saving and validation always see the current box text;
		// e.g. clearing the box sets _response to the empty string and hides Next.
		Response.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                 if(s.length() != 0)
                	 NextButton.setVisibility(View.VISIBLE);
                 else
                	 NextButton.setVisibility(View.GONE);
                 _response=s.toString();
            }
             @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }
             @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });
		Response.clearFocus();
	}
	
	@Override
    public void onPause() {
		super.onPause();
		
	    if(_view!=null){
	    _view.removevalidationlistner(listener);
	    // Persists the latest typed text for this user, survey and question so onResume can put it
	    // back in the box.
	    PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext(),
			_username,_personid ,_Surveyid, _Question.Id);	
	    PBA.Save(_CurrentChannel,_Question,_Options,_response);
	    }
	}
	
	@Override
    public void onResume() {
		super.onResume();
	    if(_view!=null){
		listener= new ValidationListener() {
			@Override
	    public PageToken onValidate() {
			boolean result=false;
			PersistentUser pu = new PersistentUser(LibApp.getContext());
			// A stored user overrides the constructor's ids before the answer is written.
			if (pu.Load()){
				_username=pu._UserName;
				_personid=pu._PersonId;
			}
			// Empty text fails validation without any message; any other text becomes one answer
			// row with no choice id.
			if(!"".equals(_response)){
				AnswerDataManager ADM = new AnswerDataManager();
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
					android.util.Log.i("SaveQuestion", String.valueOf(_Question.Id));
				}
				Answers.Answer answ = ADM.newAnswer();
				answ.QuestionId=_Question.Id;
				answ.Text=_response;
				ADM.insert(answ, dbUtils.databasepath());
				result=true;
			}
			return new PageToken(result,_BranchQuestionid);
	    }} ;
	    // Registered only while resumed; onPause removes this same instance.
	    _view.addovalidationlistner(listener);
		PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext(),
				_username,_personid ,_Surveyid, _Question.Id);
		try {
		// Writing the saved text into the box fires the TextWatcher, which restores _response and
		// the Next visibility as well.
		if(PBA.Load()){
			_response=PBA._Response;
			Response.setText(_response);
			if(_Question==null){
				_Question=PBA._Question;
			}
			_Options=PBA._Options;
			_CurrentChannel=PBA._Channel;
		}}catch(Exception e){
			//Do Nothing
		}
	    // Question text is parsed as HTML, and focus then moves to the answer box.
	    webtext.setText(Html.fromHtml(_Question.Text));
	    Response.requestFocus();
	    }
	}
	
	@Override
	public void onStop() {
		//make sure the data has saved.
		if(_view!=null){
		    PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext(),
				_username,_personid ,_Surveyid,_Question.Id);
		    // Saves again on stop using the last text the watcher stored.
		    PBA.Save(_CurrentChannel,_Question,_Options,_response);
		}
		super.onStop();
	}

	public TextView getCaption() {
		return Caption;
	}

	public void setCaption(TextView caption) {
		Caption = caption;
	}
}
