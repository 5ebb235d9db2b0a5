/*
 * Supplies the app's display content, either from a locally persisted ApplicationContent or by
 * fetching it from the server. Load tries the saved copy first and copies its sections into the
 * public fields. If that fails for any reason, it resets the server address from resources and,
 * when a network is available, starts two background tasks: one downloads the content JSON and
 * saves it, the other downloads a branding zip and unpacks it into a cache folder. Each outcome
 * reaches the IApplicationContent callback, so one Load can produce several callbacks. clear
 * removes the saved copy and the branding folder; stop cancels the downloads.
 */
package au.com.nordalix.library.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.content.ApplicationContent;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.content.ChannelsPage;
import au.com.nordalix.library.content.Exceptions;
import au.com.nordalix.library.content.Generic;
import au.com.nordalix.library.content.ListenToSongsPage;
import au.com.nordalix.library.content.LoginPage;
import au.com.nordalix.library.content.SurveyCompletedPage;
import au.com.nordalix.library.content.SurveyPage;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.persistence.persistenceManager;
import au.com.nordalix.library.utilities.CacheDirIsNull;
import au.com.nordalix.library.utilities.Utils;
import au.com.nordalix.library.utilities.Zip;
import au.com.nordalix.library.webservice.WebService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class ApplicationContentManager {

    /**
     * Content sections exposed to callers; they stay null until a Load finds a saved copy, since
     * the download tasks only save and never fill them.
     */
    public Generic Generic;
    public ChannelsPage ChannelsPage;
    public LoginPage LoginPage;
    public Exceptions Exceptions;
    public SurveyPage SurveyPage;
    public SurveyCompletedPage SurveyCompletedPage;
    public ListenToSongsPage ListenToSongsPage;

    /**
     * Receives the result of loading a saved copy, the no-network failure, and one result from
     * each download task.
     */
    private IApplicationContent mcallback;
    private ApplicationContent content = null;
    private Context mContext = LibApp.getContext();
    /**
     * Task references kept so stop can cancel them; they stay null until Load falls back to
     * downloading.
     */
    private DownloadApplicationContent contentDownload;
    private DownloadApplicationBranding brandingDownload;

    public ApplicationContentManager(IApplicationContent callback) {
        this.mcallback = callback;
    }

    /**
     * Deleting the saved copy makes the next Load fail its read and take the download path again.
     */
    public void clear() {

        persistenceManager pm = new persistenceManager();
        pm.DeleteFile(mContext, "ApplicationContent");

        clearbrandingcache();

    }

    /**
     * Chooses the same folder the branding unzip writes to: a folder under external storage when
     * it is mounted, otherwise the app cache dir.
     */
    private void clearbrandingcache() {
        File mCacheDir;
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            mCacheDir = new File(
                    android.os.Environment.getExternalStorageDirectory(),
                    LibConstants.BRANDINGFILESDIR);
        else
            mCacheDir = LibApp.getContext().getCacheDir();

        mCacheDir.delete();
    }

    /**
     * Only brandingDownload is checked because Load creates both tasks together, so a non-null
     * branding task means a content task exists too. cancel(true) may interrupt a running
     * download, and a cancelled AsyncTask calls onCancelled instead of onPostExecute, so no
     * callback follows.
     */
    public void stop() {
        if (brandingDownload != null) {
            brandingDownload.cancel(true);
            contentDownload.cancel(true);
        }

    }

    /**
     * Any failure reading the saved copy lands in the catch, including a null result, which throws
     * at the first field access below.
     */
    public void Load() {
        try {
            persistenceManager pm = new persistenceManager();
            content = (ApplicationContent) pm.Load(mContext, "ApplicationContent");
            Exceptions = content.Exceptions;
            Generic = content.Generic;
            LoginPage = content.LoginPage;
            ChannelsPage = content.ChannelsPage;
            SurveyPage = content.SurveyPage;
            SurveyCompletedPage = content.SurveyCompletedPage;
            ListenToSongsPage = content.ListenToSongsPage;
            ApplicationContentResponse response = new ApplicationContentResponse(true,
                    null);
            mcallback.onApplicationManagerCallback(response);
            mcallback.onApplicationManagerCallback(response);
        } catch (Exception ex) {
            // The server address is reset to the resource default before downloading, and both
            // tasks read it when they build their WebService.
            ApplicationSharedPreferences.setServerIpAddress(LibApp.getContext(), LibApp.getContext().getResources().
                    getString(R.string.Server_Ip));

            // The two tasks run independently and each reports its own result, so with a network
            // the callback fires twice, once per task, in the order they finish.
            if (Utils.isNetworkAvailable(mContext) == true) {
                contentDownload = new DownloadApplicationContent();
                contentDownload.execute();
                brandingDownload = new DownloadApplicationBranding();
                brandingDownload.execute();

            } else {
                // Without a network no task starts and this failure is the only callback for this
                // Load.
                ApplicationContentResponse response = new ApplicationContentResponse(
                        false, "- Please ensure you are connected to a Network ");
                mcallback.onApplicationManagerCallback(response);
            }

        }

    }

    /**
     * Fetches the branding zip off the main thread and unpacks it into the branding folder; any
     * HTTP status other than 200 becomes a failure carrying the reason phrase.
     */
    private class DownloadApplicationBranding extends
            AsyncTask<Void, Void, ApplicationContentResponse> {

        @Override
        protected ApplicationContentResponse doInBackground(
                Void... params) {

            ApplicationContentResponse response = new ApplicationContentResponse(
                    true, null);
            WebService w = new WebService(
                    ApplicationSharedPreferences.getServerIpAddress(mContext));

            try {
                BufferedInputStream jsonResult = w
                        .webDownLoadApplicationBranding();

                StatusLine status = w.status;

                switch (status.getStatusCode()) {

                    case HttpStatus.SC_OK:
                        response = ParseZipToBrandingCache(jsonResult);
                        break;
                    default:
                        response = new ApplicationContentResponse(false,
                                status.getReasonPhrase());
                        break;

                }

            } catch (Exception ex) {
                // Exceptions, including a null stream or status, are returned as a failed response
                // with the exception text rather than thrown.
                response = new ApplicationContentResponse(false,
                        "Download Error:" + ex);
            }

            return response;
        }

        /**
         * Unzip errors become a failed response here, while CacheDirIsNull is thrown and then
         * reported the same way by doInBackground's catch.
         */
        private ApplicationContentResponse ParseZipToBrandingCache(
                BufferedInputStream result) throws Exception {

            ApplicationContentResponse response = new ApplicationContentResponse(
                    true, null);

            String mCacheDir;

            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED))
                mCacheDir = (new File(
                        android.os.Environment.getExternalStorageDirectory(),
                        LibConstants.BRANDINGFILESDIR)).getPath();
            else
                mCacheDir = LibApp.getContext().getCacheDir().getPath();

            if (mCacheDir == null) {
                throw new CacheDirIsNull();
            }

            Zip z = new Zip();

            try {

                z.UnZipToFileCache(result, mCacheDir);

            } catch (Exception ex) {

                response = new ApplicationContentResponse(false,
                        "Download Error:" + ex);

            }

            return response;

        }

        @Override
        protected void onPostExecute(ApplicationContentResponse result) {

            // onPostExecute runs on the main thread, so the callback may touch views.
            mcallback.onApplicationManagerCallback(result);

        }
    }

    /**
     * Fetches the content JSON, parses it with Gson and saves it under "ApplicationContent", the
     * same name Load reads and clear deletes.
     */
    private class DownloadApplicationContent extends
            AsyncTask<Void, Void, ApplicationContentResponse> {

        @Override
        protected ApplicationContentResponse doInBackground(
                Void... params) {

            ApplicationContentResponse response = new ApplicationContentResponse(
                    true, null);

            try {

                WebService w = new WebService(
                        ApplicationSharedPreferences.getServerIpAddress(mContext));
                BufferedInputStream jsonResult = w
                        .webDownLoadApplicationContent();

                StatusLine status = w.status;

                switch (status.getStatusCode()) {

                    case HttpStatus.SC_OK:
                        response = ParsejsonResultToApplicationContent(jsonResult);
                        break;
                    default:
                        response = new ApplicationContentResponse(false,
                                status.getReasonPhrase());
                        break;

                }

            } catch (Exception ex) {
                response = new ApplicationContentResponse(false,
                        "Download Error:" + ex);
            }

            return response;
        }

        private ApplicationContentResponse ParsejsonResultToApplicationContent(
                BufferedInputStream result) {

            ApplicationContentResponse response = new ApplicationContentResponse(
                    true, null);

            try {

                // The TypeToken gives Gson the target type; for this non-generic class it is
                // equivalent to ApplicationContent.class.
                Type collectionType = new TypeToken<ApplicationContent>() {
                }.getType();

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                // The reader decodes the stream with the platform default charset.
                InputStreamReader r = new InputStreamReader(result);
                ApplicationContent c = gson
                        .fromJson(r, collectionType);
                persistenceManager pm = new persistenceManager();
                // Saving is the only effect on success; the caller must call Load again to get the
                // public fields filled from this copy.
                pm.Save(LibApp.getContext(), c, "ApplicationContent");

            } catch (Exception ex) {

                // Parse or save failures become a failed response; a trace is logged only when the
                // Debug flag is set.
                if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {

                    Log.d("Error: ", ex.getStackTrace().toString());

                }

                response = new ApplicationContentResponse(false,
                        "Download Error:" + ex);

            }

            return response;

        }

        @Override
        protected void onPostExecute(ApplicationContentResponse result) {

            // Reports the content result on the main thread, separately from the branding task's
            // result.
            mcallback.onApplicationManagerCallback(result);

        }
    }

}
