/*
 * Stores the signed-in user's name and person id in a single serialized file whose name contains
 * no id, so the app has one user record name and every Save targets it. Save and Load each create
 * their own persistenceManager, and Load copies the stored name and id onto this instance.
 */
package au.com.nordalix.library.persistence;

import android.content.Context;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.io.IOException;
import java.io.Serializable;

public class PersistentUser implements Serializable {

	public PersistentUser(){}
	public PersistentUser(Context context){
		mcontext=context;
	}	
	
	
	private static String persistencename="UserManager";
	public long _PersonId;
	public String _UserName;
	public Context mcontext;

	private String getfilename(){
		// Built only from package_name, db_name and UserManager, with no id appended.
		return (LibApp.getContext().getResources().getString(R.string.package_name)+ "."+LibApp.getContext().getResources().getString(R.string.db_name)+"."+persistencename);
	}
	public void Save(String UserName,long PersonId){
		PersistentUser pa =new PersistentUser();
		pa._UserName=UserName;
		pa._PersonId=PersonId;
		persistenceManager pm=new persistenceManager();
		pm.Save(mcontext,pa,getfilename());
	}
	
	public boolean Load(){
		boolean result=false;
		PersistentUser pa=new PersistentUser();
		persistenceManager pm=new persistenceManager();
		// Read failures are printed only when the Debug resource flag is on and are not passed to
		// the caller.
		try {
			pa=(PersistentUser) pm.Load(mcontext,getfilename());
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
			_UserName=pa._UserName;
			_PersonId=pa._PersonId;
			result=true;
		}
		return result;
	}


}
