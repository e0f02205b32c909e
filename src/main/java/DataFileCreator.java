/*
 * Builds the trainer's kanji and example data files from raw dictionary and JLPT list files, in a
 * fixed order driven by main. The JLPT kanji and vocabulary lists are read first because
 * readKanjidic and readEdict look up each entry's level in those maps while parsing. Two tables
 * are then shared by every later step: kanji keyed by their character, and examples keyed by their
 * inKanji string. makeAllExampleSplits fills in each example's kanjiSplit and kanaSplit and
 * applies hand edits from a file, and filterKanjiReadingsAndAddExamples relies on those splits to
 * trim the readings of each kanji. Debug dumps are written before and after these steps, and the
 * final data files are written from the trimmed tables using each object's toString.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class reads the Original Data files and writes them in the
 * KanjiTrainer's format. It also generates the informal files "kanji.txt" and
 * "examples.txt".
 */
class DataFileCreator {
	protected static final String ORIGINAL_DATA_DIRECTORY = "original-data/";
	protected static final String KANJIDIC_FILENAME = ORIGINAL_DATA_DIRECTORY + "kanjidic.txt";
	/**
	 * Kanjidic and Edict are decoded as EUC-JP, while the JLPT lists and every file written here
	 * use UTF-8.
	 */
	protected static final String KANJIDIC_ENCODING = "EUC-JP";

	protected static final String EDICT_FILENAME = ORIGINAL_DATA_DIRECTORY + "edict.txt";
	protected static final String EDICT_ENCODING = "EUC-JP";

	protected static final boolean KEEP_DATA_FILES_SHORT = true;

	/**
	 * The %d is filled with the level, 1 to 4, by readJlptKanjiLists; the vocabulary pattern below
	 * is used the same way by readJlptVocabLists.
	 */
	protected static final String JLPT_KANJI_FILENAME = ORIGINAL_DATA_DIRECTORY + "jlpt_kanji_level_%d_base.txt";
	protected static final String JLPT_KANJI_ENCODING = "UTF-8";
	protected static final String JLPT_VOCAB_FILENAME = ORIGINAL_DATA_DIRECTORY + "jlpt-voc-%d.txt";
	protected static final String JLPT_VOCAB_ENCODING = "UTF-8";

	/**
	 * Separates the stem of a kun reading from its okurigana; the filter compares only the part
	 * before it, so た.べる is matched as た.
	 */
	protected static final String OKURIGANA_DIVIDER = ".";

	protected static final String DATA_FILE_ENCODING = "UTF-8";

	/**
	 * Output is flushed at once so that status text without a trailing newline shows up
	 * immediately.
	 */
	protected static void reportStatus(String statusMessage) {
		System.err.print(statusMessage);
		System.err.flush();
	}

	public static void main(String[] args) {
		// ////////////////////////////////////////////////////////////
		// Read the original data:

		reportStatus("--------------------------------------------------\n");
		reportStatus("Generating data file:\n");
		reportStatus("--------------------------------------------------\n");
		reportStatus("Reading original data files:\n - JLPT Kanji lists\n");
		// Both JLPT maps must exist before Kanjidic and Edict are read, because those readers set
		// each entry's level while parsing.
		Hashtable<String, Integer> jlptKanjiMap = readJlptKanjiLists();
		reportStatus(" - JLPT vocab lists\n");
		Hashtable<String, Integer> jlptVocabMap = readJlptVocabLists();
		reportStatus(" - Kanjidic\n");
		Hashtable<String, Kanji> kanjiHash = readKanjidic(jlptKanjiMap);
		reportStatus(" - Edict\n");
		Hashtable<String, Example> exampleHash = readEdict(jlptVocabMap);

		// ////////////////////////////////////////////////////////////
		// Writing informal information files:
		reportStatus("Writing informal information files\n");
		reportStatus(" - Examples\n");
		// These first dumps show the tables before splitting and trimming, and they go to separate
		// files so they can be compared with the final dumps.
		dumpExampleHashToFile(exampleHash, "examples1.txt");
		reportStatus(" - Kanji\n");
		dumpKanjiHashToFile(kanjiHash, "kanji1.txt");

		// ////////////////////////////////////////////////////////////
		// Make the example splits (from the kanji hash).
		reportStatus("Making example splits.\n");
		// Must run before filtering: it sets each example's splits and drops examples whose splits
		// fail, and the filter reads those splits.
		makeAllExampleSplits(exampleHash, kanjiHash);

		// ////////////////////////////////////////////////////////////
		// Filter the kanji readings.
		reportStatus("Trimming the kanji set.\n");
		filterKanjiReadingsAndAddExamples(exampleHash, kanjiHash);

		// ////////////////////////////////////////////////////////////
		// Writing informal information files:
		reportStatus("Writing informal information files\n");
		reportStatus(" - Examples\n");
		dumpExampleHashToFile(exampleHash, "examples.txt");
		reportStatus(" - Kanji\n");
		dumpKanjiHashToFile(kanjiHash, "kanji.txt");

		// ////////////////////////////////////////////////////////////
		// Write the data files.
		reportStatus("Writing data files\n");
		reportStatus(" - Examples\n");
		// Data files are written from the trimmed tables, one line per entry.
		saveExampleFile(exampleHash, "data-examples.txt");

		reportStatus(" - Kanji\n");
		saveKanjiFile(kanjiHash, "data-kanji.txt");

		reportStatus("DONE.\n");
	}

