/*
 * Enumerates question categories, each with a fixed integer id returned by getValue; the ids run
 * from 0 to 10 in declaration order, so getValue equals ordinal() for every constant.
 */
package au.com.nordalix.library.controllers;

public enum QuestionCategoryEnum
{    
	Normal(0),
	Normal_RegistrationIntroduction(1),
	Normal_RegistrationCompleted(2),
	Normal_SurveyIntroduction(3),
	Normal_SurveyCompleted(4),
	Registration(5),
	Registration_Age(6),
	Registration_Gender(7),
	Registration_TimeSpentListening(8),
	Registration_StationsListen(9),
	Registration_StationMost(10);
	
    private final int id;
     
    QuestionCategoryEnum(int id) {
        this.id = id;
    }
     
   /** @return id value */
    public int getValue() {
        return 	id; 
    }
}
