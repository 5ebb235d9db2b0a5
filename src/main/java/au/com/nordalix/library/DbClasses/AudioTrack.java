/*
 * Plain serializable data holder for an audio track: id, artist, title, file name, two date
 * strings and a Seconds count.
 */
package au.com.nordalix.library.DbClasses;

import java.io.Serializable;

public class AudioTrack implements Serializable {

	public long  Id;
	public String  Artist;
	public String  Title;
	public String  Filename;
	public String  DateCreated;
	public String  DateModified;
	public int  Seconds;
	
	
	

}
