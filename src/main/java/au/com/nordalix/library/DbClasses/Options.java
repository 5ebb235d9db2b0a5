/*
 * Serializable holder of feature switches as boxed Booleans, which stay null until set, plus an
 * int MaxIdleSongRatings count.
 */
package au.com.nordalix.library.DbClasses;

import java.io.Serializable;

public class Options implements Serializable {

	public  Boolean EnableBurnButtons;
	public  Boolean EnableSystemCheck;
	public  Boolean EnableProgressBar;
	public  Boolean ShowSongSummaryAtEnd;
	public  int MaxIdleSongRatings;
	public  Boolean RandomSongLists;     
	
}
