/*
 * Runs DataFileCreator in a separate JVM inside a temporary folder whose original-data/ holds
 * small hand-made inputs, then reads the generated data files back and checks their content and
 * the exit status. write and writeJlptLists build the inputs, ChildDriver.run starts the program
 * with that folder as its working directory, and readBack keys each output line by its first tab
 * field so that Kanji and Example objects can be rebuilt from it. The second test checks the
 * inputs in the order the program needs them: with no JLPT lists the message names the first list,
 * and once the lists exist it names kanjidic.txt.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DataFileCreator run as a user runs it, in a folder holding original-data/.
 */
class DataFileCreatorTest {
    /**
     * Creates original-data/ first, so any call works on an empty folder. The text is encoded in
     * the given charset because kanjidic and edict are written as EUC-JP here, while the JLPT
     * lists are UTF-8.
     */
    static void write(Path dir, String name, String text, String encoding) throws Exception {
        Files.createDirectories(dir.resolve("original-data"));
        Files.write(dir.resolve("original-data").resolve(name), text.getBytes(Charset.forName(encoding)));
    }

    /**
     * Levels 1 to 3 of the kanji lists are empty files, so only 日, 本 and 人 get a JLPT level, level
     * 4. Only 本人 appears in a vocabulary list, at level 3, which the test later finds on its
     * example.
     */
    static void writeJlptLists(Path dir) throws Exception {
        for (int level = 1; level <= 4; level++) {
            write(dir, "jlpt_kanji_level_" + level + "_base.txt", level == 4 ? "日 day\n本 book\n人 person\n" : "", "UTF-8");
            write(dir, "jlpt-voc-" + level + ".txt", level == 3 ? "本人 ほんにん the person\n" : "", "UTF-8");
        }
    }

    /**
     * Lines are keyed by their first tab field, so a later line with the same key replaces an
     * earlier one and a duplicate counts only once.
     */
    static Hashtable<String, String> readBack(Path file) throws Exception {
        Hashtable<String, String> lines = new Hashtable<String, String>();
        for (String line : Files.readAllLines(file))
            lines.put(line.split("\t")[0], line);
        return lines;
    }

    @Test
    void makesTheTrainersDataFilesFromKanjidicAndEdict(@TempDir Path dir) throws Exception {
        writeJlptLists(dir);
        write(dir, "kanjidic.txt", "# KANJIDIC\n"
            + "日 467c U65e5 G1 F1 DK1915 L12 E62 ニチ ジツ ひ に {day} {sun}\n"
            + "本 4b5c U672c G1 F10 DK2183 L211 E70 ホン もと {book}\n"
            + "人 3f4d U4eba G1 F5 L951 E39 ジン ニン ひと {person}\n"
            + "亜 3021 U4e9c G8 F1509 ア {Asia}\n"
            + "唖 3022 U5516 ア {mute}\n", "EUC-JP");
        write(dir, "edict.txt", "？？？ /EDICT/\n"
            + "日本 [にほん] /(n) Japan/(P)/\n"
            + "人 [ひと] /(n) person/(P)/\n"
            + "本人 [ほんにん] /(n) the person in question/\n"
            + "日日 [ひび] /(n) days/\n", "EUC-JP");
        // The child JVM runs DataFileCreator's main with dir as its working directory. Its
        // combined stdout and stderr serve as the failure message if the status is not 0.
        Object[] result = ChildDriver.run(dir.toFile(), "DataFileCreator");
        assertEquals(0, result[0], (String) result[1]);

        Hashtable<String, Kanji> kanji = new Hashtable<String, Kanji>();
        for (String line : readBack(dir.resolve("data-kanji.txt")).values())
            kanji.put(line.split("\t")[0], new Kanji(line));
        Hashtable<String, Example> examples = new Hashtable<String, Example>();
        for (String line : readBack(dir.resolve("data-examples.txt")).values())
            examples.put(line.split("\t")[0], new Example(line));

        // Grade 1 kanji stay through their JLPT level, grade 8 through Joyo; 唖 is neither.
        assertEquals("[亜, 人, 日, 本]", new java.util.TreeSet<String>(kanji.keySet()).toString());
        // 日 is in the level 4 list, and 日本 is its only example in this small edict, so only that
        // example is linked to it.
        assertEquals(4, kanji.get("日").getJlptLevel());
        assertEquals("[日本]", java.util.Arrays.toString(kanji.get("日").getExamples()));
        // Readings not found in any example split are dropped.
        assertArrayEquals(new String[] { "ニン" }, kanji.get("人").getOnReadings());
        assertArrayEquals(new String[] { "ひと" }, kanji.get("人").getKunReadings());
        assertEquals("に:ホン", examples.get("日本").kanaSplit);
        assertEquals(3, examples.get("本人").jlptLevel);
        assertFalse(examples.containsKey("日日"));
        // Besides the two data files, these four informal files must also be written into the
        // working folder.
        for (String informal : new String[] { "kanji1.txt", "kanji.txt", "examples1.txt", "examples.txt" })
            assertTrue(Files.exists(dir.resolve(informal)), informal);
    }

    @Test
    void aMissingInputEndsWithAMessageAndNonZeroStatus(@TempDir Path dir) throws Exception {
        // An empty folder lacks every input, and the first missing file named must be the level 1
        // JLPT list.
        Object[] result = ChildDriver.run(dir.toFile(), "DataFileCreator");
        assertNotEquals(0, result[0]);
        assertTrue(((String) result[1]).contains("jlpt_kanji_level_1_base.txt"), (String) result[1]);

        writeJlptLists(dir);
        result = ChildDriver.run(dir.toFile(), "DataFileCreator");
        assertNotEquals(0, result[0]);
        assertTrue(((String) result[1]).contains("kanjidic.txt"), (String) result[1]);
    }
}
