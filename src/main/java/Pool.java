import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * This class is where math
 * is applied to determine what a good deck would be. It also takes
 * the kanjiHash object, which contains all the kanji known and uses
 * them to create a new deck.
 * 
 * The pool is rebuilt when the user changes config options for the pool,
 * and a new deck is loaded each time the pool is built or changed.
 */
class Pool {
	Hashtable<String, Kanji> kanjiHash;					//hashtable holding kanjis of the entire data set
	Hashtable<String, Example> exampleHash;		//list of example sentences
	Hashtable<String, KanjiPerformanceDetail> performanceHash;  // Data about Kanji performance
	Hashtable<String, Date> lastSeenHash;      //data on when each kanji was last seen (saved at the 
												//beginning of the round in case the user keeps track
												// )

	PoolSpec poolSpec;							//pool scope, criteria for creating the pool
	/**
	 * Reordered in place by every chooseDeck call.
	 */
	private java.util.AbstractList<Kanji> kanjiList;					//The pool of kanji, without known or unknown
	/**
	 * Copy of the deck as dealt, used for the average and the statistics table.
	 */
	private java.util.AbstractList<Kanji> originalDeckContents;

	Kanji currentKanji;							//The currently displayed Kanji
	Deck deck;									//The current deck
	DeckSpec deckSpec;                              // The current deck specification
	ResourceBundle resources;                   // Used for the statistics 
	
	/**
	 * Set to the deck size at load. statusMessage subtracts right and wrong from it.
	 */
	int totalKanjiThisDeck;						//The total number of kanji seen this Deck
	int totalRight;								//Total kanji marked right (first or second time)
	int totalWrong;								//Total kanji marked as wrong
	int totalRightFirstTime;					//Total kanji marked right (first time only)
	
	/**
	 * returns the total number of kanji in the deck
	 */
	int getTotalKanjiInCurrentDeck(){
		return totalKanjiThisDeck;
		
	}

    /**
     * Returns the average number of times the user needed to see a kanji in the deck before getting it right. 
     */
    float getAverageShowsToRight() {
        int totalSeen = 0;
        int totalKanji = 0;
        for ( java.util.Iterator<Kanji> iter=originalDeckContents.iterator(); iter.hasNext();){
            Kanji k = iter.next();
            KanjiPerformanceDetail kpd = performanceHash.get(k.kanjiChar);
            // The assert only runs with assertions enabled. Otherwise, kanji not yet right are
            // skipped rather than counted.
            assert kpd.wasRightLastTimeSeen() : "(Error #0458) There seems to be a problem with a kanji that means: " + k.meanings[0];
            if (kpd.wasRightLastTimeSeen()) {
                totalKanji ++;
                totalSeen += kpd.getTimesSeenThisTime();
            } 
        }
        // When no deck kanji was right the last time it was seen, this is 0/0 in float and returns
        // NaN.
        return (float)totalSeen / (float)totalKanji;
    }

	/**
	 * Calls functions in creating the Deck, given DeckSpec to
	 * start the dialog to Deck creation
	 */
	void loadNewDeck(DeckSpec dspec){
		deck = chooseDeck(dspec);
		//take care of saving last seen data, and resetting performance this round to zero.
		originalDeckContents = new LinkedList<Kanji>();
		originalDeckContents.addAll(deck.kanjiList);
		lastSeenHash = new Hashtable<String, Date>();
		for ( java.util.Iterator<Kanji> iter=originalDeckContents.iterator(); iter.hasNext();){
			Kanji k = iter.next();
			
			KanjiPerformanceDetail kpd = performanceHash.get(k.kanjiChar);
			assert kpd != null;
			lastSeenHash.put(k.kanjiChar, kpd.getLastSeen());
            kpd.resetThisTimeData();
		}
		
		// Reset stats
		totalKanjiThisDeck = deck.kanjiList.size();			//The total number of kanji seen this Deck
		totalRight = 0;								//Total kanji marked right (first or second time)
		totalWrong = 0;								//Total kanji marked as wrong
		totalRightFirstTime = 0;
	
		deckSpec = dspec;
	}//End of loadNewDeck
	
	/**
	 * Get the next kanji from the current deck.
	 */
	Kanji getNext(){
		currentKanji = deck.getNext();
		return currentKanji;
		
	}//End of getNext
	
