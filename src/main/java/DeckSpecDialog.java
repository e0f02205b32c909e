/*
 * Shows a modal dialog for editing a DeckSpec: how many unseen and previously seen cards to add,
 * how unseen cards are picked, and which criteria and thresholds select seen cards. The
 * constructor builds every row from the resource bundle and the DeckSpec's current values. It then
 * sets which controls start enabled and shows the dialog, so it does not return until the dialog
 * is hidden. Spinner changes reach stateChanged and checkbox clicks reach actionPerformed, and
 * both call the enable helpers to gray out controls that currently have no effect. Only OK copies
 * the controls back into the DeckSpec and notifies the KTUpdateListener.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is its own ChangeListener for the two count spinners and its own ActionListener for
 * the four criterion checkboxes, so both handlers tell their sources apart by identity.
 */
class DeckSpecDialog extends JDialog implements ChangeListener, ActionListener
{
    JPanel panel;
    JButton okButton, cancelButton;

    // When false, the labels next to the checkboxes stay enabled
    // while their controls are disabled.
    static final boolean DISABLE_LABELS_WITH_CHECKBOXES = false;

    JRadioButton byFreqRadioButton, byRandomRadioButton;
    JCheckBox wrongLastTimeToggle, wrongFirstShowToggle,
	      wrongALotToggle, haveNotSeenLatelyToggle;
    /**
     * The first two spinners are the card counts that gate whole groups of controls; the other
     * three are thresholds, each enabled only while its checkbox is ticked and the seen count is
     * above zero.
     */
    JSpinner unseenCounter, seenCounter, wrongFirstTimePercent, wrongALotTries,
             haveNotSeenLatelyDays;
    JLabel wrongLastTimeLabel, wrongFirstShowLabel1, wrongFirstShowLabel2,
           wrongALotLabel1, wrongALotLabel2,
           haveNotSeenLatelyLabel1, haveNotSeenLatelyLabel2;

    KTUpdateListener ktUpdateListener;

    /**
     * Edited in place on OK, so the caller sees the changes through its own reference.
     */
    DeckSpec deckSpec;

    /**
     * The wrong-last-time row has no threshold control, so this touches only its label; while
     * DISABLE_LABELS_WITH_CHECKBOXES is false it changes nothing.
     */
    private void enableWrongLastTimeControls (boolean state)
    {
	if (DISABLE_LABELS_WITH_CHECKBOXES)
	{
	    wrongLastTimeLabel.setEnabled (state);
	}
    }

    private void enableWrongFirstShowControls (boolean state)
    {
	if (DISABLE_LABELS_WITH_CHECKBOXES)
	{
	    wrongFirstShowLabel1.setEnabled (state);
	    wrongFirstShowLabel2.setEnabled (state);
	}
	wrongFirstTimePercent.setEnabled (state);
    }

    private void enableWrongALotControls (boolean state)
    {
	if (DISABLE_LABELS_WITH_CHECKBOXES)
	{
	    wrongALotLabel1.setEnabled (state);
	    wrongALotLabel2.setEnabled (state);
	}
	wrongALotTries.setEnabled (state);
    }

    private void enableHaveNotSeenLatelyControls (boolean state)
    {
	if (DISABLE_LABELS_WITH_CHECKBOXES)
	{
	    haveNotSeenLatelyLabel1.setEnabled (state);
	    haveNotSeenLatelyLabel2.setEnabled (state);
	}
	haveNotSeenLatelyDays.setEnabled (state);
    }

    /**
     * Applies state to the four checkboxes and all their detail controls, then re-disables the
     * detail controls of each unticked checkbox. Raising the seen count from 0 to 3 therefore
     * re-enables a threshold spinner only if its checkbox is ticked, and checkbox selections are
     * kept either way.
     */
    private void enableSeenControls (boolean state)
    {
	wrongLastTimeToggle.setEnabled (state);
	wrongFirstShowToggle.setEnabled (state);
	wrongALotToggle.setEnabled (state);
	haveNotSeenLatelyToggle.setEnabled (state);

	enableWrongLastTimeControls (state);
	enableWrongFirstShowControls (state);
	enableWrongALotControls (state);
	enableHaveNotSeenLatelyControls (state);

	if (!wrongLastTimeToggle.isSelected())
	{
	    enableWrongLastTimeControls (false);
	}

	if (!wrongFirstShowToggle.isSelected())
	{
	    enableWrongFirstShowControls (false);
	}

	if (!wrongALotToggle.isSelected())
	{
	    enableWrongALotControls (false);
	}

	if (!haveNotSeenLatelyToggle.isSelected())
	{
	    enableHaveNotSeenLatelyControls (false);
	}
    }

