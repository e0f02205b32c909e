/**
 * Holds the settings that choose which kanji a study deck contains. They are saved as one
 * tab-separated line starting with the tag, and the String constructor reads that line back in the
 * same field order.
 */
class DeckSpec {
	public static final String STRING_TAG = "DeckSpec";
	static final int MIN_KANJI_COUNT = 0;
	static final int MAX_KANJI_COUNT = 999;

	final static int INCREMENT_BY_FREQUENCY = 1;
	final static int INCREMENT_RANDOMLY = 2;

	public DeckSpec() {
		unseenCount = 15;
		incrementMethod = INCREMENT_RANDOMLY;
		seenCount = 10;
		wrongALotTries = 2;
		wrongFirstTimePercent = 50;
		haveNotSeenLatelyDays = 20;

		wrongLastTimeToggle = true;
		wrongALotToggle = false;
		wrongFirstShowToggle = false;
		haveNotSeenLatelyToggle = false;
	}

	@Override
	public String toString() {
		// The field order here must match the indexes read in the String constructor; the defaults
		// give DeckSpec, 15, 2, 10, 2, 50, 20, true, false, false, false, joined by tabs.
		return String.format(
			"%s\t%d\t%d\t%d\t%d\t%d\t%d\t%b\t%b\t%b\t%b"
			, DeckSpec.STRING_TAG
			, unseenCount
			, incrementMethod
			, seenCount
			, wrongALotTries
			, wrongFirstTimePercent
			, haveNotSeenLatelyDays
			, wrongLastTimeToggle
			, wrongALotToggle
			, wrongFirstShowToggle
			, haveNotSeenLatelyToggle);
	}

	public DeckSpec(String lineFromFile) {
		String[] pieces = lineFromFile.split("\t");
		// The tag check runs only with assertions enabled. A line with fewer than eleven fields
		// throws, and Boolean.parseBoolean reads anything other than "true", in any case, as
		// false.
		assert(pieces[0].equals(DeckSpec.STRING_TAG));
		unseenCount = Integer.parseInt(pieces[1]);
		incrementMethod = Integer.parseInt(pieces[2]);
		seenCount = Integer.parseInt(pieces[3]);
		wrongALotTries = Integer.parseInt(pieces[4]);
		wrongFirstTimePercent = Integer.parseInt(pieces[5]);
		haveNotSeenLatelyDays = Integer.parseInt(pieces[6]);

		wrongLastTimeToggle = Boolean.parseBoolean(pieces[7]);
		wrongALotToggle = Boolean.parseBoolean(pieces[8]);
		wrongFirstShowToggle = Boolean.parseBoolean(pieces[9]);
		haveNotSeenLatelyToggle = Boolean.parseBoolean(pieces[10]);
	}

	int unseenCount;
	int incrementMethod;

	int seenCount;
	int wrongALotTries;
	int wrongFirstTimePercent;
	int haveNotSeenLatelyDays;

	boolean wrongLastTimeToggle;
	boolean wrongALotToggle;
	boolean wrongFirstShowToggle;
	boolean haveNotSeenLatelyToggle;
}
