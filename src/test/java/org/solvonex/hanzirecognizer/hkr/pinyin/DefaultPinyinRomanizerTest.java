package org.solvonex.hanzirecognizer.hkr.pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefaultPinyinRomanizerTest {

    @Test
    public void toneMarkRules() {
        PinyinRomanizer r = new DefaultPinyinRomanizer();
        // a or e takes the mark, then the o of "ou", else the last vowel; ü from u: or v;
        // tone 5 stays bare; capitals and text around the syllables are kept.
        assertEquals("nǐ hǎo", r.romanize("ni3 hao3"));
        assertEquals("xué gǒu guì liú", r.romanize("xue2 gou3 gui4 liu2"));
        assertEquals("nǚ lǜ Lüè", r.romanize("nu:3 lv4 Lu:e4"));
        assertEquals("mā ma", r.romanize("ma1 ma5"));
        assertEquals("Zhōng guó", r.romanize("Zhong1 guo2"));
        assertEquals("CL:個|个[gè]", r.romanize("CL:個|个[ge4]"));
    }
}
