/*
 * Serializable login page texts plus a list of configurable Button entries, with helpers that copy
 * chosen texts onto Android views. LoadButton searches Buttons by name and stores the matched URL
 * in the view's tag. LoadButtonText and LoadText pick fixed fields by name. Each helper falls back
 * to the caller's text when nothing matches.
 */
package au.com.nordalix.library.content;

import android.content.Context;
import android.widget.TextView;

import au.com.nordalix.library.utilities.Strings;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginPage implements Serializable {


    public String Welcome;
    public String EmailAddressHint;
    public String PasswordHint;
    public String RememberMe;
    public String Login;
    public String Cancel;
    public String InvalidEmailAddress;
    public String PasswordCannotBeBlank;
    public String ForgotPasswordLinkText;
    public String ForgotPasswordLinkUrl;
    public String NotAMember;
    public String YouNeedToRegister;
    public String RegistrationLinkText;
    public String RegistrationLinkUrl;
    public String NoThanks;
    public String Enter;
    /**
     * Must be non-null before LoadButton runs, because the loop iterates it directly.
     */
    public ArrayList<Button> Buttons ;



    /**
     * Set as a side effect of each LoadButton call, and otherwise only through setMcontext.
     */
    private Context mcontext;

    /**
     * Every entry is checked, so when several entries share Name the last one's Text and Url win.
     * The Url goes into the button's tag. With no match the button shows FallbackText and is
     * disabled.
     */
    public void LoadButton(Context context,android.widget.Button button,String Name,String FallbackText)
    {
        boolean found = false;
        setMcontext(context);
           for (Button item:Buttons) {

            // An entry with a null Name throws NullPointerException here.
            if (item.Name.equals(Name))
            {
                button.setText(item.Text); button.setTag(item.Url); found = true;
            }
        }

        if (found == false)
        {
            button.setText(FallbackText); button.setEnabled(false);
        }


    }


    /**
     * Only the name Login is recognised; any other name sets FallbackText.
     */
    public void LoadButtonText(android.widget.Button button, String Name, String FallbackText)
    {

        boolean found = false;

        if (Name.equals("Login"))
        {
            button.setText(this.Login);found = true;
        }

        if (found == false)
        {
            button.setText(FallbackText);
        }


    }

    public void LoadText(TextView text, String Name, String FallbackText)
    {

        boolean found = false;

        if (Name.equals("Login"))
        {
            text.setText(this.Login);found = true;
        }
        if (Name.equals("Cancel"))
        {
            text.setText(this.Cancel);found = true;
        }
        // The key forgotpasswordText differs from the field name ForgotPasswordLinkText, so
        // callers must pass this exact key.
        if (Name.equals("forgotpasswordText"))
        {
            text.setText(this.ForgotPasswordLinkText);found = true;
        }
        if (Name.equals("Welcome"))
        {
            text.setText(this.Welcome);found = true;
        }

        if (Name.equals("NotAMember"))
        {
            text.setText(this.NotAMember);found = true;
        }
        if (Name.equals("YouNeedToRegister"))
        {
            text.setText(this.YouNeedToRegister);found = true;
        }
        if (Name.equals("RegistrationLinkText"))
        {
            text.setText(this.RegistrationLinkText);found = true;
        }
        if (Name.equals("NoThanks"))
        {
            text.setText(this.NoThanks);found = true;
        }



        if (found == false)
        {
            text.setText(FallbackText);
        }


    }

    /**
     * Uses the Login caption as the title and passes it with a single space through
     * Strings.FormattedString.
     */
    public String GetTitle(){return  Strings.FormattedString( Login, " " ); }


    public Context getMcontext() { return mcontext;    }
    public void setMcontext(Context  _mcontext) { mcontext = _mcontext;   }

}
