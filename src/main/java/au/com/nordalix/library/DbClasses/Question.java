/*
 * Serializable data holder for one question, grouping its scalar fields with a nested AudioTrack,
 * BurnButtons, a list of Choice objects and an AudioTrack playlist; each nested type is
 * Serializable, so the whole graph serializes together.
 */
package au.com.nordalix.library.DbClasses;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable  {	

	public long  Id; 
	public String  Name;
	public String  Category;
	public String  QuestionType;
	public String  Text;
	public int  Position;
	public String  Progression;
	public Boolean  Required; 
	public long  SurveyId;
	public String  DateCreated;
	public String  DateModified;
	public AudioTrack  Audio;
	public BurnButtons  BurnButtons; 
	public ArrayList<Choice>  Choices;
	public ArrayList<AudioTrack>  AudioPlaylist;

	
	
}
