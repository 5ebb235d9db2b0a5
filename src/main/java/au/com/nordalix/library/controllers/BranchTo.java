/*
 * Pairs a choice id with a branch id in two public fields.
 */
package au.com.nordalix.library.controllers;

public class BranchTo 
{
	public BranchTo(long _choiceid, long _branchid)
	{
		choiceid = _choiceid;
		branchid = _branchid;
	}
	public long choiceid;
	public long branchid;
}