	/**
	 * Lines are written in Hashtable enumeration order, which is unsorted, so line order in the
	 * file carries no meaning.
	 */
	static void saveKanjiFile(Hashtable<String, Kanji> kanjiByCharHash, String filename) {
		Enumeration<String> e = kanjiByCharHash.keys();
		OutFile outFile = new OutFile(filename, DATA_FILE_ENCODING, false);

		while (e.hasMoreElements()) {
			outFile.writeLine(kanjiByCharHash.get(e.nextElement()).toString());
		}
		outFile.close();
	}

	/**
	 * The example Hashtable is keyed by each Example's inKanji string.
	 */
	static void saveExampleFile(Hashtable<String, Example> examplesByInKanji, String filename) {
		Enumeration<String> e = examplesByInKanji.keys();
		OutFile outFile = new OutFile(filename, DATA_FILE_ENCODING, false);

		while (e.hasMoreElements()) {
			outFile.writeLine(examplesByInKanji.get(e.nextElement()).toString());
		}
		outFile.close();
	}

	/**
	 * This is for cleaning up the list of readings for each kanji. If a reading is found in the
	 * split of one of the kanji's examples, it is kept. Otherwise it is thrown out (unless no
	 * reading at all is found). Also fills in the examples of each kanji.
	 */
	static void filterKanjiReadingsAndAddExamples(Hashtable<String, Example> examplesByInKanji,
			Hashtable<String, Kanji> kanjiHash) {
		// Maps each kanji character to every example that contains it; the map is built and used
		// only inside this method.
		Hashtable<String, LinkedList<Example>> examplesByKanjiChar = new Hashtable<String, LinkedList<Example>>();

		// Iterate through all the examples, putting them in a list by kanji (one for each
		// kanji). If the example does not have a kana split, then every known kanji in its
		// inKanji string is used.
		Enumeration<String> exampleHashKeys = examplesByInKanji.keys();
		while (exampleHashKeys.hasMoreElements()) {
			Example example = examplesByInKanji.get(exampleHashKeys.nextElement());
			String[] kanjiSplit = example.kanjiSplit.split(":");
			// With a non-empty kanaSplit, each group of kanjiSplit that starts with a kanji is
			// used. Without one, each kanji character of inKanji is used instead, but only if
			// kanjiHash holds it.
			if (example.kanaSplit.length() > 0) {
				for (int i = 0; i < kanjiSplit.length; i++) {
					char c = kanjiSplit[i].charAt(0);
					if (!Japanese.charIsKanji(c)) {
						continue;
					}
					String kanjiChar = kanjiSplit[i];
					assert (kanjiChar.length() == 1);
					assert (Japanese.charIsKanji(kanjiChar.charAt(0)));
					LinkedList<Example> examplesList;
					// Gets the list for this kanji, creating and storing an empty one on first
					// use.
					if (examplesByKanjiChar.containsKey(kanjiChar)) {
						examplesList = examplesByKanjiChar.get(kanjiChar);
					}
					else {
						examplesList = new LinkedList<Example>();
						examplesByKanjiChar.put(kanjiChar, examplesList);
					}
					// An example whose split holds the same kanji twice is added twice; the
					// examplesSeen set below removes the duplicate.
					examplesList.add(example);
				}
			}
			else {
				// Scans inKanji one character at a time.
				for (int i = 0; i < example.inKanji.length(); i++) {
					String kanjiChar = example.inKanji.substring(i, i + 1);
					assert (kanjiChar.length() > 0);
					if (Japanese.charIsKanji(kanjiChar.charAt(0)) && kanjiHash.containsKey(kanjiChar)) {
						assert (kanjiChar.length() == 1);
						LinkedList<Example> examplesList;
						if (examplesByKanjiChar.containsKey(kanjiChar)) {
							examplesList = examplesByKanjiChar.get(kanjiChar);
						}
						else {
							examplesList = new LinkedList<Example>();
							examplesByKanjiChar.put(kanjiChar, examplesList);
						}
						examplesList.add(example);
					}
				}
			}
		}

		// Go through all the kanji for which examples are known, removing readings that are not
		// found in at least one example. This is done with the generated "kana splits".
		Enumeration<String> kanjiEnum = examplesByKanjiChar.keys();
		while (kanjiEnum.hasMoreElements()) {
			Kanji kanji = kanjiHash.get(kanjiEnum.nextElement());
			String kanjiChar = kanji.kanjiChar;
			LinkedList<Example> exampleList = examplesByKanjiChar.get(kanji.kanjiChar);
			HashSet<String> examplesSeen = new HashSet<String>(); // holds the inKanji of the examples
			HashSet<String> kanaReadingsSeen = new HashSet<String>();
			HashSet<String> onReadings = new HashSet<String>();
			HashSet<String> kunReadings = new HashSet<String>();

			// Go through all examples for this kanji, putting the example in a set and the
			// split kana in a set.
			for (ListIterator<Example> e = exampleList.listIterator(0); e.hasNext();) {
				Example example = e.next();
				examplesSeen.add(example.inKanji);
				String[] kanjiSplit = example.kanjiSplit.split(":");
				String[] kanaSplit = example.kanaSplit.split(":");
				for (int i = 0; i < kanjiSplit.length; i++) {
					// (only the group that is this kanji is handled).
					if ((example.kanaSplit.length() > 0) && kanjiSplit[i].equals(kanjiChar)) {
						kanaReadingsSeen.add(kanaSplit[i]);
					}
				}
			}
			// Replaces the kanji's example list with the distinct inKanji strings of all examples
			// found for it, including those without a split.
			kanji.examples = examplesSeen.toArray(new String[examplesSeen.size()]);

			// An on reading is kept if either its hiragana or its katakana form was seen in a
			// split.
			for (String onReading : kanji.onReadings) {
				if (kanaReadingsSeen.contains(Japanese.toHiragana(onReading))
						|| kanaReadingsSeen.contains(Japanese.toKatakana(onReading)))
					onReadings.add(onReading);
			}
			for (String unfilteredKunReading : kanji.kunReadings) {
				String reading;
				// Kun readings are matched on the part before the divider but stored whole,
				// okurigana included.
				if (unfilteredKunReading.contains(OKURIGANA_DIVIDER)) {
					reading = unfilteredKunReading.substring(0, unfilteredKunReading
							.indexOf(OKURIGANA_DIVIDER));
				}
				else {
					reading = new String(unfilteredKunReading);
				}
				if (kanaReadingsSeen.contains(Japanese.toHiragana(reading))
						|| kanaReadingsSeen.contains(Japanese.toKatakana(reading))) {
					kunReadings.add(unfilteredKunReading);
				}
			}
			// Readings are replaced only if at least one on or kun reading matched. If none
			// matched, the kanji keeps its full original lists rather than ending with no
			// readings. When some match, both lists are replaced, so either one can become empty.
			if ((onReadings.size() > 0) || (kunReadings.size() > 0)) {
				kanji.onReadings = onReadings.toArray(new String[onReadings.size()]);
				kanji.kunReadings = kunReadings.toArray(new String[kunReadings.size()]);
			}
		}
	}

