/*
 * Synchronises a local survey database with a web service, using Gson to read and write JSON.
 * UploadAnswers serialises pending answers, posts them, and deletes them locally for most replies.
 * DownLoadChannels fetches channels and retries once with a fresh token on 401. Its parser saves
 * each channel, then fetches surveys once, each survey's questions, and preloads their audio.
 * Start, progress and error states go out as broadcast intents through mcontext. The webService
 * field is shared: DownLoadChannels assigns it and the nested parse helpers reuse it for their
 * follow-up requests.
 */
package au.com.nordalix.sync;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.controllers.SystemMaintenanceManager;
import au.com.nordalix.library.models.AnswersManager;
import au.com.nordalix.library.models.MusicContentManager;
import au.com.nordalix.library.sync.NetworkUtilities;
import au.com.nordalix.library.utilities.DatabaseUtilities;
import au.com.nordalix.library.utilities.ErrorUtils;
import au.com.nordalix.library.utilities.JsonBooleanDeserializer;
import au.com.nordalix.library.utilities.Zip;
import au.com.nordalix.library.utilities.dbUtils;
import au.com.nordalix.library.webservice.WebService;
import au.com.nordalix.todayvip.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;

/*
 * This class carries out the synchronisation of local data with
 * remote data, using JSON as the exchange format.
 */	
public class SynchActivity extends Application {
	private String mdatabasename; // Path to database
	/**
	 * Person id passed to RemoveSurveys when surveys no longer on the server are cleared.
	 */
	private long mpersonId;
	/**
	 * Static, so every instance shares one address; each constructor call overwrites it with the
	 * address in shared preferences.
	 */
	public static String SERVICE_URI="";
	private WebService webService=null;
	private ContentProviderClient mprovider;
	private Context mcontext;
	private String DbPathString;
	private MusicContentManager MCM=null;
	private String DeviceId;

	/**
	 * Captures provider, context and person id and resolves the database path and server address
	 * once; later calls use these stored values rather than reading them again.
	 */
	public SynchActivity(ContentProviderClient provider,Context context,Boolean SDCard,long personId) {
		super();
		mpersonId=personId;
		mdatabasename=dbUtils.databasepath();
		mprovider=provider;
		mcontext=context;
		MCM=new MusicContentManager(mcontext);
		SERVICE_URI=ApplicationSharedPreferences.getServerIpAddress(mcontext);
		
	}
	
