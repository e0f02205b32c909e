/** This class stores the various persistent program options that the user may select
 *  for the program.
 */
class Options {
	/**
	 * These fields are package-private so OptionsDialog.updateOptions can assign them directly.
	 */
	String fontName;
	int delaySeconds;
	boolean delayToggle;
	boolean exampleLimitToggle;
	// Whether changes are saved without asking the user first.
	boolean saveChangesWithoutAskingToggle;
	int exampleLimitCount;
	
	/**
	 * Written as the first field of the saved line so the line can be recognised; the String
	 * constructor asserts it, which is checked only when assertions are enabled.
	 */
	public static final String STRING_TAG = "Options";
	
	boolean saveChangesWithoutAsking() {
		return saveChangesWithoutAskingToggle;
	}
	
	Options(
		boolean delayToggle,
		int delaySeconds,
		boolean exampleLimitToggle,
		int exampleLimitCount,
		boolean saveChangesWithoutAskingToggle,
		String fontName
	) {
		this.fontName = fontName;
		this.delaySeconds = delaySeconds;
		this.delayToggle = delayToggle;
		this.saveChangesWithoutAskingToggle = saveChangesWithoutAskingToggle;
		this.exampleLimitCount = exampleLimitCount;
		this.exampleLimitToggle = exampleLimitToggle;
	}
	
	/**
	 * Reads fields by position in the order toString writes them, with the font name last.
	 */
	Options(String line) {
		String [] fields = line.split("\t");
		assert fields[0].equals(STRING_TAG);
		delayToggle = Boolean.parseBoolean(fields[1]);
		delaySeconds = Integer.parseInt(fields[2]);
		exampleLimitToggle = Boolean.parseBoolean(fields[3]);
		exampleLimitCount = Integer.parseInt(fields[4]);
		saveChangesWithoutAskingToggle = Boolean.parseBoolean(fields[5]);
		fontName = fields[6];
	}
	
	/**
	 * Each %b writes "true" or "false", which Boolean.parseBoolean in the String constructor reads
	 * back.
	 */
	@Override public String toString() {
		return String.format(
			"%s\t%b\t%d\t%b\t%d\t%b\t%s",
			STRING_TAG,
			delayToggle,
			delaySeconds,
			exampleLimitToggle,
			exampleLimitCount,
			saveChangesWithoutAskingToggle,
			fontName);
	}
	
	public boolean delayIsEnabled() { return delayToggle; }
	public int getDelaySeconds() { return delaySeconds; }
	public String getFont() { return fontName; }
	public void setDelayEnabled(boolean isEnabled) { delayToggle = isEnabled; }
	public boolean exampleLimitSet() { return exampleLimitToggle; }
	public int getExampleLimit() { return exampleLimitCount; }
}
