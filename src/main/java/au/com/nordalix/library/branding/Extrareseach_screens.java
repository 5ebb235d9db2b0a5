/*
 * Screen kinds that are passed to the BrandingViewManager constructor.
 */
package au.com.nordalix.library.branding;

public enum Extrareseach_screens {
    Splashscreen,
    LoginScreen,
    ChannelSelectionScreen,
    AudioSingleAnswerScreen,
    MultiplAnswerScreen,
    OpenEndedScreen,
    RegistrationCompleteScreen,
    SingleAnswerScreen,
    AudioPodScreen,
    TextInstructionalScreen}