	/**
	 * Returns true when there is nothing pending, or when the server answers 201, 400, 403, 404 or
	 * 405. Returns false when the database check fails, on 401, on any other status, or on a
	 * client or I/O error, which is also broadcast.
	 */
	public boolean UploadAnswers(String Authtoken)
	{
		boolean result = false;
		DatabaseUtilities dbutil=new DatabaseUtilities();
		ArrayList<Answers.Answer> AnswersToSend=null;
		if (dbutil.checkDataBase()) {	
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			AnswersManager AM=new AnswersManager();
			// Starts as "[]" so that, because the catch below swallows failures, a failed read or
			// serialisation counts as nothing to send and the method reports success.
			String jsonAnswers="[]";
			
			try {
				// Get all the answers waiting to be uploaded.
				AnswersToSend=AM.GetAnswersToUpload();
				jsonAnswers=gson.toJson(AnswersToSend);
				
			} catch(Exception ex) {
			}

			if (!jsonAnswers.equals("[]"))
			{
				webService=new WebService(SERVICE_URI);
				try {
					Calendar t = Calendar.getInstance();
					if (LibApp.getContext().getResources().getBoolean(
							R.bool.Debug)) {
						Log.i("Synch Start", DateFormat.getTimeFormat(mcontext)
								.format(t.getTime()));
					}
					HttpResponse webresult = webService.webuploadAnswers(Authtoken, jsonAnswers);
					
					// 201, 400, 403, 404 and 405 all delete the sent answers and count as success,
					// so answers the server rejects are not retried. 401 and any other code keep
					// them for a later run.
					switch (webresult.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_CREATED:
							// Deletes exactly the answers that were serialised, not any added
							// after GetAnswersToUpload ran.
							for (Answers.Answer answer:AnswersToSend)
							{
								answer.deleteAnswer(mcontext, mdatabasename);
							}
							result=true;
							break;
						case HttpStatus.SC_BAD_REQUEST:
							for (Answers.Answer answer:AnswersToSend)
							{
								answer.deleteAnswer(mcontext, mdatabasename);
							}
							result=true;
							break;
						case HttpStatus.SC_UNAUTHORIZED:
							break;
						case HttpStatus.SC_FORBIDDEN:
							for (Answers.Answer answer:AnswersToSend)
							{
								answer.deleteAnswer(mcontext, mdatabasename);
							}
							result=true;
							break;
						case HttpStatus.SC_NOT_FOUND:
							for (Answers.Answer answer:AnswersToSend)
							{
								answer.deleteAnswer(mcontext, mdatabasename);
							}
							result=true;
							break;
						case HttpStatus.SC_METHOD_NOT_ALLOWED:
							for (Answers.Answer answer:AnswersToSend)
							{
								answer.deleteAnswer(mcontext, mdatabasename);
							}
							result=true;
							break;
						default:
							if (LibApp.getContext().getResources().getBoolean(
									R.bool.Debug))
								Log.e("Upload","ERROR UPLOADING DATA- retry next time");
							break;
					}
					
					if (LibApp.getContext().getResources().getBoolean(
							R.bool.Debug)) {
						Log.i("Synch Stop", DateFormat.getTimeFormat(mcontext)
								.format(t.getTime()));
					}
				} catch (ClientProtocolException e) {
					if (LibApp.getContext().getResources().getBoolean(
							R.bool.Debug))
						e.printStackTrace();
					// Errors go to SYNCERROR_RECEIVER in the "error" extra; result stays false so
					// the caller can retry.
					Intent i = new Intent(LibConstants.SYNCERROR_RECEIVER);
					i.putExtra("error", "Sync Error:" + e);
					mcontext.sendBroadcast(i);
				
				} catch (IOException e) {
					if (LibApp.getContext().getResources().getBoolean(
							R.bool.Debug))
						e.printStackTrace();
					Intent i = new Intent(LibConstants.SYNCERROR_RECEIVER);
					i.putExtra("error", "Sync Error:" + e);
					mcontext.sendBroadcast(i);
			
				} 
			}
			else 
				result=true;
		
		}
		return result;
	}
	
