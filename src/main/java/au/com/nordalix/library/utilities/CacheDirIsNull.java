/*
 * Checked exception whose fixed message reports a null cache directory and advises reinstalling.
 */
package au.com.nordalix.library.utilities;

public class CacheDirIsNull extends Exception {
   public CacheDirIsNull() {
       super("The Cache Directory on this device was reported as NULL! " +
             "Please try uninstalling the application and reinstall.");
   }
}
