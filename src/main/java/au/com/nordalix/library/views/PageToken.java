/*
 * Carries a validation result and the next question id to branch to.
 */
package au.com.nordalix.library.views;

public class PageToken {
	public PageToken(boolean Validation,int NextPage){
		_Validation=Validation;
		_NextPage=NextPage;
	}
	public boolean _Validation;
	public int _NextPage;
}
