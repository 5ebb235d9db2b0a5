/*
 * Serializable survey-completion texts with helpers that copy them onto buttons and text views by
 * name. GetTitle builds a title by splitting the Title string.
 */
package au.com.nordalix.library.content;

import android.widget.TextView;

import au.com.nordalix.library.utilities.Strings;

import java.io.Serializable;

public class  SurveyCompletedPage implements Serializable {

    public String Title;
    public String ThankYou;
    public String ListenToSongs;
    public String ReferAFriend;


    public void LoadButton(android.widget.Button button,String Name,String FallbackText)
    {

        boolean found = false;
        if (Name.equals("ListenToSongs"))
        {
            button.setText(this.ListenToSongs); found = true;
        }
        if (Name.equals("ReferAFriend"))
        {
            button.setText(this.ReferAFriend);found = true;
        }

        if (found == false)
        {
            button.setText(FallbackText);
        }


    }

    /**
     * In this method Title goes through Strings.FormattedString, not through GetTitle.
     */
    public void LoadText(TextView text, String Name, String FallbackText)
    {



        boolean found = false;
        if (Name.equals("Title"))
        {
            text.setText(Strings.FormattedString(this.Title," "));found = true;
        }
        if (Name.equals("ThankYou"))
        {
            text.setText(this.ThankYou);found = true;
        }



        if (found == false)
        {
            text.setText(FallbackText);
        }


    }

    /**
     * Splits Title on spaces. With two or more pieces, the second is used as a format string and
     * the first as its argument, and any pieces after the second are dropped. For example, "Done
     * %s!" gives format("%s!", "Done"), which is "Done!". A Title with no space is returned
     * unchanged, and a null Title throws NullPointerException.
     */
    public String GetTitle()
    {
        String[] splitstring = Title.split(" ");

        String result = "";

        if (splitstring.length > 1)
        {
            result = String.format(splitstring[1], splitstring[0]);
        }
        else
        {
            result = this.Title;
        }

        return result;
    }
}
