/*
 * Keeps a shared static list of user-agent strings and returns a random entry. loadUserAgents
 * replaces the list with the non-blank trimmed lines of the asset ie.txt, falling back to two
 * built-in strings if reading fails. randomUserAgent seeds the same two strings when the list was
 * never loaded.
 */
package com.torberix.vipimage;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class UserAgents 
{
	private static ArrayList userAgents;
	
	public static String randomUserAgent()
	{	
		if (userAgents == null) {
			userAgents = new ArrayList();
			userAgents.add("Mozilla/4.0 (compatible; MSIE 6.1; Windows XP)");
			userAgents.add("Mozilla/5.0 (Windows NT 6.1; rv:6.0) Gecko/20110814 Firefox/6.0");
		}
		
		String agent = "Mozilla/4.0 (compatible; MSIE 6.1; Windows XP)";
		
		int size = userAgents.size();
		// The list is empty when ie.txt held only blank lines; the default string is returned in
		// that case.
		if (size == 0) {
			return agent;
		}
		
		int number = new Random().nextInt(size);
		
		try {
			agent = (String)userAgents.get(number);
		} catch (Exception e) {
			
		}

		return agent;
	}
	
	public static void loadUserAgents(Context context)
	{
		if (userAgents == null) {
			userAgents = new ArrayList();
		} else {
			userAgents.clear();
		}
		
		try {
		    InputStream is = context.getAssets().open("ie.txt");
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    String line;
		    while ((line = br.readLine()) != null) {
		    	String url = line.trim();
		    	if (url.length() > 0) {
		    		userAgents.add(url);
		    	}
		    }

		    br.close();
            is.close();
        } catch (Exception e) {
        	// Lines read before a failure stay in the list, so the fallback strings are appended
        	// after them.
        	userAgents.add("Mozilla/4.0 (compatible; MSIE 6.1; Windows XP)");
			userAgents.add("Mozilla/5.0 (Windows NT 6.1; rv:6.0) Gecko/20110814 Firefox/6.0");
			ThrowableExtension.printStackTrace(e);
        }
	}
}
