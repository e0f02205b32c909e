/**
 * Classifies characters as hiragana, katakana, kanji or other by Unicode block, converts between
 * hiragana and katakana by a fixed code-point offset, and supplies named kana constants plus
 * tables pairing a kana with its voiced, semi-voiced (p) or small-tsu form. Every member is static
 * and holds no state. The string helpers work one char at a time, so input is treated as UTF-16
 * code units, not code points. Each replacement table is built anew on every call as rows of
 * {from, to}, hiragana rows first, then katakana rows.
 */
class Japanese {

	/**
	 * Character-type codes; getCharType returns only HIRAGANA, KATAKANA, KANJI or OTHER, never
	 * NOTHING.
	 */
	static final int NOTHING = 0;
	static final int HIRAGANA = 1;
	static final int KATAKANA = 2;
	static final int KANJI = 3;
	static final int OTHER = 4;
	/**
	 * Iteration mark that repeats the preceding kanji; it is U+3005, outside every range tested
	 * below, so getCharType reports it as OTHER.
	 */
	static final String REPETITION_MARKER = "々";

	/**
	 * Hiragana constants, each small form (X prefix) placed just before its full-size partner, in
	 * code-point order; the list ends at VU, the last char hiraganaToKatakana shifts.
	 */
	public final static char HIRAGANA_XA = 'ぁ';
	public final static char HIRAGANA_A = 'あ';
	public final static char HIRAGANA_XI = 'ぃ';
	public final static char HIRAGANA_I = 'い';
	public final static char HIRAGANA_XU = 'ぅ';
	public final static char HIRAGANA_U = 'う';
	public final static char HIRAGANA_XE = 'ぇ';
	public final static char HIRAGANA_E = 'え';
	public final static char HIRAGANA_XO = 'ぉ';
	public final static char HIRAGANA_O = 'お';
	public final static char HIRAGANA_KA = 'か';
	public final static char HIRAGANA_GA = 'が';
	public final static char HIRAGANA_KI = 'き';
	public final static char HIRAGANA_GI = 'ぎ';
	public final static char HIRAGANA_KU = 'く';
	public final static char HIRAGANA_GU = 'ぐ';
	public final static char HIRAGANA_KE = 'け';
	public final static char HIRAGANA_GE = 'げ';
	public final static char HIRAGANA_KO = 'こ';
	public final static char HIRAGANA_GO = 'ご';
	public final static char HIRAGANA_SA = 'さ';
	public final static char HIRAGANA_ZA = 'ざ';
	public final static char HIRAGANA_SHI = 'し';
	public final static char HIRAGANA_JI = 'じ';
	public final static char HIRAGANA_SU = 'す';
	public final static char HIRAGANA_ZU = 'ず';
	public final static char HIRAGANA_SE = 'せ';
	public final static char HIRAGANA_ZE = 'ぜ';
	public final static char HIRAGANA_SO = 'そ';
	public final static char HIRAGANA_ZO = 'ぞ';
	public final static char HIRAGANA_TA = 'た';
	public final static char HIRAGANA_DA = 'だ';
	public final static char HIRAGANA_CHI = 'ち';
	public final static char HIRAGANA_DJI = 'ぢ';
	public final static char HIRAGANA_XTSU = 'っ';
	public final static char HIRAGANA_TSU = 'つ';
	public final static char HIRAGANA_DU = 'づ';
	public final static char HIRAGANA_TE = 'て';
	public final static char HIRAGANA_DE = 'で';
	public final static char HIRAGANA_TO = 'と';
	public final static char HIRAGANA_DO = 'ど';
	public final static char HIRAGANA_NA = 'な';
	public final static char HIRAGANA_NI = 'に';
	public final static char HIRAGANA_NU = 'ぬ';
	public final static char HIRAGANA_NE = 'ね';
	public final static char HIRAGANA_NO = 'の';
	public final static char HIRAGANA_HA = 'は';
	public final static char HIRAGANA_BA = 'ば';
	public final static char HIRAGANA_PA = 'ぱ';
	public final static char HIRAGANA_HI = 'ひ';
	public final static char HIRAGANA_BI = 'び';
	public final static char HIRAGANA_PI = 'ぴ';
	public final static char HIRAGANA_FU = 'ふ';
	public final static char HIRAGANA_BU = 'ぶ';
	public final static char HIRAGANA_PU = 'ぷ';
	public final static char HIRAGANA_HE = 'へ';
	public final static char HIRAGANA_BE = 'べ';
	public final static char HIRAGANA_PE = 'ぺ';
	public final static char HIRAGANA_HO = 'ほ';
	public final static char HIRAGANA_BO = 'ぼ';
	public final static char HIRAGANA_PO = 'ぽ';
	public final static char HIRAGANA_MA = 'ま';
	public final static char HIRAGANA_MI = 'み';
	public final static char HIRAGANA_MU = 'む';
	public final static char HIRAGANA_ME = 'め';
	public final static char HIRAGANA_MO = 'も';
	public final static char HIRAGANA_XYA = 'ゃ';
	public final static char HIRAGANA_YA = 'や';
	public final static char HIRAGANA_XYU = 'ゅ';
	public final static char HIRAGANA_YU = 'ゆ';
	public final static char HIRAGANA_XYO = 'ょ';
	public final static char HIRAGANA_YO = 'よ';
	public final static char HIRAGANA_RA = 'ら';
	public final static char HIRAGANA_RI = 'り';
	public final static char HIRAGANA_RU = 'る';
	public final static char HIRAGANA_RE = 'れ';
	public final static char HIRAGANA_RO = 'ろ';
	public final static char HIRAGANA_XWA = 'ゎ';
	public final static char HIRAGANA_WA = 'わ';
	public final static char HIRAGANA_WI = 'ゐ';
	public final static char HIRAGANA_WE = 'ゑ';
	public final static char HIRAGANA_WO = 'を';
	public final static char HIRAGANA_N = 'ん';
	public final static char HIRAGANA_VU = 'ゔ';

