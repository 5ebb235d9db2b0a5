/*
 * Deletes surveys and the audio files cached for them. The id-based CleanupSurvey and KillSurvey
 * load the survey and hand it to their overloads, and they count a missing survey as already
 * removed. The overloads clear the persistence cache files, delete each question's playlist from
 * the file cache and then delete the survey row. KillSurvey also clears end-of-survey files and
 * deletes each question's answers. RemoveSurveys and RemoveExpiredSurveys pick survey ids from the
 * database and call KillSurvey for each.
 */
package au.com.nordalix.library.controllers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.models.SurveysDataManager;
import au.com.nordalix.library.musicplayer.MusicFileCache;
import au.com.nordalix.library.musicplayer.MusicMemoryCache;
import au.com.nordalix.library.persistence.persistenceManager;
import au.com.nordalix.library.utilities.AccountUtils;
import au.com.nordalix.library.utilities.dbUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SystemMaintenanceManager {

	private MusicFileCache fileCache;
	private String tag = "SystemMaintenanceManager";
	/**
	 * Set only while an overload runs and nulled in its finally block; RemoveTrack needs it.
	 */
	public MusicMemoryCache memoryCache;
	private SurveysDataManager SDM = null;
	private AnswerDataManager ADM = null;

	/**
	 * Returns true when the survey is gone or never existed, and false when the cleanup throws or
	 * reports failure.
	 */
	public boolean CleanupSurvey(long _Surveyid, String username, long _personId) {
		boolean result = false;
		SDM = new SurveysDataManager(dbUtils.databasepath());
		Surveys.Survey survey = SDM.getSurvey(_Surveyid);
		SDM = null; //Clean
		if (survey != null) {
			try {
				result = this.CleanupSurvey(survey, username, _personId);
			} catch (Exception e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
					e.printStackTrace();
				}
			} finally {
			}
		}
		else{
			// A survey that can't be found needs no cleanup, so the result is true.
			result = true;
		}
		return result;

	}

    /**
     * Same lookup and result rules as CleanupSurvey, but delegates to the more thorough KillSurvey
     * overload.
     */
    public boolean KillSurvey(long _Surveyid, String username, long _personId) {
        boolean result = false;
        SDM = new SurveysDataManager(dbUtils.databasepath());
        Surveys.Survey survey = SDM.getSurvey(_Surveyid);
        SDM = null; //Clean
        if (survey != null) {
            try {
                result = this.KillSurvey(survey, username, _personId);
            } catch (Exception e) {
                if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
                    e.printStackTrace();
                }
            } finally {
            }
        }
        else{
            result = true;
        }
        return result;

    }


    /**
     * Kills every stored survey whose id is not in `currentSurveys`, using the device account for
     * this person as the username. An exception stops the loop and is logged only in debug builds.
     */
    public void RemoveSurveys(ArrayList<Long> currentSurveys, long mpersonId) {


        AccountManager accountManager = AccountManager.get(LibApp.getContext());
        Account account = AccountUtils.getAccount(accountManager, String.valueOf(mpersonId));

        SDM = new SurveysDataManager(dbUtils.databasepath());
        try {
            List<Long> deletesurveys = SDM.getSurveysNotInCurrentSurveys(currentSurveys);
            for(Long id : deletesurveys){

                KillSurvey(id, account.name, mpersonId);
            }

        } catch (Exception ex) {
            if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
                Log.e(tag, ex.getMessage());
            }
            if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
                ex.printStackTrace();
            }
        } finally {
        }

    }

	/**
	 * Kills each survey that the data manager reports as expired. Only ParseException is caught
	 * here, so other exceptions reach the caller.
	 */
	public void RemoveExpiredSurveys(String Username, long _personId) {
		SDM = new SurveysDataManager(dbUtils.databasepath());
		try {
			List<Long> deletesurveys = SDM.ExpiredSurveys();
			for (Long id : deletesurveys) {
				KillSurvey(id, Username, _personId);
			}

		} catch (ParseException ex) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
				Log.e(tag, ex.getMessage());
			}
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
				ex.printStackTrace();
			}
		} finally {
		}


	}

	/**
	 * Deletes the survey's cached tracks and the survey row, but not the stored answers. It
	 * returns false if any step throws, and in that case the survey row stays in place.
	 */
	public boolean CleanupSurvey(Surveys.Survey _Survey, String UserName, long _personId) {
		boolean result = true;
		fileCache = new MusicFileCache(LibApp.getContext());
		try {
			memoryCache = new MusicMemoryCache(LibApp.getContext());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SDM = new SurveysDataManager(dbUtils.databasepath());

		ArrayList<String> Tracks = new ArrayList<String>();

        persistenceManager PM = new persistenceManager();
        PM.ClearCacheFiles(LibApp.getContext());

		try {
			for (Question q : _Survey.Questions) {
				// One list is reused, so each question's tracks are removed separately.
				Tracks.clear();
				if (q.AudioPlaylist != null) {
					for (AudioTrack at : q.AudioPlaylist) {
						// Relative paths are resolved against the configured host
						if (at.Filename.contains("~"))
						{
							// Only a "~/" prefix is rewritten: "~/media/a.mp3" becomes the
							// HOST_NAME string followed by "media/a.mp3". A name with "~" but no
							// "~/" is passed on unchanged.
							Tracks.add(at.Filename.replace("~/",LibApp.getContext().getResources().getString(R.string.HOST_NAME)));
						}
						else {
							Tracks.add(at.Filename);
						}
					}
					removeTracks(Tracks);
				}
			}
			SDM.DeleteSurvey(_Survey.Id);
			return result;
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
				e.printStackTrace();
			}
			// Errors are logged only in debug builds and reported to the caller as false.
			return false;
		} finally {
			// The caches and data manager are dropped whichever way the method returns, so
			// RemoveTrack can't be used afterwards.
			fileCache = null;
			memoryCache = null;
			SDM = null;
		}
	}

    /**
     * Like CleanupSurvey, but it also clears end-of-survey files and deletes every question's
     * answers before deleting the survey row.
     */
    public boolean KillSurvey(Surveys.Survey _Survey, String UserName, long _personId) {
        boolean result = true;
        fileCache = new MusicFileCache(LibApp.getContext());
        try {
            memoryCache = new MusicMemoryCache(LibApp.getContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        SDM = new SurveysDataManager(dbUtils.databasepath());

        ArrayList<String> Tracks = new ArrayList<String>();

        persistenceManager PM = new persistenceManager();

        try {

            // Both cache clears run inside the try, so a failure here returns false before any
            // track or answer is touched.
            PM.clearEndofSurveyFiles(LibApp.getContext());

            PM.ClearCacheFiles(LibApp.getContext());

            for (Question q : _Survey.Questions) {
                Tracks.clear();

                if (q.AudioPlaylist != null) {
                    for (AudioTrack at : q.AudioPlaylist) {
                        // Relative paths are resolved against the configured host
                        if (at.Filename.contains("~"))
                        {
                            Tracks.add(at.Filename.replace("~/",LibApp.getContext().getResources().getString(R.string.HOST_NAME)));
                        }
                        else {
                            Tracks.add(at.Filename);
                        }
                    }
                    removeTracks(Tracks);
                }

                // A new data manager is made for each question and released in the finally block,
                // even when the delete throws.
                ADM = new AnswerDataManager();
                try {
                    ADM.deleteAnswersForQuestion(q.Id);
                } finally {
                    // Release memory
                    ADM = null;
                }
            }

            SDM.DeleteSurvey(_Survey.Id);

            return result;
        } catch (Exception e) {
            if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
                e.printStackTrace();
            }
            return false;
        } finally {
            fileCache = null;
            memoryCache = null;
            SDM = null;
        }
    }

	private void removeTracks(ArrayList<String> _Tracks) {
		for (String track : _Tracks) {

			RemoveTrack(track);
		}
	}

	/**
	 * Deletes the track's file-cache entry whether or not the memory cache returns a path for it.
	 * It relies on `fileCache` and `memoryCache`, which are set only during an overload call.
	 */
	public void RemoveTrack(String track) {

		String filepath = memoryCache.get(track);
		if (filepath != null) {
			fileCache.delete(track);
		} else {
			fileCache.delete(track);
		}
	}

}
