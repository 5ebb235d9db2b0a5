package au.com.nordalix.library.utilities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.providers.DatabaseProviderAdapter_base;

public class DatabaseUtilities {

	/**
	 * Check if database exists.
	 * 
	 * @return true if it exists, false if not.
	 */
    public boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try{  	
        
    	//Get the path of the database and check if it exists in the file system
    	checkDB = SQLiteDatabase.openDatabase(dbUtils.databasepath(), null, SQLiteDatabase.OPEN_READONLY);
    	checkDB.close();
    	}catch(SQLiteException e){

    	}
    	boolean result = checkDB != null ? true : false;
    	return result;
    }
    
   /**
   * This function is called when a thread wishes to access the database. 
   * To access the database (check it exists) it uses an adaptor, sending the commands to
   * the Content URI (of the database) for access.
   * To do this, it used a function which can be run to check if the database actually exists.
   * If Yes it can then open it.
   * 
   * This function sends the order to open or close a database
   * The order to close the database will be processed by the provider which confirms the closure to the provider
   * so that we can then make the next database transfer.
   * 
   * @param provider (DatabaseProviderAdapter_base) The provider waiting to be confirmed that the database is closed and exits
   * @param Close true/false (close or Open the database), 
   * @return boolean true if the database file exists! This function should only be used when Close is true.
   */	
    public boolean CloseDatabase(DatabaseProviderAdapter_base provider,boolean Close){
		// This function is used to confirm that the app thread is closing the connection to the Db.
    	//Determine if the database has been created on the device. If so, close it.
    	Cursor c=null;
    	boolean result=checkDataBase();
    	if (result && Close) {
    		// Request the database provider to close the database!
		if (Close){	
    		c = provider.query(Channels.Channel.DATABASE_URI,null,"CLOSE",null,null);
    		c.close();
    		}
    		if (!Close){
    		c = provider.query(Channels.Channel.DATABASE_URI,null,"OPEN",null,null);
    		c.close();
    		}	    		
    	}
    	return result;
    }
}
