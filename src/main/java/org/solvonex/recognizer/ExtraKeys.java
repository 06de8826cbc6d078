package org.solvonex.recognizer;

/**
 * Arguments to be passes between activities through the intent.
 * 
 */
public class ExtraKeys {
	/**
	 * Intent extra key. Sender and receiver must use this same string.
	 */
	public static String CANDIDATES = "org.solvonex.recognizer.candidates";
}
