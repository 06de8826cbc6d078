/*
 * Shows one quiz answer in detail: the character with its reading and meaning, whether it was
 * answered right, a favorite star, and two stroke-order views, one for the user's drawing and one
 * for the reference strokes. onCreate reads the answer from Intent extras, fills the views and
 * draws the user's gesture. It then calls the subclass's loadData, whose loader result arrives in
 * onLoadFinished as a path string. That string is kept in rightStrokePaths and saved with the
 * instance state, so a restored activity can redraw without loading again. The star is first
 * synced from the database in the background; its later changes add or delete the favorite row.
 */
package org.solvonex.recognizer.quiz;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.solvonex.recognizer.ActionBarActivity;
import org.solvonex.recognizer.Gesture;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;
import org.solvonex.recognizer.sod.StrokeOrderView;
import org.solvonex.recognizer.sod.StrokePaths;
import org.solvonex.recognizer.uitl.DeviceUtils;
import org.solvonex.recognizer.uitl.Pair;
import org.solvonex.recognizer.uitl.Result;

/**
 * Subclasses supply loadData; the loader callbacks here expect a Pair whose first value is the
 * reference stroke string.
 */
public abstract class QuizAnswerDetails extends ActionBarActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<Result<Pair<String, Boolean>>> {
	private static final String TAG = QuizAnswerDetails.class.getSimpleName();

	/**
	 * Gesture the user drew; null when no drawing was passed in, and then the drawn view stays
	 * empty and its play button disabled.
	 */
	protected Gesture kanji;
	protected QuizSummary.QuizItem quizItem;
	protected boolean isRightAnswer;
	/**
	 * Favorite entry for this character, or null when none is known; removeFavorite deletes only
	 * through this entry's id.
	 */
	protected HistoryEntry favorite;

	private TextView characterText;
	private TextView readingText;
	private TextView meaningText;
	private CheckBox correctCheckBox;
	private CheckBox starCheckBox;
	private Button playDrawnButton;
	private StrokeOrderView drawnStrokeView;
	private Button playRightButton;
	private StrokeOrderView rightStrokeView;

	/**
	 * Built once from kanji in setupDrawnStrokes and reused, because that method skips the build
	 * when this is already set.
	 */
	protected StrokePaths drawnPaths;

	/**
	 * Raw reference path string: null means not loaded yet or cleared, which makes refreshStrokes
	 * call loadData again.
	 */
	protected String rightStrokePaths;

	private HistoryDatabase favoritesStore;

