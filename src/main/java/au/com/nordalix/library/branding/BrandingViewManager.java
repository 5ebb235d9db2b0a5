/*
 * Creates a BrandingManager for the given context and exposes it through a getter and a setter.
 * Exceptions from the manager's constructor propagate to the caller.
 */
package au.com.nordalix.library.branding;

import android.content.Context;
import android.view.View;

public class BrandingViewManager {
	private Context mcontext;
	private BrandingManager bm=null;
	
	
	public BrandingViewManager(Context context,View view,Extrareseach_screens EScreen) throws Exception {
		mcontext = context;
		setBm(new BrandingManager(mcontext));
		// Every listed screen breaks straight away and OpenEndedScreen has no case, so the screen
		// value does not change what the constructor builds.
		switch (EScreen) {
	        case AudioPodScreen: break;
	        case AudioSingleAnswerScreen: break;
	        case ChannelSelectionScreen: break;
	        case LoginScreen: break;
	        case MultiplAnswerScreen: break;
	        case RegistrationCompleteScreen: break;
	        case SingleAnswerScreen: break;
	        case Splashscreen: break;
	        case TextInstructionalScreen: break;
	    	
	    	}
	}


	public BrandingManager getBm() {
		return bm;
	}


	public void setBm(BrandingManager bm) {
		this.bm = bm;
	}


	
	
}
