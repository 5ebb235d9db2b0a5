/*
 * Enumerates question kinds with fixed integer ids from 0 to 10 in declaration order, which
 * getValue returns.
 */
package au.com.nordalix.library.controllers;

public enum QuestionTypeEnum
{
	TEXT(0),
	BREAK(1),
	CHECKBOX(2),
	RADIO(3),
	AUDIO(4),
	AUDIOPOD(5),
	SCALE(6),
	VIDEO(7),
	CUSTOMRADIO(8),
	CUSTOMCHECKBOX(9),
	CUSTOMTEXT(10);
	
    private final int id;
     
    QuestionTypeEnum(int id) {
        this.id = id;
    }
     
   /** @return id value */
    public int getValue() {
        return 	id; 
    }		
}
