/*
 * Exposes fixed integer identifiers as public constants, one per name, in a class that cannot be
 * subclassed.
 */
package org.solvonex.recognizer;

public final class MenuIds {

	/**
	 * Initialized inline, so this is a compile-time constant copied into callers, while the fields
	 * below are assigned once in the static block.
	 */
	public static final int candidates_context = 2131558400;
	public static final int entry_detail;
	public static final int history_favorites;
	public static final int history_favorites_context;
	public static final int main;
	public static final int quiz_results_context;

	static {
		entry_detail = 2131558403;
		history_favorites = 2131558404;
		history_favorites_context = 2131558405;
		main = 2131558406;
		quiz_results_context = 2131558407;
	}
}
