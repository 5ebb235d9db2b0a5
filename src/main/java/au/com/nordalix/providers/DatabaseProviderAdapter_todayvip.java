/*
 * Specialises the shared base content provider for this app, chiefly by supplying its authority
 * through getAuthority. It also fixes the public authority string and the content URIs for the
 * Database, Channels, Surveys, Questions and Answers paths. AuthenticatorActivity uses the
 * authority when it turns on syncing for a new account.
 */
package au.com.nordalix.providers;

import android.content.Context;
import android.net.Uri;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.providers.DatabaseProviderAdapter_base;
import au.com.nordalix.todayvip.R;

import java.util.HashMap;

public class DatabaseProviderAdapter_todayvip extends DatabaseProviderAdapter_base
{
    /**
     * The nine integer codes from 0 to 8 are all distinct.
     */
    private static final int ANSWER = 8;
    private static final int ANSWERS = 7;
    private static final String ANSWERS_TABLE_NAME = "Answers";
    /**
     * AuthenticatorActivity uses this constant when enabling sync, while getAuthority reads the
     * authority from resources instead.
     */
    public static final String AUTHORITY = "au.com.nordalix.providers.DatabaseProviderAdapter_todayvip";
    private static HashMap<String, String> AnswersProjectionMap;
    private static final int CHANNEL = 2;
    private static final int CHANNELS = 1;
    private static final String CHANNELS_TABLE_NAME = "Channels";
    private static HashMap<String, String> ChannelsProjectionMap;
    private static final int DATABASE = 0;
    private static final int DATABASE_VERSION = 1;
    private static final int QUESTION = 6;
    private static final int QUESTIONS = 5;
    private static final String QUESTIONS_TABLE_NAME = "Questions";
    private static HashMap<String, String> QuestionsProjectionMap;
    private static final int SURVEY = 4;
    private static final int SURVEYS = 3;
    private static final String SURVEYS_TABLE_NAME = "Surveys";
    private static HashMap<String, String> SurveysProjectionMap;
    private static final String TAG = "DatabaseProvider";
    public static final Uri CONTENT_URI_Database = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Database");
    public static final Uri CONTENT_URI_Channels = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Channels");
    public static final Uri CONTENT_URI_Channel = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Channels/#");
    public static final Uri CONTENT_URI_Surveys = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Surveys");
    public static final Uri CONTENT_URI_Survey = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Surveys/#");
    public static final Uri CONTENT_URI_Questions = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Questions");
    public static final Uri CONTENT_URI_Question = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Questions/#");
    public static final Uri CONTENT_URI_Answers = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Answers");
    public static final Uri CONTENT_URI_Answer = Uri.parse("content://au.com.nordalix.providers.DatabaseProviderAdapter_todayvip/Answers/#");
    /**
     * Public and static, so every caller and instance reads and changes the same value.
     */
    public static String mdatabasename = "";

    private Context mcontext;


    /**
     * Kept with no arguments because Android creates content providers through a public
     * no-argument constructor.
     */
    public DatabaseProviderAdapter_todayvip() {


    }

    @Override
    public String getAuthority(){

        // Read from resources on each call through the application context.
        return  LibApp.getContext().getResources().getString(R.string.authority);

    }
}
