/*
 * Pairs a validation flag with a next-page number, both set by the constructor.
 */
package au.com.nordalix.views;

public class PageToken {

	public boolean _Validation;
	public int _NextPage;
	
	public PageToken(boolean Validation, int NextPage)
	{
		this._Validation = Validation;
		this._NextPage = NextPage;
	}
}
