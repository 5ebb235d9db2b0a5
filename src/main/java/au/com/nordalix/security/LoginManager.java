/*
 * Logs a user in, either against the server or, with no network, against the password stored in
 * the local Android account, and reports the outcome to an ILogin view. The constructor loads
 * application texts and registers a receiver on an action named by the db_name resource. Login
 * then picks a path: online, an AsyncTask calls the server in the background and, on the UI
 * thread, creates or updates the local account and points the app database at a per-person name.
 * Every path ends in LoginComplete, which records Authenticated and Response, unregisters the
 * receiver and notifies the view.
 */
package au.com.nordalix.security;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.sync.AuthenticationResponse;
import au.com.nordalix.library.sync.NetworkUtilities;
import au.com.nordalix.library.utilities.AccountUtils;
import au.com.nordalix.library.utilities.Utils;
import au.com.nordalix.library.utilities.dbUtils;
import au.com.nordalix.providers.DatabaseProviderAdapter_todayvip;
import au.com.nordalix.todayvip.ApplicationActivity;
import au.com.nordalix.todayvip.R;

public class LoginManager implements IApplicationContent {
    private Context mcontext;
    private ILogin _view;
    private ProgressDialog dialog = null;
    private String _username;
    private String _password;
    private String _gCMregId="";
    /**
     * Stored as the REMEMBERME extra when a new local account is created after a server login.
     */
    private String _rememberMe = "FALSE";
    /**
     * Holds the server reply from doInBackground; onPostExecute reads personid and ErrMsg from it
     * and replaces it with an error response on failure paths.
     */
    private AuthenticationResponse AR =null;
    public boolean Authenticated = false;
    private BroadcastReceiver mReceiver = null;
    private ApplicationContentManager ACM = null;
    /**
     * Filled from the server reply or the stored account; it keeps its default of 0 on failure
     * paths that never reach an account.
     */
    private long _PersonId;
    public AuthenticationResponse Response;

