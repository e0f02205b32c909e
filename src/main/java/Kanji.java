/**
 * Holds one kanji with its readings, meanings, example strings and several integer index numbers,
 * and converts it to and from a tab-separated line. toString writes the fields in a fixed order
 * that the single-String constructor reads back by position, so the two must change together. Each
 * constructor turns a frequency of 0 into NO_FREQUENCY, and the has* checks treat 0, or that
 * value, as absent. Examples can be added one at a time after construction, and the JLPT level is
 * set separately through setJlptLevel.
 */
class Kanji {
	
	protected String kanjiChar;
	protected int unicode;
	protected int frequency;
	protected String [] onReadings;
	protected String [] kunReadings;
	protected String [] meanings;
	protected String [] examples;
	protected int heisig;
	protected int halpern;
	protected int henshall;
	protected int jlptLevel;
	protected int joyo;
	
	/**
	 * Marks an unknown frequency; as the largest int it compares greater than any real frequency
	 * rank.
	 */
	public static final int NO_FREQUENCY = Integer.MAX_VALUE;
	
	public Kanji(
			String kanjiChar,
			int unicode,
			int frequency,
			String [] onReadings,
			String [] kunReadings,
			String [] meanings,
			int heisig,
			int halpern,
			int henshall,
			int joyo
		) {
		this.kanjiChar = kanjiChar;
		this.frequency = frequency;
		// Zero means no frequency, e.g. passing 0 stores 2147483647, so hasFrequency returns
		// false.
		if(frequency == 0) this.frequency = NO_FREQUENCY;
		this.unicode = unicode;
		this.onReadings = onReadings;
		this.kunReadings = kunReadings;
		this.meanings = meanings;
		this.heisig = heisig;
		this.halpern = halpern;
		this.henshall = henshall;
		this.joyo = joyo;
		// This constructor takes no JLPT level or examples, so they start at 0 and empty, and
		// hasJlptLevel stays false until setJlptLevel is called.
		jlptLevel = 0;
		examples = new String[0];
	}
	
	boolean hasHalpern() { return halpern != 0; }
	boolean hasHenshall() { return henshall != 0; }
	boolean hasHeisig() { return heisig != 0; }
	boolean hasFrequency() { return frequency != NO_FREQUENCY; }
	boolean hasJlptLevel() { return jlptLevel > 0; }
	public void setJlptLevel(int l) { jlptLevel = l; }
	
	// Appends one example, growing the examples array by one.
	public void addExample(String example) {
		String [] oldExamples = this.examples;
		// Each call copies the whole array, so adding n examples one by one costs on the order of
		// n squared copies.
		this.examples = new String[oldExamples.length + 1];
		for(int i = 0; i < oldExamples.length; i++) this.examples[i] = oldExamples[i];
		this.examples[this.examples.length - 1] = example;
	}
	
	public Kanji(
			String kanjiChar,
			int unicode,
			String [] onReadings,
			String [] kunReadings,
			String [] meanings,
			String [] examples,
			int heisig,
			int halpern,
			int henshall,
			int jlptLevel,
			int joyo
		) {
			this.kanjiChar = kanjiChar;
			// There is no frequency parameter here, so this reads the field's default 0 and always
			// leaves frequency at NO_FREQUENCY.
			if(frequency == 0) frequency = NO_FREQUENCY;
			this.joyo = joyo;
			this.jlptLevel = jlptLevel;
			this.halpern = halpern;
			this.heisig = heisig;
			this.henshall = henshall;
			this.unicode = unicode;
			this.onReadings = onReadings;
			this.kunReadings = kunReadings;
			this.meanings = meanings;
			this.examples = examples;
		}
	
	public int getJlptLevel() { return jlptLevel; }
	public int getFrequency() { return frequency; }
	public int getJoyo() { return joyo; }
	
	public String [] getOnReadings() { return onReadings; }
	public String [] getKunReadings() { return kunReadings; }
	public String [] getMeanings() { return meanings; }
	public String [] getExamples() { return examples; } 
	
	public String getKanjiChar() { return kanjiChar; }
	
	public boolean isJlptOrJoyo() {
		// Only values above 1 count; a level of 0 or 1 in both fields gives false.
		return joyo > 1 || jlptLevel > 1;
	}

