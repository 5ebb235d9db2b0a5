package au.com.nordalix.library.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.accounts.AuthenticatorException;
import android.content.Context;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.io.IOException;

public final class AccountUtils {
	/**
	 * Authenticate against the Accounts on this device
	 * If successful returns an (existing) AuthToken for this device
	 * @param context
	 * @param SERVICE_URI
	 * @param Username
	 * @param password
	 * @param personid
	 * @return AuthToken for the account on the device used to access the webserver
	 * @throws AccountsException, AuthenticatorException, IOException
	 */
	public static String AuthenticateAgaistAccount(Context context,String SERVICE_URI,String Username,String password,String personid) throws AccountsException, AuthenticatorException, IOException{
	    AccountManager am = AccountManager.get(context);
		String authToken="";
		boolean Exists=AccountExists(am,Username);

		if (Exists){
			Account account=getAccount(am,personid);
			String pwd=account==null ? null : am.getPassword(account);
			if (account!=null && (pwd==null ? password==null : pwd.equals(password))){
				authToken=am.blockingGetAuthToken(account,LibApp.getContext().getResources().getString(R.string.authtoken_type),true);
			}		
		}
		return authToken;
	}
	
    /**
     * Get the personid of the account passed in.
     * @param am The Account Manager
     * @param account The account to load data from
     * @return long personid - returns -1 if the account doesn't have a usable value against the userdata field "PERSONID"
     */
    public static long getPersonIdforAccount(AccountManager am,Account account ){    	
    	String result="-1";
		try {
			result=am.getUserData(account,"PERSONID");
		} catch (Exception ex) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) ex.printStackTrace();
		}
		long longresult;
		try {
			longresult=Long.parseLong(result);
		} catch (Exception e) {
			longresult=Long.parseLong("-1");
		}
        return longresult;
    }	
	
        /**
         * Get an account on the device by Personid.
         * @param am
         * @param personid
         * @return The Account object identified by The value of personid, else null is returned.
         */
        public static Account getAccount(AccountManager am,String personid) {
        	//Determine if there are any accounts being used by the application
            Account[] accounts = am.getAccountsByType(LibApp.getContext().getResources().getString(R.string.account_type));
            if (accounts.length > 0) {
                Account result = null;
                for (Account acc : accounts) {
                    String PersonID=am.getUserData(acc,"PERSONID");
                    if (PersonID!=null) {
                    	if(PersonID.equals(personid)) {
                    		result=acc;
                    	}
                    }
                }
                return result;
            }
            return null;
        }
        
        /**
         * Get an account on the device by Username.
         * @param am
         * @param Username
         * @return The Account object identified by The value of Username, else null is returned.
         */        
        public static Account getAccountbyName(AccountManager am,String Username) {
            //Determine if there are any accounts being used by the application
            Account[] accounts = am.getAccountsByType(LibApp.getContext().getResources().getString(R.string.account_type));
            Account result = null;
            	for (Account acc : accounts) {
                    if(acc.name.equals(Username)) {
                            result = acc;
                        }
                }
        	return result;
        }
        
        /**
         * Is there an account for the username passed in.
         * This can be used to determine if a set of credentials have been pre-authenticated against the webserver.
         * @param am
         * @param username
         * @return true/false
         */
        public static boolean AccountExists(AccountManager am,String username){
        	boolean result=false;
        	//Determine if there are any accounts being used by the application
            Account[] accounts = am.getAccountsByType(LibApp.getContext().getResources().getString(R.string.account_type));
            	for (Account acc : accounts) {
                    if(acc.name.equals(username)) {
                    	result=true;
                        }
                }
			return result;
        }
        
         
        private static String getNameFromEmail(String email){
		
		if (email==null) {
			return null;
		} else {
			String name="";
			int atPos = email.lastIndexOf('@');
			if (atPos>0 && (atPos<(email.length()-1))) {
				name=email.substring(0, atPos);
			}

			return name;			
		}	
	}
        
	/**
	 * Set an Account to be persistent (independent of Logged in)
	 * @param am
	 * @param account
	 * @param Rememberme
	 */
	public static void setAccountRememberMe(AccountManager am,Account account,boolean Rememberme){
        if (account!=null) {
	        if (Rememberme){
	        	am.setUserData(account, "REMEMBERME", "TRUE");
	        } else am.setUserData(account, "REMEMBERME", "FALSE");
        }
	}
	
	/**
	 * Get the Rememberme value=true if it isn't set to false!
	 * @param am
	 * @param account
	 * @return Rem value of the account or false if the account is null.
	 */
	public static boolean getAccountRememberMe(AccountManager am,Account account){
        if (account!=null) {
        	boolean result=false;
	        if (!("FALSE".equals(am.getUserData(account, "REMEMBERME")))){
	        	result=true;
	        }
        	return result;
     		}
        return false;
	}
}
