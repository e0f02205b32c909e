import java.util.Hashtable;

/**
 * Holds everything saved to and restored from a profile. The constructor stores the given
 * references as they are.
 */
class Profile {
    /* Information that is saved and restored from a profile */
    Hashtable<String,KanjiPerformanceDetail> performanceHash;
    DeckSpec deckSpec;
    PoolSpec poolSpec;
    Options options;
    UseCalendar useCalendar; // track daily KT use
    Profile(Hashtable<String,KanjiPerformanceDetail> performanceHash,
	    DeckSpec deckSpec,
	    PoolSpec poolSpec,
	    Options options,
	    UseCalendar useCalendar) {
	this.performanceHash = performanceHash;
	this.deckSpec = deckSpec;
	this.poolSpec = poolSpec;
	this.options = options;
	this.useCalendar = useCalendar;
    }
}
