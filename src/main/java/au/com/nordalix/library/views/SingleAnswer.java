/*
 * Shows one survey question as a radio group with one button per choice, and records the checked
 * choice's id as the response and its tag as the branch question id. On resume it builds or reuses
 * the buttons, registers a validation listener with the host view and restores any saved response.
 * On pause and stop it removes that listener and saves the response through PersistentBaseAnswer
 * under the same key it loads from. When the host validates, the listener inserts an answer if a
 * response exists and returns a PageToken with the outcome and branch id. Without a host view, as
 * with the no-argument constructor, none of this work runs.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Choice;
import au.com.nordalix.library.DbClasses.Options;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.controllers.AnswerDataManager;
import au.com.nordalix.library.controllers.QuestionCategoryEnum;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.persistence.PersistentBaseAnswer;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.utilities.dbUtils;

public class SingleAnswer extends Fragment {
	private IApplicationView _view=null;
	private TextView QuestionText;
	private RadioGroup radiogroup;
	private Channels.Channel _CurrentChannel=null;
	private Button NextButton;
	private Question _Question=null;
	private TextView Caption;
	private ValidationListener listener;
	/**
	 * Set from the checked button's tag by the change listener, and returned in the PageToken;
	 * stays 0 until a choice is checked.
	 */
	private int _BranchQuestionid=0;
	/**
	 * Decimal string of the checked button's id, which equals the choice Id cast to int; null
	 * until a choice is checked or restored.
	 */
	private String _response;
	private long _Surveyid;
	private String _username;
	private long _personid;

	private Options _Options;
 
	public SingleAnswer() {
		super();
	}
	
	public SingleAnswer(IApplicationView view,Question Q,Surveys.Survey _Survey,Channels.Channel currentChannel,String username,long personid) {
		_view=view;
		_Question=Q;
		_Question.Choices=Q.Choices;
		_Question.Id=Q.Id;
		_Surveyid=_Survey.Id;
		_username=username;
		_personid=personid;
		// Only the survey's id and options are kept; the id, user name, person id and question id
		// together form the persistence key.
		_Options=_Survey.Options;
		_CurrentChannel=currentChannel;
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);

		if (_view!=null) {
			NextButton=_view.getNextButton();
		}
		// The fragment's own view does not exist yet here, so these come from the activity;
		// onResume looks both up again from getView().
		QuestionText=(TextView)activity.findViewById(R.id.TextView1);
		radiogroup=(RadioGroup)activity.findViewById(R.id.radioGroup1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		return inflater.inflate(R.layout.activity_singleanswer, container, false);
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving here lets a later onResume restore the checked choice with the same key.
		if (_view!=null) {
			//Remove the listener for validation.
			_view.removevalidationlistner(listener);
			
			//Write to a persistence file.
			PersistentBaseAnswer PBA=new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext() ,_username,_personid,_Surveyid,_Question.Id);
			PBA.Save(_CurrentChannel,_Question,_Options,_response);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (_view!=null) {
			setCaption(_view.getCaption());
			NextButton=_view.getNextButton();

			//Hide the next button
			NextButton.setVisibility(View.GONE);
			QuestionText=(TextView)getView().findViewById(R.id.TextView1);

			// RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits the declared
			// type; one instance is shared by every added button.
			LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

			radiogroup=(RadioGroup)getView().findViewById(R.id.radioGroup1);
			for (Choice c:_Question.Choices) {		
				// Buttons carry the choice Id as their view id, so a resume on an existing view
				// finds the earlier button and does not add a duplicate.
				RadioButton rb = (RadioButton) getView().findViewById((int)c.Id);
				if (rb==null)
				{
					rb=new RadioButton(getActivity());
					
				    radiogroup.addView(rb,layoutParams);
				    // valueOf throws IllegalArgumentException when Category is not an enum
				    // constant name; Registration choices render their names as HTML.
				    switch (QuestionCategoryEnum.valueOf(_Question.Category)) {
						case Registration:
							rb.setText(Html.fromHtml(c.Name));
							break;
						default:
							rb.setText(c.Name);
							break;
				    
				    }
				    // The branch id is kept as a string tag and parsed back in the change
				    // listener.
				    rb.setTag(String.valueOf(c.BranchQuestionId));
				    rb.setId((int)c.Id);
					rb.setTextColor(getResources().getColor(R.color.radiobuttontext));
					rb.setGravity(Gravity.CENTER);
				} else {
				    rb.setTag(String.valueOf(c.BranchQuestionId));
				    rb.setId((int)c.Id);
					rb.setTextColor(getResources().getColor(R.color.radiobuttontext));
				    rb.setGravity(Gravity.CENTER);
					// A reused button that is already checked means a choice was made, so Next is
					// shown again.
					if (rb.isChecked()) {
						NextButton.setVisibility(View.VISIBLE);
					}
				}
			}
			
			radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		    {
				@Override
				public void onCheckedChanged(RadioGroup rGroup, int checkedId)
				{
				    // This will get the radiobutton that has changed in its check state
				    RadioButton checkedRadioButton = (RadioButton)rGroup.findViewById(checkedId);
				    // This puts the value (true/false) into the variable
				    boolean isChecked = checkedRadioButton.isChecked();
				    // If the radiobutton that has changed in check state is now checked...
				    if (isChecked)
				    {
						NextButton.setVisibility(View.VISIBLE);
						// Example: checking the button for choice Id 42 sets the response to "42",
						// which onValidate parses with Long.valueOf.
						_response=String.valueOf(checkedRadioButton.getId());
						
						if (checkedRadioButton.getTag().toString()!="0")	
						{
							// Example: a tag of "7" makes 7 the branch question returned on
							// validation.
							_BranchQuestionid=Integer.parseInt(checkedRadioButton.getTag().toString());
						} else {
							_BranchQuestionid=0;
						}
				    }
				}
		    });
			
			// A new listener is made on each resume, and pause and stop remove it, so the host
			// holds only the current one.
			listener=new ValidationListener()
			{
			    @Override public PageToken onValidate() {
			    	boolean result=false;
			    	
			    	//One last chance to load the user blank if needed
			    	PersistentUser pu=new PersistentUser(LibApp.getContext());
			    	if (pu.Load()) {
			    		_username=pu._UserName;
			    		_personid=pu._PersonId;
			    	}
			    	
					//Save.
					if (_response==null || _response ==""){
			    		result=false;
			    	} else {
			    		AnswerDataManager ADM = new AnswerDataManager();
			    		
						if (LibApp.getContext().getResources().getBoolean(R.bool.Debug) ) { Log.i("SaveQuestion",String.valueOf(_Question.Id)); }
						
						// The answer pairs the question id with the chosen choice id and is
						// written to the database at dbUtils.databasepath().
						Answers.Answer answ=ADM.newAnswer();
						answ.QuestionId=_Question.Id;
						answ.ChoiceId= Long.valueOf(_response);
						ADM.insert(answ,dbUtils.databasepath());

			    		result=true;
			    	}

			    	if (LibApp.getContext().getResources().getBoolean(R.bool.Debug) ) { Log.i("SingleAnswer","Clicked"); }

			    	return new PageToken(result,_BranchQuestionid );//0 is the default to next question in list.
			    }
			};

			// Restoring after the change listener is set means radiogroup.check fires it, which
			// shows Next and recomputes the branch id from the restored button.
			PersistentBaseAnswer PBA=new PersistentBaseAnswer(_view.getPersistenceManager(), LibApp.getContext() ,_username,_personid,_Surveyid,_Question.Id);
			try	{
				if (PBA.Load()) {
					_response=PBA._Response;
					if (_response!= null) {
						radiogroup.check(Integer.decode(_response));
					}
					
					if (_Question==null){
						_Question=PBA._Question ;
					}
					_Options=PBA._Options ;
					_CurrentChannel=PBA._Channel ;
				}
			} catch (Exception e) {
			}

			QuestionText.setText(Html.fromHtml(_Question.Text));
			_view.addovalidationlistner(listener);
		}
	}
	
	@Override
	public void onStop() {
		// Repeats the pause save before super.onStop(), so the latest response is written again.
		if (_view!=null) {
			//Remove the listener for validation.
			_view.removevalidationlistner(listener);
			
			//Write to a persistence file.
			PersistentBaseAnswer PBA=new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext() ,_username,_personid,_Surveyid,_Question.Id);
			PBA.Save(_CurrentChannel,_Question,_Options,_response);
		}
		super.onStop();
	}

	/**
	 * Caption is set from the host view on each resume.
	 */
	public TextView getCaption() {
		return Caption;
	}

	public void setCaption(TextView caption) {
		Caption = caption;
	}
}
