/** Describes why an example line can't be used by KanjiTrainer, and whether
 *  the example is still usable.
 */
class KanjiTrainerBadExampleException extends Exception {
	protected String inKanji;
	protected String message;

	/**
	 * Whether the caller may still keep the example despite the problem.
	 */
	protected boolean exampleUsable;
	public String getInKanji() { return inKanji; }
	public boolean exampleIsUsable() { return exampleUsable; }
	public KanjiTrainerBadExampleException(String inKanji, String message, boolean exampleUsable) {
		super(message);
		this.inKanji = inKanji;
		this.message = message;
		this.exampleUsable = exampleUsable;
	}
	
}
