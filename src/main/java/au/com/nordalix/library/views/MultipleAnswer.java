/*
 * Shows a question's choices as a checkable list, keeps the ticked choice ids in selectlist and
 * keeps their text form in _response. onResume builds a validation listener and registers it with
 * the host view. It then restores any saved response through PersistentBaseAnswer and binds the
 * adapter. Row clicks toggle a checkbox, update the selection and show or hide the Next button.
 * onPause unregisters the listener and saves, and onStop saves again. When onValidate runs, it
 * inserts one answer per ticked choice and returns a PageToken that may carry a branch target.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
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
import au.com.nordalix.library.controllers.BranchTo;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.persistence.PersistentBaseAnswer;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.utilities.IntegerArrayList;
import au.com.nordalix.library.utilities.MessageDialog;
import au.com.nordalix.library.utilities.dbUtils;

public class MultipleAnswer extends ListFragment {
	private ListView listView = null;
	private Question _Question;
	private TextView webtext;
	/**
	 * These ids key the saved response in PersistentBaseAnswer; onValidate replaces _personId and
	 * _username with the stored user when PersistentUser loads.
	 */
	private long _personId,_Surveyid;
	/**
	 * _response holds selectlist.toText(); the empty string means nothing is ticked, and it
	 * decides both Next visibility and whether validation passes.
	 */
	private String _username,_response;
	/**
	 * Created in onResume and set to null in onPause, so it is only usable between those two
	 * calls.
	 */
	private IntegerArrayList selectlist=null;
	private Button NextButton;
	private IApplicationView _view=null;
	private Channels.Channel _CurrentChannel=null;
	private TextView Caption;
	private ValidationListener listener;
	/**
	 * Returned in the PageToken; stays 0 unless the ticked choices include the branching choice.
	 */
	private int _BranchQuestionid=0;
	private BranchTo _branchto=null;
	private Options _Options;
	
	
	public MultipleAnswer(){
		
	}
	
	/**
	 * Reads the id and options from _Survey, so _Survey must be non-null; these values seed the
	 * persistence key until a loaded answer or user overrides them.
	 */
	public MultipleAnswer(IApplicationView view,Question question,Surveys.Survey _Survey,Channels.Channel currentChannel,
			String username,long personid){
		super();
		_view=view;
		_Question=question;
		_Surveyid=_Survey.Id;
		_username=username;
		_personId=personid;
		_Options=_Survey.Options;
		_CurrentChannel=currentChannel;
	
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.multiplenswerlist, container, false);
    }
	
	/**
	 * With the no-arg constructor _view stays null, so no Next button or caption is picked up
	 * here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (_view != null) {
			NextButton = _view.getNextButton();
			setCaption(_view.getCaption());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		webtext = (TextView) getView().findViewById(R.id.TextView1);
	}
	

	
	@Override
	public void onPause() {
		super.onPause();
		if(_view!=null){
			_view.removevalidationlistner(listener);
			// Saves the selection as text under this user, survey and question so onResume can
			// restore it; selectlist is then dropped until the next onResume rebuilds it.
			PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext(),
					_username,_personId ,_Surveyid,_Question.Id);
			_response = selectlist.toText();
			PBA.Save(_CurrentChannel,_Question,_Options,_response);
			selectlist=null;
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// The listener is rebuilt on each resume, and onPause removes this same instance from
		// _view.
		listener= new ValidationListener() {
		@Override
		public PageToken onValidate() {
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
				android.util.Log.i("MultipleAnswer", "Clicked");
			}
			boolean result=false;
			PersistentUser pu = new PersistentUser(LibApp.getContext());
			// A stored user, when present, replaces the constructor's ids before answers are
			// written.
			if (pu.Load()){
				_username=pu._UserName;
				_personId=pu._PersonId;
			}
			// An empty response means nothing is ticked, so a dialog is shown and the token
			// carries false.
			if(!"".equals(_response)){
			if(_view!=null ){
				NextButton.setVisibility(View.VISIBLE);
				// Each choice with a nonzero BranchQuestionId overwrites _branchto, so only the
				// last such choice is kept.
				for (Choice c:_Question.Choices){
					if(c.BranchQuestionId!=0){
						//check if branch should happen
						_branchto= new BranchTo(c.Id,c.BranchQuestionId);
					}
				}
			}
				//For every item in the list we will add an answer.
				AnswerDataManager ADM = new AnswerDataManager();
				// Writes one answer row per ticked id; e.g. ticked ids 3 and 7 insert two answers
				// with ChoiceId 3 and 7 for this question.
				for (String choice : selectlist.toStringArray()){
					if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
						android.util.Log.i("SaveQuestion", String.valueOf(_Question.Id));
					}
					Answers.Answer answ = ADM.newAnswer();
					answ.QuestionId=_Question.Id;
					answ.ChoiceId=Long.parseLong(choice);
					ADM.insert(answ, dbUtils.databasepath());
				}
				if(_branchto!=null){
					// The branch is taken only if the branching choice is ticked; e.g. choice 7
					// branching to question 12, with 3 and 7 ticked, sets _BranchQuestionid to 12.
					if(selectlist.toStringArray().contains(String.valueOf(_branchto.choiceid))){
						_BranchQuestionid=(int) _branchto.branchid;
					}
				}
				result=true;
			}else{
				MessageDialog dialog = new MessageDialog(getActivity());
				dialog.DisplayDialog("Please make a selection");
			}
			return new PageToken(result,_BranchQuestionid);
		}} ;
		// Starts from an empty list before any saved response is parsed into it.
		selectlist = new IntegerArrayList();
		if(_view!=null){
			NextButton = _view.getNextButton();
			// Next stays hidden until a restored or clicked selection makes the response
			// non-empty.
			NextButton.setVisibility(View.GONE);
			setCaption(_view.getCaption());
			PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext(),
					_username,_personId ,_Surveyid, _Question.Id);
			try {
				// A saved response restores the ticked ids plus the options and channel stored
				// with it; any exception while loading is ignored, which keeps the constructor's
				// values.
				if(PBA.Load()){
					_response=PBA._Response;
					selectlist.toArray(_response);
					if(!"".equals(selectlist.toText())){
						NextButton.setVisibility(View.VISIBLE);
					}
					if(_Question==null){
						_Question=PBA._Question;
					}
					_Options=PBA._Options;
					_CurrentChannel=PBA._Channel;
				}}catch(Exception e){
				}
			if(_view!=null){
				webtext = (TextView) getView().findViewById(R.id.TextView1);
				webtext.setText(Html.fromHtml(_Question.Text));
				_view.addovalidationlistner(listener);
			}}
		try{
		listView = getListView();
		// The response is parsed into selectlist before the adapter is handed that list; any
		// exception while binding is ignored and may leave the list without an adapter.
		selectlist.toArray(_response);	
		setListAdapter(new AnswerArrayAdapter(getActivity(), _Question.Choices,_view,selectlist,
				dbUtils.databasepath()));} catch(Exception ex){
		//Do nothing
		}
		
	}
	
	@Override
	public void onStop() {
		if(_view!=null){
			PersistentBaseAnswer PBA = new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext(),
					_username,_personId ,_Surveyid,_Question.Id);
			// Saves the last _response text as is, since onPause has already set selectlist to
			// null.
			PBA.Save(_CurrentChannel,_Question,_Options,_response);
		}
		super.onStop();
		
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Grab the holder of the row clicked
		AnswerArrayAdapter.ViewHolder holder = (AnswerArrayAdapter.ViewHolder) v.getTag();
		// Set the toggle checked property
		holder.checkbox.setChecked(!holder.checkbox.isChecked());
		// determine OnClick action
		if (holder.checkbox.isChecked()) {
			selectlist.add((int) holder.choiceid);
		} else {
			selectlist.remove((int) holder.choiceid);
		}
		// Recomputing after every toggle keeps _response in step with the list for onPause, onStop
		// and onValidate; here an empty selection makes Next INVISIBLE rather than GONE.
		_response = selectlist.toText();
		NextButton = _view.getNextButton();
		if("".equals(_response)){
			NextButton.setVisibility(View.INVISIBLE);
		}else{
			NextButton.setVisibility(View.VISIBLE);
		}
	}

	public TextView getCaption() {
		return Caption;
	}

	public void setCaption(TextView caption) {
		Caption = caption;
	}


}
