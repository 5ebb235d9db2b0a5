/*
 * Shows a message in a non-cancelable alert titled with the application name string, which only
 * its OK button closes. The last dialog built is kept in a field so the button handler and
 * finalize can dismiss it.
 */
package au.com.nordalix.library.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

public class MessageDialog {
	private Context mcontext = null;
	
	private AlertDialog.Builder alertDialogBuilder;
	private AlertDialog alertDialog;

	public MessageDialog(Context context){
		mcontext = context;
	}
	public void DisplayDialog(String msg){
		alertDialogBuilder = new AlertDialog.Builder(mcontext);
		alertDialogBuilder.setTitle(LibApp.getContext().getResources().getString(R.string.application_name));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// This refers to the field, which is assigned below before show(), so it is set by
				// the time a click can arrive.
				alertDialog.dismiss();
			}
		});
		
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
		
	@Override
	public void finalize(){
		if( (alertDialog != null)&&(alertDialog.isShowing()==true) ) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
}
