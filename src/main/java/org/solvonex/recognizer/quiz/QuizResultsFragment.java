/*
 * Lists each quiz item with its reading, meaning and a box marking whether the answer was right,
 * from the QuizSummary in the host activity's Intent. Rows index the summary's items and answers
 * lists at the same position. A tap opens the answer details through an implicit Intent. A long
 * press starts a contextual action mode for that row, offering details or adding the character to
 * favorites. The actionMode field allows only one such mode at a time and is cleared when the mode
 * ends.
 */
package org.solvonex.recognizer.quiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;

import org.solvonex.recognizer.Gesture;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.MenuIds;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;
import org.solvonex.recognizer.quiz.QuizSummary.QuizItem;
import org.solvonex.recognizer.uitl.DeviceUtils;
import org.solvonex.recognizer.uitl.Pair;

public class QuizResultsFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
	/**
	 * Non-null while a contextual mode is open, which makes further long presses do nothing.
	 */
	private ActionMode actionMode;

	private QuizSummary quizSummary;

	/**
	 * The item and answer are read at the same position, so the two lists must stay aligned with
	 * the row order.
	 */
	private void openDetails(int position) {
		Pair<Gesture, Boolean> answer = quizSummary.getAnswers().get(position);
		QuizItem character = quizSummary.getItems().get(position);

		Bundle arguments = new Bundle();
		arguments.putSerializable("org.solvonex.recognizer.quiz.HKR_CHARACTER", answer.getFirst());
		arguments.putBoolean("org.solvonex.recognizer.quiz.IS_RIGHT_ANSWER", answer.getSecond().booleanValue());
		arguments.putSerializable("org.solvonex.recognizer.quiz.QUIZ_CHARACTER", character);

		// An implicit action built from the package name, so any activity in the app that declares
		// this action receives the extras above.
		String action = getActivity().getPackageName() + ".QUIZ_ANSWER_DETAILS";

		Intent intent = new Intent(action);
		intent.putExtras(arguments);

		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setOnItemLongClickListener(this);
		// Single choice lets setItemChecked highlight just the long-pressed row while its mode is
		// open.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		quizSummary = (QuizSummary) getActivity().getIntent().getSerializableExtra("org.solvonex.recognizer.QUIZ");

		registerForContextMenu(getListView());

		setListAdapter(new ResultsAdapter(getActivity(), quizSummary));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutRes.quiz_results_list_fragment, container, false);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed while a mode is already open.
		if (actionMode != null) {
			return false;
		}

		// Start the CAB using the ActionMode.Callback defined below
		actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ResultActionCallback(position));

		getListView().setItemChecked(position, true);

		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		openDetails(position);
	}

	private void addToFavorites(int position) {
		// Duplicate favorites are avoided by looking up the character first; the toast is shown
		// even when it was already stored.
		final HistoryDatabase database = HistoryDatabase.getInstance(getActivity());
		final QuizItem item = quizSummary.getItems().get(position);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Long id = database.findFavoriteId(item.character);
				if (id == null) {
					HistoryEntry favorite = new HistoryEntry(item.character, item.reading, item.meaning);
					database.addFavorite(favorite);
				}

				return null;
			}

			@Override
			protected void onPreExecute() {
				getActivity().setProgressBarIndeterminateVisibility(true);
			}

			@Override
			protected void onPostExecute(Void result) {
				// The task can finish after the fragment has left its activity, so the UI update
				// is skipped when no attached activity remains.
				if (QuizResultsFragment.this.getActivity() != null && !isDetached()) {
					QuizResultsFragment.this.getActivity().setProgressBarIndeterminateVisibility(false);

					Toast.makeText(
							QuizResultsFragment.this.getActivity(),
							QuizResultsFragment.this.getActivity().getResources().
							getString(ResStrings.added_to_favorites, item.character),
							Toast.LENGTH_SHORT)
					.show();
				}
			}
		}.execute();
	}

	@SuppressLint("NewApi")
	class ResultActionCallback implements ActionMode.Callback {
		private int position;

		ResultActionCallback(int pos) {
			position = pos;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == ViewIds.menu_quiz_details) {
				openDetails(position);
				// Finishing the mode runs onDestroyActionMode, which clears the row highlight and
				// the actionMode field.
				mode.finish();

				return true;
			} else if (item.getItemId() == ViewIds.menu_quiz_add_to_favorites) {
				addToFavorites(position);
				mode.finish();

				return true;
			}

			return false;
		}

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getActivity().getMenuInflater().inflate(MenuIds.quiz_results_context, menu);
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Resetting actionMode here is what allows the next long press to open a new mode.
			getListView().setItemChecked(position, false);

			actionMode = null;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}
	}

	/**
	 * A row built from the quiz_item layout; the Japanese text locale is set once, at creation,
	 * and kept when the row is reused.
	 */
	static class ResultItemView extends LinearLayout {
		private TextView characterView;
		private TextView readingView;
		private TextView meaningView;
		private CheckBox correctBox;

		ResultItemView(Context context) {
			super(context);

			LayoutInflater.from(context).inflate(LayoutRes.quiz_item, this);

			characterView = (TextView) findViewById(ViewIds.character_text);
			readingView = (TextView) findViewById(ViewIds.reading_text);

			if (RecognizerApplication.isKanjiEdition(context)) {
				DeviceUtils.setJapaneseTextLocale(characterView);

				DeviceUtils.setJapaneseTextLocale(readingView);
			}

			meaningView = (TextView) findViewById(ViewIds.meaning_text);

			correctBox = (CheckBox) findViewById(ViewIds.correct_cb);
		}

		void bind(QuizItem item, boolean isRightAnswer) {
			characterView.setText(item.character);

			readingView.setText(item.reading);

			meaningView.setText(item.meaning);

			correctBox.setChecked(isRightAnswer);
		}
	}

	static class ResultsAdapter extends BaseAdapter {
		private Context context;
		private QuizSummary summary;

		ResultsAdapter(Context context, QuizSummary summary) {
			super();

			this.context = context;
			this.summary = summary;
		}

		@Override
		public int getCount() {
			// The row count comes from totalCount, so both summary lists need at least that many
			// entries or getView fails on indexing.
			return summary.getTotalCount();
		}

		@Override
		public Object getItem(int i) {
			// Returns the answer pair (drawn gesture and correctness), not the QuizItem that
			// getView shows.
			return summary.getAnswers().get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			QuizItem item = summary.getItems().get(i);
			boolean isRightAnswer = summary.getAnswers().get(i).getSecond().booleanValue();

			ResultItemView itemView;

			// Recycled views come only from this adapter, so the cast to ResultItemView holds;
			// bind then overwrites every field.
			if (view == null)
				itemView = new ResultItemView(context);
			else
				itemView = (ResultItemView) view;

			itemView.bind(item, isRightAnswer);

			return itemView;
		}
	}
}