	/**
	 * Makes the splits of every example from the kanji table, removes the examples that cannot be
	 * used, and then applies hand-made split edits read from a tab-separated file.
	 */
	static void makeAllExampleSplits(Hashtable<String, Example> examplesHash, Hashtable<String, Kanji> kanjiHash) {
		Enumeration<String> e = examplesHash.keys();
		// Keys of failed examples are removed only after the loop has finished enumerating the
		// table.
		LinkedList<String> inKanjiOfFailedExamples = new LinkedList<String>();
		int i = 0;
		System.err.println("_____________________________________________________________________________");
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			Example example = examplesHash.get(key);
			try {
				example.makeSplits(kanjiHash);

				// Only successful splits increment i, so dots appear at the 1st, 216th, 431st
				// success and so on, as a progress bar under the rule printed above.
				if ((i % 215) == 0) {
					System.err.print(".");
					System.err.flush();
				}
				i++;
			}
			catch (KanjiTrainerBadExampleException ktbee) {
				// An exception whose example is still usable leaves that example in the table;
				// only unusable ones are queued for removal.
				if (!ktbee.exampleIsUsable())
					inKanjiOfFailedExamples.add(ktbee.inKanji);
			}
		}

		System.err.println("");
		System.err.flush();

		// Remove the bad examples from the examples hash.
		for (String inKanjiOfFailedExample : inKanjiOfFailedExamples) {
			examplesHash.remove(inKanjiOfFailedExample);
		}

