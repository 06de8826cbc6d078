package org.solvonex.recognizer;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Makes a run of text clickable: a click starts the stored intent's activity through the stored
 * context, whichever view was tapped.
 */
public class IntentSpan extends ClickableSpan {

	private Context context;
	private Intent intent;

	public IntentSpan(Context context, Intent intent) {
		super();
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void onClick(View widget) {
		context.startActivity(intent);
	}

}
