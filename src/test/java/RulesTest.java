/*
 * Checks the rules behind the jobs with no window shown: PoolSpec inclusion, Pool.chooseDeck, the
 * cycling of Deck, UseCalendar records, Example.makeSplits and UseCalendarDialog's month
 * arithmetic. The helper kanji builds a Kanji from only the fields these rules read. The helper
 * pool builds a Pool whose spec uses only the import criterion, with a deck spec that asks for no
 * kanji, so each test picks its own deck through chooseDeck.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: pool, deck, calendar records and example splits.
 */
class RulesTest {
    /**
     * Only frequency, Joyo grade, JLPT level and the readings vary. The meaning is always "m", and
     * the three numbers before the grade are zero.
     */
    static Kanji kanji(String c, int freq, int joyo, int jlpt, String[] on, String... kun) {
        Kanji k = new Kanji(c, c.charAt(0), freq, on, kun, new String[] { "m" }, 0, 0, 0, joyo);
        k.setJlptLevel(jlpt);
        return k;
    }

    @Test
    void poolSpecIncludesByAnyOrAllOfTheCriteriaInUse() {
        Kanji k = kanji("学", 100, 3, 2, new String[0]);
        // Joyo 1-2 fails, frequency 1-200 holds, JLPT is off, the import holds.
        PoolSpec spec = new PoolSpec(true, 1, 2, true, 1, 200, false, 4, 4, true, "小学校", PoolSpec.LOGICAL_ANY);
        assertTrue(spec.isIncluded(k));
        // With ALL, the failing Joyo range excludes it. Turning Joyo off leaves frequency and the
        // import, and both hold.
        spec.logical = PoolSpec.LOGICAL_ALL;
        assertFalse(spec.isIncluded(k));
        spec.useJoyo = false;
        assertTrue(spec.isIncluded(k));
        // Without 学 in the import, ALL fails again. With no criterion left in use, isIncluded is
        // false.
        spec.importedKanji = "小校";
        assertFalse(spec.isIncluded(k));
        spec.useFreq = spec.useImported = false;
        assertFalse(spec.isIncluded(k));
    }

    static Pool pool(Hashtable<String, KanjiPerformanceDetail> performance, Kanji... kanji) {
        Hashtable<String, Kanji> hash = new Hashtable<String, Kanji>();
        String all = "";
        for (Kanji k : kanji) {
            hash.put(k.kanjiChar, k);
            all += k.kanjiChar;
        }
        // Joyo, frequency and JLPT are all off, so a kanji is in the pool exactly when it is in
        // the import string.
        PoolSpec spec = new PoolSpec(false, 1, 1, false, 1, 1, false, 4, 1, true, all, PoolSpec.LOGICAL_ANY);
        DeckSpec none = new DeckSpec();
        none.unseenCount = none.seenCount = 0;
        return new Pool(TrainerTestSupport.R, new Profile(performance, none, spec, null, null), hash, new Hashtable<String, Example>());
    }

    static HashSet<String> chars(Deck deck) {
        HashSet<String> set = new HashSet<String>();
        for (Kanji k : deck.kanjiList)
            set.add(k.kanjiChar);
        return set;
    }

    @Test
    void chooseDeckTakesUnseenByFrequencyThenSeenByEachCriterion() {
        // now is in seconds, matching the last field of each performance line, so one day is
        // 86400.
        long now = new Date().getTime() / 1000, day = 24 * 3600;
        Hashtable<String, KanjiPerformanceDetail> performance = new Hashtable<String, KanjiPerformanceDetail>();
        // Right first time at 25 %, took 4 showings to be right, last seen 30 days ago.
        String[][] seen = { { "誤", "false\t1\t1\t1\t2\t" + (now - day) }, { "率", "true\t4\t0\t1\t4\t" + (now - day) },
            { "難", "true\t1\t3\t1\t1\t" + (now - day) }, { "旧", "true\t1\t0\t1\t1\t" + (now - 30 * day) } };
        for (String[] s : seen)
            performance.put(s[0], new KanjiPerformanceDetail(s[0] + "\t" + s[1]));
        // 一, 二 and 三 have no performance record and so are unseen. 一 and 二 have the smallest
        // frequency numbers, 10 and 20.
        Pool pool = pool(performance, kanji("三", 30, 1, 4, null), kanji("一", 10, 1, 4, null), kanji("二", 20, 1, 4, null),
            kanji("誤", 1, 1, 4, null), kanji("率", 2, 1, 4, null), kanji("難", 3, 1, 4, null), kanji("旧", 4, 1, 4, null));

        DeckSpec spec = new DeckSpec();
        spec.unseenCount = 2;
        spec.incrementMethod = DeckSpec.INCREMENT_BY_FREQUENCY;
        spec.seenCount = 0;
        assertEquals(new HashSet<String>(Arrays.asList("一", "二")), chars(pool.chooseDeck(spec)));

        spec.unseenCount = 0;
        spec.seenCount = 10;
        spec.wrongLastTimeToggle = false;
        // Each pass turns on one seen-kanji criterion only. With seenCount 10 and no unseen kanji,
        // the deck must hold exactly the one kanji that the criterion selects.
        for (String[] s : seen) {
            spec.wrongLastTimeToggle = s[0].equals("誤");
            spec.wrongFirstShowToggle = s[0].equals("率");
            spec.wrongALotToggle = s[0].equals("難");
            spec.haveNotSeenLatelyToggle = s[0].equals("旧");
            assertEquals(new HashSet<String>(Arrays.asList(s[0])), chars(pool.chooseDeck(spec)), s[0]);
        }
    }

