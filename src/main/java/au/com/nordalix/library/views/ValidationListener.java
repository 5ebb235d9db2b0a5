/*
 * Called by the host for each Next press to get the next page.
 */
package au.com.nordalix.library.views;

public interface ValidationListener {
	PageToken onValidate();
}
