/*
 * Drives one channel's survey on screen by swapping a question fragment into the host view's
 * container, one question at a time. The constructor loads the channel and its survey, saves the
 * de-duplicated audio playlist, then shows either the question at the starting position or the
 * completion screen. moveNext and moveTo change `_currentQuestion` and call DisplayQuestion, which
 * picks a fragment from the question type. DisplaySurveyComplete records a final answer, requests
 * an upload sync and shows SurveyComplete. The music-player callbacks are mostly empty; only
 * DisplayMessage and raiseError act.
 */
package au.com.nordalix.library.controllers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Button;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.interfaces.IMusicPlayer;
import au.com.nordalix.library.models.ChannelsDataManager;
import au.com.nordalix.library.models.SurveysDataManager;
import au.com.nordalix.library.persistence.PersistentTracks;
import au.com.nordalix.library.sync.NetworkUtilities;
import au.com.nordalix.library.utilities.MessageDialog;
import au.com.nordalix.library.utilities.dbUtils;
import au.com.nordalix.library.views.AudioSingleAnswer;
import au.com.nordalix.library.views.MultipleAnswer;
import au.com.nordalix.library.views.OpenEnded;
import au.com.nordalix.library.views.SingleAnswer;
import au.com.nordalix.library.views.Songs;
import au.com.nordalix.library.views.SurveyComplete;
import au.com.nordalix.library.views.TextInstructional;

import java.util.ArrayList;

public class SurveyViewManager extends FragmentActivity implements IMusicPlayer {

	/**
	 * Loaded in the constructor and stays null when the channel has no survey; the navigation
	 * methods read it without a null check.
	 */
	public Surveys.Survey _Survey = null;
	/**
	 * Index into `_Survey.Questions`; moveNext leaves it equal to the list size once the survey is
	 * finished.
	 */
	public int _currentQuestion = 0;
	private FragmentManager fm = null;
	/**
	 * Holds whichever fragment was built last, typed as Object and cast back to the concrete view
	 * class at each replace call.
	 */
	private Object fragment = null;
	/**
	 * Fragment that DisplayQuestion and clearfragment remove before showing something else.
	 */
	private Fragment cfragment;
	private SurveysDataManager SDM = null;
	private ChannelsDataManager CDM = null;
	public Channels.Channel currentChannel = null;
	private Button nextbutton = null;
	private ArrayList<AudioTrack> _Tracks = null;
	private Question _Question = null;
	private Context mContext;
	private IApplicationView _view;
	private String _username;
	private long _personId;

	/**
	 * Clears the next button text and caption before any fragment is shown, so a new question view
	 * starts from blank controls.
	 */
	public SurveyViewManager(String username, long personId,
			Context context, IApplicationView view, Long Channelid, int currentPosition) {
		mContext = context;
		_currentQuestion = currentPosition;
		_view = view;
		_username = username;
		_personId = personId;

		fm = _view.getfragmentmanager();
		nextbutton = _view.getNextButton();
		nextbutton.setText("");
		_view.getCaption().setText("");
		SDM = new SurveysDataManager(dbUtils.databasepath());
		CDM = new ChannelsDataManager(dbUtils.databasepath());
		currentChannel = CDM.getChannel(Channelid);
		_Survey = SDM.getSurveyforChannel(Channelid);
		// With no survey for the channel, nothing is shown and the constructor ends here.
		if (_Survey != null) {
			persistTracks();
			// A saved position past the last question means the survey was already finished, so
			// the completion screen is shown for the last question.
			if (_currentQuestion < _Survey.Questions.size())
				this.DisplayQuestion(_currentQuestion);
			else
				DisplaySurveyComplete(_Survey.Questions.get(_Survey.Questions.size() - 1));
		}
	}

	/**
	 * Builds one playlist from every AUDIOPOD question's tracks and saves it under this user,
	 * person and survey id together with the current channel. DisplaySurveyComplete later loads
	 * this list back.
	 */
	private void persistTracks() {

		if (_view != null) {
			ArrayList<AudioTrack> completelist = new ArrayList<AudioTrack>();
			ArrayList<Long> musicids = new ArrayList<Long>();

			for (Question Qst : Surveys.Survey.Questions) {

				// Enum valueOf throws IllegalArgumentException when QuestionType matches no
				// constant, which stops the whole save.
				switch (QuestionTypeEnum.valueOf(Qst.QuestionType)) {
					case AUDIOPOD:
						for (AudioTrack audio : Qst.AudioPlaylist) {
							// Tracks are de-duplicated by Id and the first occurrence keeps its
							// place: ids 7, 9 in one question and 9, 4 in the next give 7, 9, 4.
							if (!musicids.contains(audio.Id)) {
								musicids.add(audio.Id);
								completelist.add(audio);
							}

						}
						break;
					default:
						break;
				}
			}
			PersistentTracks PBA = new PersistentTracks(_view.getPersistenceManager(), LibApp.getContext(),
					_username, _personId, _Survey.Id);
			PBA.Save(this.currentChannel, completelist);
		}

	}

