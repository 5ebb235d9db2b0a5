/*
 * Serializable data holder for one choice of a question, linked by QuestionId, with position,
 * code, timestamps and a branch question id; toString shows Name.
 */
package au.com.nordalix.library.DbClasses;

import java.io.Serializable;

public class Choice implements Serializable {

	public long  Id;
	public String  Name;
	public String  Code;
	public int  Position;
	public long QuestionId;
	public long TemplateChoiceId;
	public String DateCreated;
	public String DateModified;
	public long BranchQuestionId;
	
	
	
	@Override
	public String toString() 
	{
	  return Name; 
	}
	
}
