package au.com.nordalix.library.utilities;

public class Strings {

	public Strings(){
		
	}
	
	/**
	 * Method to split an intended string and return a formatted string. The second part is
	 * used as the format string and the first part as its argument. If the text does not split,
	 * it is returned as is.
	 * @param _textstring text to be split
	 * @param _seperator separator regular expression
	 * @return String result
	 */
	public static String FormattedString(String _textstring, String _seperator){
		String result = "";
		// _seperator is a regular expression, so "|" or "." must be escaped. Example: "5|%s items"
		// split on "\\|" gives "5 items".
		String[] splitstring = _textstring.split(_seperator);

		// Only the first two parts are used; any further parts are dropped.
		if (splitstring.length > 1)
      	  result = String.format(splitstring[1], splitstring[0]);
      else   
      	result = _textstring;

		return result;
	}
}
