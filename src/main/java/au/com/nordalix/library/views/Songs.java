/*
 * Runs one audio-rating question: it plays the question's playlist, samples the slider each tick
 * into a per-track AudioSample, and asks for a tiredness rating per track, with a "don't know"
 * button offered only while the slider sits at zero. The constructor turns the playlist into
 * playable paths. onActivityCreated wires the buttons, and onResume restores saved progress, loads
 * text and images, starts MusicPlayer and registers a page validator. The player then drives
 * StartedTrack, SampleData, FinishedTrack and AllTracksPlayed, while slider moves arrive through
 * onProgress. They all share the current sample, the collected AudioData and a set of flags:
 * buttonshidden, Progresszero, musicpaused and MustMoveBar. onPause saves the state and releases
 * the player and images, and AllTracksPlayed stores the whole AudioData as one answer.
 */
package au.com.nordalix.library.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Options;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.branding.BrandedAudioPodView;
import au.com.nordalix.library.branding.BrandedAudioPodViewListener;
import au.com.nordalix.library.branding.BrandedImageView;
import au.com.nordalix.library.branding.BrandedToggleButton;
import au.com.nordalix.library.branding.BrandingManager;
import au.com.nordalix.library.branding.BrandingOffsets;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.controllers.AnswerDataManager;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.interfaces.IMusicPlayer;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.musicplayer.MusicPlayer;
import au.com.nordalix.library.musicplayer.Timer;
import au.com.nordalix.library.persistence.PersistentAudioPod;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.utilities.ErrorUtils;
import au.com.nordalix.library.utilities.MessageDialog;
import au.com.nordalix.library.utilities.SamplingRegister;
import au.com.nordalix.library.utilities.dbUtils;
import au.com.nordalix.library.vseekbar.AudioData;

import java.util.ArrayList;

/**
 * The fragment passes itself to MusicPlayer, to the slider view through setOnProgressListener and
 * to ApplicationContentManager, so the overridden methods below are the callbacks those objects
 * invoke.
 */
