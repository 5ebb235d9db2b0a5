/*
 * Pairs a success flag with an error message; the constructor sets both, and both stay public and
 * mutable.
 */
package au.com.nordalix.library.content;

public class ApplicationContentResponse  {
     public ApplicationContentResponse (boolean _Result,String _ErrMsg)
     {
         Result = _Result;
         ErrMsg = _ErrMsg;

     }
    public boolean Result;
    public String ErrMsg;
}