    public LoginManager(Context context , ILogin view,String username, String password, String gCMregId, String rememberMe){
        // Loaded first so that ACM.Exceptions can supply the error texts used by the failure
        // paths; this object is passed as its callback target.
        ACM = new ApplicationContentManager(this);
        ACM.Load();
        _username = username;
        _password = password;
        mcontext=context;
        _view = view;
        _gCMregId= gCMregId;
        _rememberMe = rememberMe;
        // The action is the db_name resource string, the same action the offline path broadcasts
        // with the user name and person id.
        IntentFilter intentFilter = new IntentFilter(LibApp.getContext().getResources().getString(R.string.db_name));
        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Takes the user name from the broadcast and completes login as successful with
                // whatever Response holds at that moment.
                _username = intent.getStringExtra("username");
                LoginComplete(true, Response, true);


            }


        };
        // The flag argument exists from API 33; RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mcontext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mcontext.registerReceiver(mReceiver, intentFilter);
        }


    }

    public void Login(){

        // With a network the server decides; without one only the password of an existing local
        // account is checked.
        if(Utils.isNetworkAvailable(mcontext)) {

            AthenticateTask task = new AthenticateTask();
            // Order matters: doInBackground reads index 0 as user, 1 as password, 2 as
            // registration id and 3 as server address; the fifth value is not read there.
            task.execute(_username,_password,_gCMregId,ApplicationSharedPreferences.getServerIpAddress(mcontext), _rememberMe);
        }
        else
        {
            AccountManager accountManager =   AccountManager.get(mcontext);
            if (AccountUtils.AccountExists(accountManager, _username)){
                Account account = AccountUtils.getAccountbyName(accountManager,_username);
                if (accountManager.getPassword(account).equals(_password)) {


                    _PersonId = AccountUtils.getPersonIdforAccount(accountManager, account);
                    Intent i = new Intent(LibApp.getContext().getResources().getString(R.string.db_name));
                    i.putExtra("username", _username);
                    i.putExtra("PersonId", _PersonId);
                    mcontext.sendBroadcast(i);

                    // Offline success has no server reply, so the response carries an empty
                    // message and person id -1; the real id is in _PersonId.
                    Response = new AuthenticationResponse("", (long) -1, "");


                   LoginComplete(true, Response,false);
                }
                else
                {
                    Response = new AuthenticationResponse("", (long) -1, ACM.Exceptions.getText("EmailPassword_Error","The EmailAddress/Password are incorrect!"));
                    LoginComplete(false, Response,false);
                }

            }
            else
            {
                Response = new AuthenticationResponse("", (long) -1, ACM.Exceptions.getText("NetworkAccount_Error","Network unavailable and local Account not found!"));
                LoginComplete(false, Response,false);

            }
        }
    }
    private void LoginCompletebutwaiting(boolean success, AuthenticationResponse aR, boolean dismissprogress) {
        Authenticated = success;
        Response = aR;
    }
    /**
     * Stores the outcome, then unregisters the receiver before calling the view.
     */
    private void LoginComplete(boolean success, AuthenticationResponse aR, boolean dismissprogress) {
        Authenticated = success;
        Response = aR;


            // Unregistering a receiver that is already removed throws IllegalArgumentException; it
            // is swallowed so a second completion still reaches the view.
            try {
                mcontext.unregisterReceiver(mReceiver);

            } catch (Exception ignore) {

            }

        // The view is called on success and on failure alike, so it must read Authenticated and
        // Response to tell them apart.
        _view.Logincomplete(mcontext, _username, _PersonId);


    }
    /**
     * doInBackground runs on a worker thread for the network call; onPostExecute runs on the UI
     * thread and does the account and database work.
     */
    private class AthenticateTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {



        }

        @Override
        protected String doInBackground(String... params) {
            String ipaddress = params[3];
            String gCMregId = params[2];


            String Username = params[0];
            String password = params[1];

            AR = NetworkUtilities.Authenticate(mcontext,ipaddress,Username,password,gCMregId);

            // An empty ErrMsg becomes "OK", so onPostExecute treats any non-empty server message
            // as a failed login.
            return "".equals(AR.ErrMsg)?"OK":AR.ErrMsg;
        }

        @Override
        protected void onPostExecute(final String result) {
            Account account = null;
            boolean arresult = false;

            // SyncAtStart follows current connectivity, and is set true again below whenever a new
            // account is created.
            if(Utils.isNetworkAvailable(mcontext)){
                ApplicationActivity.SyncAtStart=true;
            }
            else{
                ApplicationActivity.SyncAtStart=false;
            }

            if ("OK".equals(result)){
                AccountManager accountManager =   AccountManager.get(mcontext);
                if(!AccountUtils.AccountExists(accountManager,_username)){
                    // No local account yet, so create one
                    account = new Account(_username, LibApp.getContext().getResources().getString(R.string.account_type));
                    Bundle extraData = new Bundle();
                    extraData.putString("PERSONID", String.valueOf(AR.personid));
                    extraData.putString("REMEMBERME", _rememberMe);
                    // The new account stores the password and the server's person id, so later
                    // offline logins and syncs can read them back.
                    accountManager.addAccountExplicitly(account, _password, extraData);
                    _PersonId = AR.personid;

                    // The database name is db_name, an underscore and the person id, so person 42
                    // gives db_name_42; the provider adapter is constructed after the name is set.
                    dbUtils.setApplicationDatabasename(LibApp.getContext().getResources().getString(R.string.db_name)+ "_" + String.valueOf(_PersonId));
                    new DatabaseProviderAdapter_todayvip();
                    ApplicationActivity.SyncAtStart=true;

                }
                else{
                    account = AccountUtils.getAccountbyName(accountManager,_username);
                    // For an existing account the password is overwritten with the one the server
                    // just accepted, and the person id comes from the account, not the server
                    // reply.
                    accountManager.setPassword(account, _password);
                    _PersonId = AccountUtils.getPersonIdforAccount(accountManager, account);
                    dbUtils.setApplicationDatabasename(LibApp.getContext().getResources().getString(R.string.db_name)+ "_" + String.valueOf(_PersonId));
                    new DatabaseProviderAdapter_todayvip();
                 }
                // -1 is the person id that marks responses without a valid id, so only a real id
                // selects a per-person database.
                if (_PersonId!=-1){
                    dbUtils.setApplicationDatabasename(LibApp.getContext().getResources().getString(R.string.db_name)+ "_" + String.valueOf(_PersonId));
                    new DatabaseProviderAdapter_todayvip();

                }



                // Covers an account lookup that produced no account; login fails with a message
                // naming the problem.
                if (account==null){
                    arresult=false;
                    AR = new AuthenticationResponse("", (long) -1, ACM.Exceptions.getText("Account_Error","No account found for PersonId "));
                    LoginComplete(arresult, AR,true);

                }


                else if (_PersonId!=-1)
                {

                    dbUtils.setApplicationDatabasename(LibApp.getContext().getResources().getString(R.string.db_name)+ "_" + String.valueOf(_PersonId));
                    new DatabaseProviderAdapter_todayvip();
                    arresult=true;
                    LoginComplete(arresult, AR,true);
                }
                else
                {
                    // A -1 person id with no server message gets a fixed text, so the view always
                    // sees a reason for the failure.
                    if(AR.ErrMsg.length()==0){
                        AR.ErrMsg = "Server returned Invalid PID ";

                    }


                    LoginComplete(arresult, AR,true);
                }
            }
            else{
                arresult=false;
                // Any non-OK result is replaced by a generic message, so the server's own ErrMsg
                // is not passed on to the view.
                AR = new AuthenticationResponse("", (long) -1, ACM.Exceptions.getText("ServerAuthentication_Error","Unable to Authenticate with the Server"));
                LoginComplete(arresult, AR,true);
            }
        }
    }
    @Override
    public void onApplicationManagerCallback(ApplicationContentResponse result) {

    }
}
