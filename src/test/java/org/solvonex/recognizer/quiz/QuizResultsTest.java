package org.solvonex.recognizer.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvonex.hanzirecognizer.hkr.TestData.waitFor;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.solvonex.hanzirecognizer.hkr.TestData;
import org.solvonex.recognizer.Gesture;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.uitl.Pair;

@RunWith(RobolectricTestRunner.class)
public class QuizResultsTest {
	/** A finished quiz of three characters, two answered right. */
	static class Summary extends QuizSummary {
		Summary() {
			level = "HSK 1";
			items = new ArrayList<QuizItem>();
			answers = new ArrayList<Pair<Gesture, Boolean>>();
			String[][] rows = { { "一", "yī", "one" }, { "二", "èr", "two" }, { "三", "sān", "three" } };
			for (String[] row : rows) {
				QuizItem item = new QuizItem();
				item.character = row[0];
				item.reading = row[1];
				item.meaning = row[2];
				items.add(item);
				// Only 二 is answered wrong, which matches the counts set below.
				answers.add(new Pair<Gesture, Boolean>(new Gesture(300, 300), !row[0].equals("二")));
			}
			// These counts are set by hand and must agree with answers. 2 of 3 is 66.7%, shown as
			// "Score: 67".
			correctCount = 2;
			totalCount = 3;
		}
	}

	@Before
	public void reset() throws Exception {
		// Reset so favourites start empty, which the count of 1 below relies on.
		TestData.resetDatabases();
	}

	@Test
	public void showsSummaryAndAddsLongPressedRowToFavorites() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizResults.class)
				.putExtra("org.solvonex.recognizer.QUIZ", new Summary());
		QuizResults activity = Robolectric.buildActivity(QuizResults.class, intent).setup().get();

		assertEquals("Level: HSK 1", text(activity.findViewById(ViewIds.level_text)));
		assertEquals("Score: 67", text(activity.findViewById(ViewIds.score_rate_text)));
		assertEquals("2 of 3 correct", text(activity.findViewById(ViewIds.score_text)));

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Robolectric lays out no rows by itself. This makes the adapter's three rows children of
		// the list.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		// Row 1 is 二, the wrong answer, so its box is unchecked while row 0's is checked.
		View row = list.getChildAt(1);
		assertEquals("二", text(row.findViewById(ViewIds.character_text)));
		assertEquals("two", text(row.findViewById(ViewIds.meaning_text)));
		assertFalse(((CheckBox) row.findViewById(ViewIds.correct_cb)).isChecked());
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(ViewIds.correct_cb)).isChecked());

		// Long press opens the contextual action bar; its item adds the row's character.
		list.showContextMenuForChild(row);
		// The action bar item lives in the window's decor view, not in the list row.
		View addItem = activity.getWindow().getDecorView().findViewById(ViewIds.menu_quiz_add_to_favorites);
		assertNotNull(addItem);
		assertTrue(addItem.performClick());
		// The favourite may be stored after the click returns. Wait for its toast before reading
		// the database.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Added 二 to favorites", ShadowToast.getTextOfLatestToast());

		// try-with-resources closes the cursor even when an assertion fails.
		try (Cursor favorites = HistoryDatabase.getInstance(activity).queryFavorites()) {
			assertEquals(1, favorites.getCount());
			favorites.moveToFirst();
			assertEquals("二", favorites.getString(favorites.getColumnIndex("character")));
			assertEquals("èr", favorites.getString(favorites.getColumnIndex("reading")));
			assertEquals("two", favorites.getString(favorites.getColumnIndex("meaning")));
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