	/**
	 * Katakana constants in the same order; up to KATAKANA_VU each equals its hiragana counterpart
	 * plus 96.
	 */
	public final static char KATAKANA_XA = 'ァ';
	public final static char KATAKANA_A = 'ア';
	public final static char KATAKANA_XI = 'ィ';
	public final static char KATAKANA_I = 'イ';
	public final static char KATAKANA_XU = 'ゥ';
	public final static char KATAKANA_U = 'ウ';
	public final static char KATAKANA_XE = 'ェ';
	public final static char KATAKANA_E = 'エ';
	public final static char KATAKANA_XO = 'ォ';
	public final static char KATAKANA_O = 'オ';
	public final static char KATAKANA_KA = 'カ';
	public final static char KATAKANA_GA = 'ガ';
	public final static char KATAKANA_KI = 'キ';
	public final static char KATAKANA_GI = 'ギ';
	public final static char KATAKANA_KU = 'ク';
	public final static char KATAKANA_GU = 'グ';
	public final static char KATAKANA_KE = 'ケ';
	public final static char KATAKANA_GE = 'ゲ';
	public final static char KATAKANA_KO = 'コ';
	public final static char KATAKANA_GO = 'ゴ';
	public final static char KATAKANA_SA = 'サ';
	public final static char KATAKANA_ZA = 'ザ';
	public final static char KATAKANA_SHI = 'シ';
	public final static char KATAKANA_JI = 'ジ';
	public final static char KATAKANA_SU = 'ス';
	public final static char KATAKANA_ZU = 'ズ';
	public final static char KATAKANA_SE = 'セ';
	public final static char KATAKANA_ZE = 'ゼ';
	public final static char KATAKANA_SO = 'ソ';
	public final static char KATAKANA_ZO = 'ゾ';
	public final static char KATAKANA_TA = 'タ';
	public final static char KATAKANA_DA = 'ダ';
	public final static char KATAKANA_CHI = 'チ';
	public final static char KATAKANA_DJI = 'ヂ';
	public final static char KATAKANA_XTSU = 'ッ';
	public final static char KATAKANA_TSU = 'ツ';
	public final static char KATAKANA_DU = 'ヅ';
	public final static char KATAKANA_TE = 'テ';
	public final static char KATAKANA_DE = 'デ';
	public final static char KATAKANA_TO = 'ト';
	public final static char KATAKANA_DO = 'ド';
	public final static char KATAKANA_NA = 'ナ';
	public final static char KATAKANA_NI = 'ニ';
	public final static char KATAKANA_NU = 'ヌ';
	public final static char KATAKANA_NE = 'ネ';
	public final static char KATAKANA_NO = 'ノ';
	public final static char KATAKANA_HA = 'ハ';
	public final static char KATAKANA_BA = 'バ';
	public final static char KATAKANA_PA = 'パ';
	public final static char KATAKANA_HI = 'ヒ';
	public final static char KATAKANA_BI = 'ビ';
	public final static char KATAKANA_PI = 'ピ';
	public final static char KATAKANA_FU = 'フ';
	public final static char KATAKANA_BU = 'ブ';
	public final static char KATAKANA_PU = 'プ';
	public final static char KATAKANA_HE = 'ヘ';
	public final static char KATAKANA_BE = 'ベ';
	public final static char KATAKANA_PE = 'ペ';
	public final static char KATAKANA_HO = 'ホ';
	public final static char KATAKANA_BO = 'ボ';
	public final static char KATAKANA_PO = 'ポ';
	public final static char KATAKANA_MA = 'マ';
	public final static char KATAKANA_MI = 'ミ';
	public final static char KATAKANA_MU = 'ム';
	public final static char KATAKANA_ME = 'メ';
	public final static char KATAKANA_MO = 'モ';
	public final static char KATAKANA_XYA = 'ャ';
	public final static char KATAKANA_YA = 'ヤ';
	public final static char KATAKANA_XYU = 'ュ';
	public final static char KATAKANA_YU = 'ユ';
	public final static char KATAKANA_XYO = 'ョ';
	public final static char KATAKANA_YO = 'ヨ';
	public final static char KATAKANA_RA = 'ラ';
	public final static char KATAKANA_RI = 'リ';
	public final static char KATAKANA_RU = 'ル';
	public final static char KATAKANA_RE = 'レ';
	public final static char KATAKANA_RO = 'ロ';
	public final static char KATAKANA_XWA = 'ヮ';
	public final static char KATAKANA_WA = 'ワ';
	public final static char KATAKANA_WI = 'ヰ';
	public final static char KATAKANA_WE = 'ヱ';
	public final static char KATAKANA_WO = 'ヲ';
	public final static char KATAKANA_N = 'ン';
	public final static char KATAKANA_VU = 'ヴ';
	/**
	 * Katakana above KATAKANA_VU (U+30F5 to U+30FA); katakanaToHiragana returns them unchanged
	 * because they lie outside its shifted range.
	 */
	public final static char KATAKANA_XKA = 'ヵ';
	public final static char KATAKANA_XKE = 'ヶ';
	public final static char KATAKANA_VA = 'ヷ';
	public final static char KATAKANA_VI = 'ヸ';
	public final static char KATAKANA_VE = 'ヹ';
	public final static char KATAKANA_VO = 'ヺ';
	
