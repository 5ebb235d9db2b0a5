/*
 * Downloads audio tracks into a local file cache in the background. Each requested URL is wrapped
 * and submitted as a task to a fixed pool of ten threads; a task fetches the URL with HTTP GET and
 * writes the body to a cache file. Nothing is reported back to the caller: errors are printed and
 * non-200 responses logged only when the Debug flag is set, and a failed copy deletes its partial
 * file.
 */
package au.com.nordalix.library.models;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.configuration.LibConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicContentManager {

    private ExecutorService executorService;
    private Context mContext;

    public MusicContentManager(Context Context) {

        mContext = Context;
        // Up to ten downloads run at once; further tasks wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(10);

    }


    /**
     * Queues every track in list order; each Filename must be non-null, since LoadTrack calls
     * contains on it.
     */
    public void LoadTracks(ArrayList<AudioTrack> Tracks) {

        for (AudioTrack Track : Tracks) {

            LoadTrack(Track.Filename);

        }

    }

    private void queueMusic(String url) {

        MusicToLoad music = new MusicToLoad(url);
        executorService.submit(new TrackLoader(music));

    }

    /**
     * Queues only the first track; an empty list throws IndexOutOfBoundsException from get(0).
     */
    public void LoadFirstTracks(ArrayList<AudioTrack> audioPlaylist) {

        AudioTrack Track = audioPlaylist.get(0);

        LoadTrack(Track.Filename);

    }


    public void LoadTrack(String url) {

        // Each "~/" in the URL is replaced by the HOST_NAME string, so "~/music/a.mp3" becomes the
        // host name followed by "music/a.mp3"; a "~" not followed by "/" stays as it is.
        if (url.contains("~")) {

            String MappedPath = url.replace("~/", LibApp.getContext().getResources().getString(R.string.HOST_NAME));

            queueMusic(MappedPath);


        } else {

            queueMusic(url);

        }


    }


    private class MusicToLoad {
        public String url;


        public MusicToLoad(String u) {
            url = u;
        }


    }

    class TrackLoader implements Runnable {

        MusicToLoad musicToLoad;

        TrackLoader(MusicToLoad musicToLoad) {
            this.musicToLoad = musicToLoad;


        }

        @Override
        public void run() {
            // Runs on a pool thread; catching here ends only this task, and other queued tracks
            // still download.
            try {
                downloadTrack(musicToLoad.url);
            } catch (Exception ex) {
                if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
                    ex.printStackTrace();
            }


        }


        /**
         * Copies in 1024-byte chunks until read returns -1; any failure is rethrown as IOException
         * so downloadTrack can delete the partial file.
         */
        private void CopyStream(InputStream is, OutputStream os) throws IOException {

            try {

                final int buffer_size = 1024;
                byte[] bytes = new byte[buffer_size];
                for (; ; ) {
                    int count = is.read(bytes, 0, buffer_size);
                    if (count == -1)
                        break;
                    os.write(bytes, 0, count);
                }


            } catch (Exception ex) {
                if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
                    Log.e("CopyStream", ex.toString());
                throw new IOException(ex);
            }
        }

        private void downloadTrack(String url) throws IOException {

            // Cached tracks are named by the hash code of their URL.
            File f;

            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED))
                f = new File(
                        android.os.Environment.getExternalStorageDirectory(),
                        LibConstants.MUSICFILECACHE);
            else
                f = mContext.getCacheDir();

            if (!f.exists())
                f.mkdirs();
            // Distinct URLs with equal hash codes share one file, a negative hash gives a name
            // such as "-12345", and a repeat download overwrites the file.
            File cacheFile = new File(f, "" + url.hashCode());

            URL trackUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) trackUrl.openConnection();
            // The connect timeout comes from LibConstants; the read timeout is fixed at 50000 ms.
            conn.setConnectTimeout(LibConstants.connectiontimeout);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int response = conn.getResponseCode();



            // Only a 200 response writes the file; other codes leave any existing cached file
            // untouched.
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(cacheFile);
                try {
                    CopyStream(is, os);
                } catch (IOException e) {
                    // A partial track is dropped, not left in the cache as a whole one.
                    os.close();
                    cacheFile.delete();
                    throw e;
                }
                os.close();
                is.close();


            } else if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
                Log.e("FileCache", conn.getResponseMessage());
            conn.disconnect();

        }


    }


}