	/**
	 * Returns the status of the last request made, or null if the service exposed none, in which
	 * case nothing is broadcast. On 401 it reauthenticates through NetworkUtilities and retries
	 * once. A failing retry is returned without an error broadcast, while any other first status
	 * broadcasts "Unknown Error returned by Server".
	 */
	public StatusLine DownLoadChannels(Context context,String Authtoken) {
		StatusLine status=null;
		new DatabaseUtilities();
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i("Sync Download",this.mdatabasename);
		webService=new WebService(SERVICE_URI);

		BufferedInputStream result=webService.webDownLoadChannels(context,Authtoken);
		// The status is read from the WebService instance right after each request, before another
		// request on it can replace it.
		status=webService.status;
		if (status!=null)
		{
			switch (status.getStatusCode()) {
				case HttpStatus.SC_OK:
					ParsejsonResultToChannels(result,Authtoken);
					break;
				case HttpStatus.SC_UNAUTHORIZED:
					String newToken=NetworkUtilities.reauthenticate(mcontext);
					result=webService.webDownLoadChannels(context,newToken);
					status=webService.status;
					switch (status.getStatusCode()) {
					case HttpStatus.SC_OK:
						// The refreshed token is passed on so the survey and question requests
						// made while parsing use it too.
						ParsejsonResultToChannels(result,newToken);
						break;
					default:
						break;
					}					
					break;
				default:
					Intent i = new Intent(LibConstants.SYNCERROR_RECEIVER);
					i.putExtra("error", "Unknown Error returned by Server");
					mcontext.sendBroadcast(i);	
					
					break;
			}
		}
		return status;
	}

	
	/**
	 * Deserialises the channel list, with dates handled by DateDeserializer, and updates a channel
	 * when Exists returns anything but -1, otherwise creates it. Surveys are fetched during the
	 * first iteration through the webService field, so this relies on DownLoadChannels having set
	 * it. With zero channels the loop never runs, so no surveys are downloaded.
	 */
	private void ParsejsonResultToChannels(BufferedInputStream result,String Authtoken)
	{
		try {
			Type collectionType = new TypeToken<ArrayList<Channels.Channel>>(){}.getType();
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
			Gson gson = gsonb.create();
	        Reader reader = new InputStreamReader(result);
	        List<Channels.Channel> channels = gson.fromJson(reader, collectionType);
			
			//Indicate sync start
			 Intent startintent = new Intent(LibConstants.SYNCSTART_RECEIVER);
			 // MAX carries the channel count as a string, for example "3".
			 startintent.putExtra("MAX", String.valueOf(channels.size()));
			 mcontext.sendBroadcast(startintent);
			 
			 int j=0;
			for (Channels.Channel channel : channels) {
				j++;
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.i("parser Channels",  String.valueOf(channel.Id)+channel.Name);

				if (channel.Exists(mcontext,mdatabasename)!=-1)
				{
					channel.updateChannel(mcontext,mdatabasename);
				} else
				{
					channel.createChannel(mcontext,mdatabasename);
				}
				
				
				// After the first channel, download the surveys and their questions once
				if (j==1)
				{
					BufferedInputStream Surveysresult=webService.webDownLoadSurveys(mcontext,Authtoken);
					ParsejsonResultToSurveys(Surveysresult,Authtoken);
				}
				
				Intent progressintent = new Intent(LibConstants.SYNCPROGRESS_RECEIVER);
				// Integer percentage after each channel: with 3 channels it sends 33, 66, then
				// 100, and the last value is always 100.
				progressintent.putExtra("PROGRESS", String.valueOf(j*100/channels.size()));
				mcontext.sendBroadcast(progressintent);
			}
			
			
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
			/*
			 * Display error to the user
			 */
			Intent i = new Intent(
					LibConstants.SYNCERROR_RECEIVER);
			ErrorUtils ER = new ErrorUtils();
			i.putExtra("error", ER.getText("Sync_Error",
					"Sync Error") + e);
			mcontext.sendBroadcast(i);
		}
	}
	
	/**
	 * Deserialises surveys, with booleans read by JsonBooleanDeserializer, and collects every
	 * survey id. For each survey it downloads and parses the questions, and creates the survey
	 * only when parsing succeeded and Exists returns -1. Existing surveys are not updated. A null
	 * stream or null list skips the whole pass, including the clean-up.
	 */
	private void ParsejsonResultToSurveys(BufferedInputStream result,String Authtoken)  {
		ArrayList<Long> currentSurveys=new ArrayList<Long>();
		try {
			Type collectionType = new TypeToken<ArrayList<Surveys.Survey>>(){}.getType();

			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(Boolean.class, new JsonBooleanDeserializer());
		
			Gson gson = gsonb.create();
			if (result!=null)
			{
		        Reader reader = new InputStreamReader(result);
		        List<Surveys.Survey> surveys = gson.fromJson(reader, collectionType);
				if (surveys!=null)
				{
					for (Surveys.Survey survey : surveys) 
					{
						// Keep a local copy of the current Surveyids for later use.
						currentSurveys.add(Long.valueOf(survey.Id));
						
						if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
							Log.i("parser Survey",  String.valueOf(survey.Id));
						// One request per survey, so N surveys mean N question downloads in
						// sequence.
						BufferedInputStream Questionsresult=webService.webDownLoadQuestions( mcontext,Authtoken,survey.Id);
						if (Questionsresult!=null)
						{
							boolean parsed=ParsejsonResultToQuestions(Questionsresult,Authtoken,survey);
							// The question list now sits in the static Surveys.Survey.Questions
							// field and is replaced by the next survey's parse. The survey is
							// therefore created here, right after its own questions were stored.
							if (parsed && survey.Exists(mcontext)==-1)
							{
								survey.createSurvey(mcontext);
							}
						}
						
					}
					// Receives every id the server listed, including surveys whose questions
					// failed, so those are kept rather than cleared.
					clearExpiredSurveys(currentSurveys);
				}
			}	
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
			/*
			 * Display error to the user
			 */
			Intent i = new Intent(
					LibConstants.SYNCERROR_RECEIVER);
			ErrorUtils ER = new ErrorUtils();
			i.putExtra("error", ER.getText("Sync_Error",
					"Sync Error") + e);
			mcontext.sendBroadcast(i);
		}
		
	}
	
	

