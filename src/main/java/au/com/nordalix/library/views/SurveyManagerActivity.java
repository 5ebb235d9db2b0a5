/*
 * Hosts the survey's question fragments inside a frame container and moves through them with a
 * SurveyViewManager. onCreate reads the channel, user name and person id from the launching intent
 * and wires the Next button to run every registered ValidationListener, advancing the manager
 * after each passing result. onPostResume rebuilds the layout, loads the stored user and the saved
 * survey id and position, then creates the manager at that position. onPause and onStop save the
 * id and position and release the manager unless ClearPersistenceFiles has deleted the survey. The
 * manager and the position are static so that the static MoveOn can reach them.
 */
package au.com.nordalix.library.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.controllers.SurveyViewManager;
import au.com.nordalix.library.controllers.SystemMaintenanceManager;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.persistence.PersistentChannelManager;
import au.com.nordalix.library.persistence.PersistentSurvey;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.persistence.persistenceManager;
import au.com.nordalix.library.sync.NetworkUtilities;
import au.com.nordalix.library.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SurveyManagerActivity extends CustomFragmentActivityHeader implements IApplicationView,
		IApplicationContent {
	private FrameLayout fragmentcontainer;
	private long _Surveyid;
	private String _username;
	private long _personid;
	private long _channelid;
	/**
	 * Created in onPostResume and nulled in onPause, so add and remove calls made outside that
	 * window are dropped by their null checks.
	 */
	private List<ValidationListener> mValidationlistners;
	/**
	 * Null from onPause or onStop until the next onPostResume, so MoveOn may only be called while
	 * the activity is resumed.
	 */
	private static SurveyViewManager SVM;
	private static int _currentPosition = 0;
	/**
	 * Set by ClearPersistenceFiles so that onPause and onStop stop saving; otherwise they would
	 * write the deleted survey file back.
	 */
	private boolean SurveyDeleted = false;
	public persistenceManager PM = null;
	private PersistentSurvey persistencesurvey;
	private ApplicationContentManager ACM = null;

	public SurveyManagerActivity() {

	}

	@Override
	public void onBackPressed() {
		/* The back key is intentionally disabled. */
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		// The layout is inflated again on every resume, and the container is looked up again
		// because onPause and onStop null it.
		setContentView(R.layout.activity_survey_manager);
		fragmentcontainer = (FrameLayout) findViewById(R.id.fragmentcontainer);
		this.mValidationlistners = new ArrayList<ValidationListener>();
		PersistentUser pu = new PersistentUser(
				au.com.nordalix.library.app.LibApp.getContext());
		// A stored user replaces the user name and person id taken from the intent extras.
		if (pu.Load()) {
			_username = pu._UserName;
			_personid = pu._PersonId;
		}
		PM = new persistenceManager();
		persistencesurvey = new PersistentSurvey(PM,
				au.com.nordalix.library.app.LibApp.getContext(), _username,
				_personid, _channelid);
		// With nothing saved yet (the survey's first open) the survey id stays 0 and the position,
		// static and so left at the previous survey screen's, starts again at 0.
		_currentPosition = 0;
		if (persistencesurvey.Load()) {
			_Surveyid = persistencesurvey._Surveyid;
			_currentPosition = persistencesurvey._currentPosition;
		}
		// This first manager only reveals which survey is in play; for example, a saved survey 5
		// at position 3 against a manager reporting survey 7 gives id 7 and position 0.
		SVM = new SurveyViewManager(_username, _personid,
				au.com.nordalix.library.app.LibApp.getContext(), this,
				_channelid, _currentPosition);
		if (_Surveyid != SVM._Survey.Id) {
			// check that the survey selected is the same as the one in play
			// if not reset the survey id and the question postion.
			_Surveyid = SVM._Survey.Id;
			_currentPosition = 0;
			SVM = null;
		}
		// Built again so that the manager starts at the position that survived the check above.
		SVM = new SurveyViewManager(_username, _personid,
				au.com.nordalix.library.app.LibApp.getContext(), this,
				_channelid, _currentPosition);
		ApplyLanguage();
		ApplyBranding();
	}
	
	/**
	 * A failure to show the logo opens the error dialog, whose OK button closes the activity.
	 */
	private void ApplyBranding() {
		int loader = R.drawable.loader;
		try{
			ImageLoader imageloader = new ImageLoader(LibApp.getContext(),LibConstants.BRANDINGFILESDIR);
			imageloader.DisplayImage(SVM.currentChannel.LogoUrl, loader, Logo);
		}catch(Exception e)
		{
			RaiseError(e.getMessage());
		}
	}
	
	private void ApplyLanguage() {
		ACM= new ApplicationContentManager(this);
		ACM.Load();

		// The page title is a format pattern that String.format fills with the current channel's
		// name.
		title.setText(String.format(ACM.SurveyPage.Title,SVM.currentChannel.Name));
		NextButton.setText(ACM.Generic.Next);
		ACM=null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!SurveyDeleted) {
			persistencesurvey = new PersistentSurvey(PM,
					au.com.nordalix.library.app.LibApp.getContext(),
					_username, _personid, _channelid);
			persistencesurvey.Save(_Surveyid, _currentPosition);
			persistencesurvey = null;
		}
		// Cleared and nulled here; onStop leaves the list alone, since it is already null by then.
		mValidationlistners.clear();
		mValidationlistners = null;
		if (SVM != null)
			SVM.clearfragment();
		SVM = null;
		fragmentcontainer = null;

	}
	@Override
	public void onStop() {
		super.onStop();
		if (!SurveyDeleted) {
			persistencesurvey = new PersistentSurvey(PM,
					LibApp.getContext(),
					_username, _personid, _channelid);
			persistencesurvey.Save(_Surveyid, _currentPosition);
			persistencesurvey = null;
		}

		if (SVM != null)
			SVM.clearfragment();
		SVM = null;
		fragmentcontainer = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Calling finish here means the activity is not kept once it is destroyed.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_manager);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_channelid = extras.getLong("ChannelId");
			_username = extras.getString("username");
			_personid = extras.getLong("personid");
		}
		// Each listener is asked in turn, so two passing listeners advance the survey twice; a
		// nonzero next page jumps straight to that page, and a failed check saves the unchanged
		// position.
		NextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SurveyManagerActivity.this
						.setProgressBarIndeterminateVisibility(true);
				hidekeypad(v);
				for (ValidationListener listener : SurveyManagerActivity.this.mValidationlistners) {
					PageToken result = listener.onValidate();
					if (result._Validation) {
						if (result._NextPage == 0) {
							_currentPosition = SVM.moveNext();
						} else {
							_currentPosition = SVM.moveTo(result._NextPage);
						}
						if (au.com.nordalix.library.app.LibApp.getContext()
								.getResources().getBoolean(R.bool.Debug)) {
							Log.i("StoringPosition",
									String.valueOf(_currentPosition));
						}
						StorePosition();
					} else {
						StorePosition();
					}

				}

			}

		});

		fragmentcontainer = (FrameLayout) findViewById(R.id.fragmentcontainer);

	}

	/**
	 * Only acts when some view has focus; HIDE_NOT_ALWAYS leaves a keyboard open that the user
	 * opened explicitly.
	 */
	protected void hidekeypad(View v) {
		if (this.getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * An existing survey object has its file deleted before the new id and position are written;
	 * otherwise a fresh object is created and saved.
	 */
	private void StorePosition() {
		if (persistencesurvey == null) {
			persistencesurvey = new PersistentSurvey(PM,
					au.com.nordalix.library.app.LibApp.getContext(),
					_username, _personid, _channelid);
		} else {
			PM.DeleteFile(LibApp.getContext(), persistencesurvey.getfilename());

		}
		persistencesurvey.Save(_Surveyid, _currentPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public Context getContext() {
		return LibApp.getContext();
	}

	@Override
	public FrameLayout getLinearLayout() {
		return fragmentcontainer;
	}

	@Override
	public TextView getCaption() {
		return title;
	}

	@Override
	public Button getNextButton() {
		return NextButton;
	}

	@Override
	public Button getBackButton() {
		return NextButton;
	}

	@Override
	public FragmentManager getfragmentmanager() {
		return getSupportFragmentManager();
	}

	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result) {

	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out and it also finishes the activity.
	 */
	@Override
	public void RaiseError(final String errorMessage) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SurveyManagerActivity.this);
 
			// set title
			alertDialogBuilder
				.setTitle(LibApp.getContext().getResources().getString(R.string.db_name));
			// set dialog message
			alertDialogBuilder.setMessage(errorMessage);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
					finish();
				}
			  });
			final Dialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
	}
	

	/**
	 * Advances without saving; the new position is stored by the next StorePosition, onPause or
	 * onStop.
	 */
	public static void MoveOn() {
		_currentPosition = SVM.moveNext();

	}

	@Override
	public persistenceManager getPersistenceManager() {
		return PM;
		
	}

	@Override
	public void addovalidationlistner(ValidationListener listener) {
		if (this.mValidationlistners != null) {
			this.mValidationlistners.add(listener);
		}

	}

	@Override
	public void removevalidationlistner(ValidationListener listener) {
		if (this.mValidationlistners != null) {
			if (this.mValidationlistners.contains(listener)) {
				this.mValidationlistners.remove(listener);
			}
		}

	}
	/**
	 * The order matters: tear down the fragment, delete the survey and channel files, request an
	 * upload sync, clean up the survey data, set the flag, then finish.
	 */
	@Override
	public void ClearPersistenceFiles() {
		if (SVM != null) {
			SVM.clearfragment();
			SVM = null;
		}
		// The removal runs now, so the fragment's own save on pause and stop comes before the
		// cleanup below instead of rewriting its file after it.
		getSupportFragmentManager().executePendingTransactions();
		// persistencesurvey is assigned in onPostResume, so this must run after a resume.
		PM.DeleteFile(LibApp.getContext(), persistencesurvey.getfilename());
		PersistentChannelManager cPM = new PersistentChannelManager(
				LibApp.getContext(), _username);
		// The person id is set before getfilename so that the channel file name is built for this
		// person.
		cPM._personid = _personid;
		PM.DeleteFile(LibApp.getContext(), cPM.getfilename());
		NetworkUtilities.RequestSync(
				LibApp.getContext(),
				_username, NetworkUtilities.syncMode.Upload);
		// now delete all the stored data
		SystemMaintenanceManager SMM = new SystemMaintenanceManager();
		SMM.CleanupSurvey(_Surveyid, _username, _personid);
		SurveyDeleted = true;
		// now finish
		finish();

	}


}
