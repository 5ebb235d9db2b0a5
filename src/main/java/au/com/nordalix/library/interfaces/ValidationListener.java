/*
 * Same single-method contract as IValidationListener: onValidate returns a PageToken.
 */
package au.com.nordalix.library.interfaces;

public interface ValidationListener {
	
	
	public PageToken onValidate();
	
}
