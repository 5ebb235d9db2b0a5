/*
 * Serializable holder of schedule dates and a time zone, all kept as plain Strings.
 */
package au.com.nordalix.library.DbClasses;

import java.io.Serializable;

public class Schedule implements Serializable {	

	public String StartDate;
	public String EndDate;
	public String ClientViewDate;
	public String RegistrationCutOffDate;
	public String TimeZone;
	 
	
}
