package com.zalveren.tambola.utils;

public class StringsHelper {
    public static final String  DEFAULT_PLAYER_NAME = "Guest";

    /*
     * Returns the Player Name based on the passed in Name. If the provided
     * string is empty or null it returns the String with the default Player
     * name
     */
    public static String displayNameOrDefault(final String name) {
        final String displayName;
        if (name == null || name.length() <= 0) {
            displayName = DEFAULT_PLAYER_NAME;
        } else {
            displayName = name;
        }
        return displayName;
    }
    
    /**
     * Null or empty input gives "", not null. Only the first char changes, so "bob" becomes "Bob".
     */
    public static String capitalizeFirstCharacter(final String name){
    	StringBuilder retStringBuilder = new StringBuilder();
    	try{
    		if(name != null && name.length() > 0){
    			retStringBuilder.append(Character.toUpperCase(name.charAt(0)));
    			retStringBuilder.append(name.subSequence(1, name.length()));
    		}
    	}catch(Exception ex){
    		
    	}
    	return retStringBuilder.toString();
    }
    
    /**
     * Strips all trailing ASCII digits, so "player42" becomes "player" and "123" becomes "". Ids
     * starting with "guest_" are returned unchanged. Null input throws inside the try, so null is
     * returned.
     */
    public static String removeLastIntegerFromRdsIdIfAny(final String rdsId){
    	try{
    		String s = rdsId;
    		if(rdsId.startsWith("guest_"))
    			return rdsId;
    		while(s.length() > 0){
    			char lastchar = s.charAt(s.length() -1);
    			if(lastchar >= '0' && lastchar <= '9')
    				s = s.substring(0,s.length() -1);
    			else
    				return s;
    		}
    		return s;
    	}catch(Throwable th){
    		
    	}
    	return rdsId;
    }
}