    @Test
    void deckWrapsAroundAndRightAnswersLeaveIt() {
        Kanji a = kanji("一", 1, 1, 4, null), b = kanji("二", 2, 1, 4, null);
        Deck deck = new Deck(new LinkedList<Kanji>(Arrays.asList(a, b)));
        // getNext cycles through the kanji still in the deck. markCurrentAsRight removes the one
        // returned last, and getNext returns null once none remain.
        assertEquals(a, deck.getNext());
        assertEquals(b, deck.getNext());
        assertEquals(a, deck.getNext());
        deck.markCurrentAsRight();
        assertEquals(b, deck.getNext());
        assertEquals(b, deck.getNext());
        deck.markCurrentAsRight();
        assertNull(deck.getNext());
    }

    @Test
    void useCalendarKeepsTodaysKanjiAndEarlierDaysCounts() throws Exception {
        String today = UseCalendar.makeTodayDateString();
        // Past days keep only their counts, while today keeps its kanji: 日本 introduced and 人
        // reviewed. So today's introduced count is 2, one for each character.
        UseCalendar calendar = new UseCalendar("UseCalendar\t20240301/2/3\t" + today + "/日本/人");
        LinkedList<UseCalendar.DailyUseInfo> days = calendar.getDailyUsageInfoList();
        assertEquals(2, days.get(0).getIntroduced());
        assertEquals(3, days.get(0).getReviewed());
        assertEquals(2, days.get(1).getIntroduced());
        // 日, already introduced today, is not added to the reviewed list. 学 is appended, and
        // introducing 日 again changes nothing, as the string after these calls shows.
        calendar.kanjiReviewed("日");
        calendar.kanjiReviewed("学");
        calendar.kanjiIntroduced("日");
        assertEquals("UseCalendar\t20240301/2/3\t" + today + "/日本/人学", calendar.toString());
        // A past day needs two numeric counts. Letters or a missing count make the line a
        // BadProfileException.
        assertThrows(BadProfileException.class, () -> new UseCalendar("UseCalendar\t20240301/x/y"));
        assertThrows(BadProfileException.class, () -> new UseCalendar("UseCalendar\t20240301/2"));
    }

    /**
     * Builds an example from the given kanji and kana, then returns its kanji split and kana split
     * joined by |, with each split's parts separated by colons.
     */
    static String split(String inKanji, String inKana, Kanji... kanji) throws Exception {
        Hashtable<String, Kanji> map = new Hashtable<String, Kanji>();
        for (Kanji k : kanji)
            map.put(k.kanjiChar, k);
        Example e = new Example(inKanji, inKana, true, new String[] { "m" });
        e.makeSplits(map);
        return e.kanjiSplit + "|" + e.kanaSplit;
    }

    @Test
    void makeSplitsMatchesReadingsWithSubstitutesAndReportsFailures() throws Exception {
        Kanji nichi = kanji("日", 1, 1, 4, new String[] { "ニチ" }, "に"), hon = kanji("本", 1, 1, 4, new String[] { "ホン" });
        // The kun reading た.べる matches the kana with its ending after the dot. On readings are
        // written back in katakana, and readings may match in altered forms: たな as だな, ハツ as ハッ,
        // ヒョウ as ピョウ.
        assertEquals("食:べる|た:べる", split("食べる", "たべる", kanji("食", 1, 2, 4, new String[] { "ショク" }, "た.べる")));
        assertEquals("日:本|に:ホン", split("日本", "にほん", nichi, hon));
        assertEquals("本:棚|ホン:だな", split("本棚", "ほんだな", hon, kanji("棚", 1, 8, 1, new String[0], "たな")));
        assertEquals("発:表|ハッ:ピョウ", split("発表", "はっぴょう",
            kanji("発", 1, 3, 3, new String[] { "ハツ" }), kanji("表", 1, 3, 3, new String[] { "ヒョウ" })));

        // A kanji missing from the map makes the example unusable. Kana that fit no reading leave
        // it usable but unsplit, and the two fits あ|いう and あい|う are reported as multiple ways.
        KanjiTrainerBadExampleException unknown = assertThrows(KanjiTrainerBadExampleException.class, () -> split("日本", "にほん", nichi));
        assertFalse(unknown.exampleIsUsable());
        KanjiTrainerBadExampleException none = assertThrows(KanjiTrainerBadExampleException.class, () -> split("日本", "やまと", nichi, hon));
        assertTrue(none.exampleIsUsable());
        assertEquals("Couldn't split reading", none.getMessage());
        KanjiTrainerBadExampleException two = assertThrows(KanjiTrainerBadExampleException.class,
            () -> split("甲乙", "あいう", kanji("甲", 1, 8, 1, new String[0], "あ", "あい"), kanji("乙", 1, 8, 1, new String[0], "いう", "う")));
        assertEquals("Multiple ways to split reading", two.getMessage());
    }

    @Test
    void calendarPlacesDayOneAfterTheBlankDaysOfTheWeek() {
        // Months are numbered from 1, and the week starts on Sunday. The first of the month fell
        // on weekday 5, 0 and 6 in these three cases, counting Sunday as 0, and those are the
        // blank days before it.
        assertEquals(5, UseCalendarDialog.getBlankDaysInMonth(3, 2024));
        assertEquals(0, UseCalendarDialog.getBlankDaysInMonth(9, 2024));
        assertEquals(6, UseCalendarDialog.getBlankDaysInMonth(2, 2025));
        // February has 29 days in 2024, a leap year, and 28 in 2025.
        assertEquals(29, UseCalendarDialog.getDaysInMonth(2, 2024));
        assertEquals(28, UseCalendarDialog.getDaysInMonth(2, 2025));
    }
}
