/*
 * Keeps one answer to a survey question (its channel, question, options and response text) in a
 * serialized file named after the question, survey and person. The full constructor fixes the
 * survey, question and person ids and the persistenceManager used. Save writes a new
 * PersistentBaseAnswer holding only the answer fields, and Load reads that file back, copies its
 * fields onto this instance and returns whether a record was found.
 */
package au.com.nordalix.library.persistence;

import android.content.Context;
import android.util.Log;

import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Options;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.io.IOException;
import java.io.Serializable;

public class PersistentBaseAnswer implements Serializable {

	public PersistentBaseAnswer(){}
	public PersistentBaseAnswer(persistenceManager pm, Context context, String username, long personid, long Surveyid, long Questionid){
		mcontext=context;
		musername=username;
		mpersonid=personid;
		_Surveyid=Surveyid;
		_Questionid=Questionid;
		mpm=pm;
	}	
	
	
	private static String persistencename="BaseManager";
	private String musername;
	private long mpersonid;
	public long _Questionid;
	public long _Surveyid;
	public Channels.Channel _Channel;
	public String _Response;
	public String _username;
	public long _personid;
	public au.com.nordalix.library.DbClasses.Question _Question;
	public Options _Options;
	private transient persistenceManager mpm=null;
	public Context mcontext;
	public String getfilename(){
		// When the Debug resource flag is on, the same name is logged before it is returned.
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
			Log.i("BaseAnswer",(LibApp.getContext().getResources().getString(R.string.package_name) + "." + LibApp.getContext().getResources().getString(R.string.db_name) + "." + persistencename + "_" + String.valueOf(_Questionid)+ "_" + String.valueOf(_Surveyid)+ "_" + String.valueOf(mpersonid)));
		}
		return (LibApp.getContext().getResources().getString(R.string.package_name) + "." + LibApp.getContext().getResources().getString(R.string.db_name) + "." + persistencename + "_" + String.valueOf(_Questionid)+ "_" + String.valueOf(_Surveyid)+ "_" + String.valueOf(mpersonid));
	}

	public void Save(Channels.Channel channel, Question question,Options options, String response){
		// The question id is part of the file name, so it is updated before getfilename runs; with
		// a null question the answer is stored under id 1, for example ending in
		// .BaseManager_1_7_3 for survey 7 and person 3.
		if (question!=null){
			_Questionid=question.Id;
		}else{
			_Questionid=1;
		}
		PersistentBaseAnswer pa =new PersistentBaseAnswer();
		pa._Channel=channel;
		pa._Response=response;
		pa._Question=question;
		pa._Options=options;
		pa._Surveyid=_Surveyid;
		pa._Questionid=_Questionid;
		mpm.Save(mcontext,pa,getfilename());
	}
	
	public boolean Load() throws IOException, ClassNotFoundException{
		boolean result=false;
		PersistentBaseAnswer pa=new PersistentBaseAnswer();
		// Exceptions from reading are not caught here and reach the caller.
		pa=(PersistentBaseAnswer) mpm.Load(mcontext,getfilename());
		if (pa!=null){
			pa.mcontext=mcontext;
			_Question=pa._Question;
			_Options=pa._Options;
			_Channel=pa._Channel;
			_Questionid=pa._Questionid;
			_Surveyid=pa._Surveyid;
			_Response=pa._Response;
			_username=pa._username;
			_personid=pa._personid;
			result=true;
		}
		return result;
	}
}