	private static String FIELD_SEPARATOR = "/";
	@Override
	public String toString() {
		String onText = "";
		String kunText = "";
		String meaningText = "";
		String exampleText = "";
		if(onReadings != null && onReadings.length > 0) {
			for(String on : onReadings) {
				onText += FIELD_SEPARATOR + on;
			}
			// Drops the separator added before the first item, e.g. "/a/b" becomes "a/b"; the
			// length check above keeps this away from empty text.
			onText = onText.substring(1);
		}
		if(kunReadings != null && kunReadings.length > 0) {
			for(String kun : kunReadings) {
				kunText += FIELD_SEPARATOR + kun;
			}
			kunText = kunText.substring(1);
		}
		if(meanings != null && meanings.length > 0) {
			for(String meaning : meanings) {
				meaningText += FIELD_SEPARATOR + meaning;
			}
			meaningText = meaningText.substring(1);
		}
		if(examples != null && examples.length > 0) {
			for(String example : examples) {
				exampleText += FIELD_SEPARATOR + example;
			}
			exampleText = exampleText.substring(1);
		}
		// The ";" after the last tab keeps String.split from dropping an empty examples field at
		// the end, so the parser can still read index 11.
		return String.format(
			"%s\t%d\t%d\t%d\t%d\t%d\t%d\t%d\t%s\t%s\t%s\t%s\t;",
			kanjiChar,
			frequency,
			joyo,
			jlptLevel,
			halpern,
			heisig,
			henshall,
			unicode,
			onText,
			kunText,
			meaningText,
			exampleText
		);
	}
	
	public Kanji(String line) {
		// Field order must match toString: character, frequency, joyo, JLPT level, halpern,
		// heisig, henshall, unicode, then the four slash-joined lists.
		String [] fields = line.split("\t");
		kanjiChar = fields[0];
		frequency = Integer.parseInt(fields[1]);
		if(frequency == 0) frequency = NO_FREQUENCY;
		joyo = Integer.parseInt(fields[2]);
		jlptLevel = Integer.parseInt(fields[3]);
		halpern = Integer.parseInt(fields[4]);
		heisig = Integer.parseInt(fields[5]);
		henshall = Integer.parseInt(fields[6]);
		unicode = Integer.parseInt(fields[7]);
		// An empty list field splits to a one-element array holding "", not to an empty array.
		onReadings = fields[8].split(FIELD_SEPARATOR);
		kunReadings = fields[9].split(FIELD_SEPARATOR);
		meanings = fields[10].split(FIELD_SEPARATOR);
		examples = fields[11].split(FIELD_SEPARATOR);
	}
	
	private String condenseArrayIntoDisplayString(String [] strings) {
		String result = "";
		for(String a : strings) result += ", " + a;
		// Removes the leading ", "; an empty array leaves result empty and substring then throws
		// StringIndexOutOfBoundsException, so callers need at least one element.
		return result.substring(", ".length());
	}
	
	public String getKunReadingsString()  { return condenseArrayIntoDisplayString(kunReadings); }
	public String getOnReadingsString() { return condenseArrayIntoDisplayString(onReadings); }
	public String getMeaningsString() { return condenseArrayIntoDisplayString(meanings); }
	
	public String debugString() {
		String onText = "";
		String kunText = "";
		String meaningText = "";
		String exampleText = "";
		// Unlike toString, only examples is null-checked here; a null readings or meanings array
		// throws NullPointerException.
		for(String on : onReadings) { onText += "/" + on; }
		String onString = onText + "/";
		for(String kun : kunReadings) { kunText += "/" + kun; }
		String kunString = kunText + "/";
		for(String meaning : meanings) { meaningText += "/" + meaning; }
		String meaningString = meaningText + "/";
		String examplesString;
		if(examples == null) {
			examplesString = "(no examples)";
		} else {
			for(String example : examples) { exampleText += "/" + example; }
			examplesString = exampleText + "/";
		}
		return String.format(
			"%s freq=%d unicode=%d %s %s %s %s heisig=%d halpern=%d henshall=%d jlpt=%d joyo=%d",
			kanjiChar,
			frequency,
			unicode,
			onString,
			kunString,
			meaningString,
			examplesString,
			heisig, halpern, henshall, jlptLevel, joyo );
	}
}
