/*
 * Runs the app's login screen. On a fresh launch it shows a timed splash dialog, can register the
 * device for push messages when a resource flag and a user preference both allow it, and acts on
 * any pending notification. Each resume re-inflates the layout, reloads localised text and
 * branding through ApplicationContentManager, and restores the saved user from PersistentUser and
 * the account manager. The full-screen login dialog passes the entered details to LoginManager,
 * which reports back through Logincomplete. On success the per-user database is checked and the
 * channels screen is started. The user name, person id and remember-me flag live in fields that
 * onPause saves again.
 */
package au.com.nordalix.todayvip;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.branding.BrandedImageView;
import au.com.nordalix.library.branding.BrandingManager;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.controllers.ApplicationViewManager;
import au.com.nordalix.library.gcma.CommonUtilities;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.persistence.persistenceManager;
import au.com.nordalix.library.providers.DatabaseHelper;
import au.com.nordalix.library.utilities.AccountUtils;
import au.com.nordalix.library.utilities.ErrorUtils;
import au.com.nordalix.library.utilities.MessageDialog;
import au.com.nordalix.library.utilities.Utils;
import au.com.nordalix.library.utilities.dbUtils;
import au.com.nordalix.library.views.ChannelsManagerActivity;
import au.com.nordalix.library.views.CustomSettingsHeader;
import au.com.nordalix.library.views.ValidationListener;
import au.com.nordalix.library.views.Webviewer;
import au.com.nordalix.providers.DatabaseProviderAdapter_todayvip;
import au.com.nordalix.security.ILogin;
import au.com.nordalix.security.LoginManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;

public class ApplicationActivity extends CustomSettingsHeader implements IApplicationView, ILogin,IApplicationContent {

    /**
     * Push registration id sent with each login. onCreate resets it to null, and it stays null
     * when push is turned off or registration throws.
     */
    private String GCMregId = "";
    /**
     * Static, so it outlives this instance. It is set to true only when the user accepts a
     * new-survey notification.
     */
    public static Boolean SyncAtStart = false;
    /**
     * Static flag set when the user declines an immediate cache refresh from a notification,
     * leaving the refresh for later.
     */
    public static Boolean RefreshCache = false;
    private BrandingManager BM = null;
    private ApplicationViewManager AVM = null;
    /**
     * Log tag taken from the package_name resource. It is used only for the verbose "Already
     * registered" message.
     */
    private String TAG = LibApp.getContext().getResources().getString(R.string.package_name);
    private CheckBox RememberMe;
    private String forgotpasswordurl;
    private static final int DIALOG_LOGIN = 1;
    private String LoadingText;
    private TextView   forgotpasswordText;
    private EditText   emailaddress;
    private EditText   password;
    private BrandedImageView header;
    private ApplicationContentManager ACM = null;
    private String invalidemailtext;
    private String invalidpasswordtext;
    private String RegisterURL;
    /**
     * Static progress dialog that NextButtonClick creates before each login attempt.
     */
    private static ProgressDialog dialog = null;
    /**
     * Non-null only while a splash dialog may be on screen; removeSplashScreen sets it back to
     * null.
     */
    protected Dialog mSplashDialog;
    private PersistentUser persistentUser;
    /**
     * Identity of the last user. onPostResume restores it from PersistentUser, Logincomplete
     * overwrites it and onPause saves it again, so these three fields carry the user across
     * pauses.
     */
    private String musername;
    private long mpersonId;
    /**
     * Remember-me choice. It is kept on the account found by musername, not in PersistentUser.
     */
    private boolean mrememberme;
    /**
     * Icon for field errors. onStart gives it bounds, which setError needs before it can draw a
     * drawable.
     */
    private Drawable error_indicator;
    private  View.OnClickListener NextButtonListener ;

    public View.OnClickListener getNextButtonListener() {
        return NextButtonListener;
    }

    /**
     * Returns the listener it was given, so NextButtonClick can store and return the listener in
     * one expression.
     */
    public View.OnClickListener setNextButtonListener(View.OnClickListener nextButtonListener) {
        NextButtonListener = nextButtonListener;
        return nextButtonListener;
    }