    /**
     * Finds the question whose Id equals `_NextPage` by a linear scan and shows it. If several
     * match, the last one wins; if none match, the current question is shown again and its index
     * is returned.
     */
    public int moveTo(long _NextPage) {
        int result;

        result = _currentQuestion;

        int qsize = _Survey.Questions.size();

        for (int i = 0; i < qsize; i++) {
            Question q = _Survey.Questions.get(i);
            // The ids are compared by subtracting them and testing for zero.
            if (_NextPage - q.Id == 0) {
                result = i;
                _currentQuestion = result;
            }
        }
        if (_currentQuestion < _Survey.Questions.size()) {
            DisplayQuestion(_currentQuestion);
        } else {
            DisplaySurveyComplete(_Survey.Questions.get(_currentQuestion));
        }
        return result;
    }

    /**
     * Moves forward one question and returns the new index. Past the end, the index is pinned to
     * the list size: with 5 questions and index 4, it becomes 5 and the completion screen is shown
     * for question 4.
     */
    public int moveNext() {

        int result;
        result = _currentQuestion;

        _currentQuestion = _currentQuestion + 1;
        if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
            Log.i("Move Next", String.valueOf(_currentQuestion));
        }
        if (_currentQuestion < _Survey.Questions.size()) {
            DisplayQuestion(_currentQuestion);
        } else {

            _currentQuestion = _Survey.Questions.size();
            DisplaySurveyComplete(_Survey.Questions.get(_currentQuestion - 1));

        }
        result = _currentQuestion;
        return result;
    }

    /**
     * Reloads the saved playlist and stores an answer row holding only this question's id, which
     * records that the survey was completed. It then asks for an upload sync and replaces the
     * container with SurveyComplete under the tag "1".
     */
    private void DisplaySurveyComplete(Question qst) {
        PersistentTracks PAP = new PersistentTracks(_view.getPersistenceManager(), LibApp.getContext(),
                _username, _personId, _Survey.Id);
        // A failed or throwing load is ignored, so `_Tracks` keeps its earlier value, null if
        // nothing was ever loaded.
        try {
            if (PAP.Load()){
                _Tracks = PAP._Tracks;
            }
        } catch (Exception e) {
        } finally {
        }

        AnswerDataManager ADM = new AnswerDataManager();
        if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
            Log.i("SaveQuestion", String.valueOf(qst.Id));
        }
        Answers.Answer answ = ADM.newAnswer();
        answ.QuestionId = qst.Id;
        ADM.insert(answ, dbUtils.databasepath());

        NetworkUtilities.RequestSync(LibApp.getContext(), _username, NetworkUtilities.syncMode.Upload);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragment = new SurveyComplete(_view, _Survey, this.currentChannel, _username, _personId, _Tracks);
        cfragment = (Fragment) fragment;
        fragmentTransaction.replace(_view.getLinearLayout().getId(),
                (SurveyComplete) fragment, String.valueOf(1));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the question at Position. The previous fragment is removed in its own transaction, and
     * then a second transaction fills the container with a view chosen by QuestionType and tagged
     * with the question id.
     */
    private void DisplayQuestion(int Position) {
        Question Qst = _Survey.Questions.get(Position);
        if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
            Log.i("questions", Qst.QuestionType + "/" + Qst.Category + "/"
                    + Qst.Text);
        }

        if (cfragment != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // This removal uses plain commit, unlike the commitAllowingStateLoss calls below.
            fragmentTransaction.remove(cfragment);
            fragmentTransaction.commit();
        }

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        switch (QuestionTypeEnum.valueOf(Qst.QuestionType)) {
            case TEXT:
                fragment = new OpenEnded(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                fragmentTransaction.replace(_view.getLinearLayout().getId(),
                        (OpenEnded) fragment, String.valueOf(Qst.Id));
                break;
            case CUSTOMTEXT:
                fragment = new OpenEnded(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                fragmentTransaction.replace(_view.getLinearLayout().getId(),
                        (OpenEnded) fragment, String.valueOf(Qst.Id));
                break;
            case BREAK:
                // BREAK questions are split by category: registration completed shows
                // SurveyComplete without storing an answer or syncing, survey completed goes
                // through DisplaySurveyComplete, and any other category shows TextInstructional.
                QuestionCategoryEnum cat = QuestionCategoryEnum.valueOf(Qst.Category);
                switch (cat) {
                    case Normal_RegistrationCompleted:
                        PersistentTracks PAP = new PersistentTracks(_view.getPersistenceManager(), LibApp.getContext(),
                                _username, _personId, _Survey.Id);
                        try {
                            if (PAP.Load()){
                                _Tracks = PAP._Tracks;
                            }
                        } catch (Exception e) {
                        } finally {
                        }
                        fragment = new SurveyComplete(_view, _Survey, this.currentChannel, _username, _personId, _Tracks);
                        fragmentTransaction.replace(_view.getLinearLayout().getId(),
                                (SurveyComplete) fragment, String.valueOf(Qst.Id));
                        fragmentTransaction.commitAllowingStateLoss();
                        cfragment = (Fragment) fragment;
                        return;
                    case Normal_SurveyCompleted:
                        // DisplaySurveyComplete commits its own transaction, so the transaction
                        // committed next is empty; `fragment` already holds the SurveyComplete
                        // view.
                        DisplaySurveyComplete(Qst);
                        fragmentTransaction.commitAllowingStateLoss();
                        cfragment = (Fragment) fragment;
                        return;
                    default:
                        fragment = new TextInstructional(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                        fragmentTransaction.replace(_view.getLinearLayout().getId(),
                                (TextInstructional) fragment, String.valueOf(Qst.Id));
                        fragmentTransaction.commitAllowingStateLoss();
                        cfragment = (Fragment) fragment;
                        // Each category branch returns, so control never falls through into the
                        // CHECKBOX case.
                        return;
                }

            case CHECKBOX:
                fragment = new MultipleAnswer(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                fragmentTransaction.replace(_view.getLinearLayout().getId(),
                        (MultipleAnswer) fragment, String.valueOf(Qst.Id));
                break;
            case RADIO:
                fragment = new SingleAnswer(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                fragmentTransaction.replace(_view.getLinearLayout().getId(),
                        (SingleAnswer) fragment, String.valueOf(Qst.Id));
                break;
            case AUDIO:
                fragment = new AudioSingleAnswer(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                fragmentTransaction.replace(_view.getLinearLayout().getId(),
                        (AudioSingleAnswer) fragment, String.valueOf(Qst.Id));
                cfragment = (Fragment) fragment;
                break;
            case AUDIOPOD:
                fragment = new Songs(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                fragmentTransaction.replace(_view.getLinearLayout().getId(),
                        (Songs) fragment, String.valueOf(Qst.Id));
                break;
            case SCALE:
            // Nothing is added for these types, so after the removal above the container stays
            // empty and `cfragment` is set back to the fragment that was just removed.
            case VIDEO:
                // No view for these question types
                break;
            case CUSTOMRADIO:
                fragment = new SingleAnswer(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                fragmentTransaction.replace(_view.getLinearLayout().getId(),
                        (SingleAnswer) fragment, String.valueOf(Qst.Id));
                break;

            case CUSTOMCHECKBOX:
                fragment = new MultipleAnswer(_view, Qst, _Survey, this.currentChannel, _username, _personId);
                fragmentTransaction.replace(_view.getLinearLayout().getId(),
                        (MultipleAnswer) fragment, String.valueOf(Qst.Id));
                break;

            default:
                if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
                    Log.e("Missing enum", "ERROR");
                }
                break;
        }
        // One commit serves every case that breaks out of the switch. It is skipped by the BREAK
        // branches, which commit for themselves.
        fragmentTransaction.commitAllowingStateLoss();
        cfragment = (Fragment) fragment;
    }

    /**
     * Playback notifications are accepted but ignored by this controller.
     */
    @Override
    public void StartedTrack(int trackno) {
    }

    @Override
    public void FinishedTrack(int trackno) {

    }

    /**
     * Shows the message in a MessageDialog tied to this activity.
     */
    @Override
    public void DisplayMessage(String msg) {
        MessageDialog md = new MessageDialog(this);
        md.DisplayDialog(msg);
    }

    @Override
    public void AllTracksPlayed() {

    }

    @Override
    public void SampleData(int trackPosition) {

    }

    @Override
    public void showWaitCursor() {

    }

    @Override
    public void hideWaitCursor() {

    }

    /**
     * Hands the error to the host view instead of handling it here.
     */
    @Override
    public void raiseError(String errorMessage) {
        _view.RaiseError(errorMessage);
    }

    /**
     * Removes the current fragment and then drops the fragment manager, so DisplayQuestion and
     * DisplaySurveyComplete fail on a null `fm` if called after this.
     */
    public void clearfragment() {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (cfragment != null) {
            fragmentTransaction.remove(cfragment);

            cfragment = null;
        }
        fragmentTransaction.commitAllowingStateLoss();
        fm = null;
    }


}
