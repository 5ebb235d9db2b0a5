/*
 * Holds one survey's audio ratings: a list of samples, each a track id with its integer scores,
 * plus a list of Boolean flags. HasBarMoved looks only at the newest MaxIdleSongRatings flags,
 * resetbarmoved forces the newest flag to true, and toText joins every sample into one string.
 */
package au.com.nordalix.library.vseekbar;

import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioData implements Serializable {

    /**
     * Static, so each constructor call changes the window size for every AudioData at once;
     * HasBarMoved and isAllFalse both read it.
     */
    public static int MaxIdleSongRatings = 3;


    public ArrayList<AudioSample> Audiosamples = null;


    public long Surveyid;

    public ArrayList<Boolean> ProgressWatcher = null;



    public AudioData(long surveyid, int _MaxIdleSongRatings) {

        this.Surveyid = surveyid;
        this.MaxIdleSongRatings = _MaxIdleSongRatings;
        this.Audiosamples = new ArrayList<AudioSample>();
        this.ProgressWatcher = new ArrayList<Boolean>();

    }
    /**
     * Reports movement until at least MaxIdleSongRatings flags exist, then only when one of the
     * newest that many is true. Example: limit 3 with flags true,false,false,false gives size 4,
     * the last three are all false, so it returns false.
     */
    public boolean HasBarMoved() {

        boolean result = true;
        if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
            Log.i("MaxIdleSongRating", String.valueOf(MaxIdleSongRatings));
        if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
            Log.i("Progress size", String.valueOf(ProgressWatcher.size()));
            if(ProgressWatcher.size() < MaxIdleSongRatings)
                result = true;
            else
            {
                if(isAllFalse(ProgressWatcher, MaxIdleSongRatings))
                    result =  false;
                else
                    result = true;

            }


        if(result)
            Log.i("HasBarMoved", "YES");
        else
            Log.i("HasBarMoved", "NO");
        return  result;
    }

    // True when none of the last MaxIdleSongRatings entries is set.
    private static boolean isAllFalse(ArrayList<Boolean> progresschanged, int MaxIdleSongRatings){
        boolean result = true;
        int arrysz = progresschanged.size();

        int strt = arrysz - MaxIdleSongRatings;
        int endpnt = progresschanged.size() - 1;
        if(strt < 0)
            return true;
        // Example: size 5 and limit 3 give strt 2 and endpnt 4, so indices 2 to 4 are read.
        for(int i = strt; i <= endpnt; i++) {
            if (progresschanged.get(i) == true) {
                result = false;
            }
        }
        return result;
    }
    /**
     * Sets the newest flag to true so the current window counts as moved; an empty list is left
     * unchanged.
     */
    public void resetbarmoved() {

        if(ProgressWatcher.size() > 0)
            ProgressWatcher.set(ProgressWatcher.size() - 1,true);

    }
    /**
     * Concatenates the samples with no separator beyond the semicolon each one ends with.
     */
    public String toText(){
        String result = "";


        for (AudioSample smpl : Audiosamples) {

           result += smpl.toText();

        }

        return result;
    }
    /**
     * Joins the scores with commas and appends a semicolon, e.g. 4,7,2 gives "4,7,2;". The list
     * must hold at least one entry, since get(0) throws IndexOutOfBoundsException on an empty
     * list.
     */
    private String intArrayToString(ArrayList<Integer> iArray){
        StringBuffer buf = new StringBuffer();
        buf.append(iArray.get(0));
        for(int index = 1; index < iArray.size(); index++) {
            buf.append(",").append(iArray.get(index));
        }
        String encoded = buf.toString();
        return  encoded + ";";
    }

    /**
     * Inner class, so each sample needs an AudioData instance and toText reaches its
     * intArrayToString; trackid 12 with scores 3 and 5 gives "12:3,5;".
     */
    public class AudioSample implements Serializable {

        public long trackid;
        public int mburnscore = -99;
        public ArrayList<Integer> mscores;

        public AudioSample(long _trackid) {
            this.trackid = _trackid;

            mscores = new ArrayList<Integer>();
        }

        public String toText(){
            String result = String.valueOf(trackid) + ":" + AudioData.this.intArrayToString(mscores);




            return result;
        }
    }

}
