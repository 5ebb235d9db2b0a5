/*
 * Plain holder for an authentication outcome, exposing the token, person id and error text as
 * public fields.
 */
package au.com.nordalix.library.sync;

public class AuthenticationResponse {
	public long personid;
	public String Token;
	public String ErrMsg;
	
	public AuthenticationResponse(String _Token,Long personId,String _ErrMsg){
		personid=personId;
		Token=_Token;
		this.ErrMsg=_ErrMsg;
	}
}
