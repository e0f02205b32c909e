/*
 * Tracks quiz results for one item: counts for the current session ("this time"), lifetime counts,
 * first-try success and the time last seen. gotRight, gotWrong and gotRightFirstTime update both
 * sets of counts and count a draw on the first answer of a session, and resetThisTimeData starts a
 * new session. toString(word) and the String constructor form a tab-separated round trip for the
 * lifetime data only; after loading, the session counts are zero and rightLastTimeSeen is false.
 */
import java.util.Date;

class KanjiPerformanceDetail
{
	int timesRightThisTime;
	int timesWrongThisTime;
	int timesRightAllTime;
	int timesWrongAllTime;
	boolean rightLastTimeSeen;
	boolean rightFirstTimeLastTime;
	int timesRightFirstTimeAllTime;
	int timesDrawn;
	Date lastSeen;
	
	int getTimesRightThisTime() { return timesRightThisTime; }
	int getTimesWrongThisTime() { return timesWrongThisTime; }
	int getTimesRightAllTime() { return timesRightAllTime; }
	int getTimesWrongAllTime() { return timesWrongAllTime; }
	
	boolean wasRightLastTimeSeen() { return rightLastTimeSeen; }
	boolean wasRightFirstTimeLastTime() { return rightFirstTimeLastTime; }
	
	void resetThisTimeData() {
		timesRightThisTime = 0;
		timesWrongThisTime = 0;
	}
	
	double percentOfTheTimeRightOnFirstShot() {
		if(timesDrawn == 0) {
			return 0;
		} else {
			// For example, 3 first-try successes in 4 draws gives 75.0; zero draws returns 0
			// rather than dividing by zero.
			return (double)timesRightFirstTimeAllTime / (double)timesDrawn * 100.0;
		}
	}
	
	double timesToGetRight() {
		if(timesRightAllTime == 0) {
			return 0;
		} else {
			// Average attempts per correct answer, e.g. 2 right and 4 wrong gives 6 / 2 = 3.0.
			return (double)(timesRightAllTime + timesWrongAllTime) / timesRightAllTime;
		}
	}
	
	boolean isKnown() {
		return getTimesSeenAllTime() > 0;
	}
	
	boolean isPreviouslyKnown() {
		// Subtracts this session's answers from the lifetime totals, so it is true only when
		// answers exist from earlier sessions.
		return timesRightAllTime + timesWrongAllTime - timesRightThisTime - timesWrongThisTime > 0;
	}

	double daysSinceLastSeen() {
		long lastSeenMilliseconds = lastSeen.getTime();
		// Epoch time 0 is the never-seen marker set by the no-argument constructor, reported as
		// -1; the asserts run only with assertions enabled.
		if(lastSeenMilliseconds == 0) {
			assert !isKnown(); // lastSeen should be 0 only if never seen.
			return -1;
		} else {
			final double daysDiff = ((double)new Date().getTime() - (double)lastSeenMilliseconds) / (1000.0 * 3600.0 * 24.0);
			assert daysDiff < Integer.MAX_VALUE;
			assert daysDiff > Integer.MIN_VALUE;
			assert daysDiff < 3650; // 10 years
			assert daysDiff > 0 : String.format("daysDiff=%f, lastSeenMilliseconds=%d, currenttime=%d", daysDiff, lastSeenMilliseconds, new Date().getTime());
			return daysDiff;
		}
	}
	
	int getTimesRightFirstTimeAllTime() {
		return this.timesRightFirstTimeAllTime;
	}
	
	int getTimesDrawn() {
		return timesDrawn;
	}
	
	Date getLastSeen() {
		return lastSeen;
	}
	
	int getTimesSeenAllTime() { return timesRightAllTime + timesWrongAllTime; }
	int getTimesSeenThisTime() { return timesRightThisTime + timesWrongThisTime; }

	/**
	 * lastSeen is written in whole seconds, so milliseconds are dropped and a reload restores a
	 * rounded-down time.
	 */
	String toString(String word) {
		return String.format(
			"%s\t%b\t%d\t%d\t%d\t%d\t%d",
			word,
			rightFirstTimeLastTime,
			timesRightAllTime,
			timesWrongAllTime,
			timesRightFirstTimeAllTime,
			timesDrawn,
			lastSeen.getTime() / 1000);
	}
	
	KanjiPerformanceDetail(String line) {
		String [] fields = line.split("\t");
		// Field 0 holds the word and is not read here.
		rightFirstTimeLastTime = Boolean.parseBoolean(fields[1]);
		timesRightAllTime = Integer.parseInt(fields[2]);
		timesWrongAllTime = Integer.parseInt(fields[3]);
		timesRightFirstTimeAllTime = Integer.parseInt(fields[4]);
		timesDrawn = Integer.parseInt(fields[5]);
		lastSeen = new Date(Long.parseLong(fields[6]) * 1000);
	}
	
	KanjiPerformanceDetail() {
		timesRightThisTime = 0;
		timesWrongThisTime = 0;
		
		timesRightAllTime = 0;
		timesWrongAllTime = 0;
		
		rightLastTimeSeen = false;
		
		rightFirstTimeLastTime = false;
		timesRightFirstTimeAllTime = 0;
		timesDrawn = 0;
		
		lastSeen = new Date(0);
	}
	
	void gotRightFirstTime() {
		timesRightFirstTimeAllTime++;
		rightFirstTimeLastTime = true;
		gotRight();
	}
	
	void gotWrong() {
		// The first answer of a session, right or wrong, counts as one draw; later answers in the
		// same session do not.
		if(timesWrongThisTime + timesRightThisTime == 0) {
			timesDrawn++;
		}
		timesWrongThisTime++;
		timesWrongAllTime++;
		rightLastTimeSeen = false;
		rightFirstTimeLastTime = false;
		lastSeen = new Date();
	}
	
	/**
	 * This leaves rightFirstTimeLastTime unchanged, so a plain right answer keeps the flag set
	 * until gotWrong clears it.
	 */
	void gotRight() {
		if(timesWrongThisTime + timesRightThisTime == 0) {
			timesDrawn++;
		}
		timesRightThisTime++;
		timesRightAllTime++;
		rightLastTimeSeen = true;
		lastSeen = new Date();
	}	
}
