/*
 * Starts account-bound syncs and obtains auth tokens from the web service. RequestSync finds the
 * device account for a username and asks the sync framework for an immediate sync, tagging the
 * request with a syncMode int. Authenticate sends credentials plus a GCM registration id through
 * WebService, parses the JSON reply with Gson and wraps the outcome in an AuthenticationResponse.
 * reauthenticate repeats that call with the stored username and the account's saved password, and
 * on success stores the new token on the account.
 */
package au.com.nordalix.library.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.utilities.AccountUtils;
import au.com.nordalix.library.utilities.AuthenticationReply;
import au.com.nordalix.library.utilities.ErrorUtils;
import au.com.nordalix.library.webservice.WebService;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.apache.http.HttpStatus;

public final class NetworkUtilities {
    	
    /**
     *  The  modes returnable by this program.  
     */
    public enum syncMode {
        /**
         * These ids are what travel in the sync extras bundle, so changing them changes what
         * tosyncMode maps back.
         */
        Download(0),
        Upload(1);
        
        private final int id;
        syncMode( int id ) 
        { 
          this.id = id; 
        }
        public int getValue() 
        { 
          return id; 
        }
        
        /**
         * Linear scan over the constants; an id with no match, such as 2, yields null rather than
         * an exception.
         */
        public static syncMode tosyncMode(int val){
        	syncMode retsyncMode=null;
        	for (syncMode tempsyncMode : syncMode.values()) {
        		if (tempsyncMode.getValue() == val) {
        			retsyncMode=tempsyncMode;
        			break;
        		}        		
        	}
        	return retsyncMode;
        }        
    }
    
