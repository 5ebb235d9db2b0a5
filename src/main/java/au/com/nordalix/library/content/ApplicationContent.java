/*
 * Groups the page text objects and the error and generic text holders under one Serializable root;
 * each field's type also implements Serializable.
 */
package au.com.nordalix.library.content;

import java.io.Serializable;

public class ApplicationContent  implements Serializable {


    private String Tag = "ApplicationContent";


    public ChannelsPage ChannelsPage;
    public ListenToSongsPage ListenToSongsPage;
    public LoginPage LoginPage;
    public SurveyCompletedPage SurveyCompletedPage;
    public SurveyPage SurveyPage;
    public au.com.nordalix.library.content.Exceptions Exceptions;
    public au.com.nordalix.library.content.Generic Generic;



}
