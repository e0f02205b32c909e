/*
 * Holds one example entry: a written form, its kana reading, meanings, a popularity flag and a
 * JLPT level. makeSplits divides the written form into parts and finds a matching division of the
 * reading, using kanji readings from the map passed in; it must run once on a freshly built
 * example. toString writes the seven fields as one tab-separated line, which the single-String
 * constructor parses back. makeSubstituteSplits supplies altered candidate readings, built from
 * Japanese's replacement tables, when no plain combination of readings matches. goodForStudying
 * and popularityLevel turn the flag and level into a filter and a sort key.
 */
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

class Example
{
    String inKanji, inKana;
    String[] meanings;
    boolean isPopular;
    /**
     * The written form divided by ':' into one part per kanji and one per run of same-type
     * characters; empty until makeSplits runs.
     */
    String kanjiSplit;
    /**
     * The reading divided so that it lines up part for part with kanjiSplit.
     */
    String kanaSplit;
    /**
     * 0 means no level; goodForStudying and popularityLevel treat any value of 1 or more as a
     * level.
     */
    int jlptLevel;

    /**
     * Delegates with jlptLevel 0, so such an example is studyable only if it is popular.
     */
    public Example (String inKanji, String inKana,
		    boolean isPopular, String[] meanings)
    {
        this (inKanji, inKana, isPopular, meanings, 0);
    }

    /**
     * Prefixes every meaning with ", " and then cuts the first two characters, e.g. {a, b} gives
     * ", a, b" and then "a, b"; meanings must be non-empty for the substring to succeed.
     */
    public String getMeaningsString()
    {
        String m = "";
        for (String j : meanings)
        {
            m = m + ", " + j;
        }
    
        return m.substring (2);
    }

    public Example (String inKanji, String inKana,
		    boolean isPopular, String[] meanings, int jlptLevel)
    {
	this.inKanji = inKanji;
	this.inKana = inKana;
	this.isPopular = isPopular;
	this.meanings = meanings;
	this.jlptLevel = jlptLevel;
	kanjiSplit = "";
	kanaSplit = "";
    }

    private static final String FIELD_SEPARATOR = "/";

    /**
     * Writes the fields in the order the String constructor reads them. Each '/' inside a meaning
     * becomes '-', so {"a/b", "c"} is written as "a-b/c" and parses back as two meanings, not
     * three.
     */
    public String toString()
    {
        String meaningsString = "";
        for (String meaning : this.meanings)
        {
            meaningsString = meaningsString + FIELD_SEPARATOR +
                             meaning.replaceAll(FIELD_SEPARATOR, "-");
        }
        meaningsString = meaningsString.substring(1);
        return String.format("%s\t%s\t%s\t%s\t%s\t%d\t%s",
			     this.inKanji,
                             this.kanjiSplit,
			     this.inKana,
			     this.kanaSplit,
			     Boolean.toString(isPopular),
			     this.jlptLevel,
			     meaningsString);
    }


    /**
     * Parses a toString line, which needs at least seven tab-separated fields with an integer
     * sixth field; otherwise a split index or parse exception is thrown. Any fifth field other
     * than "true", ignoring case, gives false.
     */
    public Example (String nextEntry)
    {
        this.inKanji = nextEntry.split("\t")[0];
        this.kanjiSplit = nextEntry.split("\t")[1];
        this.inKana = nextEntry.split("\t")[2];
        this.kanaSplit = nextEntry.split("\t")[3];
        this.isPopular = Boolean.parseBoolean(nextEntry.split("\t")[4]);
        this.jlptLevel = Integer.parseInt(nextEntry.split("\t")[5]);
        this.meanings = nextEntry.split("\t")[6].split(FIELD_SEPARATOR);
    }
    
    /**
     * Meanings colon-delimited with a colon at both ends, e.g. {a, b} gives ":a:b:".
     */
    public String debugString()
    {
        String meaningsString = "";
        for (String meaning : this.meanings)
        {
            meaningsString = meaningsString + ":" + meaning;
        }
        meaningsString = meaningsString + ":";
        return String.format("%s %s %b %s %d",
			     this.inKanji,
			     this.inKana,
			     this.isPopular,
			     meaningsString,
			     this.jlptLevel);
    }

    public void setJlptLevel(int l)
    {
	jlptLevel = l;
    }

    protected static final String SPLIT_SEPARATOR = ":";

