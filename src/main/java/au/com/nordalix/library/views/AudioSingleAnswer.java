/*
 * Fragment that presents one survey question as an audio track plus a radio group of choices, and
 * shows the host's Next button only once a choice is checked and the track has finished. The
 * constructor builds the track list; onResume restores any saved partial answer, builds the radio
 * buttons, registers a validation listener with the host view and starts a MusicPlayer with
 * retries. Player callbacks set TrackComplete, the radio listener sets isChecked and _response,
 * and each side shows Next when the other already holds. onPause and onStop unregister the
 * listener and persist the current response through PersistentBaseAnswer so a later onResume can
 * reload it.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.controllers.AnswerDataManager;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.interfaces.IMusicPlayer;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.musicplayer.MusicPlayer;
import au.com.nordalix.library.persistence.PersistentBaseAnswer;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.utilities.ErrorUtils;
import au.com.nordalix.library.utilities.MessageDialog;
import au.com.nordalix.library.utilities.dbUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class AudioSingleAnswer extends Fragment implements IMusicPlayer, IApplicationContent{
	private IApplicationView _view = null;
	private Button NextButton = null;
	private Channels.Channel      _CurrentChannel =null;        
	private Question             _Question = null;
	private String                  _response;
    private ValidationListener listener = null;
	private RadioGroup radiogroup = null;
	private TextView Caption;
	private boolean isChecked = false;
	private MusicPlayer mplayer = null;
	private ArrayList<String> Tracks = null; 
	private boolean TrackComplete = false;
	private TextView QuestionText = null;
	private int _BranchQuestionid = 0;
	private Options _Options;
	private ProgressDialog waitcursor = null;
	private ApplicationContentManager ACM = null;
    private long    _Surveyid;
    private String _username;
    private long _personid;
    
    /**
     * With this constructor _view stays null, so onResume, onPause and onStop skip all of their
     * own work.
     */
    public AudioSingleAnswer(){
    }
    /**
     * Copies ids and options from the survey and caller and makes a one-entry track list from the
     * question's audio file name. A name containing "~" has "~/" replaced by the HOST_NAME string,
     * so "~/a.mp3" becomes HOST_NAME followed by "a.mp3"; any other name is used unchanged.
     */
    public AudioSingleAnswer(IApplicationView view, Question Q, Surveys.Survey _Survey, Channels.Channel currentChannel, String username, long personid){
    	_view     = view;
    	_Question = Q;
    	_Question.Choices = Q.Choices;
    	_Question.Id = Q.Id;
    	_Surveyid =       _Survey.Id;
    	_username = username;
    	_personid     = personid;
    	_Options      = _Survey.Options;
    	_CurrentChannel   = currentChannel;
    	
    	Tracks = new ArrayList<String>();
    	if(Q.Audio != null) {
    		if(Q.Audio.Filename.contains("~")){
            	  Tracks.add(Q.Audio.Filename.replace("~/", LibApp.getContext().getResources().getString(R.string.HOST_NAME)));
    		}
            else Tracks.add(Q.Audio.Filename);

    	}
    }

    /**
     * The TextView and RadioGroup looked up on the activity here are looked up again from the
     * fragment's own view in onActivityCreated and onResume, once the layout from onCreateView
     * exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		if(_view != null) {
			NextButton  = _view.getNextButton();
			this.setCaption(_view.getCaption());
		}
			
		QuestionText     = (TextView) activity.findViewById(R.id.TextView1);
		radiogroup     = (RadioGroup) activity.findViewById(R.id.radioGroup1);
		
    }
    
	  @Override
	  public View onCreateView(LayoutInflater inflater, 
	    ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.activity_singleanswer, container, false);
	    
	    return view; 
	  }
    
    @Override
    public void onActivityCreated(Bundle savedState) {
      super.onActivityCreated(savedState);
      QuestionText     = (TextView) getView().findViewById(R.id.TextView1);
    }
    
    /**
     * Playback is stopped first, and player errors are only printed, so the save still runs. The
     * question, options, channel and response are then stored so that onResume's Load can restore
     * them.
     */
    @Override
    public void onPause() {
		super.onPause();
		
		if(mplayer!= null) {
			try{
				mplayer.ClearTracks();
				mplayer.finalize();
		    }
		    catch(Throwable e){
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)) e.printStackTrace();
		    }	
		}
		mplayer = null;
		
		if(_view != null) {
			_view.removevalidationlistner(listener);
		
			PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(), LibApp.getContext(), _username, _personid, _Surveyid, _Question.Id);
			PBA.Save(_CurrentChannel, _Question, _Options, _response);
		}
	}

	@Override
    public void onResume() {
		super.onResume();
		
		if(_view != null) {
			// The content manager is used only to read the localized loading text for the wait
			// cursor, then dropped.
			ACM = new ApplicationContentManager(this);	
			ACM.Load();
			
			NextButton = this._view.getNextButton();	
			// Next stays hidden until a choice is checked and the track has finished, or until a
			// restored answer is re-checked below.
			NextButton.setVisibility(View.GONE);
			     
			waitcursor      = new ProgressDialog(getActivity());
			waitcursor.setMessage(ACM.Generic.Loading);
			ACM = null;
			
	        listener = new ValidationListener()
	        {
	            @Override
	            public PageToken onValidate()
	            {
	                boolean  result = false;
	                
	        		PersistentUser pu = new PersistentUser(LibApp.getContext());
	        		if(pu.Load()) {
	        			_username = pu._UserName;
	        			_personid = pu._PersonId;
	        		}
	            	
	            	// Save Logic
	            	if(_response != null) {
	            		if(_response != ""){
			        		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug) == true) Log.i("SaveQuestion", String.valueOf(_Question.Id));
	                 			AnswerDataManager ADM = new AnswerDataManager();
		                		Answers.Answer answ = ADM.newAnswer();
	                		answ.QuestionId = _Question.Id;
		             		// _response holds the checked radio button's id, which was set from
		             		// Choice.Id, so parsing it gives back the choice id.
		             		answ.ChoiceId = Long.valueOf(_response);
	            			ADM.insert(answ, dbUtils.databasepath());
	            			result = true;
	            		}
	            	}
	            	else
	            		result = true;

	            		    				
	                if(LibApp.getContext().getResources().getBoolean(R.bool.Debug) == true) Log.i("SingleAnswer", "Clicked");
	                
	                return new PageToken(result, _BranchQuestionid);
	            }
	        };
	
			// See if the user has a unfinished Survey
			PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(), LibApp.getContext(), _username, _personid, _Surveyid, _Question.Id);
			try {
				// If a saved partial answer exists for this user, survey and question, the
				// response, options and channel are restored and the track list is rebuilt the
				// same way as in the constructor. Any exception here is ignored so the screen
				// still builds.
				if(PBA.Load()) {
		    		_response = PBA._Response;

	    			if(_Question == null) _Question = PBA._Question;
		    		_Options = PBA._Options;
		    		_CurrentChannel = PBA._Channel;
		    		 
		   	    	Tracks = new ArrayList<String>();
		    	  	if(_Question.Audio != null) {
		    	  		if(_Question.Audio.Filename.contains("~")){
			            	  Tracks.add(_Question.Audio.Filename.replace("~/", LibApp.getContext().getResources().getString(R.string.HOST_NAME)));
		    	  		}
		                else Tracks.add(_Question.Audio.Filename);
		
		    		}
		    		else DisplayMessage("Question Audio("+String.valueOf(_Question.Id)+"):null");
				}
		    }
		    catch(Exception e){}
			
			radiogroup     = (RadioGroup) getView().findViewById(R.id.radioGroup1);	
			// Each radio button takes its Choice id as its view id and the branch question id as a
			// string tag. A button already present under that id is reused rather than added
			// again, and if it is already checked Next is shown.
			for( Iterator<Choice> it = _Question.Choices.iterator(); it.hasNext();)
			{
				Choice                     c = it.next();
				RadioButton                rb = (RadioButton) getView().findViewById((int)c.Id);
				
				if(rb == null) {
					rb = new RadioButton(getActivity());
					rb.setText(c.Name);
					rb.setTag(String.valueOf(c.BranchQuestionId));
					rb.setId((int)c.Id);
					rb.setTextColor(getResources().getColor(R.color.radiobuttontext));
		    		rb.setGravity(Gravity.CENTER); 
		    		radiogroup.addView(rb);
				}
				else if(rb.isChecked())
					NextButton.setVisibility(View.VISIBLE);
			}
	    	// Records the checked id as the response and reads the branch id from the tag. Next is
	    	// shown here only when the track has already finished; otherwise FinishedTrack or
	    	// AllTracksPlayed shows it once the selection exists.
	    	radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				   RadioButton checkedRadioButton = (RadioButton) rGroup.findViewById(checkedId);
				   
				   isChecked = checkedRadioButton.isChecked();
				   if(isChecked == true) 
				   {
					   if(TrackComplete)NextButton.setVisibility(View.VISIBLE);
					   
					   _response = String.valueOf(checkedRadioButton.getId());

					   if(checkedRadioButton.getTag().toString() != "0") _BranchQuestionid = Integer.parseInt(checkedRadioButton.getTag().toString());
				       else _BranchQuestionid = 0;
				       
	
				   }
		      }
			});

			if(_response != null){
				// Re-checking a restored response fires the listener above, which sets _response,
				// isChecked and _BranchQuestionid again. Next is shown straight away because this
				// question was answered before.
				radiogroup.check(Integer.decode(_response));
				NextButton.setVisibility(View.VISIBLE);
			}
				
			QuestionText.setText(Html.fromHtml(_Question.Text));
			// Registered only after the UI is built; onPause and onStop remove it again.
			this._view.addovalidationlistner(listener);
			
			// Each attempt counts: two that throw or return false end the loop, and a true result
			// sets lp to 3 at once.
			int lp =1;
	    	// Each pass disposes of any previous player and creates a fresh MusicPlayer with this
	    	// fragment as its callback. If that constructor throws, mplayer stays null and the
	    	// LoadTracks call below fails too, so the pass is counted through the outer catch.
	    	while(lp < 3){ 
				try {
					if(mplayer!= null) {
						try{
				            mplayer.finalize();
						}
						catch(Throwable e){
				            e.printStackTrace();
						}	
				    }
		    		mplayer=null;
				    mplayer = new MusicPlayer(LibApp.getContext(), this);
			    }
			    catch(Exception e1){
			    	_view.RaiseError(e1.getMessage()); 
			    }
		    	
		    	try{
		    		mplayer.LoadTracks(Tracks);
					mplayer.Play(Tracks);
					// The loop stops as soon as NextTrack returns true after this reset.
					mplayer.setTrack(-1);  // Reset play back to first track.
					if(mplayer.NextTrack())
						lp=3;
					else
						lp++;
				}
				catch(Exception e){
		 	        e.printStackTrace();
		 		    
		 	        ErrorUtils ER = new ErrorUtils(); 
		 	        _view.RaiseError(ER.getText("Audio_Error","Audio Error") +e.getMessage()); 
		 	        lp++;
		 	     }
	    	}
		}
	}

    /**
     * Does the same unregister-and-save as onPause, and does it before super.onStop.
     */
    @Override
	public void onStop(){
		if(_view != null) {
    		_view.removevalidationlistner(listener);
   	
    		PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(), LibApp.getContext(), _username, _personid, _Surveyid, _Question.Id);
    		PBA.Save(_CurrentChannel, _Question,_Options, _response);
		}
        super.onStop();
    }    
     
	/**
	 * Clearing TrackComplete means a selection made while this track plays does not show Next
	 * until FinishedTrack or AllTracksPlayed runs.
	 */
	@Override
	public void StartedTrack(int trackno) {
		TrackComplete = false;
		
	}

	@Override
	public void FinishedTrack(int trackno) {
		TrackComplete = true;
		if(isChecked) NextButton.setVisibility(View.VISIBLE);
	}
	//
	// AS WELL AS KEEPING TRACK OF PLAYBACK, KEEP TRACK OF EACH AND EVERY TRACK BEING PLAYED BACK AND 
	// SEE IF EACH SONG SOURCE / NAME IS UNIQUE, IF THRESHOLD RATIO > N THEN PROCEED? IN FACT MAYBE 
	// TRACK PER TIME WOULD BE BETTER.		
	//
	@Override
	public void DisplayMessage(String msg) {
	    // Uses the host activity as the dialog context, so the fragment must be attached when this
	    // is called.
	    MessageDialog md = new MessageDialog(getActivity());
	    md.DisplayDialog(msg);
	}

	@Override
	public void AllTracksPlayed() {
		TrackComplete=true;
		if(isChecked) NextButton.setVisibility(View.VISIBLE);
	}
	@Override
	public void SampleData(int trackPosition) {
		// do nothing. Not interested.
	}
	/**
	 * Forwards player errors to the host view, which must be non-null here.
	 */
	@Override
	public void raiseError(String errorMessage) {
		_view.RaiseError(errorMessage);
	}
	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result) {
		// here to fullfill the Interface requirements, and as future hooks.
	}
	
	public TextView getCaption() {
		return Caption;
	}

	public void setCaption(TextView caption) {
		Caption = caption;
	}
	/**
	 * Relies on onResume with a host view having created waitcursor first.
	 */
	@Override
	public void showWaitCursor() {
		waitcursor.show();
	}
	@Override
	public void hideWaitCursor() {
		waitcursor.dismiss();
	}
}