	//=========================================================================
	//=========================================================================
	/**
	 * Chooses a collection of kanji objects, returns a deck of good words
	 * to study
	 * chooses the right decks based on the deck specification
	 * dspec: specified deck scope, including total number of kanji, number of unknowns, etc.
	 * @param dspec
	 */
	//choose a deck of kanji based on deck specification
	public  Deck chooseDeck(DeckSpec dspec){
	   AbstractList<Kanji> newkanjiList = new java.util.LinkedList<Kanji>(); // Where we keep the kanji for the new deck
		//add unseen kanji, either by frequency order or randomly
		Collections.shuffle(kanjiList);		
		if (dspec.unseenCount > 0){ //need some unseen
			if (dspec.incrementMethod == DeckSpec.INCREMENT_BY_FREQUENCY){ // incremental: lowest frequency value first
				Comparator<Kanji> cmp = new Comparator<Kanji>(){
					
					public int compare (Kanji k1, Kanji k2){
						Integer freq1 = Integer.valueOf(k1.getFrequency());
						Integer freq2 = Integer.valueOf(k2.getFrequency());
						//we're comparing two freq. values, returning the comparison so we can sort
						return (freq1.compareTo(freq2));
					}
				};//end of anonymous inner class for Comparator
				//here's where the comparator is called into action.
				java.util.Collections.sort(kanjiList, cmp);
			}
			else {
				if (dspec.incrementMethod == DeckSpec.INCREMENT_RANDOMLY){ // random
					
				Collections.shuffle(kanjiList);
					}
				}
				
		//kanji list sorted, ready to add values.
			int kanjiAdded = 0; 
			for ( java.util.Iterator<Kanji> iter=kanjiList.iterator(); iter.hasNext();){
				Kanji k = iter.next();
			
				if (!kanjiIsKnown(k)){
					newkanjiList.add(k);
					kanjiAdded++;
					
					if (kanjiAdded == dspec.unseenCount) { break; }
				}
			}	
		} //end of if (dspec.unseenCount > 0)
		if (dspec.seenCount > 0){ 
			// then kanji that were missed lots of times or have not been seen in a while
			int kanjiAdded = 0;
			// This loop scans the same order as the one above, but takes only known kanji, so no
			// kanji is added by both loops. Either loop stops at its count. If too few kanji
			// qualify, the deck is simply smaller.
			for ( java.util.Iterator<Kanji> iter=kanjiList.iterator(); iter.hasNext();){
				Kanji k = iter.next();
				KanjiPerformanceDetail kpd;
				if (kanjiIsKnown(k)){
					
					boolean wrongLastTime = false;
					boolean notGreatPercentage = false;
					boolean wrongALot = false;
					boolean notSeenLately = false;
					kpd = performanceHash.get(k.kanjiChar);
					//if they got it wrong before...
					if (!kpd.wasRightFirstTimeLastTime() ) {
						wrongLastTime = true;
					}
					//if they get it right less than ... % of the time, they are counted
					if (kpd.percentOfTheTimeRightOnFirstShot() < dspec.wrongFirstTimePercent ) {
						notGreatPercentage = true;
					}
					//if they need to be shown more than ... times, they are counted
					if (kpd.timesToGetRight() > dspec.wrongALotTries ) {
						wrongALot = true;
					}
					// if the last time they were seen was more than _ days ago, it's counted
					
					if (kpd.daysSinceLastSeen() > dspec.haveNotSeenLatelyDays ) { 
						notSeenLately = true;
					}
					
					//now, all four conditional booleans set, if one of them is true and the corresponding toggle is on, 
					// then the word is added.
					if ( (dspec.wrongLastTimeToggle && wrongLastTime ) || 
							(dspec.wrongFirstShowToggle && notGreatPercentage) || 
							(dspec.wrongALotToggle && wrongALot) ||
							(dspec.haveNotSeenLatelyToggle && notSeenLately)     ) {
						newkanjiList.add(k);
						kanjiAdded++; //this was seen and added to the new list
						
						if (kanjiAdded == dspec.seenCount) {break;}
					} //end of if (wrongLastTimeToggle && wrongLastTime )
				} //end of if (kanjiIsKnown(k))
			} //end of for (Iterator iter=kanjiList.iterator(); iter.hasNext();)
				
		}//end of if(dspec.seenCount > 0)
		
	  //return a new deck with a bunch of good words in it
		Collections.shuffle(newkanjiList);
	   return (new Deck(newkanjiList));
	} //End of chooseDeck(dspec)
	
	
	/**
	 * Create and return a string which will be used to fill the Statistics window
	 * 
	 * @return
	 */
	String statisticsMessage(){
		
		long time1;
		time1 = new Date().getTime();
		String statisticsString = resources.getString("STATISTICS1");
		statisticsString += resources.getString("STATISTICS2");
		
		//--------------- Start the summary ----------------------
		KanjiPerformanceDetail kpd;
		int numWrong = 0;
		int numRight = 0;
		int numRight1stTime = 0;
		
		// The summary counts the whole pool, while the table below covers only the kanji dealt
		// this round.
		for (java.util.Iterator<Kanji> iter= kanjiList.iterator(); iter.hasNext();){
			Kanji k = iter.next();
			kpd = performanceHash.get(k.kanjiChar);
			assert poolSpec.isIncluded(k) : "Expected that every kanji in kanjiList would be part of the pool";
			if (kpd.isKnown()){
				numRight++;
			} else {
				numWrong++;
			}
			if (kpd.wasRightFirstTimeLastTime()){
				numRight1stTime++;
			}
		}
		statisticsString += String.format(resources.getString("STATISTICS3"), numWrong+numRight); 
		statisticsString += String.format(resources.getString("STATISTICS4"), numWrong); 
		statisticsString += String.format(resources.getString("STATISTICS5"), numRight); 
		statisticsString += String.format(resources.getString("STATISTICS6"), numRight1stTime);
		//---------------- Start the table -----------------------
		statisticsString += "\n\n";
		statisticsString += resources.getString("STATISTICS7");
		statisticsString += resources.getString("STATISTICS8");
		int tableLineCounter = 0;
		// hh is the 12-hour clock and a is the AM/PM marker, whose text follows the default
		// locale.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
		String lastSeenFormatted; 
		for (java.util.Iterator<Kanji> iter= originalDeckContents.iterator(); iter.hasNext();){
			Kanji k = iter.next();
			
			kpd = performanceHash.get(k.kanjiChar);
			Date lastSeen = lastSeenHash.get(k.kanjiChar);
			
			//formatting the last seen string (leading zeros of month and hour dropped)
			if (lastSeen.getTime() == 0 ){ 
				lastSeenFormatted ="never";
			} else {
				lastSeenFormatted = formatter.format(lastSeen);
				// The pattern gives a fixed layout: ten date characters, a space at index 10, so
				// index 11 is the tens digit of the hour. Replacing it with a space keeps the
				// column width. This must run before the month trim, because removing index 0
				// first would shift the hour digit to index 10.
				if (lastSeenFormatted.charAt(11) == '0'){
					lastSeenFormatted = lastSeenFormatted.substring(0,11) + " " + lastSeenFormatted.substring(12);
				}
				if (lastSeenFormatted.charAt(0) == '0'){
					lastSeenFormatted = lastSeenFormatted.substring(1);
				}
			}
			
			
			statisticsString += String.format(resources.getString("STATISTICS9"), 
									++tableLineCounter,         //table line number 
									k.kanjiChar,    //kanji character
									kpd.getTimesSeenThisTime(),    //frequency seen this time (i.e. this session)
									
									(kpd.wasRightLastTimeSeen() ? resources.getString("STATISTICS10") :  resources.getString("STATISTICS11") ), //last time seen, right/wrong
									kpd.getTimesRightFirstTimeAllTime(), //total times right first time.
									kpd.getTimesDrawn(), // num times drawn 
									kpd.getTimesRightAllTime(), // total right
									kpd.getTimesSeenAllTime() ,   // total seen
									lastSeenFormatted  //last seen								
									);
		}//for (java.util.Iterator iter= originalDeckContents.iterator(); iter.hasNext();)
		
		
		//end of table
		statisticsString += resources.getString("STATISTICS12");
		
		statisticsString += resources.getString("STATISTICS13");
		
		statisticsString += resources.getString("STATISTICS14");
		
		statisticsString += resources.getString("STATISTICS15");
		
		statisticsString += resources.getString("STATISTICS16");
		
		// Milliseconds spent building this message, shown at the end.
		long elapsedMilliseconds = new Date().getTime() - time1;
		statisticsString += String.format(resources.getString("STATISTICS17"), elapsedMilliseconds);
		return statisticsString;
		
	}//End of String statisticsMessage()
	