    /**
     * Returns the variants of a colon-separated candidate produced by the replacement tables,
     * without the unchanged input. For each separator and each table, every pair whose first char
     * equals the char after the separator (before it, for the third table) doubles the list: each
     * string already in it gets a copy with that char replaced by the pair's second char. One
     * match yields [input, variant] and returns [variant]; two matches yield four strings and
     * return three.
     */
    public LinkedList<String> makeSubstituteSplits (String kanaSplit)
    {
        LinkedList<Integer> positionsOfColons = new LinkedList<Integer>();
        LinkedList<String> returnVal = new LinkedList<String>();
    
        assert (kanaSplit.length() > 0);

        // Separator positions are collected first; the asserts require that no separator sits at
        // either end, so there is always a neighbouring char to test.
        for (int i=0; i < kanaSplit.length(); i++)
        {
	    try
	    {
                if (kanaSplit.substring(i, i+1)
			     .equals(SPLIT_SEPARATOR))
                {
                    positionsOfColons.add(i);
                    assert (i > 0);
                    assert (i < kanaSplit.length()-1) : 
			   String.format ("%d %d", i, kanaSplit.length());
                }
	    }
	    catch (Exception e)
	    {
	        System.err.println ("\n");
		System.err.println (Integer.valueOf(i));
		System.err.println (Integer.valueOf(kanaSplit.length()));
	        System.err.println ("\n");
		System.err.flush();

		e.printStackTrace();

		System.exit (-1);
	    }
        }
    
        returnVal.add(kanaSplit);
    
        char[][] replaceWithVoicedArray = Japanese.getReplaceWithVoicedArray();
        char[][] replaceHWithPArray = Japanese.getReplaceHWithPArray();
        char[][] replaceKuTsuWithXtsuArray = Japanese.getReplaceKuTsuWithXtsuArray();
    
        for (Integer positionOfColon : positionsOfColons)
        {
	    //  0 == voicing, 1 == -p, 2 == tTsS
	    char[][] replacementMapArray;
	    int plus_char;  // If 1 use test char after ":",
			    // if -1  use char before ":"
    
	    for (int i=0; i<3; i++)
	    {
	        if (i == 0)
		{
		    replacementMapArray = replaceWithVoicedArray;
		    plus_char = 1;
		}
	        else if (i == 1)
		{
		    replacementMapArray = replaceHWithPArray;
		    plus_char = 1;
		}
	        else
	        {
		    assert (i==2);
		    replacementMapArray = replaceKuTsuWithXtsuArray;
		    plus_char = -1;
	        }
    
	        for (char[] replacementMap : replacementMapArray)
	        {
		    char testChar = replacementMap[0];
		    char newChar = replacementMap[1];
		    if(kanaSplit.charAt(positionOfColon+plus_char) == testChar)
		    {
		        int numWaystoModify = 0;
		        int originalReturnValSize = returnVal.size();
			LinkedList<String> finishingList = new LinkedList<String>();
		        ListIterator<String> listIt = returnVal.listIterator(0);
		        // Only strings present before this match are copied; the copies go to a side list
		        // and are appended afterwards, because adding to returnVal while its iterator is
		        // walking would break the iteration.
		        for (int j=0; j<originalReturnValSize; j++)
		        {
			    String old = new String(listIt.next());
			    String newString = old.substring(0,positionOfColon+plus_char)
					+ newChar 
					+ old.substring(positionOfColon+plus_char+1);
			    finishingList.addLast(newString);
		        }
			while (finishingList.size() > 0)
			{
			    returnVal.add (finishingList.removeFirst());
			}
		    }
	        }
	    }
        }
    
        // Copies are only ever appended, so the unchanged input is still at the head and dropping
        // it leaves only modified variants.
        String lastOriginalVal = returnVal.removeFirst();
        assert (lastOriginalVal == kanaSplit);
    
        return returnVal;
    }

    /**
     * Studyable when marked popular or given any JLPT level of 1 or more.
     */
    public boolean goodForStudying()
    {
	return isPopular || jlptLevel >= 1;
    }

