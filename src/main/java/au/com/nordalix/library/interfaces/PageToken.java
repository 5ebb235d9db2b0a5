/*
 * Plain holder pairing a validation result with a next-page index; both fields are public and
 * mutable.
 */
package au.com.nordalix.library.interfaces;

public class PageToken {
	
	public boolean _Validation;
	public int _NextPage;
	
	public PageToken(boolean Validation, int NextPage)
	{
		_Validation = Validation;
		_NextPage = NextPage;
	}

}
