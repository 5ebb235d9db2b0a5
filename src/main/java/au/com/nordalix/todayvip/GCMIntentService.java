package au.com.nordalix.todayvip;

import android.content.Context;
import android.content.Intent;

import au.com.nordalix.library.gcma.CommonUtilities;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push registration and messages (GCM looks for <package>.GCMIntentService).
 * A message is kept in CommonUtilities; ApplicationActivity prompts for it when next created.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        CommonUtilities.registrationId = registrationId;
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        CommonUtilities.notiTitle = intent.getStringExtra("title");
        CommonUtilities.notiType = intent.getStringExtra("type");
        CommonUtilities.notiMsg = intent.getStringExtra("message");
        CommonUtilities.notiUrl = intent.getStringExtra("url");
        CommonUtilities.notificationReceived = true;
    }
}
