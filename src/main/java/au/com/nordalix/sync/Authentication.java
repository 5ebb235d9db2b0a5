/*
 * Holds an integer response code together with a token string, both as public fields.
 */
package au.com.nordalix.sync;

public class Authentication {
	public Integer _Response;
	public String _Token;
	public Authentication(Integer Response,String Token)
	{
		_Response=Response;
		_Token=Token;
	}

}
