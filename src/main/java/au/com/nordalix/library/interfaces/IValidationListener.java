/*
 * Contract for a page check returning a PageToken with validity and next page.
 */
package au.com.nordalix.library.interfaces;

public interface IValidationListener {
	
	
	public PageToken onValidate();
	
}
