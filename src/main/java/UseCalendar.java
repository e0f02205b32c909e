/*
 * Keeps one DailyUseInfo per day in a hash keyed by yyyyMMdd date strings, creating today's entry
 * on demand when kanji are recorded. It converts the whole table to and from a single
 * tab-separated profile line. Only today's entry keeps its kanji strings when written out, earlier
 * days shrink to their two counts, and the parsing constructor accepts both forms.
 * getDailyUsageInfoList returns the entries sorted by date.
 */
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

// Tracks the kanji introduced and reviewed on each day.

class UseCalendar {
    /**
     * Keys are yyyyMMdd strings, so sorting keys or entries as strings also sorts them by date.
     */
    Hashtable<String,DailyUseInfo> useHash; 
    public static final String STRING_TAG = "UseCalendar";

    protected static String makeTodayDateString() {
	SimpleDateFormat sdf = new SimpleDateFormat();
	sdf.applyPattern("yyyyMMdd");
	return sdf.format(new Date());
    }

    public UseCalendar() {
	useHash = new Hashtable<String,DailyUseInfo>();
    }

    private void check(boolean criterion, String errorCode) throws BadProfileException {
	if (!criterion) 
	    throw new BadProfileException("The usage calendar information is corrupt. (" + errorCode + ")");
    }

    private void check(boolean criterion) throws BadProfileException {
	if (!criterion) 
	    throw new BadProfileException("The usage calendar information is corrupt.");
    }

    /**
     * Example string:
     * UseCalendar<TAB>date/introduced/reviewed<TAB>date...
     **/
    public UseCalendar(String profileString) throws BadProfileException {
	this();	// initialize empty hash/list
	int introduced = 0;
	int reviewed = 0;
	/* First split string by tabs to get sets of date/introduced/reviewed items here */
	String[] daily = profileString.split("\t");
	// first item in daily[] is STRING_TAG so starting index is 1
	for (int j = 1; j < daily.length; j++) {
	    // The appended semicolon stops split from dropping a trailing empty field: "D/ab/" alone
	    // splits into two parts, but "D/ab/;" gives three, and the next step strips the semicolon
	    // from the last part.
	    String[] rec = daily[j].concat(";").split("/");
	    check(rec.length == 3, "0229");
	    rec[2] = rec[2].substring(0,rec[2].length()-1);
	    String dateString = rec[0];

	    DailyUseInfo dayInfo;
	    // An empty or kanji-led introduced field marks the detailed form, whose counts are the
	    // string lengths; anything else must be two integers. A day written as "D//" therefore
	    // reloads as zero introduced and zero reviewed.
	    if (rec[1].length() == 0 || Japanese.charIsKanji(rec[1].charAt(0))) {
		check(rec[2].length() == 0 || Japanese.charIsKanji(rec[2].charAt(0)), "0230");
		String newKanjiString = rec[1];
		String reviewedKanjiString = rec[2];
		introduced = newKanjiString.length();
		reviewed = reviewedKanjiString.length();
		
		dayInfo = new DailyUseInfo(dateString, introduced, reviewed, 
					   newKanjiString, reviewedKanjiString);
	    } else {
		try {	
		    introduced = Integer.parseInt(rec[1]);
		    reviewed = Integer.parseInt(rec[2]);
		} catch (NumberFormatException e) {
		    // check(false, ...) always throws, so no entry is stored with counts left over from an
		    // earlier record.
		    check(false, "introduced/reviewed is not a number");
		}
		dayInfo = new DailyUseInfo(dateString, introduced, reviewed);
	    }
	    // A repeated date replaces the earlier record for that date.
	    useHash.put(dateString, dayInfo);
	}
    }

