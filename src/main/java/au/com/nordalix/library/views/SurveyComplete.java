/*
 * Fragment shown after a survey ends, which fills its title, thank-you text and buttons with texts
 * from ApplicationContentManager and hides the host's Next button. Its buttons open the song list,
 * start a referral email or clear persisted files. Its state is saved on pause and stop through
 * PersistentBaseAnswer under question id 1 with no question. On resume it reloads that state
 * before building the page, and all of this runs only when a host view was given.
 */
package au.com.nordalix.library.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Options;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.persistence.PersistentBaseAnswer;
import au.com.nordalix.library.persistence.PersistentUser;

import java.util.ArrayList;

public class SurveyComplete extends Fragment implements IApplicationContent {
	private
		IApplicationView _view;
		private Channels.Channel _currentChannel=null;

		/**
		 * Only tested for being non-empty to decide whether the listen button shows; the song
		 * screen gets the survey id and channel name instead.
		 */
		private ArrayList<AudioTrack> _Tracks=null;
		//Load up the content
		private ApplicationContentManager ACM = null;

		//Page Screen Layout Components 
		private TextView Caption;
		private Button ListenToSongs;
		private Button ReferAFriend;
		private Button Home;
		private TextView thankyou;
		private TextView SurveyCompleteTitle;

		private Button NextButton;
		private Options _Options;
		private String _response;
		private String _username;
		private long _personid;

		private long _Surveyid;

		public SurveyComplete() {
			super();
		}

		public SurveyComplete(IApplicationView view,Surveys.Survey survey,Channels.Channel currentChannel,String username, long personid,ArrayList<AudioTrack> tracks) {
			_view=view;
			_Tracks=tracks;
			_currentChannel=currentChannel;
			_Surveyid=survey.Id;
			_Options=survey.Options;
			_username=username;
			_personid=personid;
			
		}

		@Override 
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_registrationcomplete, container, false);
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
			if (_view!=null) {
				//Write to a persistence file.
				PersistentBaseAnswer PBA=new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext() ,_username,_personid,_Surveyid,1);
				PBA.Save(_currentChannel,null,_Options,_response);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			if (_view!=null) {

				//Reload the user name from the persisted user
				PersistentUser pu=new PersistentUser(LibApp.getContext());
		    	// Only the user name is refreshed; the person id stays as passed to the
		    	// constructor.
		    	if (pu.Load()) {
		    		_username=pu._UserName;
		    		
		    	}
				
				// Built after the user name refresh, so the load key uses the persisted name, the
				// same one pause and stop later save under.
				PersistentBaseAnswer PBA=new PersistentBaseAnswer(_view.getPersistenceManager(), LibApp.getContext() ,_username,_personid,_Surveyid,1);
				try	{
					if (PBA.Load()) {
						_response=PBA._Response;
						_Options=PBA._Options ;
						_currentChannel=PBA._Channel ;
						// The saved survey id is used only when none came from the constructor.
						if (_Surveyid==0) {
							_Surveyid=PBA._Surveyid ;
						}
					}
				} catch (Exception e) {
				}

				// Runs after the restore, so the caption and button listeners use the restored
				// channel.
				ApplyLanguage();
			}
		} //OnResume

		/**
		 * True only for a non-null list with at least one track.
		 */
		private boolean HasSurveygotTracks() {
			boolean result=false;
			if (_Tracks!=null) {
				if (_Tracks.size()>0) {
					result=true;
				}
			}
			return result;
		}

		@Override
		public void onStop() {
			if (_view!=null) {
				//Write to a persistence file.
				PersistentBaseAnswer PBA=new PersistentBaseAnswer(_view.getPersistenceManager(),LibApp.getContext() ,_username,_personid,_Surveyid,1);
				PBA.Save(_currentChannel,null,_Options,_response);
			}
			super.onStop();
		}

		@Override 
		public void onApplicationManagerCallback (ApplicationContentResponse result) {

		}
	
	private void ApplyLanguage() {
		ACM=new ApplicationContentManager(this);
		// Must run before the page sections below are read from ACM.
		ACM.Load();
		NextButton=_view.getNextButton();
		NextButton.setVisibility(View.GONE);
		ACM.Generic.LoadButton(NextButton, "Next", "Next");
		
		Caption=_view.getCaption();
		// The page title is used as a format string with the channel name as its argument, so a
		// title "Survey for %s" and a channel named "Rock" give "Survey for Rock".
		Caption.setText(String.format(ACM.SurveyPage.Title, _currentChannel.Name));	

		// These views are found through the activity rather than this fragment's own view.
		SurveyCompleteTitle=(TextView)getActivity().findViewById(R.id.SurveyComplete);
		ACM.SurveyCompletedPage.LoadText(SurveyCompleteTitle, "Title", "Survey Complete *");
		
		thankyou=(TextView)getActivity().findViewById(R.id.thankyoutxt);
		ACM.SurveyCompletedPage.LoadText(thankyou, "ThankYou", "Thank You *");
		
		ListenToSongs=(Button)getActivity().findViewById(R.id.listentosongsbtn);
		ACM.SurveyCompletedPage.LoadButton(ListenToSongs, "ListenToSongs", "Listen To Songs *");
		
		if (HasSurveygotTracks()==false) {
			//Hide the listen to songs button
			ListenToSongs.setVisibility(View.GONE);
		} else {
			ListenToSongs.setVisibility(View.VISIBLE);
		}
			

		ReferAFriend=(Button)getActivity().findViewById(R.id.referafriendbtn);
		ACM.SurveyCompletedPage.LoadButton(ReferAFriend, "ReferAFriend", "Refer A Friend *");
		
		Home=(Button)getActivity().findViewById(R.id.homebtn);
		ACM.Generic.LoadButton(Home, "Home", "Home *");

		ListenToSongs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The receiving activity gets the survey id as a long under "SurveyId" and the channel
			// name under "currentChannel".
			Intent intent = new Intent(getActivity(),ListenToSongsManagerActivity.class);
			intent.putExtra("SurveyId", _Surveyid);
			intent.putExtra("currentChannel", _currentChannel.Name);
			getActivity().startActivity(intent);
		}
		});
 
		ReferAFriend.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			// The recipient list holds only the stored user name, while subject and body come from
			// the current channel's contents.
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{_username});		
			email.putExtra(Intent.EXTRA_SUBJECT, _currentChannel.Contents.ReferFriendsEmailSubject );
			email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(_currentChannel.Contents.ReferFriendsEmailBody ));
			//need this to prompts email client only
			email.setType("message/rfc822");
			// The chooser lets the user pick the email app each time instead of a fixed default.
			startActivity(Intent.createChooser(email, "Choose an Email client :"));
		}
		});
 
		Home.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Clear all the persisence files.
			_view.ClearPersistenceFiles();
			}
		});
 
 
	}
		
	private void killme() {
		//Remove this fragment
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		// Runs the removal now instead of waiting for the fragment manager's next pass.
		getActivity().getSupportFragmentManager().executePendingTransactions();
		}
	
}
