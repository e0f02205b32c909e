/**
 * Checked exception whose only content is the message, passed straight to Exception.
 */
class BadProfileException extends Exception {

	public BadProfileException(String errorMessage) {
		super(errorMessage);
	}
}