    private TextView	   RegistrationLinkText;
    private TextView	   WelcomeText;
    private TextView	   NotAMemberText;
    private TextView	   YouNeedToRegisterText;
    private Button			   LogonButton;
    private Button 		   NoThanksButton;
    private Button			   PrivacyButton;
    private FrameLayout fragmentcontainer;
    private Button 		   RulesButton;
    private Button 		   BackButton;
    private Button 		   FAQButton;
    public ApplicationViewManager getAVM() {
        return AVM;
    }

    public void setAVM(ApplicationViewManager aVM) {
        AVM = aVM;
    }

    /**
     * Static, and replaced on every login. Logincomplete reads Authenticated and Response from the
     * latest instance.
     */
    private static LoginManager _LoginManager = null;

    /**
     * Back always finishes this activity outright.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

 /*
  * (non-Javadoc)
  * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
  * Creating the Menu to show the Settings option
  */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_application_preference, menu);
        menu.findItem(R.id.menu_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, ApplicationPreferenceActivity.class));
                break;
        }
        // Returns true for every item, so any other menu item is also reported as handled.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     * Shows the splash screen, sets the layout
     * and registers the device with GCM
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A null bundle means a fresh launch, so only then is the splash shown. On re-creation
            // a splash still referenced is removed before the layout is set.
            if (savedInstanceState == null) {
                showSplashScreen();
                setContentView(R.layout.application);
            }
            else {
                if (mSplashDialog != null) {
                    removeSplashScreen();
                }
                setContentView(R.layout.application);
            }
            GCMregId = null;
            // Make sure the device has the proper dependencies.
            if (LibApp.getContext().getResources().getBoolean(R.bool.GCMEnabled) && ApplicationSharedPreferences.CanReceiveCGMMessages(LibApp.getContext())) {
                try {
                    // These checks throw when the device or manifest lacks push support. Any throw
                    // lands in the catch below, which shows an error and finishes the activity.
                    GCMRegistrar.checkDevice(this);
                    GCMRegistrar.checkManifest(this);
                    // Get GCM registration id
                    GCMregId = GCMRegistrar.getRegistrationId(this);
                    // Check if regid already presents
                    if (GCMregId.length() == 0) {
                        // Registration is not present, register now with GCM
                        GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
                        GCMregId = GCMRegistrar.getRegistrationId(this);
                    }
                    else if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {
                        Log.v(TAG, "Already registered");
                    }

                    // A notification flagged before this activity started is handled once here.
                    // onNotification clears the flag.
                    if (CommonUtilities.notificationReceived) {
                        onNotification();
                    }
                }
                catch (Exception e) {
                    // Non-cancelable alert. Its OK button closes this activity, so a push setup
                    // failure ends the screen.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(LibApp.getContext().getResources().getString(R.string.db_name));
                    ErrorUtils ER = new ErrorUtils();
                    alertDialogBuilder.setMessage(ER.getText("GCM_Error", "GCM Error:") + e.getMessage());
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            ApplicationActivity.this.finish();
                        }
                    });
                    Dialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        } catch (Exception e ) {
            // On any other start-up failure, the content cache is cleared and reloaded first.
            // RaiseError then shows a message whose OK finishes the activity.
            refreshcache();
            RaiseError(new ErrorUtils().getText("Initialisation_Error","Oops! Unable to initialise the application. Please ensure you have an active connection."));
        }
    }

    /**
     * Clears the static flag first so the same notification is not handled twice. It then chooses
     * an action by the text of notiType; a type that matches none of the three checks does
     * nothing.
     */
    public void onNotification() {
        CommonUtilities.notificationReceived = false;
        AlertDialog.Builder mAlert;
        mAlert = new AlertDialog.Builder(this);
        mAlert.setCancelable(true);
        mAlert.setTitle(CommonUtilities.notiTitle);
        // "upgrade" opens the store app with the package named in notiUrl. If no app handles the
        // market scheme it falls back to the store web page, then this activity finishes.
        if (CommonUtilities.notiType.equals("upgrade")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                                         Uri.parse("market://details?id=" + CommonUtilities.notiUrl)));
            }
            catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                                         Uri.parse("http://play.google.com/store/apps/details?id=" + CommonUtilities.notiUrl)));
            }
            finish();
        }
        if (CommonUtilities.notiType.equals("newsurvey")) {
            mAlert.setTitle(CommonUtilities.notiTitle);
            mAlert.setMessage(CommonUtilities.notiMsg);
            // Yes only raises SyncAtStart; No dismisses and changes nothing.
            mAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SyncAtStart = true;
                    dialog.dismiss();
                }
            });
            mAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            mAlert.show();
        }
        if (CommonUtilities.notiType.equals("refreshcache")) {
            mAlert.setTitle(CommonUtilities.notiTitle);
            mAlert.setMessage(CommonUtilities.notiMsg);
            // Yes refreshes the content cache at once. No instead sets the static RefreshCache
            // flag.
            mAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    refreshcache();
                    dialog.dismiss();
                }
            });
            mAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RefreshCache = true;
                    dialog.dismiss();
                }
            });

            mAlert.show();
        }
    }

    /**
     * Replaces the shared ACM with a fresh manager, empties its stored content and loads it again.
     */
    protected void refreshcache() {
        ACM = new ApplicationContentManager(this);
        ACM.clear();
        ACM.Load();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        fragmentcontainer = (FrameLayout)this.findViewById(R.id.fragmentcontainer);
        NotAMemberText = (TextView)findViewById(R.id. NotAMember );
        YouNeedToRegisterText = (TextView)findViewById(R.id.YouNeedToRegister);
        RegistrationLinkText = (TextView)findViewById(R.id.RegistrationLinkText);
        LogonButton = (Button)findViewById(R.id.LogonButton);
        NoThanksButton = (Button)findViewById(R.id.NoThanks);
        PrivacyButton = (Button)findViewById(R.id.Privacy);
        RulesButton = (Button)findViewById(R.id.Rules);
        FAQButton = (Button)findViewById(R.id.FAQ);
        // The drawable gets explicit bounds here because setError with an icon draws it using its
        // existing bounds.
        error_indicator = getResources().getDrawable(R.drawable.serious );
        error_indicator.setBounds(new Rect(0, 0, error_indicator.getIntrinsicHeight(), error_indicator.getIntrinsicWidth()));
        setAVM(new ApplicationViewManager(this));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Every resume re-inflates the layout, which makes new views. Each reference is therefore
        // looked up again, since the ones found in onStart belong to the layout just replaced.
        setContentView(R.layout.application);
        fragmentcontainer = (FrameLayout)this.findViewById(R.id.fragmentcontainer);
        NotAMemberText = (TextView)findViewById(R.id. NotAMember );
        YouNeedToRegisterText = (TextView)findViewById(R.id.YouNeedToRegister);
        RegistrationLinkText = (TextView)findViewById(R.id.RegistrationLinkText);
        LogonButton = (Button)findViewById(R.id.LogonButton);
        NoThanksButton = (Button)findViewById(R.id.NoThanks);
        PrivacyButton = (Button)findViewById(R.id.Privacy);
        RulesButton = (Button)findViewById(R.id.Rules);
        FAQButton = (Button)findViewById(R.id.FAQ);

        persistentUser = new PersistentUser(LibApp.getContext());
        // Load returns true only when a saved user exists. Only then are the name, id and account
        // remember-me flag restored and the inherited NextButton wired to open settings.
        if (persistentUser.Load()) {
            musername = persistentUser._UserName;
            mpersonId = persistentUser._PersonId;
            final AccountManager accountManager = AccountManager.get(this);
            final Account account = AccountUtils.getAccountbyName(accountManager, musername);
            mrememberme = AccountUtils.getAccountRememberMe(accountManager, account);
            NextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ShowSettings();
                }
            });
        }
        final ProgressBar waitcursor = (ProgressBar) findViewById(R.id.progressBar2);
        // Language and branding are applied only when the layout contains progressBar2; the
        // spinner is hidden first.
        if (waitcursor != null) {
            waitcursor.setVisibility(View.GONE);
            ApplyLanguage();
            ApplyBranding();
            new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            };
        }
    }

    protected void ShowSettings() {
        startActivity(new Intent(this, ApplicationPreferenceActivity.class));
    }

    /**
     * Turns the inherited NextButton into a 30-pixel settings icon, hides the inherited title and
     * loads the logo. A logo failure goes to RaiseError, which finishes the activity.
     */
    private void ApplyBranding() {
        NextButton.setText("");
        NextButton.setBackgroundResource(android.R.drawable.ic_menu_preferences);
        NextButton.setWidth(30);
        title.setVisibility(View.INVISIBLE);
        try {
            this.Logo.Load("application/logo.png");
        } catch (Exception e) {
            RaiseError(e.getMessage());
        }

    }

    /**
     * Public with a single View parameter so a layout onClick attribute can bind to it. It copies
     * the checkbox state into mrememberme.
     */
    public void RememberMeclicked(View v) {
        mrememberme = ((CheckBox)v).isChecked();
    }

    /**
     * Loads content into a new ACM and fills the login-page labels and buttons by key. It also
     * keeps the registration URL for Register and the loading text for the progress dialog.
     */
    private void ApplyLanguage() {
        ACM = new ApplicationContentManager(this);
        ACM.Load();
        ACM.LoginPage.LoadButtonText(LogonButton, "Login", "Login *");
        ACM.LoginPage.LoadButton(LibApp.getContext(), PrivacyButton, "PrivacyPolicyButton", "Privacy *");
        ACM.LoginPage.LoadButton(LibApp.getContext(), RulesButton, "RulesButton", "Rules *");
        ACM.LoginPage.LoadButton(LibApp.getContext(), FAQButton, "FaqButton", "FAQ *");
        ACM.LoginPage.LoadText(NotAMemberText, "NotAMember", "Not A Member *");
        ACM.LoginPage.LoadText(YouNeedToRegisterText, "YouNeedToRegister", "You Need To Register with a station near you *");
        ACM.LoginPage.LoadText(RegistrationLinkText, "RegistrationLinkText", " Registration *");
        RegisterURL = ACM.LoginPage.RegistrationLinkUrl;
        LoadingText = ACM.Generic.Loading;
    }

    /**
     * Opens the in-app web viewer at the URL stored as the clicked view's tag. The tag must be a
     * String, or the cast throws.
     */
    public void UrlClickHandler(View target) {
        Intent aintent = new Intent(this, Webviewer.class);
        aintent.putExtra("URL", (String)target.getTag());
        startActivity(aintent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the logo bitmap while paused. ApplyBranding loads it again on the next resume.
        this.Logo.setImageBitmap(null);
        // Saves the current name and id whether or not a login happened in this session.
        persistentUser = new PersistentUser(LibApp.getContext());
        persistentUser.Save(musername, mpersonId);
        persistentUser = null;

        // The remember-me flag is written to the account found by musername.
        final AccountManager accountManager = AccountManager.get(this);
        final Account account = AccountUtils.getAccountbyName(accountManager, musername);
        AccountUtils.setAccountRememberMe(accountManager, account, mrememberme);
    }

    /**
     * Shows a non-cancelable branded splash and posts its removal 3000 ms later. Any failure shows
     * the initialisation error, which finishes the activity.
     */
    protected void showSplashScreen() {

        try {
            mSplashDialog = new Dialog(this, R.style.SplashScreen);
            mSplashDialog.setContentView(R.layout.splashscreen);
            BrandedImageView splashLogo = (BrandedImageView)mSplashDialog.findViewById(R.id.SplashLogo);
            splashLogo.Load("application/splash_logo.png");
            mSplashDialog.setCancelable(false);
            mSplashDialog.show();
            // Created on the UI thread, so the delayed removal runs on the UI thread as well.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    removeSplashScreen();
                }
            }, 3000);
        } catch (Exception e) {
            RaiseError(new ErrorUtils().getText("Initialisation_Error", "Oops! Unable to initialise the application. Please ensure you have an active connection."));
        }
    }

    /**
     * The null check makes repeated calls harmless, for example the timer firing after onCreate
     * already removed the splash. Exceptions are swallowed so a late removal cannot crash.
     */
    protected void removeSplashScreen() {
        if (mSplashDialog != null) {
            try {
                BrandedImageView splashLogo = (BrandedImageView)mSplashDialog.findViewById(R.id.SplashLogo);
                // Releases the splash bitmap before the dialog is dismissed.
                splashLogo.setImageBitmap(null);
                mSplashDialog.dismiss();
                mSplashDialog = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Lets the push library release what it holds for this activity. Any failure is
            // ignored so super.onDestroy still runs.
            GCMRegistrar.onDestroy(this);
        } catch (Exception e1) {
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity. hidekeypad gets the input method
        // service through it.
        return getApplication();
    }


    @Override
    public FrameLayout getLinearLayout() {
        return fragmentcontainer;
    }

    @Override
    public Button getBackButton() {
        return BackButton;
    }

    @Override
    public TextView getCaption() {
        return null;
    }

    /**
     * Copies the current user's database into the app's external "Data" folder. Success shows a
     * toast; any exception is shown as a toast with its text.
     */
    public void BackupClick(View v) {

        try {
            File sdfolder = getExternalFilesDir("Data");
            DatabaseProviderAdapter_todayvip dpa = new DatabaseProviderAdapter_todayvip();
            // The database name is the db_name resource, an underscore and the person id; with
            // db_name "app" and person id 42 it is "app_42".
            dpa.dbHelper = new DatabaseHelper(LibApp.getContext().getResources().getString(R.string.db_name) + "_" + String.valueOf(mpersonId));
            if (dpa.copyDatabase(this, sdfolder)) {
                Toast.makeText(getBaseContext(), " Database Backedup Successfully", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void BrandingCacheClick(View v) {
    }

    @Override
    public FragmentManager getfragmentmanager() {
        return null;
    }

    @Override
    public persistenceManager getPersistenceManager() {
        return null;
    }

    @Override
    public void addovalidationlistner(ValidationListener listener) {
    }

    @Override
    public void removevalidationlistner(ValidationListener listener) {
    }

    /**
     * Turns the flag into "TRUE" or "FALSE" for LoginManager. It passes this activity as the
     * callback, and the result comes back through Logincomplete.
     */
    private void Login(String _username, String _password, String gCMregId, boolean rememberMe) {

        String RM = "FALSE";
        if (rememberMe) {
            RM = "TRUE";
        }
        _LoginManager = new LoginManager(LibApp.getContext(), this, _username, _password,
                                         gCMregId, RM);
        _LoginManager.Login();
    }

    /**
     * Uses the password field's window token, so password must already be set; LogonHandler sets
     * it.
     */
    protected void hidekeypad(View v) {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                                              INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(password.getWindowToken(),
                                             InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds a new full-screen login dialog on each call, with every label loaded fresh from ACM.
     * The content manager is released once the dialog is built.
     */
    public void LogonHandler(View v) {
        final Dialog logindialog  = new Dialog(this,R.style.Theme_Base_Dialog_Fullscreen);
        logindialog.setContentView(R.layout.logonfragment);
        ACM = new ApplicationContentManager(this);
        ACM.Load();
        invalidemailtext = ACM.LoginPage.InvalidEmailAddress;
        invalidpasswordtext = ACM.LoginPage.PasswordCannotBeBlank;
        Button login = (Button)logindialog.findViewById(R.id.btn_Login);
        login.setText(ACM.LoginPage.Enter);
        Button cancel = (Button)logindialog.findViewById(R.id.btn_Cancel);
        cancel.setText(ACM.LoginPage.Cancel);
        logindialog.setTitle(ACM.LoginPage.Login);
        this.WelcomeText = (TextView)logindialog.findViewById(R.id.welcome);
        ACM.LoginPage.LoadText(WelcomeText, "Welcome", "Welcome *");
        final AccountManager accountManager = AccountManager.get(this);
        // The remember-me state comes from the account for the current musername, so it follows
        // whichever user was last restored or logged in.
        final Account account = AccountUtils.getAccountbyName(accountManager, musername);
        mrememberme = AccountUtils.getAccountRememberMe(accountManager, account);
        RememberMe = (CheckBox)logindialog.findViewById(R.id.RememberMe);
        RememberMe.setText(ACM.LoginPage.RememberMe);
        RememberMe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mrememberme = ((CheckBox)v).isChecked();
            }
        });
        // Set after the listener is attached. setChecked does not fire an OnClickListener, so
        // mrememberme is not changed again here.
        RememberMe.setChecked(mrememberme);
        password = (EditText)logindialog.findViewById(R.id.tvpassword);
        password.setHint(ACM.LoginPage.PasswordHint);
        this.forgotpasswordText = (TextView)logindialog.findViewById(R.id.forgotpasswordText);
        ACM.LoginPage.LoadText(forgotpasswordText, "forgotpasswordText", "Forgotten password *");
        forgotpasswordurl = ACM.LoginPage.ForgotPasswordLinkUrl;
        forgotpasswordText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logindialog.dismiss();
                Intent aintent = new Intent(LibApp.getContext(), Webviewer.class);
                aintent.putExtra("URL", forgotpasswordurl);
                startActivity(aintent);
            }
        });
        // The stored account password is filled in only when remember-me is on; otherwise the
        // field is cleared.
        if (RememberMe.isChecked()) {
            password.setText(accountManager.getPassword(account));
        }
        else {
            TextKeyListener.clear(password.getText());
        }
        emailaddress = (EditText)logindialog.findViewById(R.id.tvemailaddress);
        emailaddress.setHint(ACM.LoginPage.EmailAddressHint);
        emailaddress.setText(musername);
        // Focus goes to password when a user name is known and non-empty, and to email when it is
        // null. An empty string moves focus to neither field.
        if (musername != null) {
            if (musername.length() != 0) {
                password.setFocusableInTouchMode(true);
                password.requestFocus();
            }
        }
        else {
            emailaddress.setFocusableInTouchMode(true);
            emailaddress.requestFocus();
        }
        BrandedImageView view = (BrandedImageView)logindialog.findViewById(R.id.Logo);
        try {
            view.Load("application/logo.png");
        } catch (Exception e) {
            RaiseError(e.getMessage());
        }
        // The spinner lives in the activity layout, not in the dialog, so this lookup assumes
        // progressBar2 exists.
        final ProgressBar waitcursor = (ProgressBar) findViewById(R.id.progressBar2);
        waitcursor.setVisibility(View.GONE);
        Button LoginButton = (Button)logindialog.findViewById(R.id.btn_Login);
        LoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mrememberme = RememberMe.isChecked();
                hidekeypad(v);
                String _username = emailaddress.getText().toString();
                String _password = password.getText().toString();
                // Email address Is wrong.
                if (!Patterns.EMAIL_ADDRESS.matcher(_username).matches()) {
                    String tmp = "<font color='#000000'>" + invalidemailtext + "</font>";
                    emailaddress.setError(Html.fromHtml(tmp));
                }
                else if (_password.equals("")) {
                    String tmp = "<font color='#000000'>" + invalidpasswordtext + "</font>";
                    password.setError(Html.fromHtml(tmp));
                }
                else {
                    // If Utils.isValidEmail rejects the name, nothing happens and the dialog stays
                    // open.
                    if (Utils.isValidEmail(_username)) {
                        final ProgressBar waitcursor = (ProgressBar) findViewById(R.id.progressBar2);
                        // The spinner is shown before login starts. Logincomplete hides it again
                        // on either failure path.
                        waitcursor.setVisibility(View.VISIBLE);
                        Login(_username, _password, GCMregId, RememberMe.isChecked());
                        logindialog.dismiss();
                    }
                }
            }
        });
        Button CancelButton = (Button)logindialog.findViewById(R.id.btn_Cancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logindialog.dismiss();
            }
        });
        // The listeners above use only strings copied into fields, so the content manager can be
        // dropped before the dialog is shown.
        ACM = null;
        logindialog.show();
    }

    /**
     * Opens the forgot-password page. forgotpasswordurl is set only by LogonHandler, so it is null
     * until the login dialog has been built once.
     */
    public void password(View v) {
        Intent aintent = new Intent(this, Webviewer.class);
        aintent.putExtra("URL", forgotpasswordurl);
        startActivity(aintent);
    }

    /**
     * Opens the registration page. ApplyLanguage sets RegisterURL on each resume.
     */
    public void Register(View v) {
        Intent aintent = new Intent(this, Webviewer.class);
        aintent.putExtra("URL", RegisterURL);
        startActivity(aintent);
    }

    /**
     * Builds a click listener that validates like the login dialog but with fixed messages. It
     * shows the static progress dialog before calling Login.
     */
    private android.view.View.OnClickListener NextButtonClick() {
        return setNextButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                String _username = emailaddress.getText().toString();
                String _password = password.getText().toString();

                // Email address Is wrong.
                if (!Patterns.EMAIL_ADDRESS.matcher(_username).matches()) {
                    emailaddress.setError("Oops! Invalid Email address");
                }
                else if (_password.equals("")) {
                    password.setError("Oops! Password cannot be blank!");
                }
                else {
                    if (Utils.isValidEmail(_username)) {
                        dialog = new ProgressDialog(ApplicationActivity.this);
                        dialog.setMessage(LoadingText);
                        dialog.show();
                        Login(_username, _password, GCMregId, RememberMe.isChecked());
                    }
                }
            }
        });
    }

    /**
     * On the keyboard's Next action it marks an empty field with error_indicator. It returns false
     * so the default Next handling, such as moving focus, still runs.
     */
    private abstract class EmptyTextListener implements TextView.OnEditorActionListener {

        private EditText et;

        public EmptyTextListener(EditText editText) {
            this.et = editText;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                String s = et.getText().toString();
                if (s.equals("")) {
                    et.setError("Oops! empty.", error_indicator);
                }
            }
            return false;
        }
    }

    /**
     * Unchecks RememberMe whenever the watched field becomes empty, so RememberMe must be set
     * before text changes.
     */
    private class InputValidator implements TextWatcher {

        private EditText et;

        private InputValidator(EditText editText) {
            this.et = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                RememberMe.setChecked(false);
            }
        }
    }

    /**
     * Sets the per-user database name before starting the channels screen. The name uses
     * mpersonId, not the personId argument; Logincomplete assigns mpersonId first, so the two
     * match.
     */
    private void showchannelsmanager(Context context, String username, long personId, boolean AutoSync) {
        String dbname = LibApp.getContext().getResources().getString(R.string.db_name) + "_" + String.valueOf(mpersonId);
        dbUtils.setApplicationDatabasename(dbname);
        Intent aintent = new Intent(context, ChannelsManagerActivity.class);
        aintent.putExtra("username", username);
        aintent.putExtra("personid", personId);
        aintent.putExtra("AutoSync", AutoSync);
        startActivity(aintent);
    }
    /**
     * Stores the returned identity first, because CheckDatabaseStatus and showchannelsmanager both
     * build the database name from mpersonId. After a successful login with a usable database,
     * AutoSync is true only when the network is available.
     */
    @Override
    public void Logincomplete(Context context, String Username, long PersonId) {
        musername = Username;
        mpersonId = PersonId;
        if (_LoginManager.Authenticated) {
            if (CheckDatabaseStatus()) {
                if (Utils.isNetworkAvailable(context)) {
                    showchannelsmanager(context, Username, mpersonId, true);
                }
                else {
                    showchannelsmanager(context, Username, mpersonId, false);
                }
            }
            else {
                final ProgressBar waitcursor = (ProgressBar) findViewById(R.id.progressBar2);
                waitcursor.setVisibility(View.GONE);
                new MessageDialog(this).DisplayDialog("Database Error");
            }

        }
        else {
            final ProgressBar waitcursor = (ProgressBar) findViewById(R.id.progressBar2);
            waitcursor.setVisibility(View.GONE);
            MessageDialog md = new MessageDialog(this);
            // A failed login with no server response shows a fixed "unable to contact" message
            // instead of the server error.
            if (_LoginManager.Response != null) {
                md.DisplayDialog(_LoginManager.Response.ErrMsg);
            }
            else {
                md.DisplayDialog("Unable to contact the server!");
            }

        }
    }

    /**
     * Opens and vacuums the per-user database. If that throws, the database is deleted, and the
     * result is whether the delete succeeded. So false comes back only when both the vacuum and
     * the delete fail.
     */
    private boolean CheckDatabaseStatus() {
        boolean databaseOk = false;
        String dbname = LibApp.getContext().getResources().getString(R.string.db_name) + "_" + String.valueOf(mpersonId);
        DatabaseProviderAdapter_todayvip dpa = new DatabaseProviderAdapter_todayvip();
        try {
            dpa.dbHelper = new DatabaseHelper(dbname);
            dpa.Vacuum(LibApp.getContext(), dbname);
            databaseOk = true;
        } catch (Exception e) {
            databaseOk = LibApp.getContext().deleteDatabase(dbname);
            dpa = new DatabaseProviderAdapter_todayvip();
        }
        return databaseOk;
    }

    @Override
    public void onApplicationManagerCallback(ApplicationContentResponse result) {
    }

    @Override
    public Button getNextButton() {
        return null;
    }

    @Override
    public void ClearPersistenceFiles() {
    }

    /**
     * Non-cancelable alert titled with the db_name resource. Its OK button finishes the activity,
     * so every error shown through it closes this screen.
     */
    @Override
    public void RaiseError(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(LibApp.getContext().getResources().getString(R.string.db_name));
        alertDialogBuilder.setMessage(errorMessage);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                ApplicationActivity.this.finish();
            }
        });
        Dialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
}
