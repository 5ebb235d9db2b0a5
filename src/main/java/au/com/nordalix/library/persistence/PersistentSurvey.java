/*
 * Remembers where a person is in the surveys of one channel: the current survey id and a position
 * within it, keyed by channel and person. The full constructor supplies the ids and the
 * persistenceManager. Save writes a new PersistentSurvey with the given survey id and position,
 * and Load reads it back onto this instance.
 */
package au.com.nordalix.library.persistence;

import android.content.Context;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.io.IOException;
import java.io.Serializable;

public class PersistentSurvey implements Serializable {

	public PersistentSurvey(){}
	public PersistentSurvey(persistenceManager pm, Context context, String username, long personid, long channelid ){
		mcontext=context;
		musername=username;
		mpersonid=personid;
		_channelid=channelid;
		mpm=pm;
	}	
	
	
	private static String persistencename="SurveyManager";
	private String musername;
	private long mpersonid;
	public long _channelid;
	public int  _currentPosition;
	public String _username;
	public long _personid;
	public long _Surveyid;
	private transient persistenceManager mpm=null;
	public Context mcontext;
	public String getfilename(){
		// For channel 5 and person 3 the name ends in .SurveyManager_5_3; the survey id is not
		// part of it, so saves for different surveys in the same channel use the same file name.
		return (LibApp.getContext().getResources().getString(R.string.package_name) + "." + LibApp.getContext().getResources().getString(R.string.db_name) + "." + persistencename + "_" + String.valueOf(_channelid)+ "_" + String.valueOf(mpersonid));
	}
	
	
	/**
	 * mpm must come from the full constructor; the no-argument constructor leaves it null.
	 */
	public void Save(long Surveyid,  int currentPosition){
		PersistentSurvey pa =new PersistentSurvey();
		pa._channelid=_channelid;
		pa._currentPosition=currentPosition;
		pa._Surveyid=Surveyid;
		pa._username=_username;
		mpm.Save(mcontext,pa,getfilename());
	}
	
	public boolean Load() {
		boolean result=false;
		PersistentSurvey pa=null;
		// When nothing can be read, pa stays null, so Load returns false and the values passed in
		// stay.
		try {
			pa=(PersistentSurvey) mpm.Load(mcontext,getfilename());
		} catch (IOException | ClassNotFoundException e) {
		}
		if (pa!=null){
			pa.mcontext=mcontext;
			_channelid=pa._channelid;
			_currentPosition=pa._currentPosition;
			_username=pa._username;
			_personid=pa._personid;
			_Surveyid=pa._Surveyid;
			result=true;
		}
		return result;
	}
}
