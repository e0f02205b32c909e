/**
 * Callbacks telling a listener that deck, pool or option settings changed.
 */
interface KTUpdateListener {

	void deckSpecUpdated();
	void poolSpecUpdated();
	void optionsUpdated();
}
