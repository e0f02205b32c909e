/*
 * Drives the trainer's window through TrainerTestSupport, one test per job a user can start: first
 * start, profile loading and its errors, the drill and its keys, the lower panel, the deck and
 * pool dialogs, the time limit, the calendar, options, the about texts and exit. Most tests write
 * a profile, start the trainer in this JVM, press buttons and menus by their resource texts, and
 * then read labels and text areas back. Tests that need the program's exit status, or a working
 * folder of their own, use ChildDriver.run to start a separate JVM instead. tearDown closes the
 * windows after each test, so one test's dialogs cannot take the next test's clicks.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each job of the trainer, started and driven as a user does.
 */
class KanjiTrainerJobsTest extends TrainerTestSupport {
    /**
     * Runs after every test, including a failed one, so that windows left open do not remain for
     * the next test.
     */
    @AfterEach
    void tearDown() throws Exception {
        closeAll();
    }

    /**
     * The status bar keeps its text in its first JLabel. The tests compare that text with
     * STATUS_BAR_MSG formatted with four counts.
     */
    static String status(KanjiTrainer k) {
        return find(k.status, JLabel.class).get(0).getText();
    }

    /**
     * Selects one of the lower panel's radio buttons by its resource text and returns the text
     * that extraInfo then holds.
     */
    static String show(KanjiTrainer k, String radioKey) throws Exception {
        click(R.getString(radioKey));
        return k.extraInfo.getText();
    }

    /**
     * Opens the calendar from the menu, copies the whole document text of its editor pane, and
     * closes the dialog with OK. The caller gets the text back with no dialog left open.
     */
    static String calendarText(KanjiTrainer k) throws Exception {
        menu(k, "MENU_TXT_CALENDAR");
        JEditorPane pane = find(window(UseCalendarDialog.class), JEditorPane.class).get(0);
        String text = pane.getDocument().getText(0, pane.getDocument().getLength());
        click(R.getString("DIALOG_OK"));
        return text;
    }

