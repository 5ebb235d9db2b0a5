/*
 * Stores and restores the playback state of an audio question (options, channel, track list, track
 * position and audio data) as one serialized object per survey, question and person, through a
 * persistenceManager. Save and Load first set the person, survey and question on this instance,
 * because getfilename builds the file name from them. They then copy fields into or out of a
 * separate PersistentAudioPod, and that separate object is what actually gets written or read.
 */
package au.com.nordalix.library.persistence;

import android.content.Context;

import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Options;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.vseekbar.AudioData;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class PersistentAudioPod implements Serializable {

	public PersistentAudioPod(){}
	public PersistentAudioPod(persistenceManager pm, Context context){
		mcontext=context;
		mpm=pm;
	}	
	
	
	private static String persistencename="AudioPod";
	public int MaxIdleSongRatings = 3;
	public long mpersonid;
	private String musername;
	public long _Surveyid;
	public Question _Question;
	public Options _Options;
	public Channels.Channel _currentChannel;
	public ArrayList<String> _Tracks;
	public int  _trackPosition;
	public AudioData _audiodata;
	private transient persistenceManager mpm=null;
	public Context mcontext;
	/**
	 * Joins the package_name and db_name strings with AudioPod and the three ids; for survey 7,
	 * question 12 and person 3 the name ends in .AudioPod_7_12_3. _Question must be set, since its
	 * Id is read here.
	 */
	public String getfilename(){
		return (LibApp.getContext().getResources().getString(R.string.package_name) + "." + LibApp.getContext().getResources().getString(R.string.db_name) + "." + persistencename + "_" + String.valueOf(_Surveyid) + "_" + String.valueOf(_Question.Id) + "_" + String.valueOf(mpersonid));
	}
	public void Save(String username, long personid,long Surveyid, Question question, Options options, Channels.Channel channel, ArrayList<String> tracks, int trackPosition, AudioData audiodata,int MaxIdleRatings){
		musername=username;
		mpersonid=personid;
		_Surveyid=Surveyid;
		_Question=question;
		// Only the fields copied onto this fresh object are written to the file; the person id is
		// carried only in the file name.
		PersistentAudioPod pa =new PersistentAudioPod();
		pa.MaxIdleSongRatings=MaxIdleRatings;
		pa._Surveyid=Surveyid;
		pa._Question=question;
		pa._Options=options;
		pa._currentChannel=channel;
		pa._Tracks=tracks;
		pa._trackPosition=trackPosition;
		pa._audiodata=audiodata;
		mpm.Save(mcontext,pa,getfilename());
	}
	public boolean Load(String username, long personid, long Surveyid, Question question) throws IOException, ClassNotFoundException{
		boolean result=false;
		mpersonid=personid;
		musername=username;
		_Surveyid=Surveyid;
		_Question=question;
		PersistentAudioPod pa=new PersistentAudioPod();
		// The persistenceManager and the context both come from the two-argument constructor; read
		// errors reach the caller as IOException or ClassNotFoundException.
		pa=(PersistentAudioPod) mpm.Load(mcontext,getfilename());
		if (pa!=null){
			pa.mcontext=mcontext;
			MaxIdleSongRatings=pa.MaxIdleSongRatings;
			_Surveyid=pa._Surveyid;
			_Question=pa._Question;
			_Options=pa._Options;
			_currentChannel=pa._currentChannel;
			_Tracks=pa._Tracks;
			_trackPosition=pa._trackPosition;
			_audiodata=pa._audiodata;
			result=true;
		}
		return result;
	}
}