	/**
	 * Hands the ids still listed by the server, together with the person id, to
	 * SystemMaintenanceManager.RemoveSurveys.
	 */
	private void clearExpiredSurveys(ArrayList<Long> currentSurveys) {
		SystemMaintenanceManager SMM=new SystemMaintenanceManager();
		SMM.RemoveSurveys(currentSurveys,mpersonId);
	}


	/**
	 * For each question, asks MusicContentManager to load its single audio track and the first
	 * tracks of its playlist. It then stores the whole list in the static
	 * Surveys.Survey.Questions, replacing the previous survey's list. Returns true only when all
	 * of this finishes. Any exception is broadcast and returns false, so the caller skips creating
	 * the survey.
	 */
	private boolean ParsejsonResultToQuestions(BufferedInputStream result,String Authtoken, Surveys.Survey survey) {
		try {
			Type collectionType = new TypeToken<ArrayList<Question>>(){}.getType();

			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(java.util.Date.class, new DateDeserializer());
			Gson gson = gsonb.create();
	        Reader reader = new InputStreamReader(result);
	        ArrayList<Question> questions = gson.fromJson(reader, collectionType);
			
			for (Question Q : questions) {
				if (Q.Audio!=null)
				{
					MCM.LoadTrack(Q.Audio.Filename);
				}
				if (Q.AudioPlaylist!=null)
				{
					MCM.LoadFirstTracks(Q.AudioPlaylist);
				}
			}

			// Static assignment: one list shared by all Survey objects, holding only the most
			// recently parsed survey's questions.
			Surveys.Survey.Questions=questions;
			return true;
		} catch (Exception e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
			/*
			 * Display error to the user
			 */
			Intent err = new Intent(
					LibConstants.SYNCERROR_RECEIVER);
			ErrorUtils ER = new ErrorUtils();
			err.putExtra("error", ER.getText("Sync_Error",
					"Sync Error") + e);
			mcontext.sendBroadcast(err);
		}
		return false;
	}
	
	// Not implemented: always returns null.
	public StatusLine DownLoadMP3s(String Authtoken,String QuestionId) throws Exception	{
		return null;
	}
	
	/**
	 * When the database exists, it uploads it through setDatabase and, on 200, returns
	 * getDatabase's status; otherwise it returns the upload status. The second check then calls
	 * getDatabase if no database exists. That call's status is discarded, so the method returns
	 * null when the database was absent from the start.
	 */
	public StatusLine DownloadData(String Authtoken) throws Exception {
		

		
		DatabaseUtilities dbutil=new DatabaseUtilities();
		StatusLine status=null;
		if (dbutil.checkDataBase()) {	
			status=setDatabase(Authtoken);
			switch (status.getStatusCode()) {
				case HttpStatus.SC_OK:
					status=getDatabase(Authtoken);
					break;
				default:
					break;
			}
		}
		

		if (!dbutil.checkDataBase()) {	
			getDatabase(Authtoken);

		}
		return status;
		
		
	}
	