	/** 
	 * Message displayed in the status bar at the bottom of the main window:
	 * total right, total right first time, total wrong and the number still to do.
	 *  
	 * @return
	 */
	String statusMessage(){
		int total = totalKanjiThisDeck;
		// Remaining to do: a deck of 20 with 8 right and 3 still wrong gives 9 left.
		return (String.format(resources.getString("STATUS_BAR_MSG"), totalRight, totalRightFirstTime, totalWrong, total - totalRight - totalWrong));
	}//end of String statusMessage()
	
	/**
	 * Checks whether specified kanji is currently known by the program.
	 * 
	 * @param k
	 * @return true, if kanji character k is known
	 */
	boolean kanjiIsKnown( Kanji k){
		String kanjiCharacter = k.kanjiChar;
		KanjiPerformanceDetail kpd = performanceHash.get(kanjiCharacter);
		return (kpd.isKnown());
	} //end of kanjiIsKnown( Kanji k)
	
	/**
	 * Returns true if the kanji had been marked as right at the beginning of the session.
	 * 
	 * @param k kanji to query
	 */
	boolean kanjiIsPreviouslyKnown ( Kanji k){
		String kanjiCharacter = k.kanjiChar;
		KanjiPerformanceDetail kpd = performanceHash.get(kanjiCharacter);
		return (kpd.isPreviouslyKnown());
	} // end of  kanjiIsPreviouslyKnown ( Kanji k)
	
