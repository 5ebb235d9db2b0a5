/*
 * Serializable text for a songs page; LoadText fills a TextView from it.
 */
package au.com.nordalix.library.content;

import android.widget.TextView;

import au.com.nordalix.library.utilities.Strings;

import java.io.Serializable;

public class   ListenToSongsPage implements Serializable {


    public String Title;



    /**
     * Only the name Title is recognised, and it sets Strings.FormattedString(Title, " ") on the
     * view; any other name sets FallbackText.
     */
    public void LoadText(TextView text, String Name, String FallbackText)
    {

        boolean found = false;

        if (Name.equals("Title"))
        {
            text.setText(Strings.FormattedString(this.Title, " "));found = true;
        }

        if (found == false)
        {
            text.setText(FallbackText);
        }


    }


}