	/**
	 * Sets the DeviceId field from DeviceUuidFactory and reads the status exposed by a new
	 * WebService instance. On 200 it deletes the file named mdatabasename under DbPathString if
	 * present; any other code throws HttpException with the reason phrase.
	 */
	public StatusLine getDatabase(String Authtoken) throws IOException, HttpException {
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.v("getDatabase", "setDatabase(String Authtoken)");
		WebService webService=new WebService(SERVICE_URI);
		DeviceUuidFactory Device=new DeviceUuidFactory(mcontext);
		DeviceId=Device.getDeviceUuid().toString();
		StatusLine status =webService.status;
		
		if (status.getStatusCode()==HttpStatus.SC_OK) {
			File outFile = new File(this.DbPathString, mdatabasename);
			if (outFile.exists()) {
				outFile.delete();
			}
		} else {
			throw new HttpException(status.getReasonPhrase());	
		}
		return status;
	}
	
	/**
	 * Zips the database with Zip.ZipFile into the app files directory as <DeviceId>.zip, uploads
	 * it with the "UPLOAD" action and the token, and returns the upload status.
	 */
	public StatusLine setDatabase(String Authtoken) throws Exception  {
		
			Log.v("setDatabase", "setDatabase(String Authtoken)");

		WebService webService=new WebService(SERVICE_URI);
		DeviceUuidFactory Device=new DeviceUuidFactory(mcontext);
		DeviceId=Device.getDeviceUuid().toString();
		
		String Outpath = mcontext.getFilesDir() + "/"+DeviceId+".zip";

		//Zip and send
		String zippedfile=Zip.ZipFile(mdatabasename,Outpath,DeviceId);
		
		StatusLine status =webService.webInvokeFileUpload("UPLOAD",zippedfile ,DeviceId,Authtoken);

		return status;

	}

	/**
	 * Writes every path in _files into a new archive in the app files directory, deleting any
	 * existing file of that name first. Data is copied in 1024-byte chunks. Returns the full
	 * archive path, or "" when any exception occurs.
	 */
	public String zip(String[] _files,String zipFile,String DeviceId) {
		try {
			String Outpath = mcontext.getFilesDir() + "/"+zipFile;
			
			FileInputStream fi = null;
			ZipOutputStream out = null;
			byte[] data = new byte[1024];
			ByteArrayOutputStream baos = null;

			File outFile = new File(Outpath);
			if (outFile.exists()) {
				outFile.delete();
			}
			if (!outFile.exists())
				outFile.createNewFile();

			FileOutputStream dest = new FileOutputStream(Outpath);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			for (int i = 0; i < _files.length; i++) {
				int count;

				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.v("Compress", "Adding: " + _files[i]);

				BufferedInputStream origin = null;
				fi = new FileInputStream(_files[i]);
				origin = new BufferedInputStream(fi, 1024);

				// Every entry is named after the device id
				ZipEntry entry = new ZipEntry(DeviceId);
				out.putNextEntry(entry);

				// Each chunk passes through a ByteArrayOutputStream, and only count bytes are
				// written, so a short final chunk, such as 300 bytes, is not padded to 1024.
				while ((count = origin.read(data, 0, data.length)) != -1) {
					baos = new ByteArrayOutputStream();
					baos.write(data, 0, count);
					byte[] baBuffer = baos.toByteArray();
					out.write(baBuffer);
					baos.reset();
				}

				if (baos != null) {
					baos.close();
				}

				origin.close();
		
			}
			
			out.flush();
			// Closing the ZipOutputStream finishes the archive and closes the underlying file
			// stream as well.
			out.close();

			return Outpath;
		} catch (Exception ex) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				ex.printStackTrace();

			return "";
			
		}
	}
	
}