		// Each edit line holds inKanji, inKana and an optional kana split, separated by tabs; if
		// the third field is missing, the split is set to empty.
		JarInFile in = new JarInFile("original-data/kana-splits-edits.txt", DATA_FILE_ENCODING);
		String line = in.readLine();
		int lineNumber = 1;
		while (line != null) {
			String[] pieces = line.split("\t");
			String exampleKanji = pieces[0];
			String exampleKana = pieces[1];
			String exampleSplit;
			if (pieces.length >= 3)
				exampleSplit = pieces[2];
			else
				exampleSplit = "";

			if (examplesHash.containsKey(exampleKanji)) {
				Example example = examplesHash.get(exampleKanji);
				// validation.
				if (exampleSplit.length() > 0) {
					int kanjiColonCount = 0;
					for (int j = 0; j < example.kanjiSplit.length(); j++) {
						if (example.kanjiSplit.substring(j, j + 1).equals(":"))
							kanjiColonCount++;
					}

					for (int j = 0; j < exampleSplit.length(); j++) {
						if (exampleSplit.substring(j, j + 1).equals(":"))
							kanjiColonCount--;
					}
					assert (kanjiColonCount == 0) : String.format(
							"Error (wrong number of colons) on line %d", lineNumber);
				}
				// The edit is applied only if both inKanji and inKana match. An empty edit clears
				// the split, which makes the filter treat the example as unsplit.
				if (example.inKanji.equals(exampleKanji) && example.inKana.equals(exampleKana)) {
					// Replace the split with the edited one.
					example.kanaSplit = exampleSplit;
					System.err.format("Added the split (%d chars) to %s.\n", exampleSplit.length(),
							example.meanings[0]);
				}
				else
					System.err.format("Something doesn't match on line %d.\n", lineNumber);
			}
			else {
				// Edit lines for examples no longer in the table, whether filtered out in reading
				// or removed above, are only reported.
				System.err.println("Didn't find one of the kanji in the edit file.");
			}
			line = in.readLine();
			lineNumber++;
		}
		in.close();
	}

	/**
	 * Useful not so much for creating the data files, as it is for debugging. Only examples that
	 * are good for studying are written.
	 */
	static void dumpExampleHashToFile(Hashtable<String, Example> examplesHash, String outFilename) {
		// Here count is the position in the enumeration, not a line in any input file.
		OutFile outFile = new OutFile(outFilename, DATA_FILE_ENCODING, true);
		Enumeration<String> e = examplesHash.keys();
		int count = 0;
		while (e.hasMoreElements()) {
			count++;
			String exampleKey = e.nextElement();
			Example example = examplesHash.get(exampleKey);
			// Entries without meanings get a marker line; the others are written only if
			// goodForStudying holds.
			if (example.meanings == null || example.meanings.length == 0) {
				outFile.writeLine("no meanings with " + exampleKey + " at line "
						+ String.valueOf(count));
			}
			else {
				if (example.goodForStudying())
					outFile.writeLine(examplesHash.get(exampleKey).debugString());
			}
		}
		outFile.close();
	}

	static void dumpKanjiHashToFile(Hashtable<String, Kanji> kanjiHash, String outFilename) {
		OutFile outFile = new OutFile(outFilename, DATA_FILE_ENCODING, true);
		Enumeration<String> e = kanjiHash.keys();
		int count = 0;
		while (e.hasMoreElements()) {
			count++;
			String kanjiKey = e.nextElement();
			String[] meanings = kanjiHash.get(kanjiKey).getMeanings();
			if ((meanings == null) || (meanings.length == 0)) {
				outFile.writeLine("no meanings with " + kanjiKey + " at line "
						+ String.valueOf(count));
			}
			else
				outFile.writeLine(kanjiHash.get(kanjiKey).debugString());
		}
		outFile.close();
	}

	/**
	 * A missing file ends the program. A read error during parsing is printed, and the entries
	 * parsed so far are returned.
	 */
	static Hashtable<String, Example> readEdict(Hashtable<String, Integer> jlptVocabMap) {
		InputStreamReader reader = null;
		Hashtable<String, Example> hashExamples = null;
		try {
			try {
				reader = new InputStreamReader(new FileInputStream(EDICT_FILENAME), EDICT_ENCODING);
			}
			catch (FileNotFoundException e) {
				System.err.println("Couldn't find the Edict file, \"" + EDICT_FILENAME + "\".");
				System.exit(-1);
			}

			hashExamples = new Hashtable<String, Example>();

			BufferedReader in = new BufferedReader(reader);
			String line;
			int lineNumber = 1;
			// The first line is read and discarded; each pass then reads the next line, and the
			// null check stops at end of file. lineNumber matches the 1-based line just read.
			// Empty lines and lines starting with # are skipped.
			line = in.readLine(); // the first line is skipped.
			while (line != null) {
				lineNumber++;
				line = in.readLine();
				if ((line != null) && (line.length() > 0) && (line.charAt(0) != '#')) {
					try {
						Example example = parseEdictLine(line);
						// Only entries with at least one kanji are kept. The JLPT level is set
						// before goodForStudying is checked, and a later entry with the same
						// inKanji replaces an earlier one.
						if (Japanese.countKanji(example.inKanji) > 0) {
							if (jlptVocabMap.containsKey(example.inKanji))
								example.setJlptLevel(jlptVocabMap.get(example.inKanji));
							if (example.goodForStudying())
								hashExamples.put(example.inKanji, example);
						}
					}
					catch (ParseException pe) {
						// The reported offset is the character index times 1000 plus the parser
						// state, so 12003 means index 12 in state 3.
						System.err.println("Error in " + EDICT_FILENAME + " on line "
								+ String.valueOf(lineNumber) + " in character "
								+ String.valueOf(pe.getErrorOffset()) + ".");
					}
				}
			}

			in.close();
		}
		catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
		return hashExamples;
	}

	/**
	 * A missing or unreadable file ends the program with a non-zero status. Only JLPT or Joyo kanji
	 * are kept.
	 */
	static Hashtable<String, Kanji> readKanjidic(Hashtable<String, Integer> jlptKanjiMap) {
		InputStreamReader reader = null;
		Hashtable<String, Kanji> hashKanji = new Hashtable<String, Kanji>();
		try {
			reader = new InputStreamReader(new FileInputStream(KANJIDIC_FILENAME),
					KANJIDIC_ENCODING);

			BufferedReader in = new BufferedReader(reader);
			String line;
			int lineNumber = 1;
			line = in.readLine(); // the first line is skipped.
			while (line != null) {
				lineNumber++;
				line = in.readLine();
				if ((line != null) && (line.length() > 0) && (line.charAt(0) != '#')) {
					Kanji kanji = parseKanjidicLine(line);
					// A kanji is kept only if isJlptOrJoyo holds after its JLPT level, if listed,
					// has been set.
					if (jlptKanjiMap.containsKey(kanji.getKanjiChar())) {
						kanji.setJlptLevel(jlptKanjiMap.get(kanji.getKanjiChar()));
					}
					if (kanji.isJlptOrJoyo())
						hashKanji.put(kanji.getKanjiChar(), kanji);
				}
			}

			in.close();
		}
		catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
			System.exit(-1);
		}
		return hashKanji;
	}

	/**
	 * Parses a line of the form "inKanji [inKana] /meaning/meaning/" with a state machine. State 0
	 * reads inKanji, 3 follows it, 1 reads kana, 2 follows the closing bracket, and 5 reads
	 * meanings. A line without brackets goes from 3 straight to meanings, which leaves inKana
	 * empty.
	 */
	static Example parseEdictLine(String edictLine) throws ParseException {
		String inKanji = "";
		String inKana = "";
		String[] meanings = new String[0];
		LinkedList<String> meaningList = new LinkedList<String>();
		String meaning = "";
		char currentCharacter;
		int indexOfCurrentCharacter;
		boolean isCommonWord = false;

		int currentState = 0;
		for (indexOfCurrentCharacter = 0; indexOfCurrentCharacter < edictLine.length(); indexOfCurrentCharacter++) {
			currentCharacter = edictLine.charAt(indexOfCurrentCharacter);
			if ((currentState == 0) && (currentCharacter != ' ') && (currentCharacter != '[')
					&& (currentCharacter != ']') && (currentCharacter != '/')) {
				// Any character other than space, brackets or slash extends inKanji.
				inKanji += String.valueOf(currentCharacter);
			}
			else if ((currentState == 0) && (currentCharacter == ' '))
				currentState = 3; // inKanji --> afterInKanji
			else if ((currentState == 3) && (currentCharacter == '['))
				currentState = 1;
			else if ((currentState == 3) && (currentCharacter == '/'))
				currentState = 5;
			else if ((currentState == 1) && (Japanese.charIsKana(currentCharacter)))
				inKana += String.valueOf(currentCharacter);
			else if ((currentState == 1) && (currentCharacter == ']'))
				currentState = 2; // inKana --> afterInKana
			else if ((currentState == 2) && (currentCharacter == ' '))
				currentState = 5;
			else if ((currentState == 5) && (currentCharacter == '/')) { // transition between
																			// meanings
				if (meaning.equals("(P)")) {
					// "(P)" marks a common word.
					isCommonWord = true;
				}
				else if (meaning != "")
					meaningList.add(meaning);
				meaning = "";
			}
			else if ((currentState == 5) && (currentCharacter != '/'))
				meaning += String.valueOf(currentCharacter);
			else
				throw (new ParseException(edictLine, (indexOfCurrentCharacter * 1000) + currentState));
		}

		meanings = meaningList.toArray(meanings);
		return new Example(inKanji, inKana, isCommonWord, meanings);
	}

	/**
	 * This parses the Kanjidic text file format.
	 * 
	 * @param kanjidicLine
	 *            A line from kanjidic.txt
	 * @return the Kanji described by the line
	 */
	static Kanji parseKanjidicLine(String kanjidicLine) {
		assert (kanjidicLine != null) : "line==" + kanjidicLine;

		// Splits on single whitespace characters; the first field is the kanji, and each later
		// field is classified by its shape.
		String[] pieces = kanjidicLine.split("\\s");
		int i = 0;
		String kanjiChar = "";
		int unicode = 0;
		int frequency = 0;
		Hashtable<String, String> germanReadings = null;
		Hashtable<String, String> englishReadings = null;
		Hashtable<String, String> spanishReadings = null;
		int lNumber = 0;
		int dkNumber = 0;
		int eNumber = 0;
		int yNumber = 0;
		int gNumber = 0;
		LinkedList<String> meanings = new LinkedList<String>();
		LinkedList<String> hiraganaReadings = new LinkedList<String>();
		LinkedList<String> katakanaReadings = new LinkedList<String>();
		String piece;

		// kanjiChar (first part of the line).
		kanjiChar = pieces[0];
		assert (kanjiChar.length() == 1) : "kanjiChar should only be 1 character.";

		for (i = 1; i < pieces.length; i++) {
			piece = pieces[i];

			// A braced meaning may contain spaces, so following fields are rejoined with single
			// spaces until one ends with '}'. For example, "{to" and "eat}" become "{to eat}".
			if (piece.startsWith("{")) {
				// Some of these may be split oddly because of spaces. Account for that.
				while (!piece.endsWith("}")) {
					assert (!piece.substring(1).contains("{"));
					i++;
					piece = piece + " " + pieces[i];
				}
			}

			// Every field is tested against every pattern. A repeated code keeps its last value,
			// and an absent code stays 0.
			if (piece.matches("F\\d+"))
				frequency = Integer.parseInt(piece.substring(1));
			if (piece.matches("G\\d+"))
				gNumber = Integer.parseInt(piece.substring(1));
			if (piece.matches("DK\\d+"))
				dkNumber = Integer.parseInt(piece.substring(2));
			// The code point is read in hex, so U4e00 gives 19968.
			if (piece.matches("U[\\da-fA-F]+"))
				unicode = Integer.parseInt(piece.substring(1), 16);
			if (piece.matches("E\\d+"))
				eNumber = Integer.parseInt(piece.substring(1));
			if (piece.matches("L\\d+"))
				lNumber = Integer.parseInt(piece.substring(1));
			if (piece.matches("\\{.*\\}"))
				meanings.add(piece.substring(1, piece.length() - 1));
			// Fields are collected as readings by the script of their first character; fields
			// matching no case are ignored.
			if (Japanese.charIsHiragana(piece.charAt(0)))
				hiraganaReadings.add(piece);
			if (Japanese.charIsKatakana(piece.charAt(0)))
				katakanaReadings.add(piece);
		}
		String[] meaningsArray = meanings.toArray(new String[meanings.size()]);
		String[] katakanaReadingArray = katakanaReadings.toArray(new String[katakanaReadings
				.size()]);
		String[] hiraganaReadingArray = hiraganaReadings.toArray(new String[hiraganaReadings
				.size()]);

		Kanji kanji = new Kanji(kanjiChar, unicode, frequency, katakanaReadingArray,
				hiraganaReadingArray, meaningsArray, lNumber, dkNumber, eNumber, gNumber);
		return kanji;
	}

	/**
	 * Reads the lists for levels 1 to 4 and maps the first character of each kanji line to its
	 * level. A kanji found in several lists keeps the last level read, because later puts
	 * overwrite earlier ones.
	 */
	static Hashtable<String, Integer> readJlptKanjiLists() {
		Hashtable<String, Integer> jlptKanjiMap = new Hashtable<String, Integer>();
		BufferedReader in;

		for (int level = 1; level <= 4; level++) {
			try {
				String filename = String.format(JLPT_KANJI_FILENAME, level);
				in = new BufferedReader(new InputStreamReader(new FileInputStream(filename),
						JLPT_KANJI_ENCODING));
				String line = in.readLine();
				while (line != null) {
					String cleanLine = line.trim();
					// Trimmed lines must be longer than one character, must start with a kanji,
					// and must not start with #.
					if (!cleanLine.startsWith("#") && (cleanLine.length() > 1)
							&& Japanese.charIsKanji(cleanLine.charAt(0)))
						jlptKanjiMap.put(cleanLine.substring(0, 1), new Integer(level));
					line = in.readLine();
				}

				in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				// A missing or unreadable list ends the program with a non-zero status.
				System.exit(-1);
			}
		}
		return jlptKanjiMap;
	}

	/**
	 * Reads the JLPT vocabulary lists, mapping the first word of each line to its level.
	 * 
	 * @return the JLPT level of each listed word
	 */
	static Hashtable<String, Integer> readJlptVocabLists() {
		Hashtable<String, Integer> jlptVocabMap = new Hashtable<String, Integer>();
		BufferedReader in;
		String[] lineParts;

		for (int level = 1; level <= 4; level++) {
			try {
				String filename = String.format(JLPT_VOCAB_FILENAME, level);
				in = new BufferedReader(new InputStreamReader(new FileInputStream(filename),
						JLPT_VOCAB_ENCODING));
				String line = in.readLine();
				while (line != null) {
					String cleanLine = line.trim();
					// Only lines containing a space are used. The word before the first whitespace
					// is the key, and a word found in several lists keeps the last level read.
					if (!cleanLine.startsWith("#") && cleanLine.contains(" ")) {
						lineParts = cleanLine.split("\\s");
						jlptVocabMap.put(lineParts[0], new Integer(level));
					}
					line = in.readLine();
				}

				in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
		return jlptVocabMap;
	}
}