public class Songs
	extends Fragment
		implements View.OnTouchListener, IMusicPlayer, IApplicationContent, BrandedAudioPodViewListener
{
	public static String     PREFS_NAME                = "";
	/**
	 * Static, so every instance shares it. It is set from the survey options, overwritten by
	 * restored state (a restored 0 becomes 3), passed to each new AudioData and saved with the
	 * rest of the state.
	 */
	private static int       _MaxIdleSongRatings       = 3;
	private Button           NextButton;
	private RadioGroup       mRadioGroup;

	/** The brandingmanager. */
	private BrandingManager  BM                        = null;
	/**
	 * Holds only the most recent listener built by GetToggleButtonListener; each call replaces it.
	 */
	private View.OnClickListener  ToggleButtonListener;
	/**
	 * Host page; it stays null when the no-argument constructor is used, and then every lifecycle
	 * method below skips its work.
	 */
	private IApplicationView _view                     = null;
	private PersistentAudioPod  persistenceManager     = null;
	/**
	 * True while a finished track is held waiting for a rating or a slider move; the rating
	 * handler advances the track only in that state.
	 */
	private boolean          musicpaused               = false;
	private Channels.Channel _CurrentChannel           = null;
	private BrandedToggleButton btnNotTired;
	private BrandedToggleButton btnLittleTired;
	private BrandedToggleButton btnVeryTired;
	private BrandedToggleButton btnDontKnow;
	private BrandedImageView btnhelp;

	private BrandedAudioPodView imageView;
	private WebView          webtext;
	/**
	 * Text loaded by ApplyLanguage and shown by FinishedTrack when the slider was never moved
	 * during a track.
	 */
	private String           SliderNotMoved            = "";
	private AlertDialog      alertDialog;
	private AlertDialog.Builder alertDialogBuilder;
	/**
	 * Burn score of the current sample before the latest button choice, so updatesamplescore can
	 * swap it out; StartedTrack resets it to 0.
	 */
	private int              currentburnvalue          = 0;
	public boolean           errorstate                = false;
	/**
	 * Latest slider position; SampleData clamps it to 0..100 before recording it.
	 */
	private int              currentprogress           = 50;

	/**
	 * Counts SampleData calls across the fragment's life. Starting at -1 makes the first call
	 * reach 0, and that first call seeds lastsample.
	 */
	private int              noSamples                 = -1;
	/**
	 * Calls flashbuttons on each tick with period argument 800; FinishedTrack starts it and any
	 * rating choice or dialog confirmation stops it.
	 */
	private Timer            ButtonTimer               = null;
	/**
	 * True while no rating button is visible. SampleData, flashbuttons and onProgressChanged
	 * branch on it.
	 */
	private boolean          buttonshidden             = true;
	/**
	 * Set when SampleData reveals the buttons so that happens once per track; StartedTrack clears
	 * it.
	 */
	private boolean          buttonsbeenshow           = false;
	/**
	 * Counts SampleData ticks while the buttons are hidden; the buttons appear once it exceeds 3.
	 */
	private int              buttoncounter             = -1;
	private boolean          flashstate                = false;
	/**
	 * True while the last slider report was below 1; it chooses between the three tired buttons
	 * and the don't-know button.
	 */
	private boolean          Progresszero              = false;
	/**
	 * Slider value from the previous onProgressChanged, used to spot a rise off zero.
	 */
	private int              lastprogress              = 50;
	private int              lastsample                = 50;
	/**
	 * Set when any sample differs from the one before it; each finished track appends it to
	 * ProgressWatcher and clears it.
	 */
	private boolean          ProgressChanged           = false;
	/**
	 * Set when a track finished without the bar having moved; while set, the next slider report
	 * advances the track instead of driving the buttons.
	 */
	private boolean          MustMoveBar               = false;
	/**
	 * Created in onResume and nulled in onPause; showWaitCursor and hideWaitCursor rely on it.
	 */
	private ProgressDialog   waitcursor                = null;
	private SamplingRegister data;
	private MusicPlayer      mplayer                   = null;
	/**
	 * Playable paths built from the question's playlist in the same order, or restored from saved
	 * state.
	 */
	private ArrayList<String> Tracks                   = null;
	private AudioData        maudiodata                 = null;
	/**
	 * Sample for the playing track, created in StartedTrack. Its mburnscore is -99 before any
	 * rating and -1 for "don't know".
	 */
	private AudioData.AudioSample maudiosample          = null;
	/**
	 * Returned in every PageToken; within this class it keeps its initial 0.
	 */
	private int _BranchQuestionid = 0;
	private ValidationListener listener;
	private Question _Question;
	private Options _Options;
	/**
	 * Created by ApplyLanguage; the rating handler also reads the slider-not-moved message from
	 * it.
	 */
	private ApplicationContentManager ACM = null;
	private long _Surveyid;
	private	String			  _username;
	private long _personid;
	/**
	 * Saved track position restored in onResume; -1 is passed to the player as is, any other value
	 * is reduced by one first.
	 */
	private int TrackPosition;
	private View.OnClickListener HelpButtonListener;
	
	private BrandingOffsets brandingoffsets;
	/**
	 * Needed because Android re-creates fragments through a public no-argument constructor; an
	 * instance made this way has no host, so its lifecycle methods do nothing.
	 */
	public Songs()
	{
	
	}

	/**
	 * Copies the survey and question identifiers and builds Tracks, and it overwrites the shared
	 * static idle-rating limit with this survey's value. _Survey and its Options must be non-null.
	 */
	public Songs(IApplicationView view, Question Q, Surveys.Survey _Survey, Channels.Channel currentChannel, String username, long personid)
	{
		this._view = view;
		this._Surveyid = _Survey.Id;
		this._username = username;
		this._personid = personid;
		this._Question = Q;
		this._Options = _Survey.Options;
		this._CurrentChannel = currentChannel;
		_MaxIdleSongRatings = _Survey.Options.MaxIdleSongRatings;
		
		TrackPosition = 0;
		this.Tracks = new ArrayList<String>();
		for (AudioTrack at : Q.AudioPlaylist)
		{
			// Any "~/" is replaced by the HOST_NAME string; for example "~/a.mp3" becomes
			// HOST_NAME followed by "a.mp3". A "~" without a following slash passes the check but
			// is left in the string.
			if (at.Filename.contains("~"))
			{
				String tmp = at.Filename.replace("~/", LibApp.getContext().getResources().getString(R.string.HOST_NAME));
				Tracks.add(tmp);
				
			}
			else
			{
				Tracks.add(at.Filename);
			}
		}
	}

	/**
	 * Stops the flashing, unregisters the validator, saves the full state including the player's
	 * raw TrackPosition, and finalizes the player. Any throwable is caught and printed only in
	 * Debug builds.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (_view != null)
		{
			try
			{
				ButtonTimer.stop();
				_view.removevalidationlistner(listener);
				this.persistenceManager = new PersistentAudioPod(_view.getPersistenceManager(),LibApp.getContext());
				// The position stored here is the player's TrackPosition as is, whereas
				// StartedTrack stores it minus one; onResume restores either into TrackPosition.
				this.persistenceManager.Save(_username,
														this._personid,
														this._Surveyid,
														this._Question,
														this._Options,
														this._CurrentChannel,
														this.Tracks,
														this.mplayer.TrackPosition,
														this.maudiodata,
														_MaxIdleSongRatings);
				persistenceManager = null;
			
				if (mplayer != null)
				{
					mplayer.finalize();
				}
			}
			catch (Throwable e)
			{
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					e.printStackTrace();
			}
			finally
			{
				// The finally block runs even if saving failed, releasing the branded images and
				// dropping the player, store and progress dialog.
				imageView.setBackgroundDrawable(null);
				btnNotTired.setButtonDrawable(null);
				btnLittleTired.setButtonDrawable(null);
				btnVeryTired.setButtonDrawable(null);
				btnDontKnow.setButtonDrawable(null);
				btnhelp.setImageBitmap(null);
				mplayer = null;
				persistenceManager = null;
				waitcursor = null;
			}
			// Only a dialog that is showing is dismissed and cleared; a dialog that is not showing
			// keeps its reference.
			if (alertDialog != null)
			{
				if (alertDialog.isShowing())
				{
					alertDialog.dismiss();
					alertDialog = null;
				}
	
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume()
	{
		// Rebuilds everything onPause released. It reloads the user, restores saved state, applies
		// text and branding, creates the timer and player, and registers the validator; the steps
		// run in that order because later ones read fields set by earlier ones.
		super.onResume();
		if (_view != null)
		{
			// Made fresh on each resume because onPause drops it.
			waitcursor = new ProgressDialog(getActivity());
			waitcursor.setMessage("...");
	
			// A stored login replaces the user and person passed to the constructor, so the state
			// is looked up under that identity.
			PersistentUser pu = new PersistentUser(LibApp.getContext());
			if (pu.Load())
			{
				_username = pu._UserName;
				_personid = pu._PersonId;
			}
			persistenceManager = new PersistentAudioPod(_view.getPersistenceManager(),LibApp.getContext());
			try
			{
				// When state exists for this user, person, survey and question, it replaces the
				// constructor values. Any exception is swallowed and the constructor values stay
				// in place.
				if (persistenceManager.Load(_username,_personid, _Surveyid, _Question))
				{
					_MaxIdleSongRatings = persistenceManager.MaxIdleSongRatings;
					if (_MaxIdleSongRatings == 0)
						_MaxIdleSongRatings = 3;
					// A question passed in is kept; the stored one is used only when none was
					// given.
					if (_Question == null) _Question = persistenceManager._Question;
					_Options = persistenceManager._Options;
					_CurrentChannel = persistenceManager._currentChannel;
					Tracks = persistenceManager._Tracks;
					TrackPosition = persistenceManager._trackPosition;
					maudiodata = persistenceManager._audiodata;
					Log.i("AudioData Load", maudiodata.toText());
				}
			}
			catch (Exception e)	{}
			
			persistenceManager = null;
			imageView = (BrandedAudioPodView) getView().findViewById(R.id.brandedAudioPodView1);
			imageView.setOnProgressListener(this);
			// Runs once after the first layout, puts the handle at 50 to match the initial
			// currentprogress and lastprogress, and then removes itself so later layouts do not
			// reset the handle.
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
	
				@Override
				public void onGlobalLayout()
				{
					imageView.setPosition(50); 
					imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
	
			});
			NextButton = _view.getNextButton();
			// The host's Next button is shown only when UIDebugON is set; otherwise moving on is
			// left to the track flow and the back button.
			if (LibApp.getContext().getResources().getBoolean(R.bool.UIDebugON))
					NextButton.setVisibility(View.VISIBLE);
				else 
					NextButton.setVisibility(View.GONE);
			mRadioGroup = (RadioGroup) getView().findViewById(R.id.toggleGroup);
			// hidebuttons detaches the group listener, so the listener is attached again right
			// after it.
			hidebuttons();
			mRadioGroup.setOnCheckedChangeListener(getchangelistener());
			webtext =( WebView) getView().findViewById(R.id.webView1);
			
		
			// New data is created only when none was restored, so a resumed question keeps its
			// earlier samples.
			if (maudiodata==null)
			{
				maudiodata = new AudioData(_Question.SurveyId, _MaxIdleSongRatings);
			}
			
			webtext.loadDataWithBaseURL(null, _Question.Text, "text/html", "UTF-8", null);
			// Must run before the player starts: it creates ACM, which the rating handler reads,
			// and sets the question-specific button labels.
			ApplyLanguage();
			
			try
			{
				ApplyBranding();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
	
			// Created here but started only by FinishedTrack.
			ButtonTimer = new Timer(800, new Runnable()
			{
			
				@Override
				public void run()
				{
					flashbuttons();
					
				}
			});
			
			try
			{
				// The player receives this fragment as its callback target, loads and starts the
				// list, and is then moved to the restored track. For example, a stored 3 becomes
				// setTrack(2), and a stored -1 is passed unchanged.
				mplayer = new MusicPlayer(getActivity(), this);
				mplayer.LoadTracks(Tracks);
				mplayer.Play(Tracks);
		
				if (TrackPosition == -1)
				{
					mplayer.setTrack(TrackPosition);
				}
				else
				{
					mplayer.setTrack(TrackPosition - 1);
				}
	
				// Spins on the calling thread until NextTrack returns true, or has gone past the
				// last track, where it reported AllTracksPlayed once.
				while (mplayer.NextTrack() == false && mplayer.TrackPosition < Tracks.size())
				{
				}
			}
			catch (Exception e)
			{
				// Any failure while starting playback is shown through the host with the localized
				// "MPlayer_Error" text plus the exception.
				ErrorUtils ER = new ErrorUtils();
				this._view.RaiseError(ER.getText("MPlayer_Error", "MPlayer Error") + e);
			}
	
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))	Log.i("Start", "NextTrack");
			// The validator always lets the page be left and carries _BranchQuestionid; onPause
			// removes this same instance.
			listener = new ValidationListener()
			{
	
				@Override
				public PageToken onValidate()
				{
					return new PageToken(true,_BranchQuestionid);
				}
			};
			_view.addovalidationlistner(listener);
			
			
		}
	}

	@Override
	public void onDestroy()
	{
		// Finalizes the player if onPause left it in place, printing errors only in Debug, and
		// drops the reference.
		super.onDestroy();
		if (mplayer != null)
		{
			try
			{
				mplayer.finalize();
			}
			catch (Throwable e)
			{
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					e.printStackTrace();
			}
			mplayer = null;
		}
		
			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Only inflates the layout; the views are looked up afterwards in onActivityCreated and
		// onResume.
		return inflater.inflate(R.layout.activity_songs, container, false);	}

	@Override
	public void onActivityCreated(Bundle savedState)
	{
		// Finds the four rating buttons, gives them resource labels, unchecks them and attaches
		// the click handler. ApplyLanguage later replaces these labels with the question's own
		// text.
		super.onActivityCreated(savedState);

		if (_view != null)
		{
			NextButton = _view.getNextButton();
			NextButton.setVisibility(View.GONE);
			btnNotTired = (BrandedToggleButton) getView().findViewById(R.id.btnNotTired);
			btnNotTired.setTextOn(getText(R.string.NotTired));
			btnNotTired.setTextOff(getText(R.string.NotTired_off));
			btnNotTired.setChecked(false);	
			btnNotTired.setOnClickListener(GetToggleButtonListener());
			btnLittleTired = (BrandedToggleButton) getView().findViewById(R.id.btnLittleTired);
			btnLittleTired.setTextOn(getText(R.string.LittleTired));
			btnLittleTired.setTextOff(getText(R.string.LittleTired_off));
			btnLittleTired.setChecked(false);
			btnLittleTired.setOnClickListener(GetToggleButtonListener());
			btnVeryTired = (BrandedToggleButton) getView().findViewById(R.id.btnVeryTired);
			btnVeryTired.setTextOn(getText(R.string.VeryTired));
			btnVeryTired.setTextOff(getText(R.string.VeryTired_off));
			btnVeryTired.setChecked(false);
			btnVeryTired.setOnClickListener(GetToggleButtonListener());
			btnDontKnow = (BrandedToggleButton) getView().findViewById(R.id.btnDontKnowIt);
			btnDontKnow.setTextOn(getText(R.string.DontKnowIt));
			btnDontKnow.setTextOff(getText(R.string.DontKnowIt_off));
			btnDontKnow.setOnClickListener(GetToggleButtonListener());
			btnDontKnow.setChecked(false);
			btnhelp = (BrandedImageView) getView().findViewById(R.id.help);
			btnhelp.setOnClickListener(GetHelpListener());
			
			// The group is found through the activity here but through the fragment view in
			// onResume.
			mRadioGroup = (RadioGroup) getActivity().findViewById(R.id.toggleGroup);
			hidebuttons();
			mRadioGroup.setOnCheckedChangeListener(getchangelistener());
			webtext = (WebView) getView().findViewById(R.id.webView1);
	
		}
	}

	/**
	 * Slider callback with two modes. Normally a value below 1 offers only "don't know", while a
	 * positive value re-offers the tired buttons. While MustMoveBar is set, any report counts as
	 * the required move: it advances or waits for download, then hides the buttons and clears the
	 * hold flags.
	 */
	public void onProgressChanged(int progress)
	{
		currentprogress = progress;
		if (MustMoveBar == false)
		{
			// Dragging the slider to 0 hides the tired buttons and shows only "don't know", and
			// marks Progresszero for flashbuttons and SampleData.
			if (progress < 1)
			{
				Uncheckbuttons();
				showDontKnowbutton();
				Progresszero = true;
			}
			else
			{
				Progresszero = false;

				if (buttonshidden == false)
				{
					showtiredbuttons();
				}
				// Rising off zero, say from 0 to 5, unchecks and hides everything first; with
				// nothing checked, showtiredbuttons then shows the three tired buttons.
				if ((lastprogress == 0) && (progress > 0))
				{
					reinitialisebuttons();
					showtiredbuttons();
				}

			}
		}
		else
		{
			if (mplayer != null)
			{
				// When the next track is not ready yet, a download dialog appears whose Retry
				// calls NextTrack.
				if (mplayer.isnexttrackavailable())
				{
					mplayer.NextTrack();
				}
				else {
					DisplayMusicDownloadDialog("Downloading ...");
				}
			}
			hidebuttons();
			// Clearing the flag returns later slider moves to the button logic.
			MustMoveBar = false;
			maudiodata.resetbarmoved();
			musicpaused = false;
		}
		lastprogress = progress;
	}

	private void Uncheckbuttons()
	{
		
	}

	/**
	 * Each call flips flashstate and sets the affected labels transparent or white, giving a blink
	 * on every timer tick. Which labels blink depends on buttonshidden and Progresszero.
	 */
	private void flashbuttons()
	{
		flashstate = !flashstate;
		if (buttonshidden == false)
		{
			if (flashstate)
			{
				if (Progresszero == false)
				{
					btnNotTired.setTextColor(Color.TRANSPARENT);
					btnLittleTired.setTextColor(Color.TRANSPARENT);
					btnVeryTired.setTextColor(Color.TRANSPARENT);
				}
				else
				{
					btnDontKnow.setTextColor(Color.TRANSPARENT);
				}
			}
			else
			{
				if (Progresszero == false)
				{
					btnNotTired.setTextColor(Color.WHITE);
					btnLittleTired.setTextColor(Color.WHITE);
					btnVeryTired.setTextColor(Color.WHITE);
				}
				else
				{
					btnDontKnow.setTextColor(Color.WHITE);
				}
			}
		}
		else
		{
			if (flashstate)
			{
				btnDontKnow.setTextColor(Color.TRANSPARENT);
			}
			else
			{
				btnDontKnow.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Returns a new handler on each call; it is re-attached every time the group is cleared or
	 * shown, because it is detached during those resets.
	 */
	private RadioGroup.OnCheckedChangeListener getchangelistener() {
		return new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				boolean exit = false;
				// Any choice stops the blinking that FinishedTrack may have started.
				ButtonTimer.stop();

				for (int j = 0; j < group.getChildCount(); j++)
				{
					// Every child of the group must be a ToggleButton or this cast throws.
					final ToggleButton view = (ToggleButton)group.getChildAt(j);
					if (view.getId() == checkedId)
					{
						view.setChecked(true);
						if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
						{
						Log.i("Toggle checked", String.valueOf(checkedId));
						Log.i("currentTB",String.valueOf(maudiosample.mburnscore));
						}
						// A positive earlier score is kept so updatesamplescore can subtract it.
						// For example, switching from a button tagged 20 to one tagged 40 gives
						// currentburnvalue 20.
						if (maudiosample.mburnscore > 0)
						{
							currentburnvalue = maudiosample.mburnscore;
						}

						// The button's tag must parse as an int, and it becomes the sample's burn
						// score.
						maudiosample.mburnscore =Integer.parseInt(view.getTag().toString());
						if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
							Log.i("NewTB",String.valueOf(maudiosample.mburnscore));

						updatesamplescore(currentburnvalue, maudiosample.mburnscore);
						// With FastTrackPods, FinishedTrack runs at once; since a button is now
						// checked, it records the sample and advances without waiting for the
						// track to end.
						if (_CurrentChannel.FastTrackPods)
						{
							FinishedTrack(0); // enough for scores to be collected, user doesnt click next button.
							exit = true;
						}
					}
				}
			
				// Only a track that has already finished and is held waiting is recorded here; a
				// choice made during playback only adjusts the scores.
				if ((exit == false) && (musicpaused == true))
				{
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
						Log.i("CheckChangeListner", "NextTrack");
					musicpaused = false;
					// Passing the same value twice leaves the last score unchanged (last + b - b).
					// It adds an entry only when the sample has no scores yet.
					updatesamplescore(maudiosample.mburnscore, maudiosample.mburnscore);
					maudiodata.Audiosamples.add(maudiosample);
					maudiodata.ProgressWatcher.add(ProgressChanged);
					ProgressChanged = false;
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
						Log.i("DATA", intArrayToString(maudiosample.mscores));
					if (maudiodata.HasBarMoved() == true)
					{
						mplayer.NextTrack();
						MustMoveBar = false;
						musicpaused = false;
					}
					else
					{
						MustMoveBar = true;
						musicpaused = true;
						MessageDialog md = new MessageDialog(getActivity());
						// The message is read from ACM here, while FinishedTrack uses the copy
						// cached in SliderNotMoved.
						md.DisplayDialog(ACM.SurveyPage.GetSliderNotMovedMessage());
					}
				}
				// Leaves the group listener detached until a show or reinitialise call attaches it
				// again.
				hidebuttons();
			}

			// Adjusts the sample's last score for a new burn score, treating -1 as 0. An empty
			// list gets the burn score as its first entry. A 0 keeps the last entry as it is;
			// otherwise the old burn is swapped for the new one, e.g. last 70, old 10, new 30
			// gives 90.
			private void updatesamplescore(int currentburn, int mburnscore)
			{
				int newscore = 0;
				if (mburnscore == -1)
				{
					mburnscore = 0;
				}
				if (maudiosample.mscores.size() == 0)
				{
					newscore = newscore + mburnscore;

					maudiosample.mscores.add(newscore); // first sample is the burn score itself.
				}
				else
				{

					if (mburnscore == 0) // Unfamiliar button, keep the current score.
					{

						newscore = maudiosample.mscores.get(maudiosample.mscores.size() - 1) + mburnscore;

					}
					else
					{
						newscore = maudiosample.mscores.get(maudiosample.mscores.size() - 1) + mburnscore
								- currentburn;

					}
					maudiosample.mscores.set(maudiosample.mscores.size() - 1, newscore); // last
																						// entries
																						// adjusted
				}

			}
		};
	}

	/**
	 * Shows a non-cancelable dialog from the player's DisplayMessage. OK unholds the music, stops
	 * the blinking and advances to the next track.
	 */
	private void DisplayDialog(String msg)
	{
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.i("Alertdialog", msg);

		alertDialogBuilder.setTitle(LibApp.getContext().getResources().getString(R.string.application_name));

		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				if (mplayer != null)
				{
					alertDialog.dismiss();
				}
				musicpaused = false;
				ButtonTimer.stop();

				mplayer.NextTrack();

			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Shown when the next track is not yet available. Retry unholds and calls NextTrack directly,
	 * without checking availability again.
	 */
	private void DisplayMusicDownloadDialog(String msg)
	{
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.i("Alertdialog", msg);

		alertDialogBuilder.setTitle(LibApp.getContext().getResources().getString(R.string.application_name));

		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				if (mplayer != null)
				{
					alertDialog.dismiss();
				}
				musicpaused = false;
				ButtonTimer.stop();
				// Start Music PLayer.
				mplayer.NextTrack();

			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Shows help text with a single OK; AlertDialog buttons dismiss the dialog by default, so the
	 * empty handler still closes it.
	 */
	private void DisplayHelp(String msg)
	{
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.i("Alertdialog", msg);

		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Acts only while no rating is checked and the slider is above zero. It shows the three tired
	 * buttons in white and hides "don't know".
	 */
	private void showtiredbuttons()
	{
		if (burnbuttonselected() == false)
		{
			if (Progresszero == false)
			{
				btnNotTired.setTextColor(Color.WHITE);
				btnLittleTired.setTextColor(Color.WHITE);
				btnVeryTired.setTextColor(Color.WHITE);
				btnNotTired.setVisibility(View.VISIBLE);
				btnLittleTired.setVisibility(View.VISIBLE);
				btnVeryTired.setVisibility(View.VISIBLE);
				btnDontKnow.setVisibility(View.GONE);
				buttonshidden = false;

				// clearCheck notifies the change listener, so the listener is detached first to
				// keep the clear from being taken as a rating.
				mRadioGroup.setOnCheckedChangeListener(null); 
				mRadioGroup.clearCheck();
				mRadioGroup.setOnCheckedChangeListener(getchangelistener());
			}
		}
	}

	/**
	 * Hides and unchecks all four buttons with the listener detached, so none of the resets is
	 * recorded as a rating, then clears the group and re-attaches the handler.
	 */
	private void reinitialisebuttons()
	{
		mRadioGroup.setOnCheckedChangeListener(null);
		buttonshidden = true;
		buttoncounter = -1;
		btnNotTired.setVisibility(View.GONE);
		btnNotTired.setChecked(false);
		btnLittleTired.setVisibility(View.GONE);
		btnLittleTired.setChecked(false);
		btnVeryTired.setVisibility(View.GONE);
		btnVeryTired.setChecked(false);
		btnDontKnow.setVisibility(View.GONE);
		btnDontKnow.setChecked(false);
		mRadioGroup.setOnCheckedChangeListener(null);
		mRadioGroup.clearCheck();
		mRadioGroup.setOnCheckedChangeListener(getchangelistener());
	}

	/**
	 * Hides all buttons and resets the reveal counter but leaves their checked state alone; the
	 * group listener stays detached until a show call.
	 */
	private void hidebuttons()
	{
		mRadioGroup.setOnCheckedChangeListener(null);
		buttonshidden = true;
		buttoncounter = -1;
		btnNotTired.setVisibility(View.GONE);
		btnLittleTired.setVisibility(View.GONE);
		btnVeryTired.setVisibility(View.GONE);
		btnDontKnow.setVisibility(View.GONE);
	}

	/**
	 * Offered when the slider is at zero: only "don't know" is visible, its label is forced white,
	 * and the group is cleared with the listener detached.
	 */
	private void showDontKnowbutton()
	{
		btnNotTired.setVisibility(View.GONE);
		btnLittleTired.setVisibility(View.GONE);
		btnVeryTired.setVisibility(View.GONE);
		btnDontKnow.setVisibility(View.VISIBLE);
		btnDontKnow.setTextColor(Color.WHITE);
		mRadioGroup.setOnCheckedChangeListener(null);
		buttonshidden = false;
		mRadioGroup.clearCheck();
		mRadioGroup.setOnCheckedChangeListener(getchangelistener());
	}

	/**
	 * A click checks the button through its parent, which must be a RadioGroup, so the group keeps
	 * one choice and its change listener records the rating; the label then blinks once.
	 */
	private View.OnClickListener GetToggleButtonListener()
	{
		ToggleButtonListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((RadioGroup) view.getParent()).check(view.getId()); // make it mutually
																	// exclusive (radio)
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))	Log.i("Toggled", String.valueOf(view.getId()));
				flashbuttons();
			}
		};
		return ToggleButtonListener;
	}
	
	/**
	 * In Debug builds the help icon opens the slider layout editor; otherwise it shows the
	 * question text with HTML tags removed through Html.fromHtml.
	 */
	private View.OnClickListener GetHelpListener()
	{
		HelpButtonListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				{
					DisplayConfiguration("Configuration");
				}
				else
				{
					DisplayHelp(Html.fromHtml(_Question.Text).toString());
				}
			}
		};
		return HelpButtonListener;
	}
	

	/**
	 * True when any of the four rating buttons is checked; FinishedTrack and showtiredbuttons
	 * branch on this.
	 */
	public boolean burnbuttonselected()
	{
		boolean result;
			if ((btnNotTired.isChecked()) || (btnLittleTired.isChecked())
					|| (btnVeryTired.isChecked()) || (btnDontKnow.isChecked()))
			{
				result = true;
			}
			else
			{
				result = false;
			}
		return result;
	}

	@Override
	public void DisplayMessage(String msg)
	{
		DisplayDialog(msg);
	}

	/**
	 * Stores the whole AudioData as text in one answer with choice 0 for this question, then
	 * clicks the host's back button to leave the page.
	 */
	@Override
	public void AllTracksPlayed()
	{
		
		AnswerDataManager ADM = new AnswerDataManager();
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i("SaveQuestion", String.valueOf(_Question.Id));
		Answers.Answer answ = ADM.newAnswer();
		answ.ChoiceId =  0L;
		answ.QuestionId =  _Question.Id;
		answ.Text =  maudiodata.toText();
		ADM.insert(answ, dbUtils.databasepath());
		_view.getBackButton().performClick();
	}

	/**
	 * Resets the buttons, starts a fresh sample for the playlist entry at trackno, and saves state
	 * with the position minus one. trackno must be a valid index into AudioPlaylist.
	 */
	@Override
	public void StartedTrack(int trackno)
	{
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i("StartTrack", String.valueOf(trackno));
		
		this.buttonsbeenshow = false;
		reinitialisebuttons();	
		AudioTrack at = _Question.AudioPlaylist.get(trackno);
		maudiosample = maudiodata.new AudioSample(at.Id);
		
		
		this.persistenceManager = new PersistentAudioPod(this._view.getPersistenceManager(),LibApp.getContext());
		persistenceManager.Save(_username, 
							this._personid, 
							this._Surveyid, 
							this._Question, 
							this._Options, 
							this._CurrentChannel, 
							this.Tracks,
							this.mplayer.TrackPosition - 1, 
							this.maudiodata,
							_MaxIdleSongRatings);
		
		// Clears the remembered burn so the first rating on this track subtracts nothing.
		currentburnvalue = 0;
	}

	/**
	 * Pauses at the end of each track. With no rating, it holds and blinks. With a rating, it
	 * stores the sample and its progress flag, then advances if the bar has moved; otherwise it
	 * sets MustMoveBar and asks for a slider move.
	 */
	@Override
	public void FinishedTrack(int trackno)
	{
		mplayer.Pause();
		if (burnbuttonselected()==false)
		{ 
			musicpaused = true;
			ButtonTimer.start(); // holds the music and flashes the buttons until one is chosen.
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.i("FinishTrack", "MusicPaused=true");
		}
		else
		{
			ButtonTimer.stop();
			// ProgressWatcher and Audiosamples each gain one entry per recorded track, in the same
			// order.
			maudiodata.ProgressWatcher.add(ProgressChanged);
			ProgressChanged = false;
			maudiodata.Audiosamples.add(maudiosample);
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				Log.i("DATA", intArrayToString(maudiosample.mscores));
			if (maudiodata.HasBarMoved() == true)
			{
				if (mplayer.isnexttrackavailable())
				{
					mplayer.NextTrack();
				}
				else {
					DisplayMusicDownloadDialog("Downloading ...");
				}
				
				musicpaused = false;
				
			}
			else
			{
				MustMoveBar = true;
				musicpaused = true;
				MessageDialog md = new MessageDialog(getActivity());
				md.DisplayDialog(SliderNotMoved);
			}
		}
	
	}

	/**
	 * Joins the values with spaces, e.g. [50, 60, 70] gives "50 60 70". The list must hold at
	 * least one value because get(0) runs first.
	 */
	private String intArrayToString(ArrayList<Integer> iArray)
	{
		final StringBuffer buf = new StringBuffer();
		buf.append(iArray.get(0));
	    for(int i = 1;i < iArray.size();)
	    {
	      buf.append(" ").append(iArray.get(i++));
	    }
	    
		return buf.toString();
	}

	/**
	 * Called by the player for each sample tick (trackPosition is not read). It clamps the slider
	 * value, notes whether it changed, appends one score to the current sample and counts toward
	 * revealing the buttons.
	 */
	@Override
	public void SampleData(int trackPosition)
	{
		noSamples++;
		if (currentprogress > 100) currentprogress = 100;
		if (currentprogress < 0) currentprogress = 0;
		// Only the very first call ever seeds lastsample, so that call never counts as a change.
		if (noSamples == 0)
			lastsample = currentprogress;
		if (lastsample != currentprogress)
		{
			ProgressChanged = true;
			lastsample = currentprogress;
		}
		// Score per tick: the raw slider value before any rating, 0 for "don't know", otherwise
		// the slider value plus the burn score, e.g. 60 with burn 20 gives 80.
		if (maudiosample.mburnscore == -99) // Burn score has not been set
			maudiosample.mscores.add(currentprogress);
		else if (maudiosample.mburnscore == -1) // burn score = don't know.
			maudiosample.mscores.add(0);
		else
		{
			maudiosample.mscores.add(currentprogress + maudiosample.mburnscore);
			Log.i("xxx",String.valueOf(currentprogress + maudiosample.mburnscore));
		}

		// Hidden buttons appear on the sixth tick after a reset: the counter goes -1, 0, 1, 2, 3,
		// 4, and only 4 exceeds 3. Which buttons appear depends on whether the slider is at zero.
		if ((buttonshidden == true) && (buttonsbeenshow == false))
		{
		
			if (buttoncounter > 3)
			{
				buttoncounter = -1;
				buttonsbeenshow = true;
				if (Progresszero == false)
				{
					showtiredbuttons();

				}

				else
				{
					showDontKnowbutton();
				}

			}
			else
			{
				buttoncounter++;
			}
		}

	
	}

	/**
	 * Loads the branded images for the buttons, help icon and slider and resets the labels to
	 * white; any exception passes to onResume, which prints it.
	 */
	private void ApplyBranding() throws Exception
	{
		btnNotTired.Load();
		btnLittleTired.Load();
		btnVeryTired.Load();
		btnDontKnow.Load();
		btnhelp.Load("application/help.png");
		btnNotTired.setTextColor(Color.WHITE);
		btnLittleTired.setTextColor(Color.WHITE);
		btnVeryTired.setTextColor(Color.WHITE);
		btnDontKnow.setTextColor(Color.WHITE);
		imageView.Load("slider/slider_bg.png","slider/slider_handle.png");
	}

	/**
	 * Creates ACM with this fragment as its callback and loads it, caches the slider-not-moved
	 * text, and gives each button the question's own label for both states so checking it does not
	 * change the text.
	 */
	private void ApplyLanguage()
	{
		ACM = new ApplicationContentManager(this);
		ACM.Load();

		SliderNotMoved = ACM.SurveyPage.GetSliderNotMovedMessage();
		
		btnNotTired = (BrandedToggleButton) getView().findViewById(R.id.btnNotTired);
		btnNotTired.setTextOn(_Question.BurnButtons.NotTiredText);
		btnNotTired.setTextOff(_Question.BurnButtons.NotTiredText);
		btnNotTired.setChecked(false);	
		btnLittleTired = (BrandedToggleButton) getView().findViewById(R.id.btnLittleTired);
		btnLittleTired.setTextOn(_Question.BurnButtons.LittleTiredText);
		btnLittleTired.setTextOff(_Question.BurnButtons.LittleTiredText);
		btnLittleTired.setChecked(false);
		btnVeryTired = (BrandedToggleButton) getView().findViewById(R.id.btnVeryTired);
		btnVeryTired.setTextOn(_Question.BurnButtons.VeryTiredText);
		btnVeryTired.setTextOff(_Question.BurnButtons.VeryTiredText);
		btnVeryTired.setChecked(false);
		btnDontKnow = (BrandedToggleButton) getView().findViewById(R.id.btnDontKnowIt);
		btnDontKnow.setTextOn(_Question.BurnButtons.UnfamiliarText);
		btnDontKnow.setTextOff(_Question.BurnButtons.UnfamiliarText);
		btnDontKnow.setChecked(false);
		
	}

	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result)
	{ 
		
	}

	/**
	 * Reports every touch it receives as consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}

	/**
	 * Slider view callback; it records the value and applies the button logic in
	 * onProgressChanged.
	 */
	@Override
	public void onProgress(int progress)
	{
		this.currentprogress = progress;
		onProgressChanged(progress);
	}

	/**
	 * Passes slider view errors straight to the host.
	 */
	@Override
	public void raiseError(String errorMessage)
	{
		this._view.RaiseError(errorMessage);
		
	}
	private int screenthumboffset;
	private int scoreoffset;
	/**
	 * Controls of the configuration dialog; they are looked up again each time
	 * DisplayConfiguration runs.
	 */
	private SeekBar sbHandleCenterOffsetX;
	private SeekBar sbScoreFontSize;
	private SeekBar sbScoreCenterOffsetx;
	private SeekBar sbSliderTopOffsetY;
	private SeekBar sbSliderBottomOffsetY;
	private SeekBar sbSliderCenterOffsetX;
	private SeekBar sbHandleCenterOffsetY;
	private TextView tvHandleCenterOffsetY;
	private TextView tvSliderCenterOffsetX;
	private TextView tvHandleCenterOffsetX;
	private TextView tvScoreCenterOffsetx;
	private TextView tvSliderBottomOffsetY;
	private TextView tvSliderTopOffsetY;
	private TextView tvScoreFontSize;
	
	public int getScreenthumboffset()
	{
		return screenthumboffset;
	}

	public void setScreenthumboffset(int screenthumboffset)
	{
		this.screenthumboffset = screenthumboffset;
		
	}
	public int getScoreoffset()
	{
		return scoreoffset;
	}

	public void setScoreoffset(int scoreoffset)
	{
		this.scoreoffset = scoreoffset;
	}
	

	/**
	 * Debug editor for the slider layout. Each SeekBar starts at the view's current value, and
	 * every change updates its label, writes the value into the slider view and invalidates it, so
	 * the result is seen live. The values are not saved here.
	 */
	private void DisplayConfiguration(String msg)
	{
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.audiopod_configuration, null);
		alertDialogBuilder.setView(dialoglayout);
		
		alertDialogBuilder.setTitle(msg);
		
		tvSliderTopOffsetY = (TextView) dialoglayout.findViewById(R.id.tvSliderTopOffsetY);
		
		tvSliderBottomOffsetY = (TextView) dialoglayout.findViewById(R.id.tvSliderBottomOffsetY);
		
		tvSliderCenterOffsetX = (TextView) dialoglayout.findViewById(R.id.tvSliderCenterOffsetX);
		
		tvScoreCenterOffsetx = (TextView) dialoglayout.findViewById(R.id.tvScoreCenterOffsetX);
		
		tvHandleCenterOffsetX = (TextView) dialoglayout.findViewById(R.id.tvHandleCenteroffsetX);
		
		tvHandleCenterOffsetY = (TextView) dialoglayout.findViewById(R.id.tvHandleCenterOffsetY);
		
		tvScoreFontSize = (TextView) dialoglayout.findViewById(R.id.tvScoreFontSize);
		
		sbSliderTopOffsetY  = (SeekBar) dialoglayout.findViewById(R.id.sbSliderTopOffset);
		sbSliderTopOffsetY.setProgress(imageView.getScaleTopOffset());
		tvSliderTopOffsetY.setText(String.valueOf(imageView.getScaleTopOffset()));

		sbSliderTopOffsetY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvSliderTopOffsetY.setText(String.valueOf(progress));
				imageView.setScaleTopOffset(progress);
				imageView.invalidate();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			});
		
		sbSliderBottomOffsetY  = (SeekBar) dialoglayout.findViewById(R.id.sbSliderbottomOffsetY);
		sbSliderBottomOffsetY.setProgress(imageView.getScaleBottomOffset());
		tvSliderBottomOffsetY.setText(String.valueOf(imageView.getScaleBottomOffset()));

		sbSliderBottomOffsetY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvSliderBottomOffsetY.setText(String.valueOf(progress));
				imageView.setScaleBottomOffset(progress);
				imageView.invalidate();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			});

		sbSliderCenterOffsetX  = (SeekBar)  dialoglayout.findViewById(R.id.sbSliderCenterOffsetX);
		sbSliderCenterOffsetX.setProgress(imageView.getScaleCenterX());
		tvSliderCenterOffsetX.setText(String.valueOf(imageView.getScaleCenterX()));
		sbSliderCenterOffsetX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{


			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvSliderCenterOffsetX.setText(String.valueOf(progress));
				imageView.setScaleCenterX(progress);
				imageView.invalidate();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			});
		
		sbScoreCenterOffsetx  = (SeekBar)  dialoglayout.findViewById(R.id.sbScoreCenterOffsetX);
		sbScoreCenterOffsetx.setProgress(imageView.getScoreCenterOffsetX());
		tvScoreCenterOffsetx.setText(String.valueOf(imageView.getScoreCenterOffsetX()));
		sbScoreCenterOffsetx.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{


			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvScoreCenterOffsetx.setText(String.valueOf(progress));
				imageView.setScoreCenterOffsetX(progress);
				imageView.invalidate();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			});

		sbHandleCenterOffsetX  = (SeekBar)  dialoglayout.findViewById(R.id.SBHandleCenterOffsetX);
		// The handle's X offset is read and written as a field on the view, while the other values
		// use getters and setters.
		sbHandleCenterOffsetX.setProgress(imageView.thumbXoffset);
		tvHandleCenterOffsetX.setText(String.valueOf(imageView.thumbXoffset));
		sbHandleCenterOffsetX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{


			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvHandleCenterOffsetX.setText(String.valueOf(progress));
				imageView.thumbXoffset = progress;
				imageView.invalidate();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			});
		
		sbHandleCenterOffsetY  = (SeekBar)  dialoglayout.findViewById(R.id.SBHandleCenterOffsetY);
		sbHandleCenterOffsetY.setProgress(imageView.getThumbYoffset());
		tvHandleCenterOffsetY.setText(String.valueOf(imageView.getThumbYoffset()));
		sbHandleCenterOffsetY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{


			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvHandleCenterOffsetY.setText(String.valueOf(progress));
				imageView.setThumbYoffset(progress);
				imageView.invalidate();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			});

		sbScoreFontSize  = (SeekBar)  dialoglayout.findViewById(R.id.sbScoreFontSize);
		sbScoreFontSize.setProgress(imageView.getScoreTextSize());
		tvScoreFontSize.setText(String.valueOf(imageView.getScoreTextSize()));
		sbScoreFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{


			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvScoreFontSize.setText(String.valueOf(progress));
				imageView.setScoreTextSize(progress);
				imageView.invalidate();
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			});
		
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				alertDialog.dismiss();
				
			}
		});
		
		alertDialog = alertDialogBuilder.create();
		// The gravity is set on the window before show, so the dialog opens aligned to the right
		// edge.
		WindowManager.LayoutParams WMLP = alertDialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.RIGHT;
		alertDialog.getWindow().setAttributes(WMLP);
		alertDialog.show();
	}

	@Override
	public void showWaitCursor()
	{
		// Uses the dialog created in onResume, so it works only between onResume and onPause.
		waitcursor.show();
		
	}

	@Override
	public void hideWaitCursor()
	{
		waitcursor.dismiss();
		
	}
}
