/*
 * Application startup: loads default preference values into a named private preferences file,
 * then, when a boolean resource allows it, starts ACRA crash reporting against a host-name
 * resource and makes a JsonSender the only report sender.
 */
package au.com.nordalix.todayvip;

import android.content.ContextWrapper;
import android.preference.PreferenceManager;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.todayvip.app.JsonSender;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.ReportSender;

/**
 * Main Global Application instance.
 *

 */
@ReportsCrashes(formKey = "",
		formUri = "http://service.survey-host.example/Remote/v1/AcraException/",
// SocketTimeout is converted to milleseconds
    socketTimeout = 50 /* seconds */ * 1000)

public class TodayVIP extends LibApp
{
	
	private ApplicationContentManager ACM = null;
	
	

	@Override
	public void onCreate()
	{ 
		super.onCreate();
		
		
		//initialize the preference from the preferred XML file
		PreferenceManager.setDefaultValues(this.getContext(), ApplicationSharedPreferences.PREFS_NAME, ContextWrapper.MODE_PRIVATE,R.xml.application_preferences, false);
		// The resource flag lets a build turn crash reporting on or off without changing code.
		if( this.getContext().getResources().getBoolean( R.bool.ACRAEnabled ))
		{
		        final ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
		        config.setFormUri( this.getContext().getResources().getString( R.string.HOST_NAME ) + "Remote/v1/AcraException/" );
		        
		        
		        // The config is set before init so that init uses this URI.
		        ACRA.setConfig(config);
		        ACRA.init(this);
		        HashMap<ReportField, String> mapping = new HashMap<ReportField, String>();
		        
		        mapping.put( ReportField.APP_VERSION_NAME, this.getContext().getResources().getString( R.string.applicationid) );
		        
		        // Clears the senders set up during init, so reports go only to the JsonSender
		        // added below.
		        ErrorReporter.getInstance().removeAllReportSenders();
		        ErrorReporter.getInstance();
		        ReportSender RS = new JsonSender(this.getContext().getResources().getString( R.string.HOST_NAME ) + "Remote/v1/AcraException/", mapping);

		        ErrorReporter.getInstance().addReportSender( RS );
		        
		        
		        
		}


}
}