    /** Only store detailed items for today's date; otherwise only store 
	introduced/reviewed counts **/
    public String toString() { 
	String todayDate = makeTodayDateString();
	String output = STRING_TAG;
	Enumeration<String> items = useHash.keys();
	LinkedList<String> sortedItems = new LinkedList<String>();
	for (;items.hasMoreElements();) sortedItems.add(items.nextElement());
	Collections.sort(sortedItems);
	for (String dateKey : sortedItems) {
	    DailyUseInfo info = useHash.get(dateKey);
	    if (dateKey.equals(todayDate)) {
		output += String.format("\t%s/%s/%s", dateKey, info.introducedKanji, info.reviewedKanji);
	    } else {
		output += String.format("\t%s/%d/%d", dateKey, info.introduced, info.reviewed);
	    }
	}
	return output;
    }

    public DailyUseInfo getTodaysDailyUseInfo() {
	DailyUseInfo info;
	String timestamp = makeTodayDateString();
	// Creates today's empty entry on first use, so later calls on the same day add to one shared
	// object.
	if (!useHash.containsKey(timestamp)) {
	    info = new DailyUseInfo(timestamp);
	    useHash.put(timestamp,info);
	} else {
	    info = useHash.get(timestamp);
	}
	return info;
    }

    public void kanjiIntroduced(String kanji) {
	getTodaysDailyUseInfo().kanjiIntroduced(kanji);
    }

    public void kanjiReviewed(String kanji) {
	getTodaysDailyUseInfo().kanjiReviewed(kanji);
    }

    class DailyUseInfo implements Comparable<DailyUseInfo> {
	String dateString;
	int introduced;
	int reviewed;
	String introducedKanji, reviewedKanji;
	final static String dateFormat = "yyyyMMdd";
	
	int getIntroduced() { return introduced; }
	int getReviewed() { return reviewed; }
	/**
	 * These three parse fixed positions, so they rely on dateString being exactly yyyyMMdd.
	 */
	int getYear() { return Integer.parseInt(dateString.substring(0,4)); }
	int getMonth() { return Integer.parseInt(dateString.substring(4,6)); }
	int getDate() { return Integer.parseInt(dateString.substring(6,8)); }
	
	DailyUseInfo(String dateString, int introduced, int reviewed,
		     String introducedKanji, String reviewedKanji) {
	    this.dateString = dateString;
	    this.introduced = introduced;
	    this.reviewed = reviewed;
	    this.introducedKanji = introducedKanji;
	    this.reviewedKanji = reviewedKanji;
	}
	DailyUseInfo(String dateString) {
	    this(dateString,0,0,"","");
	}
	DailyUseInfo(String dateString, int newkanji, int reviewed) {
	    this(dateString,newkanji,reviewed,"","");
	}
	public int compareTo(DailyUseInfo useInfo) {
	    return this.dateString.compareTo(useInfo.dateString);
	}
	public void kanjiIntroduced(String kanji) {
	    assert !reviewedKanji.contains(kanji);
	    // Because a kanji already introduced today is skipped, introduced stays equal to the
	    // length of introducedKanji in entries that started from empty strings, such as today's.
	    if (introducedKanji.contains(kanji)) return; // avoid double counts
	    introducedKanji += kanji;
	    introduced++;
	}
	public void kanjiReviewed(String kanji) {
	    // Ignores a kanji already introduced or reviewed that day, so reviewed grows by at most
	    // one for each distinct kanji.
	    if (introducedKanji.contains(kanji) || reviewedKanji.contains(kanji)) 
		return;                      // avoid double counts
	    reviewedKanji += kanji;
	    reviewed++;
	}
    };

    /**
     * Returns a new list sorted by compareTo on the date strings; changing the list leaves the
     * calendar's hash alone, though the entries themselves are shared.
     */
    public LinkedList<DailyUseInfo> getDailyUsageInfoList() {
	Collection<DailyUseInfo> useEnum = useHash.values();
	LinkedList<DailyUseInfo> sortedItems = new LinkedList<DailyUseInfo>();
	for (DailyUseInfo item : useEnum) sortedItems.add(item);
	Collections.sort(sortedItems);
	return sortedItems;
    }
}
