package org.solvonex.recognizer.quiz;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.solvonex.recognizer.Gesture;
import org.solvonex.recognizer.uitl.Pair;

// Quiz summary shown to a user after the quiz is finished.
public abstract class QuizSummary implements Serializable {
	// Quiz elements.
	protected List<QuizItem> items;

	// User answers and correctness.
	protected List<Pair<Gesture, Boolean>> answers;

	// Level data.
	protected String level;

	// Correct answers count.
	protected int correctCount;

	// Total answers count.
	protected int totalCount;

	public List<Pair<Gesture, Boolean>> getAnswers() {
		return answers;
	}

	public List<QuizItem> getItems() {
		return items;
	}

	public String getLevel() {
		return level;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public String getScoreRate() {
		// The 1.0f factor forces float division, so 7 of 9 gives 77.78, shown as 78. A totalCount
		// of 0 gives NaN, and BigDecimal.valueOf throws NumberFormatException.
		float rate = correctCount / (totalCount * 1.0f) * 100f;
		BigDecimal bd = BigDecimal.valueOf(rate);
		// HALF_UP sends .5 upward, so 2 of 8 = 25.0 stays 25 and 1 of 8 = 12.5 becomes 13.
		bd = bd.setScale(0, RoundingMode.HALF_UP);
		int intRate = bd.intValue();
		return Integer.toString(intRate);
	}

	public static class QuizItem implements Serializable {
		public String character;
		public String reading;
		public String meaning;
	}
}
