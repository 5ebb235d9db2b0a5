package au.com.nordalix.library.utilities;

import java.io.Serializable;

/**
 * AuthenticationReply : Container object used for the Authentication response.
 * When a web services is called to authenticate it is returned as a json string containing this object.
 */
public final class AuthenticationReply implements Serializable{
	public long PersonId;
	public String AuthToken; 
}