	/**
	 * Runs the lookup off the main thread, then updates the star on the main thread in
	 * onPostExecute.
	 */
	private void checkFavorite() {
		new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				try {
					return favoritesStore.findFavoriteId(quizItem.character);
				} catch (Throwable ex) {
					Log.w(TAG, "error checking if favorite: " + ex.getMessage(), ex);
					// A failed lookup is logged and treated like "not a favorite", so the star
					// simply stays unchecked.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Long result) {
				if (result != null) {
					favorite = new HistoryEntry(quizItem.character, quizItem.reading, quizItem.meaning);
					favorite.setId(result);
					// The listener is detached while checking the box; otherwise onCheckedChanged
					// would call addFavorite for a row that already exists.
					starCheckBox.setOnCheckedChangeListener(null);
					starCheckBox.setChecked(true);
					starCheckBox.setOnCheckedChangeListener(QuizAnswerDetails.this);
				}
			}
		}.execute();
	}

	private void bindViews() {
		characterText = (TextView) findViewById(ViewIds.character_text);
		readingText = (TextView) findViewById(ViewIds.reading_text);
		meaningText = (TextView) findViewById(ViewIds.meaning_text);
		correctCheckBox = (CheckBox) findViewById(ViewIds.correct_cb);
		starCheckBox = (CheckBox) findViewById(ViewIds.star_character);
		starCheckBox.setOnCheckedChangeListener(this);
		playDrawnButton = (Button) findViewById(ViewIds.play_drawn_button);
		playDrawnButton.setOnClickListener(this);
		// Both play buttons stay disabled until their view has stroke paths to animate.
		playDrawnButton.setEnabled(false);
		drawnStrokeView = (StrokeOrderView) findViewById(ViewIds.drawn_sod);
		playRightButton = (Button) findViewById(ViewIds.play_right_button);
		playRightButton.setOnClickListener(this);
		playRightButton.setEnabled(false);
		rightStrokeView = (StrokeOrderView) findViewById(ViewIds.right_sod);
	}

	private void applyStrokeTextSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts 12 scale-independent pixels to pixels, e.g. a scaledDensity of 2.0 gives 24px
		// annotation text.
		float size = metrics.scaledDensity * 12f;
		drawnStrokeView.setAnnotationTextSize(size);
		rightStrokeView.setAnnotationTextSize(size);
	}

	private void refreshStrokes() {
		if (rightStrokePaths == null)
			loadData();
		else
			showRightStrokes(rightStrokePaths);
	}

	protected void addFavorite() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The existing-id check avoids a second row for the same character; if one exists,
				// favorite is left unchanged here.
				Long id = favoritesStore.findFavoriteId(quizItem.character);
				if (id == null) {
					favorite = createFavorite();
					long insertedId = favoritesStore.addFavorite(favorite);

					favorite.setId(insertedId);
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				setSupportProgressBarIndeterminateVisibility(true);
			}

			@Override
			protected void onPostExecute(Void result) {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}.execute();
	}

	public HistoryEntry createFavorite() {
		return new HistoryEntry(quizItem.character, quizItem.reading, quizItem.meaning);
	}

	/**
	 * Fires for user taps only, because checkFavorite detaches this listener while setting the
	 * initial state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			addFavorite();
		else
			removeFavorite();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.play_drawn_button) {
			// Each replay uses a 150 ms delay between steps, and stroke numbers are turned on
			// before the animation starts.
			drawnStrokeView.setAnimationDelay(150);
			drawnStrokeView.setAnnotateStrokes(true);
			drawnStrokeView.startAnimation();
		} else if (v.getId() == ViewIds.play_right_button) {
			rightStrokeView.setAnimationDelay(150);
			rightStrokeView.setAnnotateStrokes(true);
			rightStrokeView.startAnimation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress feature must be requested before super.onCreate and setContentView, or the
		// request is not applied.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.quiz_question_details);

		getSupportActionBar().setHomeButtonEnabled(true);

		// These extra keys match those put in QuizResultsFragment.openDetails; quizItem must be
		// present because the title and text views dereference it.
		kanji = (Gesture) getIntent().getSerializableExtra("org.solvonex.recognizer.quiz.HKR_CHARACTER");
		quizItem = (QuizSummary.QuizItem) getIntent().getSerializableExtra("org.solvonex.recognizer.quiz.QUIZ_CHARACTER");
		isRightAnswer = getIntent().getBooleanExtra("org.solvonex.recognizer.quiz.IS_RIGHT_ANSWER", false);

		favoritesStore = HistoryDatabase.getInstance(this);

		setTitle(getResources().getString(ResStrings.details_for, quizItem.character));

		bindViews();

		applyStrokeTextSize();

		characterText.setText(quizItem.character);
		readingText.setText(quizItem.reading);

		if (RecognizerApplication.isKanjiEdition(this)) {
			DeviceUtils.setJapaneseTextLocale(characterText);

			DeviceUtils.setJapaneseTextLocale(readingText);
		}

		meaningText.setText(quizItem.meaning);

		correctCheckBox.setChecked(isRightAnswer);

		// The favorite lookup runs after bindViews because its result writes to starCheckBox.
		checkFavorite();

		if (kanji != null) {
			// Stroke colors depend on isRightAnswer, so the paths are set up before they are given
			// to the view.
			setupDrawnStrokes(kanji, isRightAnswer);

			drawnStrokeView.setAnnotateStrokes(true);
			drawnStrokeView.setStrokePaths(drawnPaths);

			playDrawnButton.setEnabled(true);
		}

		// The reference strokes are loaded on every create; onResume may call loadData again if
		// the path string is still null.
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected abstract void loadData();

	@Override
	public void onLoaderReset(Loader<Result<Pair<String, Boolean>>> loader) {
		// The loader's data is gone, so both the kept string and the drawn strokes are cleared.
		rightStrokePaths = null;
		rightStrokeView.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, QuizResults.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing QuizResults in the task and
			// finishes the activities above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			rightStrokePaths = savedInstanceState.getString("org.solvonex.recognizer.quiz.RIGHT_STROKE_PATHS_STRING");

			// Restores the reference strokes from the saved string without reloading; if parsing
			// returns null, the play button stays disabled.
			StrokePaths paths = StrokePaths.fromString(rightStrokePaths);
			if (paths != null) {
				rightStrokeView.setStrokePaths(paths);
				rightStrokeView.invalidate();

				playRightButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when no path string is held; otherwise it redraws from the kept string.
		refreshStrokes();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the raw string, not a StrokePaths object, lets onRestoreInstanceState rebuild the
		// view by parsing it again.
		outState.putString("org.solvonex.recognizer.quiz.RIGHT_STROKE_PATHS_STRING", rightStrokePaths);
	}

	@Override
	protected void onStart() {
		super.onStart();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void removeFavorite() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Nothing is deleted when favorite is null, for example before checkFavorite or
				// addFavorite has set it.
				if (favorite != null) {
					favoritesStore.deleteFavorite(favorite.getId());

					favorite = null;
				}

				return null;
			}

			@Override
			protected void onPreExecute() {
				setSupportProgressBarIndeterminateVisibility(true);
			}

			@Override
			protected void onPostExecute(Void result) {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}.execute();
	}

	private void setupDrawnStrokes(Gesture gesture, boolean isRightAnswer) {
		// Drawn strokes are green for a right answer and red for a wrong one; only a right answer
		// gets red stroke numbers, which stand out against the green.
		if (drawnPaths == null) {
			drawnPaths = new StrokePaths(gesture.getStrokes());
			drawnPaths.setAnnotateStrokes(true);
			int strokeColor;
			if (isRightAnswer)
				strokeColor = 0xff00ff00;
			else
				strokeColor = 0xffff0000;
			drawnPaths.setStrokeColor(strokeColor);
			if (isRightAnswer)
				drawnPaths.setAnnotationColor(Color.RED);
		}
	}

	/**
	 * A null string means the loader found no stroke data, so only a toast naming the character is
	 * shown.
	 */
	protected void showRightStrokes(String paths) {
		if (paths != null) {
			rightStrokePaths = paths;
			rightStrokeView.setAnnotateStrokes(true);

			StrokePaths strokePaths = StrokePaths.fromString(paths);
			// A string that fails to parse leaves the previous view content and a disabled play
			// button.
			if (strokePaths != null) {
				rightStrokeView.setStrokePaths(strokePaths);
				rightStrokeView.invalidate();

				playRightButton.setEnabled(true);
			}
		} else {
			Toast.makeText(this, getResources().getString(ResStrings.no_sod_data, quizItem.character), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onLoadFinished(Loader<Result<Pair<String, Boolean>>> loader, Result<Pair<String, Boolean>> result) {
		setSupportProgressBarIndeterminateVisibility(false);

		// A success with a null value is kept as a null string, which showRightStrokes reports as
		// missing data; a failure shows the error message instead.
		if (result.isSuccess() && result.getValue() != null)
			rightStrokePaths = result.getValue().getFirst();
		else
			rightStrokePaths = null;

		if (result.isSuccess())
			showRightStrokes(rightStrokePaths);
		else {
			Toast.makeText(
					this,
					getResources().getString(ResStrings.getting_sod_data_failed,
							result.getError().getMessage()),
					Toast.LENGTH_SHORT)
			.show();
		}
	}
}