    /**
     * Only the radio buttons depend on the unseen count; the counter itself stays editable so it
     * can be raised again.
     */
    private void enableUnseenControls (boolean state)
    {
	byFreqRadioButton.setEnabled (state);
	byRandomRadioButton.setEnabled (state);
    }

    /**
     * Only the two count spinners register this listener, and the cast holds because their models
     * were built from ints. A value of 0 disables the dependent group and any positive value
     * re-enables it, e.g. seenCounter going from 0 to 1 calls enableSeenControls(true).
     */
    public void stateChanged(ChangeEvent e)
    {
	int value = (Integer) ((JSpinner) e.getSource()).getValue();
	boolean enable = value > 0;

	if ( e.getSource() == unseenCounter) enableUnseenControls (enable);
	else if ( e.getSource() == seenCounter) enableSeenControls (enable);
    }

    /**
     * Ticking a criterion checkbox enables its own threshold controls and unticking disables them;
     * when the seen count is 0 the checkbox itself is already disabled, so this cannot run then.
     */
    public void actionPerformed(ActionEvent e)
    {
	JCheckBox box = (JCheckBox) e.getSource();
	boolean status = box.isSelected();

	if (box == wrongLastTimeToggle)
	    enableWrongLastTimeControls(status);
	else if (box == wrongFirstShowToggle)
	    enableWrongFirstShowControls (status);
	else if (box == wrongALotToggle)
	    enableWrongALotControls (status);
	else if (box == haveNotSeenLatelyToggle)
	    enableHaveNotSeenLatelyControls (status);
	else
	    assert false : "actionPerformed got called one something we didn't expect";
    }