	/**
	 * Tests katakana, then hiragana, then kanji; the ranges do not overlap, so the order does not
	 * change the result. Example: 'ア' gives KATAKANA, 'A' gives OTHER.
	 */
	static int getCharType(char c) {
		if (charIsKatakana(c)) return KATAKANA;
		if (charIsHiragana(c)) return HIRAGANA;
		if (charIsKanji(c)) return KANJI;
		return OTHER;
	}
	
	static boolean charIsKatakana(char c) {
		// Whole Katakana block U+30A0 to U+30FF, so the middle dot '・' and the long-vowel mark 'ー'
		// also count as katakana.
		return c >= '\u30a0' && c <= 'ヿ';
	}
	
	static boolean charIsHiragana(char c) {
		// Whole Hiragana block U+3040 to U+309F, which includes the voicing marks and the
		// iteration marks 'ゝ' and 'ゞ' at its end.
		return c >= '\u3040' && c <= 'ゟ';
	}
	
	static boolean charIsKana(char c) {
		return charIsKatakana(c) || charIsHiragana(c);
	}
	
	// A = 65   a = 97
	// Z = 90   z = 122
	static boolean charIsAscii(char c) {
		// True for every code unit below 256, so Latin-1 letters such as 'é' (233) pass as well as
		// the 128 ASCII codes.
		return c < 256;
	}
	
