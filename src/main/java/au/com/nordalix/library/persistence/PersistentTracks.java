/*
 * Caches the channel and the list of audio tracks chosen for a survey, per person, in a serialized
 * file named by survey and person ids. The full constructor sets those ids and the
 * persistenceManager. Save stores the channel on this instance and writes a new PersistentTracks
 * carrying the survey id, user name, channel and tracks. Load reads that object and copies the
 * same fields back, passing any read error to the caller.
 */
package au.com.nordalix.library.persistence;

import android.content.Context;
import android.util.Log;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class PersistentTracks implements Serializable {

	public PersistentTracks(){}
	
	public PersistentTracks(persistenceManager pm, Context context, String username, long personid, long Surveyid ){
		mcontext=context;
		_username=username;
		mpersonid=personid;
		_Surveyid=Surveyid;
		mpm=pm;
	}	
	
	
	private static String persistencename="TracksManager";
	private long mpersonid;
	public String _username;
	public long _Surveyid;
	public Channels.Channel _Channel;
	public ArrayList<AudioTrack> _Tracks;
	private transient persistenceManager mpm=null;
	/**
	 * Marked transient, so the context is not written along with the tracks.
	 */
	public transient  Context mcontext;
	
	public String getfilename(){
		// In debug builds the file name is logged each time it is built.
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
			Log.i("Tracks",(LibApp.getContext().getResources().getString(R.string.package_name) + "." + LibApp.getContext().getResources().getString(R.string.db_name) + "." + persistencename + "_" + String.valueOf(_Surveyid)+ "_" + String.valueOf(mpersonid)));
		}
		// For survey 7 and person 3 the name ends in .TracksManager_7_3.
		return (LibApp.getContext().getResources().getString(R.string.package_name) + "." + LibApp.getContext().getResources().getString(R.string.db_name) + "." + persistencename + "_" + String.valueOf(_Surveyid)+ "_" + String.valueOf(mpersonid));
	}

	public void Save(Channels.Channel channel, ArrayList<AudioTrack> tracks){
		_Channel=channel;
		PersistentTracks pa =new PersistentTracks();
		pa._Surveyid=_Surveyid;
		pa._Tracks=tracks;
		pa._username=_username;
		pa._Channel=_Channel;
		mpm.Save(mcontext,pa,getfilename());
	}
	
	public boolean Load() throws IOException, ClassNotFoundException{
		boolean result=false;
		PersistentTracks pa=new PersistentTracks();
		pa=(PersistentTracks) mpm.Load(mcontext,getfilename());
		if (pa!=null){
			pa.mcontext=mcontext;
			_username=pa._username;
			_Channel=pa._Channel;
			_Surveyid=pa._Surveyid;
			_Tracks=pa._Tracks;
			result=true;
		}
		return result;
	}
}