    /**
     * Because the dialog is modal and setVisible(true) comes last, this constructor blocks until
     * OK, Cancel, Enter, Escape or closing the window hides it. Each SpinnerNumberModel rejects an
     * initial value outside its min and max, so the DeckSpec's counts and thresholds must already
     * lie within those ranges.
     */
    DeckSpecDialog (JFrame owner, ResourceBundle resource, DeckSpec deckSpec,
	      KTUpdateListener ktUpdateListener)
    {
	super (owner, true);  // Make us modal

	// Remember the deckSpec that was passed in
	this.deckSpec = deckSpec;

	// And the ktUpdateListener
	this.ktUpdateListener = ktUpdateListener;

	// Set the Title
	this.setTitle (resource.getString ("DECKSPEC_TITLE"));

	// Create our panel
	panel = new JPanel();
	// Rows stack top to bottom, and each row is its own left-aligned FlowLayout panel.
	panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));

	// Top row of text
	JPanel rowPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
	rowPanel.add (new JLabel (resource.getString ("DECKSPEC_TOP_MSG")));
	panel.add (rowPanel);

	// Group for the radio buttons
	ButtonGroup buttonGroup = new ButtonGroup();

	// First row: N unseen cards should be added
	rowPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        unseenCounter = new JSpinner(new SpinnerNumberModel(
		    deckSpec.unseenCount,        // initial value
		    DeckSpec.MIN_KANJI_COUNT,    // min
		    DeckSpec.MAX_KANJI_COUNT,    // max
		    1));                         // step
	// The listener is added after the model already holds its starting value, so no event reports
	// that value; the enable pass near the end sets the starting state instead.
	unseenCounter.addChangeListener(this);
	rowPanel.add (new JLabel (resource.getString ("DECKSPEC_UNSEEN_LABEL1")));
	rowPanel.add (unseenCounter);
	rowPanel.add (new JLabel (resource.getString ("DECKSPEC_UNSEEN_LABEL2")));
	panel.add (rowPanel);

	// Second row: by freq/by random
	rowPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
	byFreqRadioButton = new JRadioButton (resource.getString ("DECKSPEC_BY_FREQ_RADIO_BUTTON"));
	// Any incrementMethod other than the two below leaves both unselected, and updateDeckSpec
	// will then write back INCREMENT_RANDOMLY.
	byFreqRadioButton.setSelected (deckSpec.incrementMethod == DeckSpec.INCREMENT_BY_FREQUENCY);
	// One ButtonGroup makes the two choices mutually exclusive, which updateDeckSpec relies on
	// when it treats anything other than by-frequency as random.
	buttonGroup.add(byFreqRadioButton);
	rowPanel.add(byFreqRadioButton);
	byRandomRadioButton =
	    new JRadioButton (resource.getString ("DECKSPEC_BY_RANDOM_RADIO_BUTTON"));
	byRandomRadioButton.setSelected (deckSpec.incrementMethod == DeckSpec.INCREMENT_RANDOMLY);
	buttonGroup.add(byRandomRadioButton);
	rowPanel.add(byRandomRadioButton);
	panel.add (rowPanel);

	// Divider row
	rowPanel = new JPanel (new FlowLayout (FlowLayout.CENTER));
	rowPanel.add (new JLabel (" "));
	rowPanel.add (new JLabel (resource.getString ("DECKSPEC_DIVIDER")));
	rowPanel.add (new JLabel (" "));
	panel.add (rowPanel);

	// Fourth row: M previously seen cards should be added
	rowPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        seenCounter =
	    new JSpinner(new SpinnerNumberModel(
			deckSpec.seenCount,          // initial value
			DeckSpec.MIN_KANJI_COUNT,    // min
			DeckSpec.MAX_KANJI_COUNT,    // max
			1));                         // step
	seenCounter.addChangeListener(this);
	rowPanel.add (new JLabel (resource.getString ("DECKSPEC_SEEN_LABEL1")));
	rowPanel.add (seenCounter);
	rowPanel.add (new JLabel (resource.getString ("DECKSPEC_SEEN_LABEL2")));
	panel.add (rowPanel);

	// Fifth row: wrong last time
	rowPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
	wrongLastTimeToggle = new JCheckBox ();
	wrongLastTimeToggle.addActionListener (this);
	// setSelected does not fire an ActionEvent, so actionPerformed is not called here; the
	// starting enabled state is set once all rows exist.
	wrongLastTimeToggle.setSelected (deckSpec.wrongLastTimeToggle);
	rowPanel.add (wrongLastTimeToggle);
	wrongLastTimeLabel =
	    new JLabel(resource.getString("DECKSPEC_WRONGLASTTIME_LABEL"));
	rowPanel.add (wrongLastTimeLabel);
	panel.add (rowPanel);

	// Sixth row: wrong first show
	rowPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
	wrongFirstShowToggle = new JCheckBox ();
	wrongFirstShowToggle.addActionListener (this);
	wrongFirstShowToggle.setSelected (deckSpec.wrongFirstShowToggle);
	rowPanel.add (wrongFirstShowToggle);
	wrongFirstShowLabel1 =
	    new JLabel(resource.getString("DECKSPEC_WRONGFIRSTSHOW_LABEL1"));
	rowPanel.add (wrongFirstShowLabel1);
	// Ranges from 0 to 100 in steps of 5; no listener is attached, so its value matters only when
	// OK reads it.
	wrongFirstTimePercent =
	    new JSpinner(new SpinnerNumberModel(
			deckSpec.wrongFirstTimePercent, // initial value
			0,                           // min
			100,                         // max
			5));                         // step
	rowPanel.add (wrongFirstTimePercent);
	wrongFirstShowLabel2 =
	    new JLabel(resource.getString("DECKSPEC_WRONGFIRSTSHOW_LABEL2"));
	rowPanel.add (wrongFirstShowLabel2);
	panel.add (rowPanel);

	// Seventh row: wrong a lot
	rowPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
	wrongALotToggle = new JCheckBox ();
	wrongALotToggle.addActionListener (this);
	wrongALotToggle.setSelected (deckSpec.wrongALotToggle);
	rowPanel.add (wrongALotToggle);
	wrongALotLabel1 =
	    new JLabel(resource.getString("DECKSPEC_WRONGALOT_LABEL1"));
	rowPanel.add (wrongALotLabel1);
	// Requires at least one try, whereas the percent and days thresholds allow 0.
	wrongALotTries =
	    new JSpinner(new SpinnerNumberModel(
			deckSpec.wrongALotTries,     // initial value
			1,                           // min
			99,                          // max
			1));                         // step
	rowPanel.add (wrongALotTries);
	wrongALotLabel2 =
	    new JLabel(resource.getString("DECKSPEC_WRONGALOT_LABEL2"));
	rowPanel.add(wrongALotLabel2);
	panel.add (rowPanel);

	// Eighth row: havenotseenlately
	rowPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
	haveNotSeenLatelyToggle = new JCheckBox ();
	haveNotSeenLatelyToggle.addActionListener (this);
	haveNotSeenLatelyToggle.setSelected (deckSpec.haveNotSeenLatelyToggle);
	rowPanel.add (haveNotSeenLatelyToggle);
	haveNotSeenLatelyLabel1 =
	    new JLabel(resource.getString("DECKSPEC_HAVENOTSEENLATELY_LABEL1"));
	rowPanel.add (haveNotSeenLatelyLabel1);
	haveNotSeenLatelyDays =
	    new JSpinner(new SpinnerNumberModel(
			deckSpec.haveNotSeenLatelyDays,     // initial value
			0,                           // min
			999,                         // max
			1));                         // step
	rowPanel.add (haveNotSeenLatelyDays);
	haveNotSeenLatelyLabel2 =
	    new JLabel(resource.getString("DECKSPEC_HAVENOTSEENLATELY_LABEL2"));
	rowPanel.add(haveNotSeenLatelyLabel2);
	panel.add (rowPanel);
	
	// Set various enabled/disabled states
	if ((Integer) unseenCounter.getValue() == 0)
	    enableUnseenControls (false);

	// The two groups are handled independently: unseen 0 with seen 5 grays out the radio buttons
	// but leaves the criteria usable. The else branch re-enables nothing, because every control
	// starts enabled; it only turns off the detail controls of unticked checkboxes.
	if ((Integer) seenCounter.getValue() == 0)
	    enableSeenControls (false);
	else
	{
	    // Turn off some of the more obscure controls
	    if (!wrongLastTimeToggle.isSelected())
	    {
		enableWrongLastTimeControls (false);
	    }

	    if (!wrongFirstShowToggle.isSelected())
	    {
		enableWrongFirstShowControls (false);
	    }

	    if (!wrongALotToggle.isSelected())
	    {
		enableWrongALotControls (false);
	    }

	    if (!haveNotSeenLatelyToggle.isSelected())
	    {
		enableHaveNotSeenLatelyControls (false);
	    }
	}

	// Final OK and Cancel buttons
	rowPanel = new JPanel (new FlowLayout (FlowLayout.CENTER));
	// OK writes the controls back before hiding, so the DeckSpec and the listener are updated
	// before the constructor returns.
	AbstractAction okAction =
	    new AbstractAction (resource.getString ("DIALOG_OK"))
	    {
	       public void actionPerformed(ActionEvent e)
	       {
		   updateDeckSpec();
		   setVisible (false);
	       }
	    };
	okButton = new JButton (okAction);
	okButton.setAction (okAction);
	// Binds Enter, in the panel's window-wide input map, to the same action the OK button runs.
	panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
	    (KeyStroke.getKeyStroke ("ENTER"), "ok");
	panel.getActionMap().put ("ok", okAction);
	rowPanel.add (okButton);

	AbstractAction cancelAction =
	    new AbstractAction(resource.getString("DIALOG_CANCEL"))
	    {
	       public void actionPerformed(ActionEvent e)
	       {
		   // Hides without copying anything, so edits made in the controls are dropped.
		   setVisible (false);
	       }
	    };
	cancelButton = new JButton (cancelAction);
	cancelButton.setAction (cancelAction);
	panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
	    (KeyStroke.getKeyStroke ("ESCAPE"), "cancel");
	panel.getActionMap().put ("cancel", cancelAction);
	rowPanel.add (cancelButton);
	panel.add (rowPanel);

	// Now actually show the panel
	this.setContentPane (panel);
	// Sizes the dialog to its rows before centering it on the owner.
	this.pack();
	this.setLocationRelativeTo(owner);
	this.setVisible(true);
    }

    /**
     * Copies every control whether it is enabled or not, so thresholds of unticked criteria and
     * the radio choice made with zero unseen cards are still saved and will seed the next dialog
     * built from this DeckSpec. The listener is called last, so it sees the complete new values.
     */
    private void updateDeckSpec()
    {
	deckSpec.unseenCount = (Integer) unseenCounter.getValue();

 	deckSpec.seenCount = (Integer) seenCounter.getValue();

	deckSpec.wrongALotTries = (Integer) wrongALotTries.getValue();

	deckSpec.wrongFirstTimePercent =
	    (Integer) wrongFirstTimePercent.getValue();

	deckSpec.haveNotSeenLatelyDays =
	    (Integer) haveNotSeenLatelyDays.getValue();

	if (byFreqRadioButton.isSelected())
	    deckSpec.incrementMethod = DeckSpec.INCREMENT_BY_FREQUENCY;
	else
	{
	    assert (byRandomRadioButton.isSelected());
	    deckSpec.incrementMethod = DeckSpec.INCREMENT_RANDOMLY;
	}

	deckSpec.wrongALotToggle = wrongALotToggle.isSelected();
	deckSpec.wrongFirstShowToggle = wrongFirstShowToggle.isSelected();
	deckSpec.haveNotSeenLatelyToggle = haveNotSeenLatelyToggle.isSelected();
	deckSpec.wrongLastTimeToggle = wrongLastTimeToggle.isSelected();

	// Tell KT the deckSpec has been updated
	ktUpdateListener.deckSpecUpdated();
    }
}
