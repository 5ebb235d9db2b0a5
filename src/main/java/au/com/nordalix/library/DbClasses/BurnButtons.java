/*
 * Serializable set of four button settings, each pairing a boxed Boolean show flag with its text;
 * the flags stay null until set.
 */
package au.com.nordalix.library.DbClasses;

import java.io.Serializable;

public class BurnButtons implements Serializable {

	public Boolean  ShowNotTired;
	public String  NotTiredText;
	public Boolean  ShowLittleTired;
	public String  LittleTiredText;
	public Boolean  ShowVeryTired;
	public String  VeryTiredText;
	public Boolean  ShowUnfamiliar;
	public String  UnfamiliarText;
	

}
