/*
 * Ordered list of ints with comma-separated text and JSON encodings, where the JSON pairs each
 * value as a ChoiceId with one QuestionId.
 */
package au.com.nordalix.library.utilities;

import java.util.ArrayList;

public class IntegerArrayList {
	
	private ArrayList<Integer> register;
	
	public IntegerArrayList(){
		register = new ArrayList<Integer>();
	}
	
	public void add(int val){
		register.add(val);
	}
	
	/**
	 * An empty or one-element list counts as all the same.
	 */
	public boolean isAllTheSame(){
		for(int i=1; i<register.size(); i++){			
			if(!register.get(0).equals(register.get(i))){
				return false;
			}
		}
		return true;
	}
	
	public void clear(){
		register.clear();
	}
	
	/**
	 * E.g. values 3, 5, 7 encode as "3,5,7"; an empty list gives the empty string.
	 */
	public String toText(){
		String encoded="";
		if (register.size()>0){
			StringBuffer buf= new StringBuffer();		
			buf.append(register.get(0));				
			if (register.size() > 1) {
				for ( int index = 1; index < register.size(); index++ ) {			
					buf.append(",").append(register.get(index));		
				}			
			} 		
			encoded= buf.toString();
		}
		return encoded;
	}
	
	public ArrayList<String> toStringArray(){
		ArrayList<String> strings = new ArrayList<String>();
		for(int val:register){

			strings.add(String.valueOf(val));
		}
		return strings;
	}
	
	/**
	 * Replaces the contents; parsing stops at the first non-integer piece but keeps values already
	 * added, so "" or null leave the list empty.
	 */
	public void toArray(String encoded){
		String[] strings;
		register.clear();
		if (null != encoded) {
			try {
				strings=encoded.split(",");
				int len=strings.length;
				for ( int index = 0; index < len; index++ ) {
					register.add(Integer.parseInt(strings[index]));			
				}
			} catch (Exception ex){
			
			}
	   }
	}
	
	/**
	 * E.g. Questionid 4 with values 2, 9 gives
	 * [{"QuestionId":4,"ChoiceId":2},{"QuestionId":4,"ChoiceId":9}]; an empty list gives [].
	 */
	public String toJson(int Questionid){
		String result="[";
		for(int val:register){
			if (result.length()>1) result=result+",";
			result=result+"{\"QuestionId\":"+String.valueOf(Questionid)+",\"ChoiceId\":"+String.valueOf(val)+"}";
		}
		return result+"]";	
	}
	
	public void remove(int choiceid){		
		if ( register.size() > 0){
			// indexOf boxes the int and searches by value, so only the first equal element is
			// removed, not the element at that index.
			int position = register.indexOf(choiceid);			
			if(position > -1){
				register.remove(position);
			}
		}			
	}
	
	public boolean Contains(int choiceid){
		boolean result=false;
		if ( register.size() > 0){
			result=register.contains(choiceid);
		}	
		return result;
	}
}