	/**
	 * Marks the current kanji as having been wrong
	 * 
	 * 
	 */
	void markCurrentAsWrong(){
		KanjiPerformanceDetail kpd = performanceHash.get(currentKanji.kanjiChar);
		// If the kanji currently shown hasn't been marked wrong...
		if (kpd.getTimesWrongThisTime() == 0 ){
			totalWrong++;
		}
		kpd.gotWrong();
		
	} // end of  void markCurrentAsWrong()
	
	/**
	 * Marks the current kanji as being known right. 
	 * 
	 *
	 */
	void markCurrentAsRight(){
		KanjiPerformanceDetail kpd = performanceHash.get(currentKanji.kanjiChar);
		// A kanji counts as right first time only with no wrong mark this round. Otherwise it
		// moves from totalWrong to totalRight, so each kanji sits in at most one of the two.
		if (kpd.timesWrongThisTime==0){
			totalRightFirstTime++;
			kpd.gotRightFirstTime();
			
		} else { 
			// undo a previous wrong mark because it was marked as correct a second time
			totalWrong--;
			kpd.gotRight();	
		}
		deck.markCurrentAsRight();
		totalRight++;
		
	}

    /**
     * Gets an array of examples for the specified kanji. The examples will be returned from 
     * the pool of available example data; unknown example ids are skipped.
     */
	public Example[] getExamples(String k){
		java.util.LinkedList<Example> tempEgLinkedList = new java.util.LinkedList<Example>();
		// k must be a key of kanjiHash. Example ids with no entry in exampleHash are left out.
		for (String egID : kanjiHash.get(k).getExamples()){
		    Example e = exampleHash.get(egID);
		    if (e != null){
		        tempEgLinkedList.add(e);
		    }
		}
		return tempEgLinkedList.toArray(new Example [tempEgLinkedList.size()]);
	}

	
	/**
     * Needs: #profile must exist
     * 1. copy its data to local references
     * 2. make the list of kanji in the pool, creating a performance detail for each kanji that lacks one
     * 3. load a new deck
     */
    public Pool (ResourceBundle resources, Profile profile, Hashtable<String,Kanji> kanjiHash, Hashtable<String, Example> exampleHash){
	  //set all the local-name references
	  //such that we no longer use the profile directly.
	  this.resources = resources;
	  poolSpec = profile.poolSpec;
	  deckSpec = profile.deckSpec;
	  this.kanjiHash = kanjiHash; 
	  this.exampleHash = exampleHash;
	  this.performanceHash = profile.performanceHash;

      //make kanjiList
      kanjiList = new  LinkedList<Kanji>();
	  // A performance detail is made for every kanji in kanjiHash, not only those in the pool.
	  // That way, kanji brought in by a later pool change already have one.
	  for (Enumeration<String> kanjiKeys = kanjiHash.keys(); kanjiKeys.hasMoreElements();){
	  	Kanji k = kanjiHash.get(kanjiKeys.nextElement());
	  	String c = k.kanjiChar;		//the kanji character
	  	if (poolSpec.isIncluded(k)) { kanjiList.add(k);
	    }
	  	//here, the performance details are created for each kanji, if not present already
		if ( !performanceHash.containsKey(c) ){ 
			
			//if not, then add a new instance of KanjiPerformanceDetail for this kanji to the hash
			performanceHash.put(c, new KanjiPerformanceDetail()); 
		}
	  }
	  // Must come after the loop, because loadNewDeck reads the performance detail of every dealt
	  // kanji.
	  this.loadNewDeck(deckSpec);
    } //end of constructor Pool

    public void updateWithNewPoolSpec(PoolSpec poolSpec){
		this.poolSpec = poolSpec;

		//make kanjiList
		Enumeration<String> kanjiKeys = kanjiHash.keys();
		// Reuses the same list. No performance details are added here, since the constructor made
		// one for each key of kanjiHash.
		kanjiList.clear();
		for (; kanjiKeys.hasMoreElements();){
			Kanji k = kanjiHash.get(kanjiKeys.nextElement());
			if (poolSpec.isIncluded(k)) { kanjiList.add(k);
			}
		}
		// Keeps the current deckSpec, so only the pool scope changes.
		this.loadNewDeck(deckSpec);
	} //end of method updateWithNewPoolSpec( PoolSpec )

	
} // End of class Pool