    @Test
    void firstStartWithoutProfileAsksAndShowsANewDeck() throws Exception {
        // With the profile deleted, the trainer treats the run as a first start and asks how to
        // begin. The button that keeps the settings leaves the defaults in place.
        profile().delete();
        KanjiTrainer k = start(R.getString("MSG_GETTING_STARTED_DONT_CHANGE"));
        // The last count follows the deck size: 15 with the default settings here, and 4 in the
        // next test after the unseen counter is set to 4.
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 0, 15), status(k));
        assertTrue(k.currentKanji.getJoyo() >= 3 && k.currentKanji.getJoyo() <= 5);
        // The kanji display holds the character followed by one space, and the empty-pool test
        // expects that lone space.
        assertEquals(k.currentKanji.kanjiChar + " ", k.kanjiDisplay.getText());
    }

    @Test
    void firstStartChangeSettingsOpensPoolThenDeckDialog() throws Exception {
        profile().delete();
        // main runs on a thread of its own, so this test can answer the question and the two
        // dialogs that follow. The join waits up to 30 seconds for main to end before the trainer
        // is read.
        Thread main = launch();
        answer(R.getString("MSG_GETTING_STARTED_CHANGE_SETTINGS"));
        window(PoolSpecDialog.class);
        click(R.getString("DIALOG_OK"));
        DeckSpecDialog deck = window(DeckSpecDialog.class);
        onEdt(() -> deck.unseenCounter.setValue(4));
        click(R.getString("DIALOG_OK"));
        main.join(30000);
        KanjiTrainer k = trainer();
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 0, 4), status(k));
        assertTrue(k.currentKanji != null);
    }

    @Test
    void savedProfileBringsBackPoolDeckOptionsCalendarAndPerformance() throws Exception {
        // The pool holds three kanji, the calendar holds one past day with 2 introduced and 3
        // reviewed, and there is one performance line for 日. The options line gives an example
        // limit of 1.
        writeProfile("日本人", "1\t2\t10\t2\t50\t20\ttrue\tfalse\tfalse\tfalse", "false\t5\ttrue\t1\tfalse",
            "UseCalendar\t20240301/2/3", "日\tfalse\t3\t1\t2\t3\t1700000000");
        KanjiTrainer k = start();
        // One unseen kanji of the pool, and 日, answered wrong last time.
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 0, 2), status(k));
        assertTrue(k.options.exampleLimitSet() && k.options.getExampleLimit() == 1);
        // STATISTICS3 is formatted with the pool size, 3, and STATISTICS5 with the one kanji that
        // has a performance record.
        String statistics = show(k, "RBTN_TXT_STATISTICS");
        assertTrue(statistics.contains(String.format(R.getString("STATISTICS3"), 3)), statistics);
        assertTrue(statistics.contains(String.format(R.getString("STATISTICS5"), 1)), statistics);
        // (?s) lets .* cross line ends, so the tab-separated row for 日 may appear anywhere in the
        // multi-line text. The final \d only requires that a digit follows the listed numbers.
        assertTrue(statistics.matches("(?s).*\t日\t0\twrong\t2\t3\t3\t4\t\\d.*"), statistics);
        String calendar = calendarText(k);
        // The stored past day shows its two counts as introduced / reviewed, here 2 / 3.
        assertTrue(calendar.contains("March 2024") && calendar.contains("2 / 3"), calendar);
    }

    @Test
    void brokenProfileShowsItsErrorAndExitsWithStatusOne(@TempDir Path dir) throws Exception {
        // The file takes the profile's file name inside an empty temporary folder. The child JVM,
        // started there, reads this file instead of the shared profile.
        Files.write(dir.resolve(profile().getName()), "Version 0.9\n".getBytes("UTF-8"));
        // ChildDriver presses OK on the error message, and the program must then end with status 1
        // and have printed the bad-version text.
        Object[] result = ChildDriver.run(dir.toFile(), "ChildDriver", "KanjiTrainer", "OK");
        assertEquals(1, result[0], (String) result[1]);
        assertTrue(((String) result[1]).contains(R.getString("ERROR_BAD_VERSION")), (String) result[1]);
    }

    @Test
    void loadProfileNamesEachBrokenLine() throws Exception {
        // A valid profile is needed first to build the trainer. loadProfile is then called
        // directly on each broken file.
        writeProfile("日", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        String version = R.getString("VERSION") + "\n", pool = "PoolSpec\tfalse\t3\t5\tfalse\t1\t2495\tfalse\t4\t1\ttrue\t日\t2;\n";
        String deck = "DeckSpec\t" + DECK + "\n", options = "Options\t" + OPTIONS + "\tIPAGothic\n";
        // Each case puts one more valid section in front of a broken one, so the sections are read
        // in a fixed order: version, pool spec, deck spec, options, calendar, then performance.
        // The expected message names the first section that fails.
        String[][] cases = { { "Version 0.9\n", "ERROR_BAD_VERSION" }, { version, "ERROR_POOLSPEC_EMPTY" },
            { version + "Pool\n", "ERROR_POOLSPEC_TAG_MISSING" }, { version + "PoolSpec\ttrue\n", "ERROR_POOLSPEC_DATA" },
            { version + pool, "ERROR_EMPTY_DECKSPEC_LINE" }, { version + pool + "Deck\n", "ERROR_DECKSPEC_TAG_MISSING" },
            { version + pool + "DeckSpec\t15\n", "ERROR_DECKSPEC_PROBLEM" }, { version + pool + deck, "ERROR_EMPTY_OPTIONS_LINE" },
            { version + pool + deck + "Option\n", "ERROR_OPTIONS_LINE_MISSING" },
            { version + pool + deck + "Options\tfalse\n", "ERROR_OPTIONS_PROBLEM" },
            { version + pool + deck + options, "ERROR_EMPTY_CALENDAR" },
            { version + pool + deck + options + "Calendar\n", "ERROR_CALENDAR_TAG_MISSING" },
            { version + pool + deck + options + "UseCalendar\nabc\n", "ERROR_PERFORMANCE_BAD_CHAR" } };
        for (String[] c : cases) {
            Files.write(profile().toPath(), c[0].getBytes("UTF-8"));
            assertEquals(R.getString(c[1]), assertThrows(BadProfileException.class, k::loadProfile).getMessage());
        }
        // A calendar day whose counts are not numbers gives a message that mentions corruption
        // rather than one of the resource texts.
        Files.write(profile().toPath(), (version + pool + deck + options + "UseCalendar\t20240301/x/y\n").getBytes("UTF-8"));
        assertTrue(assertThrows(BadProfileException.class, k::loadProfile).getMessage().contains("corrupt"));
    }

    @Test
    void drillShowsMarksAndDrawsANewDeckWhenFinished() throws Exception {
        writeProfile("日本", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        // Each row pairs a drill action with five keys. Every key, pressed with no modifier, must
        // lead through the WHEN_IN_FOCUSED_WINDOW input map to that action.
        Object[][] keys = { { k.actionShow, new int[] { KeyEvent.VK_COMMA, KeyEvent.VK_P, KeyEvent.VK_NUMPAD4, KeyEvent.VK_LEFT, KeyEvent.VK_Z } },
            { k.actionRight, new int[] { KeyEvent.VK_PERIOD, KeyEvent.VK_OPEN_BRACKET, KeyEvent.VK_NUMPAD5, KeyEvent.VK_DOWN, KeyEvent.VK_X } },
            { k.actionWrong, new int[] { KeyEvent.VK_SLASH, KeyEvent.VK_CLOSE_BRACKET, KeyEvent.VK_NUMPAD6, KeyEvent.VK_RIGHT, KeyEvent.VK_C } } };
        for (Object[] binding : keys)
            for (int key : (int[]) binding[1])
                assertEquals(binding[0], k.getActionMap().get(
                    k.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key, 0))));

        Kanji first = k.currentKanji;
        // Right stays disabled until the answer has been shown.
        assertFalse(k.actionRight.isEnabled());
        click(R.getString("BTN_TXT_SHOW"));
        assertTrue(k.kanjiBasics.getText().contains(first.getOnReadingsString()));
        click(R.getString("BTN_TXT_WRONG"));
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 1, 1), status(k));
        click(R.getString("BTN_TXT_SHOW"));
        click(R.getString("BTN_TXT_RIGHT"));
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 1, 1, 1, 0), status(k));
        // The second kanji, answered right, leaves the deck, so the next draw wraps back to the
        // first one, which was answered wrong.
        assertEquals(first, k.currentKanji);
        click(R.getString("BTN_TXT_SHOW"));
        click(R.getString("BTN_TXT_RIGHT"));
        // answer returns the text of the message it closes, so the whole formatted deck-finished
        // message is compared.
        assertEquals(String.format(R.getString("MSG_DECK_FINISHED"), 2, 1.5f, 2), answer("OK"));
        // The new deck holds the kanji answered wrong before: no unseen kanji are left.
        assertEquals(first, k.currentKanji);
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 0, 1), status(k));
    }

    @Test
    void emptyPoolShowsNoKanjiMessageAndClearsDisplay() throws Exception {
        // An empty import with no other criterion gives a pool with no kanji, so the trainer opens
        // with a message, a blank display, and empty status and extra-info texts.
        writeProfile("", DECK, OPTIONS, "UseCalendar");
        Thread main = launch();
        assertEquals(R.getString("MSG_NO_KANJI_TO_SHOW"), answer("OK"));
        main.join(30000);
        KanjiTrainer k = trainer();
        assertEquals(" ", k.kanjiDisplay.getText());
        assertEquals("", status(k));
        assertEquals("", k.extraInfo.getText());

        // Once deck and pool run out during a drill, no drill key is left to press.
        closeAll();
        // A one-kanji pool: once 日 is answered right, the deck-finished message is followed by the
        // no-kanji message, because nothing is left to draw.
        writeProfile("日", "15\t2\t0\t2\t50\t20\ttrue\tfalse\tfalse\tfalse", OPTIONS, "UseCalendar");
        KanjiTrainer drilled = start();
        click(R.getString("BTN_TXT_SHOW"));
        click(R.getString("BTN_TXT_RIGHT"));
        answer("OK");
        assertEquals(R.getString("MSG_NO_KANJI_TO_SHOW"), answer("OK"));
        assertFalse(drilled.actionShow.isEnabled() || drilled.actionRight.isEnabled() || drilled.actionWrong.isEnabled());
    }

    @Test
    void tooltipNamesOnlyTheKnownDetails() throws Exception {
        writeProfile("日", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        assertEquals("<html>Joyo grade 1<br>Frequency rank: 1<br>JLPT level: 4<br>Halpern: 1915<br>"
            + "Henshall: 62<br>Heisig: 12</html>", k.kanjiDisplay.getToolTipText());
        // 迄 lacks the other details, so its tooltip keeps only the Jinmeiyo line and the Heisig
        // number.
        closeAll();
        writeProfile("迄", DECK, OPTIONS, "UseCalendar");
        assertEquals("<html>Jinmeiyo (for names)<br>Heisig: 2421</html>", start().kanjiDisplay.getToolTipText());
    }

    @Test
    void lowerPanelShowsExamplesStatisticsHelpAndNothing() throws Exception {
        writeProfile("日", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        click(R.getString("BTN_TXT_SHOW"));
        // Once the answer is shown, extraInfo lists examples grouped under their readings, each
        // example indented four spaces with its kana in parentheses.
        String examples = k.extraInfo.getText();
        assertTrue(examples.contains("\n    日本 (にほん) - (n) Japan"), examples);
        assertTrue(examples.contains(R.getString("EXAMPLE_IRREGULAR_LABEL") + "\n"), examples);
        // Within each reading, the most popular examples come first.
        java.util.Map<String, Integer> popularity = new java.util.HashMap<String, Integer>();
        // Popularity comes from the same example data file in the jar, keyed by the example
        // written in kanji.
        InFile data = new JarInFile(R.getString("DATAFILE_EXAMPLES_NAME"), "UTF-8");
        for (String line = data.readLine(); line != null; line = data.readLine()) {
            Example e = new Example(line);
            popularity.put(e.inKanji, e.popularityLevel());
        }
        int last = Integer.MAX_VALUE;
        for (String line : examples.split("\n")) {
            // Heading lines get MAX_VALUE, so each reading group starts the comparison afresh.
            // Inside a group, each indented line's level must not exceed the level of the line
            // above it.
            int level = line.startsWith("    ") ? popularity.get(line.substring(4, line.indexOf(" ("))) : Integer.MAX_VALUE;
            assertTrue(level <= last || !line.startsWith("    "), line);
            last = level;
        }
        assertTrue(show(k, "RBTN_TXT_STATISTICS").contains(String.format(R.getString("STATISTICS3"), 1)));
        assertTrue(show(k, "RBTN_TXT_KBD_SHORTCUTS").startsWith("KEYBOARD SHORTCUTS"));
        assertEquals("", show(k, "RBTN_TXT_NOTHING"));
    }

    @Test
    void drawNewDeckAppliesOkAndIgnoresCancel() throws Exception {
        writeProfile("日本人", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        // OK with an unseen count of 1 replaces the deck at once. Cancel after setting 3 must
        // leave the counts and the current kanji as they were.
        menu(k, "MENU_TXT_DRAW_DECK");
        DeckSpecDialog dialog = window(DeckSpecDialog.class);
        onEdt(() -> dialog.unseenCounter.setValue(1));
        click(R.getString("DIALOG_OK"));
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 0, 1), status(k));
        Kanji current = k.currentKanji;
        menu(k, "MENU_TXT_DRAW_DECK");
        DeckSpecDialog again = window(DeckSpecDialog.class);
        onEdt(() -> again.unseenCounter.setValue(3));
        click(R.getString("DIALOG_CANCEL"));
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 0, 1), status(k));
        assertEquals(current, k.currentKanji);
    }

    @Test
    void selectPoolImportsFromClipboardAndRebuildsThePool() throws Exception {
        writeProfile("日本人", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        menu(k, "MENU_TXT_SELECT_POOL");
        window(PoolSpecDialog.class);
        // 東京に行く holds three kanji. The kana are left out, and the confirm message is formatted
        // with the count and "were".
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("東京に行く"), null);
        assertEquals(String.format(R.getString("POOLSPEC_IMPORT_CONFIRM"), 3, "were"), importFrom("POOLSPEC_CLIPBOARD"));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("no kanji here"), null);
        // Text without kanji gives the none-found message. The view below still shows the earlier
        // three, so a failed import keeps the previous one.
        assertEquals(R.getString("POOLSPEC_IMPORT_NONE_FOUND_TEXT"), importFrom("POOLSPEC_CLIPBOARD"));
        click(R.getString("POOLSPEC_VIEW_IMPORTED"));
        ViewKanjiDialog view = window(ViewKanjiDialog.class);
        // The imported kanji are kept in code point order, which puts 京 before 東 before 行.
        assertEquals("京東行", find(view, javax.swing.JTextArea.class).get(0).getText());
        click("OK");
        click(R.getString("DIALOG_OK"));
        // OK on the pool dialog rebuilds the pool from the three imported kanji only, so the new
        // deck holds exactly those three.
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 0, 3), status(k));
        assertTrue("京東行".contains(k.currentKanji.kanjiChar));
    }

    /**
     * Presses an import button by its resource key, answers the message that follows with OK, and
     * returns that message's text.
     */
    static String importFrom(String buttonKey) throws Exception {
        click(R.getString(buttonKey));
        return answer("OK");
    }

    @Test
    void poolImportReadsAShiftJisFileAndCancelKeepsThePool(@TempDir Path dir) throws Exception {
        writeProfile("日本人", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        File text = dir.resolve("kanji.txt").toFile();
        // The file is Shift_JIS, and the chooser's Shift_JIS filter is selected, so the import
        // decodes it with that charset. の is not a kanji and is dropped, leaving three.
        Files.write(text.toPath(), "漢字の本".getBytes(Charset.forName("Shift_JIS")));
        menu(k, "MENU_TXT_SELECT_POOL");
        PoolSpecDialog dialog = window(PoolSpecDialog.class);
        click(R.getString("POOLSPEC_TEXT_FILE"));
        JFileChooser chooser = find(window(javax.swing.JDialog.class), JFileChooser.class).get(0);
        onEdt(() -> {
            for (FileFilter f : chooser.getChoosableFileFilters())
                if (f.getDescription().equals(R.getString("FILE_CHOOSER_SJIS")))
                    chooser.setFileFilter(f);
            chooser.setSelectedFile(text);
            chooser.approveSelection();
        });
        assertEquals(String.format(R.getString("POOLSPEC_IMPORT_CONFIRM"), 3, "were"), answer("OK"));
        // The dialog holds the new import in importedKanji. After Cancel, the pool spec keeps its
        // earlier import and the deck stays at 3.
        assertEquals("字本漢", dialog.importedKanji);
        click(R.getString("DIALOG_CANCEL"));
        assertEquals("日本人", dialog.poolSpec.importedKanji);
        assertEquals(String.format(R.getString("STATUS_BAR_MSG"), 0, 0, 0, 3), status(k));
    }

    @Test
    void timeLimitRevealsTheAnswerWithOnlyWrongEnabled() throws Exception {
        writeProfile("日本人", DECK, "false\t1\tfalse\t5\tfalse", "UseCalendar");
        KanjiTrainer k = start();
        // The menu toggle turns the time limit on. The empty onEdt call is used so that the status
        // bar is read only after the event thread has handled the toggle.
        menu(k, "MENU_TXT_TOGGLE_DELAY");
        onEdt(() -> { });
        assertTrue(status(k).endsWith("time limit set to 1 seconds"), status(k));
        // The sleep lets the 1-second limit run out with margin. The answer is then revealed, and
        // only Wrong can be pressed.
        Thread.sleep(1600);
        onEdt(() -> { });
        assertTrue(k.kanjiBasics.getText().contains(k.currentKanji.getMeaningsString()));
        assertFalse(k.actionShow.isEnabled() || k.actionRight.isEnabled());
        assertTrue(k.actionWrong.isEnabled());
        // The next kanji is answered before its limit; the one after it still times out.
        onEdt(() -> { k.wrongButton.doClick(); k.showButton.doClick(); k.wrongButton.doClick(); });
        Thread.sleep(1600);
        onEdt(() -> { });
        assertTrue(k.kanjiBasics.getText().contains(k.currentKanji.getMeaningsString()));
        assertFalse(k.actionRight.isEnabled());
    }

    @Test
    void calendarShowsNoHistoryThenTodaysWork() throws Exception {
        writeProfile("日本人", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        // A profile whose calendar has no days shows the no-history text. One right answer then
        // makes today appear.
        assertTrue(calendarText(k).contains("No study history yet"));
        click(R.getString("BTN_TXT_SHOW"));
        click(R.getString("BTN_TXT_RIGHT"));
        java.util.Calendar today = java.util.Calendar.getInstance();
        String calendar = calendarText(k);
        // MONTH_NAMES is a semicolon-separated list indexed by Calendar.MONTH, which counts
        // January as 0.
        assertTrue(calendar.contains(R.getString("MONTH_NAMES").split(";")[today.get(java.util.Calendar.MONTH)]), calendar);
        // Today's entry is written as the day number, the right mark, and then today's counts, one
        // and none.
        assertTrue(calendar.contains(today.get(java.util.Calendar.DAY_OF_MONTH) + " " + R.getString("CALENDAR_MARK_RIGHT") + " 1 / 0"), calendar);
    }

    @Test
    void optionsApplyAtOnceOnOkAndNotOnCancel() throws Exception {
        writeProfile("日", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        click(R.getString("BTN_TXT_SHOW"));
        menu(k, "MENU_TXT_OPTIONS");
        OptionsDialog dialog = window(OptionsDialog.class);
        onEdt(() -> {
            // The example limit and the font take effect on OK without showing the kanji again.
            // The loop checks that no two indented example lines follow each other, so each
            // reading keeps at most one example.
            dialog.exampleLimitToggle.setSelected(true);
            dialog.exampleLimitSpinner.setValue(1);
            dialog.fontBox.setSelectedItem("IPAPGothic");
        });
        click(R.getString("DIALOG_OK"));
        assertEquals("IPAPGothic", k.kanjiDisplay.getFont().getName());
        String previous = "";
        for (String line : k.extraInfo.getText().split("\n")) {
            assertFalse(line.startsWith("    ") && previous.startsWith("    "), line);
            previous = line;
        }
        menu(k, "MENU_TXT_OPTIONS");
        OptionsDialog again = window(OptionsDialog.class);
        // Cancel discards the delay toggle, so the options still report no delay.
        onEdt(() -> again.delayToggle.setSelected(true));
        click(R.getString("DIALOG_CANCEL"));
        assertFalse(k.options.delayIsEnabled());
    }

    @Test
    void aboutAndAcknowledgementsShowTheirTexts() throws Exception {
        writeProfile("日", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        menu(k, "MENU_TXT_ABOUT");
        assertTrue(answer("OK").contains("Kanji Trainer"));
        menu(k, "MENU_TXT_ACKNOWLEDGEMENTS");
        String acknowledgements = answer("OK");
        assertTrue(acknowledgements.contains("Electronic Dictionary Research and Development Group"));
        // The acknowledgements text must reach the message as a single line, with no line breaks.
        assertFalse(acknowledgements.contains("\n"));
    }

    @Test
    void exitAsksYesSavesNoAndCancelKeepsTheProgramOpen() throws Exception {
        writeProfile("日本", DECK, OPTIONS, "UseCalendar");
        KanjiTrainer k = start();
        // Closing the frame asks whether to save, and Cancel must keep the frame showing.
        closeWindow(k.frame);
        assertEquals(R.getString("EXIT_SAVE_CHANGES_TEXT"), answer("Cancel"));
        assertTrue(k.frame.isShowing());
        closeAll();

        writeProfile("日本", DECK, OPTIONS, "UseCalendar");
        File folder = profile().getAbsoluteFile().getParentFile();
        // The child JVM shows the answer, marks it right, closes the window and answers Yes. The
        // saved profile must start with the version line followed by a PoolSpec line.
        Object[] result = ChildDriver.run(folder, "ChildDriver", "KanjiTrainer", "Show", "Right", "close", "Yes");
        assertEquals(0, result[0], (String) result[1]);
        String saved = new String(Files.readAllBytes(profile().toPath()), "UTF-8");
        assertTrue(saved.startsWith(R.getString("VERSION") + "\nPoolSpec\t"), saved);
        // The saved profile loads: one kanji answered right today.
        k = start();
        assertTrue(show(k, "RBTN_TXT_STATISTICS").contains(String.format(R.getString("STATISTICS5"), 1)));
        assertTrue(calendarText(k).contains("1 / 0"));
        closeAll();

        writeProfile("日本", DECK, "false\t5\tfalse\t5\ttrue", "UseCalendar");
        // Here close is the only step, so no save question is answered. Yet the status must be 0,
        // and the profile must afterwards hold more than 1000 lines.
        result = ChildDriver.run(folder, "ChildDriver", "KanjiTrainer", "close");
        assertEquals(0, result[0], (String) result[1]);
        assertTrue(Files.readAllLines(profile().toPath()).size() > 1000);
    }

    @Test
    void testWindowClosingAsksAndNoKeepsTheWindow(@TempDir Path dir) throws Exception {
        // No must keep the window, so the second close asks again and Yes ends the program. The
        // child's output records each message once, and splitting on it yields one piece more than
        // the number of times it was shown.
        Object[] result = ChildDriver.run(dir.toFile(), "ChildDriver", "TestWindowClosing", "close", "No", "close", "Yes");
        assertEquals(0, result[0], (String) result[1]);
        assertEquals(2, ((String) result[1]).split("MESSAGE Close without saving changes\\?").length - 1, (String) result[1]);
    }
}
