/*
 * Serializable name, caption and URL for one button; LoginPage finds an entry by Name and applies
 * its Text and Url.
 */
package au.com.nordalix.library.content;

import java.io.Serializable;

public class Button implements Serializable {

    public String Name;
    public String Text;
    public String Url;

}
