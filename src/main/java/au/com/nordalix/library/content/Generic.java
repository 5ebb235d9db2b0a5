/*
 * Serializable holder of five caption strings; LoadButton copies the one chosen by name onto an
 * Android button.
 */
package au.com.nordalix.library.content;

import java.io.Serializable;

public class   Generic implements Serializable {

    public String Next;
    public String Loading;
    public String Home;
    public String Login;
    public String Logout;

    /**
     * Matches Name case-sensitively against five literals. A match sets that field's value, even
     * if null, and any other name sets FallbackText, so setText always runs once. A null Name
     * throws NullPointerException.
     */
    public void LoadButton(android.widget.Button button, String Name, String FallbackText)
    {

        boolean found = false;

        if (Name.equals("Next"))
        {
            button.setText(this.Next);found = true;
        }
        if (Name.equals("Loading"))
        {
            button.setText(this.Loading);found = true;
        }
        if (Name.equals("Home"))
        {
            button.setText(this.Home);found = true;
        }
        if (Name.equals("Login"))
        {
            button.setText(this.Login);found = true;
        }
        if (Name.equals("Logout"))
        {
            button.setText(this.Logout);found = true;
        }

        if (found == false)
        {
            button.setText(FallbackText);
        }


        }

}
