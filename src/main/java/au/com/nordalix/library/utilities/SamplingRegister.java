/*
 * Keeps a fixed-length row of Integer slots that start empty, are filled by index and can be
 * tested for all holding the same value.
 */
package au.com.nordalix.library.utilities;

import java.util.ArrayList;

public class SamplingRegister {
	private ArrayList<Integer> register= new ArrayList<Integer>();
	
	public SamplingRegister(int Length){
		for(int lp=0;lp<Length;lp++){
			register.add(null);
		}
	}
	
	public void add(int index, int value){
		register.set(index, value);
	}
	
	/**
	 * Compares each slot with slot 0 by value, with two nulls counting as equal; a length of 0 or
	 * 1, or a register never filled, gives true.
	 */
	public boolean isAllTheSame(){
		boolean result=false;
		
		for(int lp=1;lp<register.size();lp++){
			// compare by value; empty slots are null
			if(register.get(0) == null ? register.get(lp) != null : !register.get(0).equals(register.get(lp))){
				return result;
			}
		}
		result=true;
		
		return result;
	}
	
	public void clear(){
		int len= register.size();
		register.clear();
		register = null;
		register = new ArrayList<Integer>();
		
		
		for(int lp=0;lp<len;lp++){
			register.add(null);
		}
	}
}
