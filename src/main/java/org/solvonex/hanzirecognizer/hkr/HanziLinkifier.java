package org.solvonex.hanzirecognizer.hkr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solvonex.recognizer.ExtraKeys;
import org.solvonex.recognizer.IntentSpan;
import org.solvonex.recognizer.RecognizerApplication;

/**
 * Helper class for creating linkified results based on CEDICT data.
 */
public class HanziLinkifier {

	/**
	 * Matches ASCII text followed by "traditional|simplified" Hanzi; group 1 is traditional, group
	 * 2 simplified.
	 */
	private static final Pattern LINK_PATTERN = Pattern.compile("^\\p{ASCII}*(\\p{InCJKUnifiedIdeographs}+)\\|"
			+ "(\\p{InCJKUnifiedIdeographs}+).*$", Pattern.COMMENTS);

	/**
	 * Adds a Hanzi link to the text of <code>textView</code> if <code>inputString</code> contains a
	 * traditional|simplified pair.
	 * 
	 * @param context
	 * @param inputString
	 * @param textView
	 */
	public static void linkifyText(final Context context, String inputString, final TextView textView) {
		// Links are only added when market upgrades are enabled.
		if (!RecognizerApplication.isMarketUpgradesEnabled()) {
			return;
		}
		final Matcher matcher = LINK_PATTERN.matcher(inputString);

		if (matcher.matches()) {
			final boolean isTraditional = HanziRecognizerPreferences.isTraditionalModel(context);
			final int group = (isTraditional) ? 1 : 2;
			String searchString = matcher.group(group);

			// Create the intent dispatched when the link is clicked.
			Intent intent = createResultIntent(context, searchString, isTraditional);
			// The span covers only the chosen group's characters, using its offsets in the input
			// string, which must equal the TextView text for the span to land correctly.
			addLinkSpan(context, textView, matcher.start(group), matcher.end(group), intent);
		}

	}

	/**
	 * Adds a new link (span) to <code>linksTextView</code>
	 * 
	 * @param context
	 * @param linksTextView container for the text and links, set at the end of this method
	 * @param start character starting index in the text to apply the link to
	 * @param finish character finishing index in the text to apply the link to
	 * @param linkCommand the intent started when the link is clicked
	 */
	public static void addLinkSpan(final Context context, final TextView linksTextView, final int start,
			final int finish, final Intent linkCommand) {

		SpannableString spannable = SpannableString.valueOf(linksTextView.getText());
		IntentSpan span = new IntentSpan(context, linkCommand);

		// Exclusive-exclusive: text typed at either edge is not part of the link.
		spannable.setSpan(span, start, finish, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		linksTextView.setText(spannable);
		linksTextView.setLinkTextColor(Color.WHITE);

		/*
		 * If links are clickable, make sure a LinkMovementMethod is set so the spans respond to clicks.
		 */
		MovementMethod movementMethod = linksTextView.getMovementMethod();

		// Without LinkMovementMethod, clicks on the span are ignored; the method is set only when
		// links are clickable.
		if (((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod))
				&& linksTextView.getLinksClickable()) {
			linksTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public static void launchCandidates(final Context context, final String searchString, boolean isTraditional) {
		// LinkedHashSet keeps first-seen order and drops repeats, for example "AABA" gives A, B.
		// Characters outside the BMP are split into separate surrogate chars.
		final Set<String> links = new LinkedHashSet<String>();
		final int len = searchString.length();

		// Collect each distinct character of the search string, keeping their order.
		for (int i = 0; i < len; i++) {
			links.add(String.valueOf(searchString.charAt(i)));
		}

		final String[] linkArray = links.toArray(new String[links.size()]);

		final Intent intent = new Intent(context, HanziCandidates.class);

		// Pass the characters as extras.
		final Bundle extras = new Bundle();
		extras.putStringArray(ExtraKeys.CANDIDATES, linkArray);
		extras.putBoolean("org.solvonex.recognizer.isDbAvailable", true);
		extras.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditional);
		intent.putExtras(extras);
		context.startActivity(intent);

	}

	public static Intent createResultIntent(final Context context, final String searchString, final boolean isTraditional) {
		final Intent intent = new Intent(context, DictResultList.class);
		intent.putExtra("org.solvonex.hanzirecognizer.hkr.compoundSearchKey", searchString);
		// used to find compounds starting with first char
		intent.putExtra("org.solvonex.hanzirecognizer.hkr.isStartingChar", true);
		intent.putExtra("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditional);
		return intent;
	}

}
