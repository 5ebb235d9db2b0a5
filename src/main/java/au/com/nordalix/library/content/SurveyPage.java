/*
 * Serializable survey page texts; GetTitle passes Title with a single space to
 * Strings.FormattedString, and GetSliderNotMovedMessage returns its field unchanged.
 */
package au.com.nordalix.library.content;

import au.com.nordalix.library.utilities.Strings;

import java.io.Serializable;

public class  SurveyPage  implements Serializable {

    public String Title;
    public String SliderNotMovedMessage;


    public String GetTitle()
    {
        return  Strings.FormattedString(Title," ");
    }

    public String GetSliderNotMovedMessage()
    {
        return  this.SliderNotMovedMessage;
    }

}
