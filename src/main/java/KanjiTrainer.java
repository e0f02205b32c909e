/*
 * Runs a Swing flash-card drill for kanji. The panel loads kanji and example data from files in
 * the jar, then restores a saved profile or creates a new one. It then loops: show a kanji, reveal
 * its readings and meanings on request, record a right or wrong answer with the Pool, and load the
 * next kanji. Shared state is the current kanji, drillMode (start, hidden, shown), which decides
 * which of the Show, Right and Wrong actions are enabled, and lowerDisplayMode, which picks what
 * the scrolling text area shows. Menu items and radio buttons go to actionPerformed, and the drill
 * buttons and keys go through KTAction. An optional per-kanji time limit uses Swing timers, and
 * exit can save the profile in the line layout that loadProfile reads.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;

class KanjiTrainer extends JPanel implements ActionListener, KTUpdateListener
{
    /**
     * Labels, messages, file names and encodings all come from the KanjiTrainer resource bundle; a
     * missing key makes getString throw MissingResourceException.
     */
    private static ResourceBundle resources = ResourceBundle.getBundle("KanjiTrainer");
    /**
     * Source of the next kanji, the right and wrong marks, the current deck's numbers and the
     * status and statistics texts.
     */
    private Pool pool;
    private PoolSpec poolSpec;
    private DeckSpec deckSpec;
    /**
     * saveProfile writes this map; in both constructor branches it is the same map object held by
     * the Profile that is given to Pool.
     */
    private Hashtable<String, KanjiPerformanceDetail> performanceHash;
    /**
     * Set either by loadProfile, as a side effect, or by the constructor's defaults for a new
     * profile; package-visible so TooLateListener can read it.
     */
    Options options;
    /**
     * Told about introductions and reviews in handleRight; like options, loadProfile assigns it as
     * a side effect.
     */
    private UseCalendar useCalendar;
    /**
     * Null until the first kanji loads and after the pool runs out; the timer callback checks for
     * null before acting.
     */
    Kanji currentKanji;

    JFrame frame;
    
    JLabel kanjiDisplay;
    JLabel kanjiBasics;
    StatusBar status;
    JMenuBar menuBar;
    /**
     * Kept so optionsUpdated can resync its check mark with the delay option.
     */
    JMenuItem delayToggleMenuItem;

    /**
     * Shared by the examples, statistics, help and empty views; each view sets its own text,
     * wrapping and caret.
     */
    JTextArea extraInfo;
    JScrollPane extraInfoScrollPane;

    /**
     * Each action is shared by a button and by the keyboard bindings, so enabling or disabling the
     * action affects both.
     */
    KTAction actionShow;
    KTAction actionRight;
    KTAction actionWrong;

    JButton showButton;
    JButton rightButton;
    JButton wrongButton;

    /**
     * Cache filled by the first getFontList call.
     */
    String[] fontList;

    /**
     * The kanji the latest timer was started for, and how many timers are still pending; read and
     * reset by setTimer's callback and by TooLateListener.
     */
    Kanji timerKanji;
    int timerCount;

    /**
     * MODE_START until the first kanji loads (KTAction ignores presses then), MODE_HIDE while only
     * the kanji shows, MODE_SHOW after the answer is revealed.
     */
    int drillMode;
    static final int MODE_START = 1;
    static final int MODE_HIDE = 2;
    static final int MODE_SHOW = 3;
    
    /**
     * Selects what extraInfo shows; starts at DISPLAY_EXAMPLES and is changed by the radio
     * buttons.
     */
    int lowerDisplayMode;
    static final int DISPLAY_EXAMPLES = 1;
    static final int DISPLAY_HELP = 2;
    static final int DISPLAY_STATISTICS = 3;
    static final int DISPLAY_NOTHING = 4;


    /**
     * The menu bar is built after the constructor because createMenuBar reads options, which the
     * constructor sets.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame();

        frame.setTitle(resources.getString("TITLE"));

        URL iconUrl = KanjiTrainer.class.getResource(resources.getString("ICON_PATH"));
        frame.setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));

        frame.setSize(800,600);
        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        frame.setLayout(new BorderLayout());
        // Closing is left to exit() through getAppCloser, so choosing Cancel in the save prompt
        // keeps the window open.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        KanjiTrainer kanjiTrainer = new KanjiTrainer(frame);
        frame.setJMenuBar(kanjiTrainer.createMenuBar());
        frame.add(kanjiTrainer, BorderLayout.CENTER);
        frame.addWindowListener(kanjiTrainer.getAppCloser());
        frame.setVisible(true);
    }

    /**
     * Prints a debug line to standard output.
     */
    static void dmp(String s)
    {
        System.out.println(s);
    }

    /**
     * Returns the first name in the semicolon-separated DEFAULT_FONT_PREFERENCES list that
     * getFontList also holds, so preference order beats system order; with preferences A;B and
     * capable fonts B, A it returns A. Returns null when no preference is installed.
     */
    String getDecentFontChoice()
    {
        String[] decentFonts = resources.getString("DEFAULT_FONT_PREFERENCES").split(";");
        String[] availableFonts = getFontList();

        for (int i = 0; i < decentFonts.length; ++i)
        {
            for (String af : availableFonts)
            {
                if (af.equals(decentFonts[i]))
                {
                    return af;
                }
            }
        }

        return null;
    }

    /**
     * Lists the font families that can draw both a sample kanji and a hiragana character; the scan
     * over all installed families runs once and is cached in fontList.
     */
    String[] getFontList()
    {
        if (fontList == null)
        {
            String[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

            LinkedList<String> fonts = new LinkedList<String>();

            for (String f : allFonts)
            {
                Font font = new Font(f, Font.PLAIN, 14);
                if (font.canDisplay('仲') && font.canDisplay('あ'))
                {
                    fonts.add(f);
                }
            }

            fontList = fonts.toArray(new String[fonts.size()]);
        }

        assert (fontList != null);

        // With no capable font the user is shown an error and a RuntimeException is thrown;
        // neither caller in this class catches it.
        if (fontList.length == 0)
        {
            JOptionPane.showMessageDialog(frame, resources.getString("NO_FONTS_MSG"), resources.getString("NO_FONTS_TITLE"), JOptionPane.ERROR_MESSAGE);

            throw new RuntimeException("No suitable fonts are installed on this system.");
        }

        return fontList;
    }

    /**
     * Reached when the pool yields nothing even after a fresh deck: the display is cleared and all
     * three drill actions are disabled, so only the menus can move things on, e.g. picking a new
     * pool or deck.
     */
    void noMoreKanji()
    {
        JOptionPane.showMessageDialog(frame, resources.getString("MSG_NO_KANJI_TO_SHOW"), resources.getString("MSG_NO_KANJI_TO_SHOW_TITLE"), JOptionPane.INFORMATION_MESSAGE);
        clearUI();
        actionShow.setEnabled(false);
        actionRight.setEnabled(false);
        actionWrong.setEnabled(false);
    }

    /**
     * Advances the drill: takes the next kanji from the pool, refilling the deck once when it is
     * used up, and puts the UI into the hidden-answer state.
     */
    void loadNextKanji()
    {
        currentKanji = pool.getNext();

        // A null kanji from a non-empty deck means the deck is finished: show its summary, draw a
        // fresh deck with the current deckSpec and try once more; an empty deck goes straight to
        // noMoreKanji.
        if (currentKanji == null && pool.getTotalKanjiInCurrentDeck() > 0)
        {
            deckDone();
            pool.loadNewDeck(deckSpec);
            currentKanji = pool.getNext();
        }

        if (currentKanji == null )
        {
            noMoreKanji();
        }
        else
        {
            setKanjiDisplay(currentKanji);
            // The answer is blanked and drillMode set to MODE_HIDE before updateLowerDisplay, so
            // the examples view, which would give the readings away, is cleared.
            setKanjiBasics("","","");
            drillMode = MODE_HIDE;
            updateLowerDisplay();
            updateStatus();
            actionShow.setEnabled(true);
            actionRight.setEnabled(false);
            actionWrong.setEnabled(false);
        }
        // Also runs after noMoreKanji; the timer's callback then does nothing because currentKanji
        // is null.
        if (options.delayIsEnabled())
            setTimer();
    }

    /**
     * Pool status text, plus the limit when the delay is on, e.g. ", time limit set to 5 seconds".
     */
    void updateStatus()
    {
        String t = pool.statusMessage();
        if (options.delayIsEnabled())
            t+= String.format(", time limit set to %d seconds",options.getDelaySeconds());
        status.setStatus(t);
    }

    /**
     * Reveals readings and meanings, switches to MODE_SHOW so the examples view fills in, and
     * leaves only Right and Wrong enabled.
     */
    void showAnswer()
    {
        setKanjiBasics(currentKanji.getOnReadingsString(), currentKanji.getKunReadingsString(), currentKanji.getMeaningsString());
        drillMode = MODE_SHOW;
        updateLowerDisplay();
        actionShow.setEnabled(false);
        actionRight.setEnabled(true);
        actionWrong.setEnabled(true);
    }

    //keyboard shortcuts are bound through the panel's input map and action map.
    void setupActions()
    {
        // Each action gets five unmodified keys, and in each group show, right and wrong are three
        // neighbouring keys: comma, period, slash; P and the brackets; numpad 4, 5, 6; left, down,
        // right arrows; Z, X, C. WHEN_IN_FOCUSED_WINDOW makes them work whichever component has
        // focus.
        actionShow = new KTAction(this, resources.getString("BTN_TXT_SHOW"), resources.getString("BTN_TXT_SHOW_DESCRIPTION"), KeyEvent.VK_S);
        String showIdentifier = "show";
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA,0), showIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_P,0), showIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4,0), showIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0), showIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,0), showIdentifier);
        getActionMap().put(showIdentifier, actionShow);

        actionRight = new KTAction(this, resources.getString("BTN_TXT_RIGHT"), resources.getString("BTN_TXT_RIGHT_DESCRIPTION"), KeyEvent.VK_R);
        String rightIdentifier = "right";
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD,0), rightIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET,0), rightIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5,0), rightIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0), rightIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_X,0), rightIdentifier);
        getActionMap().put(rightIdentifier, actionRight);

        actionWrong = new KTAction(this, resources.getString("BTN_TXT_WRONG"), resources.getString("BTN_TXT_WRONG_DESCRIPTION"), KeyEvent.VK_W);
        String wrongIdentifier = "wrong";
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH,0), wrongIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET,0), wrongIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6,0), wrongIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0), wrongIdentifier);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_C,0), wrongIdentifier);
        getActionMap().put(wrongIdentifier, actionWrong);

    }

    /**
     * Loads data and profile, builds the UI from top to bottom, then either opens the pool dialog
     * for a first-time user or loads the first kanji.
     */
    KanjiTrainer(JFrame f)
    {
        super(new BorderLayout(),true);

        frame = f;

        drillMode = MODE_START;
        lowerDisplayMode = DISPLAY_EXAMPLES;

        // Tooltips, such as the kanji's reference numbers, stay up for 30 seconds (30000 ms).
        ToolTipManager.sharedInstance().setDismissDelay(30000);

        Profile profile;
        boolean newProfileCreated = false;
        
        String kanjiFilename = resources.getString("DATAFILE_KANJI_NAME");
        String kanjiFileEncoding = resources.getString("DATAFILE_KANJI_ENCODING");
        String examplesFilename = resources.getString("DATAFILE_EXAMPLES_NAME");
        String examplesFileEncoding = resources.getString("DATAFILE_EXAMPLES_ENCODING");
        String filename = resources.getString("PROFILE_FILENAME");
        String fileEncoding = resources.getString("PROFILE_FILE_ENCODING");

        // Both tables are loaded before the profile because Pool needs them.
        Hashtable<String,Kanji> kanjiHash = loadKanjiHash(kanjiFilename, kanjiFileEncoding);
        Hashtable<String,Example> exampleHash = loadExampleHash(examplesFilename, examplesFileEncoding);

        profile = null;

        File f2 = new File(filename);
        // An existing profile file must parse; otherwise the error is shown and the program exits
        // with status 1, with no fresh profile put in its place.
        if (f2.exists())
        {
            try
            {
                profile = loadProfile();
            }
            catch (BadProfileException ex)
            {
                String enclosedMessage = ex.getMessage();
                // The exception's own message, if non-empty, is appended after a blank line.
                JOptionPane.showMessageDialog(frame
                        ,resources.getString("MSG_CANT_READ_PROFILE")
                            + ((enclosedMessage.length()==0)?"":("\n\n"+enclosedMessage))
                        ,resources.getString("MSG_CANT_READ_PROFILE_TITLE")
                        ,JOptionPane.ERROR_MESSAGE);

                System.exit(1);
            }

            // options and useCalendar are not taken from profile here because loadProfile has
            // already stored them in the fields.
            poolSpec = profile.poolSpec;
            deckSpec = profile.deckSpec;
            performanceHash = profile.performanceHash;
        }
        else
        {
            // First run: empty specs, an empty performance table and default options; the panel's
            // fields are the very objects wrapped in the new Profile.
            newProfileCreated = true;

            poolSpec = new PoolSpec();
            deckSpec = new DeckSpec();
            performanceHash = new Hashtable<String,KanjiPerformanceDetail>();
            // The font is the first preferred font that can draw kanji and kana, or null when none
            // of the preferences is installed.
            options = new Options(false, 5, false, 5, true, getDecentFontChoice());
            useCalendar = new UseCalendar();

            profile = new Profile(performanceHash, deckSpec, poolSpec, options, useCalendar);
        }

        pool = new Pool(resources, profile, kanjiHash, exampleHash);

        JPanel upperHalf = new JPanel();
        upperHalf.setLayout(new BoxLayout(upperHalf, BoxLayout.Y_AXIS));
        // The actions must exist before the buttons below are built from them.
        setupActions();

        JPanel kanjiDisplayPanel = new JPanel(new BorderLayout());
        kanjiDisplay = new JLabel("",SwingConstants.CENTER);
        // Font sizes are integers read from the bundle; a non-numeric value makes parseInt throw
        // NumberFormatException.
        kanjiDisplay.setFont(new Font(options.getFont(), Font.PLAIN, Integer.parseInt(resources.getString("KANJI_DISPLAY_FONT_SIZE"))));
        clearKanjiDisplay();
        kanjiDisplayPanel.add(kanjiDisplay,BorderLayout.WEST);
        kanjiBasics = new JLabel();
        kanjiBasics.setFont(new Font(options.getFont(), Font.PLAIN, Integer.parseInt(resources.getString("KANJI_BASICS_FONT_SIZE"))));
        setKanjiBasics("","","");
        kanjiDisplayPanel.add(kanjiBasics,BorderLayout.CENTER);
        kanjiDisplayPanel.setMinimumSize(new Dimension(800,260));
        upperHalf.add(kanjiDisplayPanel);
        this.add(upperHalf,BorderLayout.NORTH);

        // One row of three equal buttons with 4-pixel gaps; each button takes its label, tooltip
        // and mnemonic from its action and follows its enabled state.
        JPanel buttonPanel = new JPanel(new GridLayout(1,3,4,4));
        buttonPanel.add(showButton = new JButton(actionShow));
        buttonPanel.add(rightButton = new JButton(actionRight));
        buttonPanel.add(wrongButton = new JButton(actionWrong));
        upperHalf.add(buttonPanel);

        JPanel lowerHalf = new JPanel(new FlowLayout());
        lowerHalf.add(new JLabel(resources.getString("MORE_INFO")));
        // The radio buttons report to actionPerformed by their label text; the one selected at
        // start matches lowerDisplayMode, i.e. examples.
        ButtonGroup screenGroup = new ButtonGroup();
        
        JRadioButton examplesButton = new JRadioButton(resources.getString("RBTN_TXT_EXAMPLES"));
        examplesButton.setSelected(lowerDisplayMode == DISPLAY_EXAMPLES);
        examplesButton.addActionListener(this);
        examplesButton.setMnemonic(KeyEvent.VK_E);
        screenGroup.add(examplesButton);
        lowerHalf.add(examplesButton);
        
        JRadioButton statsButton = new JRadioButton(resources.getString("RBTN_TXT_STATISTICS"));
        statsButton.setSelected(lowerDisplayMode == DISPLAY_STATISTICS);
        statsButton.addActionListener(this);
        statsButton.setMnemonic(KeyEvent.VK_A);
        screenGroup.add(statsButton);
        lowerHalf.add(statsButton);

        JRadioButton shortcutsButton = new JRadioButton(resources.getString("RBTN_TXT_KBD_SHORTCUTS"));
        shortcutsButton.setSelected(lowerDisplayMode == DISPLAY_HELP);
        shortcutsButton.addActionListener(this);
        shortcutsButton.setMnemonic(KeyEvent.VK_K);
        screenGroup.add(shortcutsButton);
        lowerHalf.add(shortcutsButton);

        JRadioButton nothingButton = new JRadioButton(resources.getString("RBTN_TXT_NOTHING"));
        nothingButton.setSelected(lowerDisplayMode == DISPLAY_NOTHING);
        nothingButton.addActionListener(this);
        nothingButton.setMnemonic(KeyEvent.VK_N);
        screenGroup.add(nothingButton);
        lowerHalf.add(nothingButton);

        upperHalf.add(lowerHalf);

        //this is the lower-half, which is extra info:
        extraInfo = new JTextArea(5,30);
        extraInfo.setFont(new Font(options.getFont(), Font.PLAIN, Integer.parseInt(resources.getString("EXTRA_INFO_FONT_SIZE"))));
        extraInfo.setEditable(false);
        extraInfo.setWrapStyleWord(true);
        extraInfo.setTabSize(10);
        // Start-up text; in the examples view it is cleared by the first loadNextKanji.
        extraInfo.setText(resources.getString("MSG_FOR_LANDING_ON_BLANK"));
        extraInfoScrollPane = new JScrollPane(extraInfo);
        // Added without a constraint, so BorderLayout puts it in CENTER, where it takes the
        // remaining space.
        this.add(extraInfoScrollPane);


        

        // The status bar must exist before loadNextKanji below, which calls updateStatus.
        this.add(createStatusBar(), BorderLayout.SOUTH);
        
        // A first-time user who wants to change settings gets the pool dialog instead of a kanji,
        // and drillMode stays MODE_START until poolSpecUpdated leads on to a deck.
        if (newProfileCreated && userWantsToChangeSettings())
            new PoolSpecDialog(frame, resources, poolSpec, this, options);
        else
            loadNextKanji();
    }

    /**
     * Called before a new deck is drawn, so the count and average describe the finished deck;
     * MSG_DECK_FINISHED is formatted with count, average shows to right, then count again.
     */
    public void deckDone()
    {
        float avg = pool.getAverageShowsToRight();
        int count = pool.getTotalKanjiInCurrentDeck();

        updateStatus();
        String msg = String.format(resources.getString("MSG_DECK_FINISHED"), count, avg, count);
        JOptionPane.showMessageDialog(frame, msg, resources.getString("MSG_DECK_FINISHED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * True only for the first choice (YES_OPTION is index 0); the second choice or closing the
     * dialog counts as no.
     */
    protected boolean userWantsToChangeSettings()
    {
        Object[] choices = { resources.getString("MSG_GETTING_STARTED_CHANGE_SETTINGS")
                            ,resources.getString("MSG_GETTING_STARTED_DONT_CHANGE") };

        int result = JOptionPane.showOptionDialog(
                frame,
                resources.getString("MSG_GETTING_STARTED_GREETING"),
                resources.getString("MSG_GETTING_STARTED_TITLE"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                choices,
                choices[0]);

        return (result == JOptionPane.YES_OPTION);
    }

    /**
     * Applies changed options: fonts, a fresh timer if an answer is pending, examples rebuilt with
     * the current example limit, the delay check mark and the status line.
     */
    public void optionsUpdated()
    {
        changeFont();
        // A new timer raises timerCount, so an older pending timer for this kanji only counts down
        // when it fires and the new one alone can trigger the too-late path.
        if (options.delayIsEnabled() && drillMode == MODE_HIDE)
            setTimer();
        if (drillMode == MODE_SHOW)
            displayExamples();
        delayToggleMenuItem.setSelected(options.delayIsEnabled());
        updateStatus();
    }

    protected void changeFont()
    {
        JComponent[] components = {kanjiDisplay, kanjiBasics, extraInfo};
        String newFontName = options.getFont();

        //only the font name changes; style and size are kept:
        for (JComponent c : components)
        {
            Font oldFont = c.getFont();
            int oldStyle = oldFont.getStyle();
            int oldSize = oldFont.getSize();
            Font newFont = new Font(newFontName, oldStyle, oldSize);
            c.setFont(newFont);
        }
    }

    /**
     * Blanks status, kanji, answer and extra info; the drill actions are left as they are.
     */
    protected void clearUI()
    {
        status.setStatus("");
        clearKanjiDisplay();
        setKanjiBasics("","","");
        displayNothing();
    }

    /**
     * Redraws extraInfo after a change of drill mode or view; the help and empty views are static
     * and left as they are.
     */
    protected void updateLowerDisplay()
    {
        // Examples reveal readings, so they are shown only in MODE_SHOW and blanked in MODE_HIDE;
        // in MODE_START the text area is left alone.
        if (lowerDisplayMode == DISPLAY_EXAMPLES  && drillMode == MODE_SHOW)
            displayExamples();

        if (lowerDisplayMode == DISPLAY_EXAMPLES  && drillMode == MODE_HIDE)
            clearExamples();
        else if (lowerDisplayMode == DISPLAY_STATISTICS)
            displayStatistics();
    }

    protected void displayNothing()
    {
        extraInfo.setText("");
    }

    protected void displayStatistics()
    {
        extraInfo.setText(pool.statisticsMessage());
        extraInfo.setLineWrap(true);
        // Moving the caret to 0 scrolls the pane back to the top of the new text.
        extraInfo.setCaretPosition(0);
    }

    /**
     * Re-reads the help file from the jar on each selection; nothing is cached.
     */
    protected void displayHelp()
    {
        String helpFileName = resources.getString("HELP_FILENAME");
        String helpFileEncoding = resources.getString("HELP_FILE_ENCODING");
        InFile helpFile = new JarInFile(helpFileName, helpFileEncoding);
        String help = helpFile.readAll();
        helpFile.close();
        extraInfo.setText(help);
        extraInfo.setLineWrap(true);
        extraInfo.setCaretPosition(0);
    }

    protected void clearExamples()
    {
        displayNothing();
    }

    /**
     * Builds the examples text grouped by how the current kanji is read in each word: examples are
     * sorted by popularity, each is filed under the kana of this kanji's segment, each group is
     * capped at the example limit, and groups print in reading order with their words indented.
     */
    protected void displayExamples()
    {
        Example[] examples = pool.getExamples(currentKanji.kanjiChar);
        LinkedList<Example> exampleList = new LinkedList<Example>();

        for (Example e : examples)
            exampleList.add(e);

        // Collections.sort is stable, so examples of equal popularity keep the order getExamples
        // gave them.
        Collections.sort(exampleList, new Comparator<Example>()
        {
            public int compare(Example a, Example b)
            {
                //sort from higher to lower:
                int aP = a.popularityLevel();
                int bP = b.popularityLevel();
                if (aP > bP)
                return -1;
                else if (aP < bP)
                return 1;
                return 0;
            }

            public boolean equals(Example a, Example b)
            {
                return a.popularityLevel() == b.popularityLevel();
            }
        });
        String s = "";
        String pronunciation = "";
        int whichPart = -1, i;
        
        // Because examples arrive most popular first, the cap keeps the most popular words of each
        // reading; with a limit of 3, a reading with five words lists only the top three.
        int limit = options.getExampleLimit();
        boolean limited = options.exampleLimitSet();
        Hashtable<String, LinkedList<String> > hash = new Hashtable<String, LinkedList<String> >();
        
        for (Example e : exampleList)
        {
            // kanjiSplit and kanaSplit are parallel colon-separated segmentations; the index of
            // the segment equal to the current kanji picks the kana. With kanjiSplit A:B,
            // kanaSplit x:y and current kanji B, the reading is y, converted to hiragana so
            // katakana and hiragana spellings fall into one group.
            if (e.kanaSplit.length() > 0)
            {
                String[] kanjiParts = e.kanjiSplit.split(":");
                String[] kanaParts = e.kanaSplit.split(":");

                for (i = 0; i < kanjiParts.length; ++i)
                {
                    if (kanjiParts[i].equals(currentKanji.kanjiChar))
                    {
                        whichPart = i;
                        break;
                    }
                }
                assert whichPart >= 0 : String.format("whichPart==%d",whichPart);

                pronunciation = kanaParts[whichPart];
                pronunciation = Japanese.toHiragana(pronunciation);
                assert Japanese.charIsKana(pronunciation.charAt(0));
            }
            else
            {
                // Words without a segmentation go under the empty reading, printed with the
                // irregular label; the empty string sorts first, so that group comes first.
                pronunciation = "";
            }

            // Each entry reads "word (kana) - meanings".
            String line = String.format("%s (%s) - %s", e.inKanji, e.inKana, e.getMeaningsString());

            LinkedList<String> list;
            if (! hash.containsKey(pronunciation))
            {
                list = new LinkedList<String>();
                hash.put(pronunciation, list);
            }
            else
                list = hash.get(pronunciation);

            if (limited && list.size()>=limit)
                continue;

            list.add(line);
        }
        
        // Hashtable keys come out in no set order, so they are copied out and sorted as Strings
        // before printing.
        Enumeration<String> en = hash.keys();
        LinkedList<String> readingList = new LinkedList<String>();
        
        while (en.hasMoreElements())
            readingList.add(en.nextElement());
        
        Collections.sort(readingList);
        ListIterator<String> it2 = readingList.listIterator();

        while (it2.hasNext())
        {
            String reading = it2.next();
            // A newline goes before each reading except the first, and each word follows on its
            // own line indented by four spaces.
            s += ((s.length()==0)?"":"\n") + (reading.equals("")?resources.getString("EXAMPLE_IRREGULAR_LABEL"):reading);
            for (String line : hash.get(reading))
                s += "\n    " + line;
        }

        extraInfo.setText(s);
        // Wrapping is off so each example stays on one line; the scroll pane scrolls sideways
        // instead.
        extraInfo.setLineWrap(false);
        extraInfo.setCaretPosition(0);
    }

    protected void clearKanjiDisplay()
    {
        // A single space rather than empty text keeps the label from collapsing to zero height.
        kanjiDisplay.setText(" ");
        kanjiDisplay.setToolTipText("");
    }

    /**
     * Maps joyo values 1 to 6, 8 and 9 to their labels; 7 and any other value get JOYO_NOT.
     */
    static String getJoyoName(Kanji k)
    {
        if (k.joyo == 1)
            return resources.getString("JOYO_LEVEL_1");
        else if (k.joyo == 2)
            return resources.getString("JOYO_LEVEL_2");
        else if (k.joyo == 3)
            return resources.getString("JOYO_LEVEL_3");
        else if (k.joyo == 4)
            return resources.getString("JOYO_LEVEL_4");
        else if (k.joyo == 5)
            return resources.getString("JOYO_LEVEL_5");
        else if (k.joyo == 6)
            return resources.getString("JOYO_LEVEL_6");
        else if (k.joyo == 8)
            return resources.getString("JOYO_LEVEL_8");
        else if (k.joyo == 9)
            return resources.getString("JOYO_LEVEL_9");
        else
            return resources.getString("JOYO_NOT");
    }

    /**
     * Shows the kanji and builds an HTML tooltip: the joyo label, then one line for each reference
     * number the kanji has, each filled in by its TOOLTIP_ format string.
     */
    protected void setKanjiDisplay(Kanji k)
    {
        String kanji = k.kanjiChar;
        kanjiDisplay.setText(kanji + " ");

        String tt = "<html>" + String.format("%s<br>", getJoyoName(k));

        if (k.hasFrequency())
            tt += String.format(resources.getString("TOOLTIP_FREQ"), k.frequency);
        if (k.hasJlptLevel())
            tt += String.format(resources.getString("TOOLTIP_JLPT"), k.jlptLevel);
        if (k.hasHalpern())
            tt += String.format(resources.getString("TOOLTIP_HALPERN"), k.halpern);
        if (k.hasHenshall())
            tt += String.format(resources.getString("TOOLTIP_HENSHALL"), k.henshall);
        if (k.hasHeisig())
            tt += String.format(resources.getString("TOOLTIP_HEISIG"), k.heisig);

        // A trailing <br> left by the last piece added is cut (4 characters) before the closing
        // tag, so the tooltip does not end in an empty line.
        if (tt == "</html>" )
            tt = "" ;
        else if (tt.endsWith("<br>"))
            tt = tt.substring(0, tt.length() - 4);
        
        tt += "</html>" ;

        kanjiDisplay.setToolTipText(tt);
    }

    /**
     * Always shows all three labels; passing empty strings hides the answer while keeping the
     * three-line layout.
     */
    protected void setKanjiBasics(String onReadings, String kunReadings, String meanings)
    {
        String labelOn = resources.getString("BASICS_ON");
        String labelKun = resources.getString("BASICS_KUN");
        String labelMeanings = resources.getString("BASICS_MEANINGS");
        
        kanjiBasics.setText(String.format("<html>%s %s<br>%s %s<br>%s %s</html>"
                ,labelOn,onReadings
                ,labelKun,kunReadings
                ,labelMeanings,meanings));
    }


    /**
     * Also stores the bar in status, which updateStatus and clearUI write to.
     */
    protected StatusBar createStatusBar()
    {
        status = new StatusBar();
        return status;
    }

    /**
     * The bundle text is both the item's label and, with no action command set, the command string
     * that actionPerformed compares; checkable items are JCheckBoxMenuItems, and every accelerator
     * here uses Ctrl.
     */
    protected JMenuItem makeMenuItem(JMenu menu, String menuID, int mnemonic, int keySym, int modifiers, boolean checkable)
    {
        JMenuItem mi;
        if (checkable)
            mi = new JCheckBoxMenuItem(resources.getString(menuID));
        else
            mi = new JMenuItem(resources.getString(menuID));
        mi.setAccelerator(KeyStroke.getKeyStroke(keySym, modifiers));
        mi.setMnemonic(mnemonic);
        mi.addActionListener(this);
        menu.add(mi);
        return mi;
    }

    /**
     * Three menus: File (exit), Tools (deck, pool, delay toggle, calendar, options) and Help
     * (about, acknowledgements).
     */
    protected JMenuBar createMenuBar()
    {
        menuBar = new JMenuBar();
        JMenu menu;

        menu = new JMenu(resources.getString("MENU_TXT_FILE"));
        menu.setMnemonic(KeyEvent.VK_F);
        makeMenuItem(menu, "MENU_TXT_EXIT", KeyEvent.VK_X, KeyEvent.VK_X, ActionEvent.CTRL_MASK, false);
        menuBar.add(menu);

        menu = new JMenu(resources.getString("MENU_TXT_TOOLS"));
        menu.setMnemonic(KeyEvent.VK_T);
        makeMenuItem(menu, "MENU_TXT_DRAW_DECK", KeyEvent.VK_T, KeyEvent.VK_T, ActionEvent.CTRL_MASK, false);
        makeMenuItem(menu, "MENU_TXT_SELECT_POOL", KeyEvent.VK_G, KeyEvent.VK_G, ActionEvent.CTRL_MASK, false);
        delayToggleMenuItem = makeMenuItem(menu, "MENU_TXT_TOGGLE_DELAY", KeyEvent.VK_L, KeyEvent.VK_L, ActionEvent.CTRL_MASK, true);

        // The delay item starts checked or unchecked to match the loaded options.
        delayToggleMenuItem.setSelected(options.delayIsEnabled());
        makeMenuItem(menu, "MENU_TXT_CALENDAR", KeyEvent.VK_C, KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        makeMenuItem(menu, "MENU_TXT_OPTIONS", KeyEvent.VK_O, KeyEvent.VK_O, ActionEvent.CTRL_MASK, false);
        menuBar.add(menu);

        menu = new JMenu(resources.getString("MENU_TXT_HELP"));
        menu.setMnemonic(KeyEvent.VK_H);
        makeMenuItem(menu, "MENU_TXT_ABOUT", KeyEvent.VK_B, KeyEvent.VK_B, ActionEvent.CTRL_MASK, false);
        makeMenuItem(menu, "MENU_TXT_ACKNOWLEDGEMENTS", KeyEvent.VK_K, KeyEvent.VK_K, ActionEvent.CTRL_MASK, false);
        menuBar.add(menu);

        return menuBar;
    }

    /**
     * Panel with one label; its initial text is a space so the bar has height before any status is
     * set.
     */
    class StatusBar extends JPanel
    {
        private JLabel statusLabel;
        
        StatusBar()
        {
            statusLabel = new JLabel(" ");
            add(statusLabel);
            setBackground(Color.lightGray);
            setBorder(new LineBorder(Color.black, 1));
        }

        public void paint(Graphics g)
        {
            super.paint(g);
        }

        public void setStatus(String s)
        {
            statusLabel.setText(s);
        }
    }

    /**
     * Prints every installed family, unlike getFontList, which keeps only those that can draw
     * kanji and kana.
     */
    static void printFontNames()
    {
        String[] names = GraphicsEnvironment
                .getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        for (String name: names)
            System.out.println(name);
    }


    /**
     * Routes the window's close button through exit(), so closing asks about saving just like the
     * Exit menu item.
     */
    public WindowListener getAppCloser()
    {
        return new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                exit();
            }
        };
    }

    /**
     * Reads the about text from the jar each time it is shown.
     */
    void showAboutDialog()
    {
        String about = JarInFile.readFileQuick(resources.getString("ABOUT_FILENAME"), resources.getString("ABOUT_FILE_ENCODING"));
        about = about.replace("\n", "");    //JOptionPane.showMessageDialog() does its own wrapping, newlines screw it up.
        JOptionPane.showMessageDialog(frame,about,resources.getString("ABOUT_TITLE"),JOptionPane.INFORMATION_MESSAGE);
    }

    void showAcknowledgementsDialog()
    {
        String acknowledgements = JarInFile.readFileQuick(resources.getString("ACKNOWLEDGEMENTS_FILENAME"), resources.getString("ACKNOWLEDGEMENTS_FILE_ENCODING"));
        acknowledgements = acknowledgements.replace("\n", "");    //JOptionPane.showMessageDialog() does its own wrapping, newlines screw it up.
        JOptionPane.showMessageDialog(frame,acknowledgements,resources.getString("ACKNOWLEDGEMENTS_TITLE"),JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Single handler for the menu items and the lower-display radio buttons, chosen by comparing
     * the event's action command with each label read from the bundle; the drill buttons use
     * KTAction instead.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getActionCommand() == resources.getString("MENU_TXT_SELECT_POOL"))
        {
            new PoolSpecDialog(frame, resources, poolSpec, this, options);
        }
        else if (ae.getActionCommand() == resources.getString("MENU_TXT_TOGGLE_DELAY"))
        {
            // The check mark is taken as the new setting, then optionsUpdated starts a timer if
            // needed and rewrites the status.
            options.setDelayEnabled(delayToggleMenuItem.isSelected());
            optionsUpdated();
            System.out.format("caught delayToggleMenuItem, %b\n", delayToggleMenuItem.isSelected());
        }
        else if (ae.getActionCommand() == resources.getString("MENU_TXT_OPTIONS"))
        {
            // The options dialog is offered only fonts that can draw kanji and kana.
            new OptionsDialog(frame, resources, options, this, getFontList());
        }
        else if (ae.getActionCommand() == resources.getString("MENU_TXT_CALENDAR"))
        {
            new UseCalendarDialog(frame, resources, useCalendar);
        }
        else if (ae.getActionCommand() == resources.getString("MENU_TXT_ACKNOWLEDGEMENTS"))
        {
            showAcknowledgementsDialog();
        }
        else if (ae.getActionCommand() == resources.getString("MENU_TXT_ABOUT"))
        {
            showAboutDialog();
        }
        else if (ae.getActionCommand() == resources.getString("MENU_TXT_DRAW_DECK"))
        {
            new DeckSpecDialog(frame, resources, deckSpec, this);
        }
        else if (ae.getActionCommand() == resources.getString("MENU_TXT_EXIT"))
        {
            exit();
        }
        else if (ae.getActionCommand() == resources.getString("RBTN_TXT_EXAMPLES"))
        {
            lowerDisplayMode = DISPLAY_EXAMPLES;
            updateLowerDisplay();
        }
        else if (ae.getActionCommand() == resources.getString("RBTN_TXT_STATISTICS"))
        {
            lowerDisplayMode = DISPLAY_STATISTICS;
            updateLowerDisplay();
        }
        else if (ae.getActionCommand() == resources.getString("RBTN_TXT_KBD_SHORTCUTS"))
        {
            // Help is loaded here directly, since updateLowerDisplay does nothing in this mode.
            lowerDisplayMode = DISPLAY_HELP;
            displayHelp();
        }
        else if (ae.getActionCommand() == resources.getString("RBTN_TXT_NOTHING"))
        {
            lowerDisplayMode = DISPLAY_NOTHING;
            displayNothing();
        }
    }

    /**
     * Three outcomes: save then quit, quit without saving, or return and keep running; with
     * saveChangesWithoutAsking set, no prompt appears and the profile is always saved.
     */
    void exit()
    {
        int result;
        boolean saveChanges = false;

        if (options.saveChangesWithoutAsking())
        {
            saveChanges = true;
        }
        else
        {
            result = JOptionPane.showConfirmDialog(
                    frame
                    ,resources.getString("EXIT_SAVE_CHANGES_TEXT")
                    ,resources.getString("EXIT_SAVE_CHANGES_TITLE")
                    ,JOptionPane.YES_NO_CANCEL_OPTION
                    ,JOptionPane.QUESTION_MESSAGE);

            if (result == JOptionPane.YES_OPTION)
                saveChanges = true;
            else
                saveChanges = false;
            
            // Cancel or closing the prompt returns before anything is saved or ended.
            if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION)
                return;
        }

        if (saveChanges)
            saveProfile();

        System.exit(0);
    }

    /**
     * Time ran out: the answer is revealed as with Show, then Right is disabled so Wrong is the
     * only way on.
     */
    void handleTooLate()
    {
        handleShow();
        actionRight.setEnabled(false);
    }

    /**
     * Starts a one-shot timer for the current kanji when the delay is on; otherwise forgets
     * pending timers, whose callbacks do nothing while the delay stays off.
     */
    void setTimer()
    {
        if (options.delayIsEnabled())
        {
            //count pending timers so only the latest one for the current kanji takes effect:
            timerCount++;
            timerKanji = currentKanji;
            ActionListener taskPerformer = new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    timerCount--;
                    if (options.delayIsEnabled())
                    {
                        // With a 5-second limit: kanji A is shown at 0s and starts timer 1, and is
                        // answered at 2s, so B starts timer 2 (count 2). Timer 1 fires at 5s and
                        // leaves count 1 with no effect. Timer 2 fires at 7s and leaves count 0; B
                        // is still hidden, so it is handled as too late.
                        if (timerCount == 0 && currentKanji != null && currentKanji == timerKanji && drillMode == MODE_HIDE)
                            handleTooLate();
                        else if (timerCount == 0)
                        {
                            // The last pending timer fired after its kanji was answered or
                            // replaced, so the timer state is reset.
                            timerKanji = null;
                            timerCount = 0;
                        }
                    }
                }
            };

            // The delay is in seconds and Timer takes milliseconds; a Swing Timer fires on the
            // event dispatch thread, so the callback may touch the UI and these fields directly.
            Timer timer = new Timer(options.getDelaySeconds() * 1000, taskPerformer);
            timer.setRepeats(false);
            timer.start();
        }
        else
        {
            timerKanji = null;
            timerCount = 0;
        }
    }

    void handleShow()
    {
        showAnswer();
    }

    /**
     * Before the pool marks the answer, the calendar records a review if the pool counts the kanji
     * as previously known, otherwise an introduction.
     */
    void handleRight()
    {
        if (pool.kanjiIsPreviouslyKnown(currentKanji))
            useCalendar.kanjiReviewed(currentKanji.kanjiChar);
        else
            useCalendar.kanjiIntroduced(currentKanji.kanjiChar);
        pool.markCurrentAsRight();
        loadNextKanji();
    }

    /**
     * Wrong answers are not recorded in the calendar; only the pool is told.
     */
    void handleWrong()
    {
        pool.markCurrentAsWrong();
        loadNextKanji();
    }

    /**
     * Drill action shared by a button and its keys; the handler is chosen by comparing the
     * action's name with the bundle's three button labels.
     */
    class KTAction extends AbstractAction
    {
        KanjiTrainer k;

        KTAction(KanjiTrainer k, String n, String d, Integer mn)
        {
            super(n);
            this.k = k;
            putValue(SHORT_DESCRIPTION, d);
            putValue(MNEMONIC_KEY, mn);
        }

        public void actionPerformed(ActionEvent e)
        {
            String n = (String)getValue(Action.NAME);

            // Presses are ignored until the first kanji loads, e.g. keys pressed during first-run
            // setup.
            if (drillMode == MODE_START)
                return;
            if (n == k.resources.getString("BTN_TXT_SHOW"))
                k.handleShow();
            else if (n == k.resources.getString("BTN_TXT_RIGHT"))
                k.handleRight();
            else if (n == k.resources.getString("BTN_TXT_WRONG"))
                k.handleWrong();
        }
    }

    /**
     * Draws a fresh deck from deckSpec, the object handed to DeckSpecDialog, and shows its first
     * kanji.
     */
    public void deckSpecUpdated()
    {
        pool.loadNewDeck(deckSpec);
        loadNextKanji();
    }

    /**
     * Before any kanji has been shown, a pool choice leads to the deck dialog; afterwards the deck
     * is redrawn from the existing deckSpec and its first kanji is shown.
     */
    public void poolSpecUpdated()
    {
        pool.updateWithNewPoolSpec(poolSpec);

        if (drillMode==MODE_START)
            new DeckSpecDialog(frame, resources, deckSpec, this);
        else
        {
            pool.loadNewDeck(deckSpec);
            loadNextKanji();
        }
    }

    /**
     * Reads the examples file from the jar, one Example per line keyed by its kanji spelling; a
     * later line with the same spelling replaces the earlier one.
     */
    private Hashtable<String, Example> loadExampleHash(String fileName, String encoding)
    {
        Hashtable<String, Example> table;
        InFile file;
        String line;
        Example example;

        file = new JarInFile(fileName, encoding);
        table = new Hashtable<String,Example>();

        line = file.readLine();

        while (line != null)
        {
            example = new Example(line);
            table.put(example.inKanji, example);
            line = file.readLine();
        }
        file.close();

        return table;
    }


    /**
     * Reads the kanji file from the jar, one Kanji per line keyed by its character; a later line
     * for the same character replaces the earlier one.
     */
    private Hashtable<String, Kanji> loadKanjiHash(String fileName, String encoding)
    {
        Hashtable<String, Kanji> table;
        InFile file;
        String line;
        Kanji kanji;

        table = new Hashtable<String,Kanji>();
        file = new JarInFile(fileName, encoding);

        line = file.readLine();

        while (line != null)
        {
            kanji = new Kanji(line);
            table.put(kanji.kanjiChar, kanji);
            line = file.readLine();
        }
        file.close();
        
        return table;
    }

    /**
     * Parses the profile: a version line, then four tagged tab-separated lines in fixed order
     * (PoolSpec, DeckSpec, Options, UseCalendar), then one performance line per kanji. Besides
     * returning the Profile it assigns the poolSpec, deckSpec, options and useCalendar fields,
     * which the constructor relies on. Each failed check throws BadProfileException with a bundle
     * message.
     */
    Profile loadProfile() throws BadProfileException
    {
        String filename = resources.getString("PROFILE_FILENAME");
        String fileEncoding = resources.getString("PROFILE_FILE_ENCODING");
        
        InFile file = new InFile(filename, fileEncoding);
        String line = file.readLine();
        // The first line, once trimmed, only has to contain the version text, so other text around
        // it is accepted.
        if (line == null || ! line.trim().contains("Version 1.0.0"))
        {
            // Prints the first character's numeric code to standard error before rejecting the
            // line.
            if (line != null && line.length() > 0)
                System.err.format("'%s'\n", (int)line.charAt(0));
            throw new BadProfileException(resources.getString("ERROR_BAD_VERSION"));
        }
        
        line = file.readLine();    //line 2
        if (line == null || line.trim().length()==0)
            throw new BadProfileException(resources.getString("ERROR_POOLSPEC_EMPTY"));

        // The first tab-separated field must equal the class's STRING_TAG; only
        // ArrayIndexOutOfBoundsException from parsing becomes a BadProfileException, and other
        // exceptions reach the caller unchanged.
        if (! line.split("\t")[0].equals(PoolSpec.STRING_TAG))
            throw new BadProfileException(resources.getString("ERROR_POOLSPEC_TAG_MISSING"));
        try
        {
            poolSpec = new PoolSpec(line); //parsing exceptions thrown here
        }
        catch (java.lang.ArrayIndexOutOfBoundsException ex)
        {
            throw new BadProfileException(resources.getString("ERROR_POOLSPEC_DATA"));
        }

        line = file.readLine();    //line 3
        if (line == null || line.trim().length()==0)
            throw new BadProfileException(resources.getString("ERROR_EMPTY_DECKSPEC_LINE"));

        if (! line.split("\t")[0].equals(DeckSpec.STRING_TAG))
            throw new BadProfileException(resources.getString("ERROR_DECKSPEC_TAG_MISSING"));
        try
        {
            deckSpec = new DeckSpec(line);
        }
        catch (java.lang.ArrayIndexOutOfBoundsException ex)
        {
            throw new BadProfileException(resources.getString("ERROR_DECKSPEC_PROBLEM"));
        }

        line = file.readLine();    //line 4
        if (line == null || line.trim().length()==0)
            throw new BadProfileException(resources.getString("ERROR_EMPTY_OPTIONS_LINE"));

        if (! line.split("\t")[0].equals(Options.STRING_TAG))
            throw new BadProfileException(resources.getString("ERROR_OPTIONS_LINE_MISSING"));
        try
        {
            options = new Options(line);
        }
        catch (java.lang.ArrayIndexOutOfBoundsException ex)
        {
            throw new BadProfileException(resources.getString("ERROR_OPTIONS_PROBLEM"));
        }

        line = file.readLine();    //line 5
        if (line == null || line.trim().length()==0)
            throw new BadProfileException(resources.getString("ERROR_EMPTY_CALENDAR"));

        if (! line.split("\t")[0].equals(UseCalendar.STRING_TAG))
            throw new BadProfileException(resources.getString("ERROR_CALENDAR_TAG_MISSING"));
        try
        {
            useCalendar = new UseCalendar(line);
        }
        catch (java.lang.ArrayIndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
            throw new BadProfileException(resources.getString("ERROR_CALENDAR_PROBLEM"));
        }

        //after this we're just to Kanji lines in the file:

        Hashtable<String,KanjiPerformanceDetail> table;
        table = new Hashtable<String,KanjiPerformanceDetail>();

        line = file.readLine();
        
        while (line != null)
        {
            // Blank lines are skipped; any other line must start with a kanji, and only its first
            // char is the key, so a later line for the same kanji replaces the earlier one.
            if (line.trim().length() > 0)
            {
                if (Japanese.charIsKanji(line.charAt(0)))
                {
                    table.put(line.substring(0,1), new KanjiPerformanceDetail(line));
                }
                else
                    throw new BadProfileException(resources.getString("ERROR_PERFORMANCE_BAD_CHAR"));
            }
            line = file.readLine();
        }

        file.close();

        // The constructor takes this table as performanceHash.
        return new Profile(table, deckSpec, poolSpec, options, useCalendar);
    }

    /**
     * Writes the layout loadProfile reads: VERSION first, which must contain the version text
     * loadProfile checks for, then the four tagged lines in the same order, then one line per
     * performanceHash entry in Hashtable order, which loadProfile does not depend on.
     */
    public void saveProfile()
    {
        String filename = resources.getString("PROFILE_FILENAME");
        String fileEncoding = resources.getString("PROFILE_FILE_ENCODING");
        
        OutFile file = new OutFile(filename, fileEncoding);

        file.writeLine(resources.getString("VERSION"));
        file.writeLine(poolSpec.toString());
        file.writeLine(deckSpec.toString());
        file.writeLine(options.toString());
        file.writeLine(useCalendar.toString());
        
        Enumeration<String> en = performanceHash.keys();
        while (en.hasMoreElements())
        {
            String key = en.nextElement();
            // loadProfile keys each performance line on its first character, so this line has to
            // begin with the kanji.
            file.writeLine(performanceHash.get(key).toString(key));
        }
        
        file.close();
    }
}
