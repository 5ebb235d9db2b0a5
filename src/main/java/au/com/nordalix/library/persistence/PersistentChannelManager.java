/*
 * Persists per-person channel settings (the user name, the person id and the maximum number of
 * idle song ratings) in one serialized file per person id. Unlike most of the other persistent
 * classes, it creates its own persistenceManager on each Save or Load, so only a context is needed
 * at construction. Load returns true only when a stored record was read, and then replaces the
 * passed-in values with the stored ones.
 */
package au.com.nordalix.library.persistence;

import android.content.Context;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.io.IOException;
import java.io.Serializable;

public class PersistentChannelManager implements Serializable {

	public PersistentChannelManager(){}
	public PersistentChannelManager(Context context, String username){
		mcontext=context;
		_UserName=username;
	}	

	private static String persistencename="ChannelManager";
	/**
	 * Defaults to 3 until Load reads a stored value.
	 */
	public int _MaxIdleSongRatings=3;
	public long _personid;
	public String _UserName;
	public Context mcontext;

	public String getfilename(){
		// Keyed only by person id, so each person has one channel-settings file name, for example
		// ending in .ChannelManager_3.
		return (LibApp.getContext().getResources().getString(R.string.package_name)+ "."+LibApp.getContext().getResources().getString(R.string.db_name)+"."+persistencename+"_"+String.valueOf(_personid));
	}
	public void Save(String UserName,long personid, int MaxIdleSongRatings){
		// Set before getfilename so the record is written under this person's file name.
		_personid=personid;
		PersistentChannelManager pa =new PersistentChannelManager();
		pa._UserName=UserName;
		_UserName=UserName;
		pa._personid=personid;
		pa._MaxIdleSongRatings=MaxIdleSongRatings;
		persistenceManager pm=new persistenceManager();
		pm.Save(mcontext,pa,getfilename());
	}
	
	public boolean Load(String Username,long personid){
		boolean result=false;
		_UserName=Username;
		_personid=personid;
		PersistentChannelManager pa=null;
		persistenceManager pm=new persistenceManager();
		// If reading throws, pa stays null, so Load returns false and the values passed in stay.
		try {
			pa=(PersistentChannelManager) pm.Load(mcontext,getfilename());
		} catch (IOException e) {
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
				e.printStackTrace();
			} 
		} catch (ClassNotFoundException e) {
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
				e.printStackTrace();
			} 
		}
		if (pa!=null){
			pa.mcontext=mcontext;
			_MaxIdleSongRatings=pa._MaxIdleSongRatings;
			_UserName=pa._UserName;
			_personid=pa._personid;
			result=true;
		}
		return result;
	}
	public void DeleteFile(){
		
	}
}
