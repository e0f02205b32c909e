import java.util.AbstractList;
import java.util.ListIterator;

/**
 * A deck is a group of Kanji for studying, cycled through in order.
 */
class Deck {
	/**
	 * The caller's list is used directly, not copied. Removing a kanji here shrinks that list, and
	 * changing the list elsewhere invalidates the iterator.
	 */
	AbstractList<Kanji> kanjiList;
	ListIterator<Kanji> listIterator;
	
	Deck(AbstractList<Kanji> kanjis) {
		kanjiList = kanjis;
		listIterator = kanjis.listIterator();
	}
	
	/**
	 * Removes the current kanji from the deck.
	 */
	void markCurrentAsRight() {
		// Valid only once after each getNext that returned a kanji; otherwise the iterator throws
		// IllegalStateException.
		listIterator.remove();
	}
	
	/**
	 * Wraps to the start when the end is reached, and returns null only when the deck is empty.
	 */
	Kanji getNext() {
		if (listIterator.hasNext()) {
			return listIterator.next();
		}
		else if (kanjiList.size() > 0) {
			listIterator = kanjiList.listIterator();
			return listIterator.next();
		}
		else
			return null;
	}
}
