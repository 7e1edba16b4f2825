/*
 * Provides one lazily created shared instance that Base64-encodes a string's UTF-8 bytes.
 */
package com.torberix.util;

import android.text.TextUtils;

import it.sauronsoftware.base64.Base64;

public class Base64Encoder {

	private static Base64Encoder instance;
	
	public synchronized static final Base64Encoder getInstance() {
		if (instance == null) {
			instance = new Base64Encoder();
		}
		return instance;
	}
	
    public String encodeBase64(String s){
    	// Null or empty input, and any encoding failure, yield an empty string rather than an
    	// exception.
    	String ret = "";
    	try{
    		if(!TextUtils.isEmpty(s)){
    			ret = Base64.encode(s, "UTF-8");
    		}
    	}catch(Exception e){
	    	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    	}
        return ret;
    }
	
}
