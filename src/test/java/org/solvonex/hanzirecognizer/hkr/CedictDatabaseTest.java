package org.solvonex.hanzirecognizer.hkr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvonex.recognizer.PathEntry;

@RunWith(RobolectricTestRunner.class)
public class CedictDatabaseTest {
    private CedictDatabase db;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The data must be installed before getInstance opens the dictionary.
        TestData.install(context);
        db = CedictDatabase.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        // Resets the shared database instances so the next test starts fresh.
        TestData.resetDatabases();
    }

    @Test
    public void publicCallsAnswerFromTheDictionary() {
        assertEquals("2011-06-01", db.getReleaseDate());
        // One pinyin syllable finds characters only, several find words; Hanzi and English too.
        assertArrayEquals(new String[] { "你" }, db.searchHeadwords("ni3", false));
        // A single syllable gives only 你, while two syllables give the word.
        assertArrayEquals(new String[] { "你好" }, db.searchHeadwords("ni3 hao3", false));
        assertArrayEquals(new String[] { "中國", "中國人" }, db.searchHeadwords("中國", true));
        assertArrayEquals(new String[] { "妈" }, db.searchHeadwords("mother", false));

        DictionaryEntryItem ma = db.lookupCharacter("馬", true);
        assertEquals("马", ma.getSimplified());
        // All five fields are joined into one string so a single assert checks them together.
        assertEquals("馬 187 10 ma3 maa5", ma.getRadical() + " " + ma.getRadicalNumber() + " "
                + ma.getStrokeCount() + " " + ma.getPinyin() + " " + ma.getJyutping());
        assertEquals("[horse, surname Ma]", ma.getMeanings().toString());
        assertEquals("⿰女马", db.lookupCharacter("妈", false).getDecomposition());

        // Words containing 人, without the character itself.
        List<String> words = new ArrayList<String>();
        // Each result prints as name, label and path. The list is expected in this order, without
        // 人 itself.
        for (PathEntry e : db.findEntries("人", false, false)) {
            words.add(e.getName() + " " + e.getLabel() + " " + e.getPath());
        }
        assertEquals("[中国人 Zhong1 guo2 ren2 Chinese person, 女人 nu:3 ren2 woman, "
                + "好人 hao3 ren2 good person]", words.toString());
    }
}
