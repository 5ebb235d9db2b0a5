/*
 * Serializable set of error message texts, one public String field per error kind. getText maps a
 * name to the matching field's value. Names are compared case-sensitively with equals, and an
 * unknown name yields the caller's fallback text.
 */
package au.com.nordalix.library.content;

import java.io.Serializable;

public class  Exceptions implements Serializable{


    public String WebService_Error;
    public String Authentication_Error;
    public String Cache_Error;
    public String Zip_Error;
    public String Download_Error;
    public String Data_Error;
    public String Audio_Error;
    public String MPlayer_Error;
    public String FileDownload_Error;
    public String GCM_Error;
    public String Error;
    public String Initialisation_Error;
    public String EmailPassword_Error;
    public String ServerAuthentication_Error;
    public String NetworkAccount_Error;
    public String Account_Error;
    public String Network_Error;
    public String Sync_Error;
    public String Configuration_Error;
    public String Application_Error;
    public String Application_Quit;


    /**
     * Returns the value of the field whose name exactly matches Name, or FallbackText when no
     * branch matches; a null Name throws NullPointerException. Every branch tests a different
     * literal, so at most one fires. For example, getText("Zip_Error", "x") returns Zip_Error even
     * when that field is null, while getText("zip_error", "x") returns "x".
     */
    public String getText(String Name,String FallbackText)
    {

        // The found flag, not the text, decides whether the fallback applies, so a matched field
        // that is null or empty is returned as it is.
        boolean found = false;
        String text = "";

        // All the checks run in sequence without early return; a later match could not overwrite
        // an earlier one because the literals differ.
        if (Name.equals("Audio_Error"))
        {
            text = this.Audio_Error;found = true;
        }
        if (Name.equals("Authentication_Error"))
        {
            text = this.Authentication_Error;found = true;
        }
        if (Name.equals("Cache_Error"))
        {
            text = this.Cache_Error;found = true;
        }
        if (Name.equals("Data_Error"))
        {
            text = this.Data_Error;found = true;
        }
        if (Name.equals("Error"))
        {
            text = this.Error;found = true;
        }
        if (Name.equals("FileDownload_Error"))
        {
            text = this.FileDownload_Error;found = true;
        }
        if (Name.equals("GCM_Error"))
        {
            text = this.GCM_Error;found = true;
        }
        if (Name.equals("Initialisation_Error"))
        {
            text = this.Initialisation_Error;found = true;
        }
        if (Name.equals("MPlayer_Error"))
        {
            text = this.MPlayer_Error;found = true;
        }
        if (Name.equals("Sync_Error"))
        {
            text = this.Sync_Error;found = true;
        }
        if (Name.equals("WebService_Error"))
        {
            text = this.WebService_Error;found = true;
        }
        if (Name.equals("Zip_Error"))
        {
            text = this.Zip_Error;found = true;
        }
        if (Name.equals("EmailPassword_Error"))
        {
            text = this.EmailPassword_Error;found = true;
        }

        if (Name.equals("NetworkAccount_Error"))
        {
            text = this.NetworkAccount_Error;found = true;
        }

        if (Name.equals("Account_Error"))
        {
            text = this.Account_Error;found = true;
        }

        if (Name.equals("ServerAuthentication_Error"))
        {
            text = this.ServerAuthentication_Error;found = true;
        }

        if (Name.equals("Network_Error"))
        {
            text = this.Network_Error;found = true;
        }
        if (Name.equals("Configuration_Error"))
        {
            text = this.Configuration_Error;found = true;
        }
        if (Name.equals("Application_Error"))
        {
            text = this.Application_Error;found = true;
        }
        if (Name.equals("Application_Quit"))
        {
            text = this.Application_Quit;found = true;
        }




        // Reached after every check; only a name that matched no literal falls back here.
        if (found == false)
        {
            text = FallbackText;
        }


        return text;
    }

}