    // Splits inKanji into its parts, then finds the matching split of inKana
    public void makeSplits(Hashtable<String, Kanji> kanjiMap)
	throws KanjiTrainerBadExampleException
    {
        // Preconditions: non-empty written form and reading, at least one kanji, and kanjiSplit
        // still empty, so this runs once per example.
        assert (this.inKanji.length() > 0);
    
        assert (this.inKana.length() > 0) : 
		"inKana==\"" + this.inKana + "\" and meaning==" + this.meanings[0];
	assert (kanjiSplit == "");

        assert (Japanese.countKanji(this.inKanji) > 0);
    
	// A separator goes before every character whose type differs from the previous one and before
	// every kanji; e.g. kanji, kanji, kana, kana gives ":K:K:kk", and the leading separator is
	// stripped below.
	int lastType = Japanese.NOTHING;
	int currentType = Japanese.NOTHING;
	int kanjiCharTotal = 0;
        for (int charPos=0; charPos < this.inKanji.length(); charPos++)
        {
            char nextChar = this.inKanji.charAt(charPos);

            lastType = currentType;
            currentType = Japanese.getCharType (nextChar);
    
            // Kanji each get a part of their own
            if (currentType != lastType || currentType == Japanese.KANJI)
                kanjiSplit = kanjiSplit + SPLIT_SEPARATOR;
    
            kanjiSplit = kanjiSplit + nextChar;

	    if (currentType == Japanese.KANJI) kanjiCharTotal ++;
        
	    if (Japanese.charIsKanji(nextChar) &&
		!kanjiMap.containsKey (String.valueOf (nextChar)))
	    {
		// Every kanji in the example needs an entry in kanjiMap
		throw (new KanjiTrainerBadExampleException (this.inKanji,
			"contains unknown kanji",
			false));
	    }
        }
    
        if (kanjiSplit.startsWith(SPLIT_SEPARATOR))
            kanjiSplit = kanjiSplit.substring(SPLIT_SEPARATOR.length());
    
        assert (kanjiSplit.length() > 0);
    
        // With a single kanji, the reading is aligned by position instead of by dictionary
        // readings.
        if (kanjiCharTotal == 1)
        {
	    assert (kanaSplit.length() == 0);

	    assert (kanjiSplit.length() > 0);
	    assert (this.inKanji.length() > 0);
	    assert (this.inKana.length() > 0);

	    assert (inKana.length() >= inKanji.length());

	    // Strip the kana on either side of the kanji, so the remaining
	    // reading belongs to the kanji
	    String orig_inKanji = inKanji;
	    String orig_inKana = inKana;
    
	    // Drops leading kana from both strings one char at a time, then the next loop drops
	    // trailing kana, assuming the kana in the written form match the reading char for char.
	    // E.g. a kanji followed by "ab" with reading "cdab" leaves "cd", and kanaSplit becomes
	    // "cd:ab".
	    while (Japanese.charIsKana (orig_inKanji.charAt (0)))
	    {
	        orig_inKanji = orig_inKanji.substring (1);
	        orig_inKana = orig_inKana.substring (1);
	    }

	    int kanjiendpos = orig_inKanji.length();
	    int kanaendpos = orig_inKana.length();
	    while (Japanese.charIsKana (orig_inKanji.charAt (kanjiendpos - 1)))
	    {
	        orig_inKanji = orig_inKanji.substring (0, kanjiendpos - 1);
	        orig_inKana = orig_inKana.substring (0, kanaendpos - 1);
	        kanjiendpos --;
	        kanaendpos --;
	    }

	    int assignHiragana = 0;

            String[] kanjiSplitParts = kanjiSplit.split(SPLIT_SEPARATOR);
    
            assert (kanjiSplitParts.length <= 3);  // kana, kanji, kana

            // Kana parts are copied verbatim and the kanji part takes the trimmed reading, so the
            // part count matches kanjiSplit.
            for (String kanjiSplitPart : kanjiSplitParts)
            {
	        if (kanaSplit.length() > 0)
		    kanaSplit = kanaSplit + SPLIT_SEPARATOR;
    
	        if (Japanese.charIsKanji (kanjiSplitPart.charAt (0)))
	        {
		    kanaSplit += orig_inKana;
	        }
	        else
	        {
	    	    kanaSplit += kanjiSplitPart;
	        }
	    }
        }
        else
        {
    
	    // With several kanji, every combination of each kanji's dictionary readings is tried
	    // against the reading; these arrays are indexed by kanji order in inKanji.
	    String[][] particularHiragana = new String[kanjiCharTotal][];
	    HashSet<String> possibleReadingsForThisKanji = new HashSet<String>();
	    int[] howManyReadingsForThisKanji = new int[kanjiCharTotal];
    
	    int kanjiCounter=0;
	    int totalCombinations = 1;
    
	    int kjCharTotal=0;
	    while (kjCharTotal < this.inKanji.length())
	    {
	        possibleReadingsForThisKanji.clear();
    
	        char nextKanji = this.inKanji.charAt(kjCharTotal);

	        if (Japanese.charIsKanji (nextKanji))
	        {
		    String kanjiString = String.valueOf (nextKanji);
    
		    Kanji nextDbKanji = kanjiMap.get(kanjiString);
		    kanjiCounter++;
    
		    // Each reading is cut at its first '.' and loses a trailing '-', and the set merges
		    // duplicates, so on and kun readings that trim to the same text count once.
		    for (String nextOnReading : nextDbKanji.getOnReadings())
		    {
		        if (nextOnReading.contains("."))
			{
			    nextOnReading = nextOnReading.substring (0,
						nextOnReading.indexOf('.'));
			}
		        if (nextOnReading.endsWith("-"))
			{
			    nextOnReading = nextOnReading.substring (0,
			    			nextOnReading.length() - 1);
			}
		        possibleReadingsForThisKanji.add(nextOnReading);
		    }
    
		    for (String nextKunReading : nextDbKanji.getKunReadings())
		    {
		        if (nextKunReading.contains("."))
			{
			    nextKunReading = nextKunReading.substring (0,
					nextKunReading.indexOf('.'));
			}
		        if (nextKunReading.endsWith("-"))
			{
			    nextKunReading = nextKunReading.substring (0,
			    			nextKunReading.length() - 1);
			}
		        possibleReadingsForThisKanji.add(nextKunReading);
		    }

		    // kanjiCounter can run past the number of kanji counted
		    // by character type above
		    try
		    {
		        particularHiragana[kanjiCounter - 1] = 
				new String[possibleReadingsForThisKanji.size()];
		    }
		    catch (ArrayIndexOutOfBoundsException e)
		    {
			System.err.println ("kanjiCounter=" + String.valueOf (kanjiCounter));
			System.err.println ("readings.length=" + String.valueOf (particularHiragana.length));
			System.err.println ("meanings[0]=" + meanings[0]);
			System.err.flush();
		    }
    
		    particularHiragana[kanjiCounter - 1] =
			possibleReadingsForThisKanji.toArray (
					particularHiragana[kanjiCounter - 1]);
    
		    howManyReadingsForThisKanji[kanjiCounter - 1] = 
				possibleReadingsForThisKanji.size();
		    // The number of candidates is the product of the per-kanji reading counts, e.g. 3, 4
		    // and 2 readings give 24; a kanji with no readings makes it 0, so nothing matches and
		    // the example fails as unsplittable.
		    totalCombinations *= howManyReadingsForThisKanji[kanjiCounter - 1];
	        }
	        else
	        {
		    // This is just a kana (or if we've hit an unknown kanji)
	        }
    
	        kjCharTotal++;
	    }

	    // Fails the example rather than build more than 100000 candidates.
	    if (totalCombinations > 100000)
	    {
		// Too many reading combinations to try
	        throw (new KanjiTrainerBadExampleException (this.inKanji,
			"too many patterns",
			false));
	    }
    
	    int[] mixedRadixCounter = new int[kanjiCharTotal];
    
	    String [] permutationParts = null;
	    LinkedList<String> linkedListOfPossMatches = new LinkedList<String>();
    
	    // We are doing a mixed radix counter
	    for (int currentPermutation=0; currentPermutation < 
				    totalCombinations; currentPermutation++)
	    {
	        String newAlternative = "";
    
	        int currentCombo = currentPermutation;
	        int divisor = 1;
	        int hiraganasThisCombination = 0;
	        int originalKanjiCounter = 0;

	        assert (kanjiCharTotal > 0) : "Didn't find any kanji in this example.";
    
	        // Decodes currentPermutation into one digit per kanji, with the last kanji least
	        // significant. With reading counts {2, 3} and permutation 4, the first step gives 4 %
	        // 3 = 1 for the second kanji and the next gives ((4 - 1) / 3) % 2 = 1 for the first,
	        // since 1*3 + 1 = 4.
	        for (int j=0; j < kanjiCharTotal; j++)
	        {
	            int choicePossible = howManyReadingsForThisKanji
			     [kanjiCharTotal - j - 1];
	            currentCombo = (currentCombo - hiraganasThisCombination) / divisor; 
	            hiraganasThisCombination = currentCombo % choicePossible;
	            divisor = choicePossible;
    
	            mixedRadixCounter [kanjiCharTotal - j - 1] 
			= hiraganasThisCombination;
    
		    // TODO: Why are we doing this on EVERY loop?
	            permutationParts = kanjiSplit.split(SPLIT_SEPARATOR);
	        }
    
		// Reset and counted up again as each kanji part is met, serving as the index into
		// particularHiragana and mixedRadixCounter; the outer loops read it again for the next
		// permutation.
		kanjiCharTotal = 0;
	        for (String permutationPart : permutationParts)
		{
	            assert (permutationPart != null);
		    assert (permutationPart != "");
		    String oldCandidate = newAlternative;
    
		    if (Japanese.charIsKanji (permutationPart.charAt (0)))
                    {
			// We assume a permutationPart that contains kanji only contains
			// that one kanji
			assert (permutationPart.length() == 1);
			kanjiCharTotal ++;
		        newAlternative =oldCandidate +
				particularHiragana[kanjiCharTotal - 1]
						  [mixedRadixCounter[kanjiCharTotal - 1]];
		    }
		    else
			newAlternative = oldCandidate + permutationPart;
		    newAlternative = newAlternative + SPLIT_SEPARATOR;
		}
                // Every part was followed by a separator, so cutting the last one leaves the same
                // part layout as kanjiSplit.
                newAlternative = newAlternative.substring (0, newAlternative.length() - 1);
                
		linkedListOfPossMatches.add(newAlternative);
	    }
    
	    assert (kanaSplit == "");
	    boolean doItAgain = false;
	    // The first pass tries the candidates as built; if none matches, a second pass tries only
	    // their makeSubstituteSplits variants. A candidate matches when, with separators removed
	    // and passed through Japanese.toHiragana, it equals inKana.
	    while (kanaSplit == "")
	    {
                for (String candidate : linkedListOfPossMatches)
                {
		    LinkedList<String> substitutesList;
		    
		    if (!doItAgain)
		    {
			substitutesList = new LinkedList<String>();
			substitutesList.add (candidate);
		    }
		    else
		    {
	                 substitutesList = makeSubstituteSplits(candidate);
		    }

		    for (String substitute : substitutesList)
                    {
			if (Japanese.toHiragana (substitute.replaceAll (SPLIT_SEPARATOR, ""))
			    .equals (this.inKana))
			{
			    // A further match fails the example only if it differs from the first after
			    // toHiragana with separators kept, so the same split reached by two reading
			    // combinations is accepted while the same text divided at different places is
			    // rejected.
			    if (kanaSplit == "")
			    {
				kanaSplit = substitute;
			    }
			    else if (!Japanese.toHiragana (kanaSplit).equals (
				     Japanese.toHiragana (substitute)))
			    {
				// Two different splits both match the reading
				throw (new KanjiTrainerBadExampleException (this.inKanji,
					"Multiple ways to split reading",
					true));
			    }
			}
		    }
		}

		// No match after the substitute pass fails the example; no match after the plain pass sets
		// doItAgain and loops once more.
		if (kanaSplit == "")
		{
		    if (doItAgain == true)
		    {
			// We tried against the splits that
			// makeSubstituteSplits was generating,
			// but gave up
			throw (new KanjiTrainerBadExampleException (this.inKanji,
					"Couldn't split reading",
					true));
		    }
		    doItAgain = true;
		}
	    }
        }
    }

    /**
     * Meanings joined by tabs with no trailing tab; an empty array gives the empty string.
     */
    String meaningsAsStringDebug()
    {
        String m="";
        for (int i=0; i<this.meanings.length; i++)
        {
            m = m + this.meanings[i];
            if (i < this.meanings.length - 1)
            {
                m = m + "\t";
            }
        }
        return m;
    }

    // Number used for ordering
    public int popularityLevel()
    {
        // Ranks JLPT-tagged examples above examples that are only popular, and those above the
        // rest: level 3 gives 4, popular with no level gives 1, otherwise 0.
        if (this.jlptLevel > 0)
        {
            return this.jlptLevel + 1;
        }
        if (this.isPopular)
        {
            return 1;
        }
        return 0;
    }

}