    /**
     * Force a syncmode to run on the supplied account.  
     * This can take 2 parameters - Upload & Download.
     * The syncmode is assigned to a code bundle and then passed to the SyncAdapter. 
     * 
     * @param context
     * @param Username
     * @param _syncMode
     */
    @SuppressWarnings("deprecation")
	public static void RequestSync(Context context,String Username,syncMode _syncMode) {
        final AccountManager am = AccountManager.get(context);
        
        // Nothing is requested when no account of the app's type carries this name.
        boolean Exists = AccountUtils.AccountExists(am,Username);
        
        if (Exists){
        	Account account=AccountUtils.getAccountbyName(am,Username);
        	if (account!=null) {
        		Bundle extras=new Bundle();
        		// These flags request an immediate, user-initiated sync; FORCE is a deprecated
        		// constant, hence the suppressed warning.
        		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true); 
        		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        		extras.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
        		// The mode is stored as its int under the key syncMode, e.g. Upload puts 1.
        		switch (_syncMode) {
        		case Download:
        			extras.putInt("syncMode", syncMode.Download.getValue());
        			break;
        		case Upload:
        			extras.putInt("syncMode", syncMode.Upload.getValue());
        			break;
        		default:
        			break;
        		}
        		// The authority string comes from the library's resources and has to match the
        		// provider the sync adapter serves.
        		ContentResolver.requestSync(account,LibApp.getContext().getResources().getString(R.string.authority), extras);
        	}
        }
    }
    
	/**
	 * Authenticate the user and the device. If successful the Authtoken is returned in the AuthenticationResponse object
	 * @param Username 
	 * @param password
	 * @param _GCMregId
	 * @return AuthenticationResponse : containing AuthToken,Personid,ErrMsg
	 */
	public static AuthenticationResponse Authenticate(Context context,String SERVICE_URI,String Username,String password,String _GCMregId){
	    AccountManager am = AccountManager.get(context);
		String authToken=""; 
		WebService webService=new WebService(SERVICE_URI);
		
		AuthenticationResponse _AuthenticationResponse=null;
		// The HTTP status of this call is left on webService.status and read below; a null status
		// is reported as the server being unreachable.
		String result=webService.webAuthenticate(Username, password,_GCMregId);
		AuthenticationReply Ar=null;
		
		Type collectionType = new TypeToken<AuthenticationReply>() {}.getType();
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		// Malformed JSON is swallowed here, leaving Ar null so the error branches below decide the
		// result.
		try {
			Ar = gson.fromJson(result, collectionType);
		}catch (Exception ex){
			//Do nothing
		}

		if (Ar!=null) {
			authToken=Ar.AuthToken;
			Long PersonId=Ar.PersonId;
			// A parsed reply counts as success only on HTTP 200; any other code keeps the token
			// but sets person id to -1 and appends the reason phrase to a localized error prefix.
			switch (webService.status.getStatusCode()) {
			case HttpStatus.SC_OK:
				_AuthenticationResponse = new AuthenticationResponse(authToken,PersonId,"");
				break;
			default:
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.e("Authenticate", webService.status.getReasonPhrase().toString());
				ErrorUtils ER=new ErrorUtils();
				_AuthenticationResponse = new AuthenticationResponse(authToken,-1L,ER.getText("Error","Error")+webService.status.getReasonPhrase().toString());
			}
		}else{
			// Without a parsed reply the token is empty and person id is -1; the message depends
			// on whether any status came back.
			if (webService.status==null) {
				ErrorUtils ER=new ErrorUtils();
				_AuthenticationResponse = new AuthenticationResponse("",-1L,ER.getText("Authentication_Error","ERROR:Cannot reach the Server"));
			} else {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.e("Authenticate", webService.status.getReasonPhrase().toString());
				ErrorUtils ER=new ErrorUtils();
				_AuthenticationResponse = new AuthenticationResponse("",-1L,ER.getText("Error","Error")+webService.status.getReasonPhrase().toString());
			}
		}
		return _AuthenticationResponse;
	}
	/**
	 * Re-Authenticate the user from stored details in the PersistantUser. If successful the stored Authtoken is updated and the new Token returned. 
	 * @param context
	 * @return String containing the authtoken.
	 */
	public static String reauthenticate(Context context){
		// The empty string is the result on every failure path: no stored user, no matching
		// account, an unparsable reply or a non-200 status.
		String result="";
		
		PersistentUser pu=new PersistentUser(context);
		Boolean loaded=pu.Load();
		if (loaded){
			// Retrieve GCM regid
			String _UserName=pu._UserName;
			// The current GCM registration id is sent along with the credentials, as Authenticate
			// does.
			String gCMregId=GCMRegistrar.getRegistrationId(context);
			
			//Retrieve the entered password (from an account in the device) to be used to Re-Authetcate for an auth-token
			AccountManager am = AccountManager.get(context);
			Account account = AccountUtils.getAccountbyName(am, _UserName);
			if (account==null) return result;
			// The password is read back from the device account, so no user prompt is involved.
			final String password = am.getPassword(account);			
			
			// The server address comes from shared preferences here, whereas Authenticate receives
			// its URI from the caller.
			WebService webService=new WebService(ApplicationSharedPreferences.getServerIpAddress(context));
			String replyJson=webService.webAuthenticate(_UserName, password,gCMregId);

			AuthenticationReply Ar=null;
			
			Type collectionType = new TypeToken<AuthenticationReply>() {}.getType();
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			try {
				Ar = gson.fromJson(replyJson, collectionType);
			}catch (Exception ex){
				//Do nothing
			}
			if (Ar!=null) {
				String authToken=Ar.AuthToken;
				long PersonId=Ar.PersonId;
				
				switch (webService.status.getStatusCode()) {
					case HttpStatus.SC_OK:
						// The token is cached on the account under the library's token type before
						// being returned.
						am.setAuthToken(account, LibApp.getContext().getResources().getString(R.string.authtoken_type), authToken);
						result=authToken;
						break;
					default:
						if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.e("Authenticate", webService.status.getReasonPhrase().toString());
						result="";						
				}
			} else result="";
		}
		return result;
	}	
}