	static boolean charIsLetter(char c) {
		// Only unaccented Latin letters; full-width letters such as 'Ａ' and accented letters such
		// as 'é' return false.
		return (c >= 65 && c <= 90) || (c >= 97 && c <= 122);
	}
	
	static boolean charIsNumber(char c) {
		// Only the ASCII digits '0' to '9'; full-width digits such as '１' return false.
		return c >= 48 && c <= 57;
	}
	
	static boolean charIsKanji(char c) {
		// Any one matching range makes the char kanji. Example: '漢' (U+6F22) falls in the first
		// range and returns true, while 'ー' (U+30FC) matches none and returns false.
		return 
		// Kanji Letters
		(c >= 0x04e00 && c <= 0x09fbf) ||
		// Kanji Letters Exstension A
		(c >= 0x03400 && c <= 0x04dbf) ||
		// Kanji Letters Exstension B
		(c >= 0x20000 && c <= 0x2A6DF) ||
		// Kanji Compatibility...
		(c >= 0x0F900 && c <= 0x0FAFF) ||
		// Kanji Compatibility...
		(c >= 0x2F800 && c <= 0x2FA1F) ||
		// Kanji Marks
		(c >= 0x03190 && c <= 0x0319F);
	}

	static char hiraganaToKatakana(char c) {
		// Shifts 'ぁ'..'ゔ' (U+3041..U+3094) up by 96 (0x60), the distance between the Hiragana and
		// Katakana blocks; e.g. 'あ' U+3042 becomes 'ア' U+30A2. Chars outside that range, such as
		// 'ゝ' or 'ー', come back unchanged.
		if (c >= 'ぁ' && c <= 'ゔ') {
			return (char) (c + 96);
		}
		return c;
	}

	static char katakanaToHiragana(char c) {
		// Inverse of hiraganaToKatakana over 'ァ'..'ヴ' (U+30A1..U+30F4); e.g. 'カ' U+30AB minus 96
		// gives 'か' U+304B. 'ー', '・' and the katakana above 'ヴ' stay as they are.
		if (c >= 'ァ' && c <= 'ヴ') {
			return (char) (c - 96);
		}
		return c;
	}
	
	/**
	 * Appends katakanaToHiragana of each char, so non-katakana passes through: "カナa" becomes
	 * "かなa". An empty string gives "", and null throws NullPointerException at toCharArray. Each
	 * += copies the whole string, so time grows with the square of the length.
	 */
	static String toHiragana(String in) {
		String out = "";
		for (char c : in.toCharArray()) {
			out += katakanaToHiragana(c);
		}
		return out;
	}
	
	/**
	 * Mirror of toHiragana using hiraganaToKatakana; "ひらがな" becomes "ヒラガナ" and an empty string
	 * gives "".
	 */
	static String toKatakana(String in) {
		String out = "";
		for (char c : in.toCharArray()) {
			out += hiraganaToKatakana(c);
		}
		return out;
	}

	/**
	 * Counts chars for which charIsKanji holds; "日本語です" gives 3, and an empty string gives 0.
	 */
	static int countKanji(String in) {
		int count = 0;
		char[] chars = in.toCharArray();
		for (char c : chars) {
			if (Japanese.charIsKanji(c)) count++;
		}
		return count;
	}
	
