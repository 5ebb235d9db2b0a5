package au.com.nordalix.library.DbClasses;

import java.io.Serializable;

/**
 * Stored as JSON in the Channels Contents column, so these field names are the JSON keys.
 */
public class Contents  implements Serializable{

	// Text used for referring friends by e-mail
	
	public String ReferFriendsEmailSubject;
	public String ReferFriendsEmailBody;	
}
