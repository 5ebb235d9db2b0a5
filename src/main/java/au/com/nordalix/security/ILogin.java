/*
 * Receives the user name and person id when login finishes.
 */
package au.com.nordalix.security;

import android.content.Context;

public interface ILogin {
	public void Logincomplete(Context context, String Username, long PersonId);

}
