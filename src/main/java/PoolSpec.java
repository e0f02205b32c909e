/**
 * Tells which of the kanji are available. The kanji must be
 * present in the pool in order to be included in the deck.
 * The pool scope and the user's knowledge of the kanji together determine
 * which ones will be allowed to enter a particular deck.
 *
 */
class PoolSpec {
	int minJoyo;			//minimum joyo grade to use
	int maxJoyo;			//maximum joyo grade to use
	int minFreq;			//minimum frequency to use
	int maxFreq;			//maximum frequency to use
	int minJlpt;			//minimum JLPT level to use
	int maxJlpt;			//maximum JLPT level to use
	
	boolean useJoyo;		//whether to use joyo as a criterion
	boolean useFreq;		//whether to use freq. as a criterion
	boolean useJlpt;		//whether to use JLPT as a criterion
	boolean useImported;   //whether to use imported kanji data
	/**
	 * Holds LOGICAL_ANY or LOGICAL_ALL.
	 */
	int logical;			//whether to use ALL or ANY of the conditions
	

	
	String importedKanji;		//save the actual imported kanji here
	//This string is included in the profile data string so that
	//	the format of a pool spec string can be recognized.
	public static final String STRING_TAG = "PoolSpec";		//tag identifying this pool spec version
	
	//these are pool specific constants
	public static final int LOGICAL_ANY = 1;
	public static final int LOGICAL_ALL = 2;
	public static final int MAX_ALLOWABLE_FREQ = 2495;
	public static final int MIN_ALLOWABLE_FREQ = 1;
	


	
	/**
	 * Returns a data string of the pool specification
	 */
	@Override
	public String toString(){
		// The string is tab-separated with thirteen fields, and ';' is attached to the last one.
		// The constructor below reads the fields by position, so the order here and there must
		// match. importedKanji must not contain a tab.
		String poolSpecString = String.format("%s\t%b\t%d\t%d\t%b\t%d\t%d\t%b\t%d\t%d\t%b\t%s\t%d;",
		STRING_TAG,
		useJoyo,
		minJoyo,
		maxJoyo,
		useFreq,
		minFreq,
		maxFreq,
		useJlpt,
		minJlpt,
		maxJlpt,
		useImported,
		importedKanji,
		logical
		);
		return poolSpecString;
	}
	
	/**
	 * Constructor which loads the pool specifications from a pool spec
	 * data string, as created by toString().
	 */
	public PoolSpec(String poolSpecString){
		// An empty importedKanji still gets its own field, since split only drops trailing empty
		// strings and the last field always ends in ';'.
		String[] poolSpecSplits = poolSpecString.split("\t");
		assert(poolSpecSplits[0].equals(PoolSpec.STRING_TAG));
		this.useJoyo = Boolean.parseBoolean(poolSpecSplits[1]);
		this.minJoyo = Integer.parseInt(poolSpecSplits[2]);
		this.maxJoyo = Integer.parseInt(poolSpecSplits[3]);
		this.useFreq = Boolean.parseBoolean(poolSpecSplits[4]);
		this.minFreq = Integer.parseInt(poolSpecSplits[5]);
		this.maxFreq = Integer.parseInt(poolSpecSplits[6]);
		this.useJlpt = Boolean.parseBoolean(poolSpecSplits[7]);
		this.minJlpt = Integer.parseInt(poolSpecSplits[8]);
		this.maxJlpt = Integer.parseInt(poolSpecSplits[9]);
		this.useImported = Boolean.parseBoolean(poolSpecSplits[10]);
		this.importedKanji = poolSpecSplits[11];
		this.logical = Integer.parseInt(poolSpecSplits[12].substring(0,poolSpecSplits[12].length()-1));// -1 char drops the separator ';' after the last value.
		
	}

    /**
     * Returns true when the kanji is to be used as part of the pool.
     * 
     * @param kanji
     *            kanji to test
     * @return true indicates the kanji should be included in a deck.
     */
	public boolean isIncluded( Kanji kanji) {
		int joyo = kanji.getJoyo();
		int freq = kanji.getFrequency();
		int jlpt = kanji.getJlptLevel();
		
		// make variable for each condition
		boolean a,b,c,d;
		a = (joyo >= minJoyo && joyo <= maxJoyo);
		b = (freq >= minFreq && freq <= maxFreq);
		c = (jlpt >= minJlpt && jlpt <= maxJlpt);
		// This is a substring test: it is true for any kanji whose character appears anywhere in
		// the imported string.
		d = importedKanji.contains(kanji.kanjiChar);
		
		// With no criterion in use, nothing is included. Without this check, the ALL branch would
		// pass every kanji.
		if(!( useJoyo || useJlpt || useFreq || useImported )) {
			//if none are in use, then
			return false;				//no kanji are included
			
		}          // end if(!( useJoyo || useJlpt || useFreq || useImported ))
		
		//check the logical condition
		boolean result = false;
		if (logical == PoolSpec.LOGICAL_ANY){
			if (a && useJoyo || b && useFreq || c && useJlpt || d && useImported){
				result = true;
			}
			
		} else  {
			// Any logical value other than LOGICAL_ANY is treated as ALL. The assert only fires
			// with assertions enabled.
			assert logical == PoolSpec.LOGICAL_ALL;
			// A criterion that is off passes automatically, so only the enabled criteria must
			// hold.
			if (!useJoyo || a ) {		//if it's in use and fulfills condition
				if (!useFreq || b){			//Using freq and fulfills the condition
					if (!useJlpt || c){
						if (!useImported || d){
								result = true;
							}
						}
					}	
				}
			}
			return (result);
		}
		
	public PoolSpec () {
		// Default: Joyo grades 3 to 5 only, the full frequency range, and ALL logic. The JLPT
		// range 4 to 1 is empty, so turning JLPT on without new bounds includes nothing.
		this(true, 3, 5, false, MIN_ALLOWABLE_FREQ, MAX_ALLOWABLE_FREQ, false, 4, 1, false, "",LOGICAL_ALL);
		
	}
	
	/**
	 * Creates a new PoolSpec object from the given criteria.
	 */
	public PoolSpec ( 
			boolean useJoyo, 
			int minJoyo , 
			int maxJoyo,
			boolean useFreq, 
			int minFreq,
			int maxFreq,
			boolean useJlpt,
			int minJlpt,
			int maxJlpt,
			boolean useImported,
			String importedKanji,
			int logical
			) {
		
		this.useJoyo = useJoyo;		//whether to use joyo as a criterion
		this.minJoyo = minJoyo;		//minimum joyo grade to use
		this.maxJoyo = maxJoyo;		//maximum joyo grade to use
		
		this.useFreq = useFreq;		//whether to use freq. as a criterion
		this.minFreq = minFreq;		//minimum frequency to use
		this.maxFreq = maxFreq;		//maximum frequency to use
		
		this.useJlpt = useJlpt;		//whether to use JLPT as a criterion
		this.minJlpt = minJlpt;		//minimum JLPT level to use
		this.maxJlpt = maxJlpt;		//maximum JLPT level to use
		
		this.useImported = useImported;
		this.importedKanji = importedKanji;
		
		this.logical = logical;		//whether to use ALL or ANY of the conditions
	}
	
	
}
