/*
 * Serializable texts for a channels page.
 */
package au.com.nordalix.library.content;

import au.com.nordalix.library.utilities.Strings;

import java.io.Serializable;

public class ChannelsPage implements Serializable {

    public String Title;
    public String RetrievingData;
    public String SurveyAvailable;
    public String NoSurvey;
    public String RefreshHint;

    /**
     * Passes Title with a single-space argument to Strings.FormattedString and returns its result.
     */
    public String GetTitle()
    {
        return Strings.FormattedString( Title, " " );
    }
}