	/**
	 * Returns a new 40-row array on every call, so a caller may change it without affecting later
	 * calls. Each row is {unvoiced, voiced} for the k, s, t and h rows: 20 hiragana rows, then 20
	 * katakana rows in the same order.
	 */
	public static char[][] getReplaceWithVoicedArray() {
		return new char[][] {
			{HIRAGANA_KA, HIRAGANA_GA},
			{HIRAGANA_KI, HIRAGANA_GI},
			{HIRAGANA_KU, HIRAGANA_GU},
			{HIRAGANA_KE, HIRAGANA_GE},
			{HIRAGANA_KO, HIRAGANA_GO},
			{HIRAGANA_SA, HIRAGANA_ZA},
			{HIRAGANA_SHI, HIRAGANA_JI},
			{HIRAGANA_SU, HIRAGANA_ZU},
			{HIRAGANA_SE, HIRAGANA_ZE},
			{HIRAGANA_SO, HIRAGANA_ZO},
			{HIRAGANA_TA, HIRAGANA_DA},
			{HIRAGANA_CHI, HIRAGANA_DJI},
			{HIRAGANA_TSU, HIRAGANA_DU},
			{HIRAGANA_TE, HIRAGANA_DE},
			{HIRAGANA_TO, HIRAGANA_DO},
			{HIRAGANA_HA, HIRAGANA_BA},
			{HIRAGANA_HI, HIRAGANA_BI},
			{HIRAGANA_FU, HIRAGANA_BU},
			{HIRAGANA_HE, HIRAGANA_BE},
			{HIRAGANA_HO, HIRAGANA_BO},
			{KATAKANA_KA, KATAKANA_GA},
			{KATAKANA_KI, KATAKANA_GI},
			{KATAKANA_KU, KATAKANA_GU},
			{KATAKANA_KE, KATAKANA_GE},
			{KATAKANA_KO, KATAKANA_GO},
			{KATAKANA_SA, KATAKANA_ZA},
			{KATAKANA_SHI, KATAKANA_JI},
			{KATAKANA_SU, KATAKANA_ZU},
			{KATAKANA_SE, KATAKANA_ZE},
			{KATAKANA_SO, KATAKANA_ZO},
			{KATAKANA_TA, KATAKANA_DA},
			{KATAKANA_CHI, KATAKANA_DJI},
			{KATAKANA_TSU, KATAKANA_DU},
			{KATAKANA_TE, KATAKANA_DE},
			{KATAKANA_TO, KATAKANA_DO},
			{KATAKANA_HA, KATAKANA_BA},
			{KATAKANA_HI, KATAKANA_BI},
			{KATAKANA_FU, KATAKANA_BU},
			{KATAKANA_HE, KATAKANA_BE},
			{KATAKANA_HO, KATAKANA_BO}
		};
	}

	/**
	 * New 10-row array per call mapping each h-row kana to its p form, hiragana then katakana. The
	 * same h-row kana also appear in the voiced table with b forms, so one source char has two
	 * targets depending on which table is used.
	 */
	public static char[][] getReplaceHWithPArray() {
		return new char[][] {
			{HIRAGANA_HA, HIRAGANA_PA},
			{HIRAGANA_HI, HIRAGANA_PI},
			{HIRAGANA_FU, HIRAGANA_PU},
			{HIRAGANA_HE, HIRAGANA_PE},
			{HIRAGANA_HO, HIRAGANA_PO},
			{KATAKANA_HA, KATAKANA_PA},
			{KATAKANA_HI, KATAKANA_PI},
			{KATAKANA_FU, KATAKANA_PU},
			{KATAKANA_HE, KATAKANA_PE},
			{KATAKANA_HO, KATAKANA_PO}
		};
	}
	
	/**
	 * Four rows mapping 'く' and 'つ' to 'っ', and 'ク' and 'ツ' to 'ッ'; two sources share each target,
	 * so looking a row up by its target does not give back a single source.
	 */
	public static char[][] getReplaceKuTsuWithXtsuArray() {
		return new char[][] {
			{HIRAGANA_KU, HIRAGANA_XTSU},
			{HIRAGANA_TSU, HIRAGANA_XTSU},
			{KATAKANA_KU, KATAKANA_XTSU},
			{KATAKANA_TSU, KATAKANA_XTSU}
		};
	}
	
}
