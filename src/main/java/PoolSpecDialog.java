/*
 * A modal dialog that edits a PoolSpec. It copies the spec's ranges, flags and imported kanji into
 * Swing controls, and writes them back only when OK (the button or Enter) runs updatePoolSpec,
 * which then calls ktUpdateListener.poolSpecUpdated(). The checkbox on each range row, and the
 * imported-kanji checkbox, enable or disable their own controls through actionPerformed and
 * shadeCheckboxSiblingsAsNeeded. Imported kanji come from a text file or the clipboard and pass
 * through extractKanji into the importedKanji field. They stay local to the dialog until OK copies
 * them into the spec, and Cancel or Escape drops every change.
 */
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileFilter;

/**
 * The dialog listens to its own checkboxes and import buttons, while the OK and Cancel buttons use
 * separate actions instead.
 */
class PoolSpecDialog extends JDialog implements ActionListener {
    JPanel panel;
    JCheckBox useJoyo, useJlpt, useFreq, useImported;
    JComboBox<String> joyoMin, joyoMax, jlptMin, jlptMax;
    JSpinner freqMin, freqMax;
    JButton okButton, cancelButton, importChooseFile, importFromClipboard, importView;
    JTextField fileField;
    JRadioButton logicalAny, logicalAll;
    PoolSpec poolSpec;
    KTUpdateListener ktUpdateListener;
    /**
     * Working copy of the imported kanji, a sorted string of distinct characters after an import;
     * it replaces poolSpec.importedKanji only in updatePoolSpec.
     */
    String importedKanji;
    ResourceBundle resources;
    Options options;

    /**
     * While false, labels in a row stay enabled when the rest of the row follows its checkbox;
     * when true, labels are disabled along with the other controls.
     */
    static final boolean DISABLE_LABELS_WITH_CHECKBOXES = false;

    PoolSpecDialog(JFrame parent, ResourceBundle resources, PoolSpec poolSpec,
		   KTUpdateListener ktUpdateListener, Options options) {
	// The dialog is modal, so the setVisible(true) at the end of this constructor blocks until OK
	// or Cancel disposes it; the caller sees the updated spec as soon as the constructor returns.
	super(parent, true);
	this.resources = resources;
	this.options = options;
	this.importedKanji = poolSpec.importedKanji;

	setTitle(resources.getString("POOLSPEC_TITLE"));
	this.panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	this.poolSpec = poolSpec;
	this.ktUpdateListener = ktUpdateListener;
	// Both option lists come from semicolon-separated resource strings, and their order must match
	// the index mappings in joyoIndexToValue and jlptIndexToValue.
	String[] joyoOptions = resources.getString("POOLSPEC_JOYO_OPTIONS").split(";");
	String[] jlptOptions = resources.getString("POOLSPEC_JLPT_OPTIONS").split(";");
	
	// Cancel only closes the dialog, so edits and any import made here never reach poolSpec.
	AbstractAction cancelAction = new AbstractAction(resources.getString("DIALOG_CANCEL")) {
		public void actionPerformed(ActionEvent e) {
		    setVisible(false);
		    dispose();
		}
	    };
	AbstractAction okAction = new AbstractAction(resources.getString("DIALOG_OK")) {
		public void actionPerformed(ActionEvent e) {
		    updatePoolSpec();
		    setVisible(false);
		    dispose();
		}
	    };
	
	joyoMin = new JComboBox<String>(joyoOptions);
	joyoMax = new JComboBox<String>(joyoOptions);
	jlptMin = new JComboBox<String>(jlptOptions);
	jlptMax = new JComboBox<String>(jlptOptions);
	// The spinners clamp user edits to the PoolSpec allowable range; the stored value must already
	// lie in that range, or the SpinnerNumberModel constructor throws.
	freqMin = new JSpinner(new SpinnerNumberModel(poolSpec.minFreq,PoolSpec.MIN_ALLOWABLE_FREQ,PoolSpec.MAX_ALLOWABLE_FREQ,1));
	freqMax = new JSpinner(new SpinnerNumberModel(poolSpec.maxFreq,PoolSpec.MIN_ALLOWABLE_FREQ,PoolSpec.MAX_ALLOWABLE_FREQ,1));

	useJoyo = new JCheckBox();
	useJlpt = new JCheckBox();
	useFreq = new JCheckBox();
	logicalAny = new JRadioButton(resources.getString("POOLSPEC_ANY"));
	logicalAll = new JRadioButton(resources.getString("POOLSPEC_ALL"));

	// Worked example: a stored minJoyo of 8 selects index 6, and a stored minJlpt of 4 selects
	// index 0.
	joyoMin.setSelectedIndex(joyoValueToIndex(poolSpec.minJoyo));
	joyoMax.setSelectedIndex(joyoValueToIndex(poolSpec.maxJoyo));
	jlptMin.setSelectedIndex(jlptValueToIndex(poolSpec.minJlpt));
	jlptMax.setSelectedIndex(jlptValueToIndex(poolSpec.maxJlpt));
	freqMin.setValue(poolSpec.minFreq);
	freqMax.setValue(poolSpec.maxFreq);
	useJoyo.setSelected(poolSpec.useJoyo);
	useFreq.setSelected(poolSpec.useFreq);
	useJlpt.setSelected(poolSpec.useJlpt);
	// Any logical value other than LOGICAL_ANY and LOGICAL_ALL selects neither button, and
	// pressing OK then saves LOGICAL_ALL.
	logicalAny.setSelected(poolSpec.logical == PoolSpec.LOGICAL_ANY);
	logicalAll.setSelected(poolSpec.logical == PoolSpec.LOGICAL_ALL);

	okButton = new JButton(okAction);
	okButton.setAction(okAction);
	// WHEN_IN_FOCUSED_WINDOW makes Enter trigger OK whichever component in the dialog has focus,
	// not only when the panel has it.
	panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "ok");
	panel.getActionMap().put("ok", okAction);

	cancelButton = new JButton(cancelAction);
	cancelButton.setAction(cancelAction);
	panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
	panel.getActionMap().put("cancel", cancelAction);

	JPanel line;

	line = new JPanel(new FlowLayout(FlowLayout.LEFT));
	line.add(new JLabel(resources.getString("POOLSPEC_INCLUDE")));
	panel.add(line);

	// These rows are built before useImported is assigned, so the shading call inside addRangeLine
	// compares against a null useImported and skips the import-button branch.
	addRangeLine(panel, useJoyo, joyoMin, joyoMax, resources, "POOLSPEC_JOYO_START");
	addRangeLine(panel, useJlpt, jlptMin, jlptMax, resources, "POOLSPEC_JLPT_START");
	addRangeLine(panel, useFreq, freqMin, freqMax, resources, "POOLSPEC_FREQ_START");

	line = new JPanel(new FlowLayout(FlowLayout.LEFT));
	useImported = new JCheckBox();
	useImported.setSelected(poolSpec.useImported);
	line.add(useImported);
	line.add(new JLabel(resources.getString("POOLSPEC_IMPORTED_KANJI")));
	useImported.addActionListener(this);
	panel.add(line);

	line = new JPanel(new FlowLayout(FlowLayout.CENTER));
	importChooseFile = new JButton(resources.getString("POOLSPEC_TEXT_FILE"));
	importChooseFile.addActionListener(this);
	importFromClipboard = new JButton(resources.getString("POOLSPEC_CLIPBOARD"));
	importFromClipboard.addActionListener(this);
	importView = new JButton(resources.getString("POOLSPEC_VIEW_IMPORTED"));
	importView.addActionListener(this);

	line.add(importChooseFile);
	line.add(importFromClipboard);
	line.add(importView);
	panel.add(line);
     
	panel.add(Box.createVerticalStrut(10));

	line = new JPanel(new FlowLayout(FlowLayout.CENTER));
	line.add(new JLabel(resources.getString("POOLSPEC_LOGICAL_START")));
	ButtonGroup group = new ButtonGroup();
	group.add(logicalAny);
	line.add(logicalAny);
	group.add(logicalAll);
	line.add(logicalAll);
	line.add(new JLabel(resources.getString("POOLSPEC_LOGICAL_END")));
	panel.add(line);

	line = new JPanel(new FlowLayout(FlowLayout.CENTER));
	line.add(okButton);
	line.add(cancelButton);
	panel.add(line);

	// This must run after the three import buttons exist, because shading useImported switches
	// them directly; they sit in a different row from the checkbox, so the sibling loop does not
	// reach them.
	shadeCheckboxSiblingsAsNeeded(useImported);

	setContentPane(panel);
	pack();
	setLocationRelativeTo(parent);
	setVisible(true);
    }

    /**
     * Builds one row of checkbox, label, min control, "to" label, max control and closing label.
     * The checkbox is added to the row before shading, so getParent() in
     * shadeCheckboxSiblingsAsNeeded returns this row.
     */
    private void addRangeLine(JPanel panel, JCheckBox useBox, Component min, Component max, 
			      ResourceBundle resources, String key) {
	JPanel line = new JPanel();
	line.setLayout(new FlowLayout(FlowLayout.LEFT));
	useBox.addActionListener(this);
	line.add(useBox);
	line.add(new JLabel(resources.getString(key)));
	line.add(min);
	line.add(new JLabel(resources.getString("POOLSPEC_TO")));
	line.add(max);
	line.add(new JLabel(resources.getString("POOLSPEC_PERIOD")));
	line.add(new JPanel());
	shadeCheckboxSiblingsAsNeeded(useBox);
	panel.add(line);
    }

    /**
     * Copies every control back into poolSpec, then puts each min/max pair in ascending order, so
     * a reversed choice is accepted rather than rejected.
     */
    void updatePoolSpec() {
	poolSpec.minJoyo = joyoIndexToValue(joyoMin.getSelectedIndex());
	poolSpec.maxJoyo = joyoIndexToValue(joyoMax.getSelectedIndex());
	poolSpec.minFreq = (Integer)freqMin.getValue();
	poolSpec.maxFreq = (Integer)freqMax.getValue();
	poolSpec.minJlpt = jlptIndexToValue(jlptMin.getSelectedIndex());
	poolSpec.maxJlpt = jlptIndexToValue(jlptMax.getSelectedIndex());
	poolSpec.useJoyo = useJoyo.isSelected();
	poolSpec.useFreq = useFreq.isSelected();
	poolSpec.useJlpt = useJlpt.isSelected();
	// Any state other than "any" selected, including neither button, counts as "all".
	poolSpec.logical = logicalAny.isSelected() ? PoolSpec.LOGICAL_ANY : PoolSpec.LOGICAL_ALL;
	// The swaps compare the converted stored values, not the combo box indices.
	if (poolSpec.minJoyo > poolSpec.maxJoyo) {
	    int temp = poolSpec.maxJoyo;
	    poolSpec.maxJoyo = poolSpec.minJoyo;
	    poolSpec.minJoyo = temp;
	}
	if (poolSpec.minFreq > poolSpec.maxFreq) {
	    int temp = poolSpec.maxFreq;
	    poolSpec.maxFreq = poolSpec.minFreq;
	    poolSpec.minFreq = temp;
	}
	// Worked example for JLPT, whose values fall as the index rises: choosing index 0 as the
	// minimum and index 3 as the maximum gives 4 and 1, which this swap turns into 1 and 4.
	if (poolSpec.minJlpt > poolSpec.maxJlpt) {
	    int temp = poolSpec.maxJlpt;
	    poolSpec.maxJlpt = poolSpec.minJlpt;
	    poolSpec.minJlpt = temp;
	}
	poolSpec.useImported = useImported.isSelected();
	poolSpec.importedKanji = this.importedKanji;
	// The listener is told only after every field, including importedKanji, holds its final value.
	ktUpdateListener.poolSpecUpdated();
    }

    //
    // Convert JOYO index (from combo box) to actual value, and vice-versa.
    int joyoIndexToValue(int index) { // Index to value
	// Worked example: indices 0 to 5 give values 1 to 6 and index 6 gives 8, so this method never
	// returns 7.
	if (index <= 5) return index + 1; // First six kanji categories
	return index + 2;                 // Off by two if beyond 5
    }

    int joyoValueToIndex(int value) { // Value to index
	// Reverses joyoIndexToValue for every value it can produce: value 8 gives index 6 and value 3
	// gives index 2.
	if (value <= 6) return value - 1;
	return value - 2;
    }

    int jlptIndexToValue(int index) { // Index to value
	// Index 0 maps to value 4 and index 3 to value 1, so the list runs from the highest value
	// down; the same formula serves as its own inverse.
	return 4 - index;
    }

    int jlptValueToIndex(int value) { // Value to index
	return 4 - value;
    }

    /**
     * Sets every component in the checkbox's own row to match the checkbox's selected state,
     * skipping the checkbox itself and, while DISABLE_LABELS_WITH_CHECKBOXES is false, any JLabel.
     * The checkbox must already have a parent.
     */
    void shadeCheckboxSiblingsAsNeeded(JCheckBox checkbox) {
	for (Component box : checkbox.getParent().getComponents()) {
	    if (DISABLE_LABELS_WITH_CHECKBOXES || !JLabel.class.isInstance(box))
		if (box != checkbox) box.setEnabled(checkbox.isSelected());	
	}
	// The import buttons live in the next row, so they are switched here by identity rather than
	// by the sibling loop.
	if (checkbox == useImported) {
	    importFromClipboard.setEnabled(checkbox.isSelected());
	    importChooseFile.setEnabled(checkbox.isSelected());
	    importView.setEnabled(checkbox.isSelected());
	}
    }

    /**
     * Lets the user pick a .txt file and, through the filter they choose, its encoding; the three
     * filters accept the same files and differ only in their descriptions.
     */
    void doFileImport() {
	JFileChooser fileChooser = new JFileChooser();
	FileFilter utf8Filter = new FileFilter() {
		public String getDescription() {
		    return resources.getString("FILE_CHOOSER_UTF");
		}
		public boolean accept(File path) {
		    return path.getName().toLowerCase().endsWith(".txt") ||
			path.isDirectory();
		}
	    };
	FileFilter sjisFilter = new FileFilter() {
		public String getDescription() {
		    return resources.getString("FILE_CHOOSER_SJIS");
		}
		public boolean accept(File path) {
		    return path.getName().toLowerCase().endsWith(".txt") ||
			path.isDirectory();
		}
	    };
	FileFilter eucjpFilter = new FileFilter() {
		public String getDescription() {
		    return resources.getString("FILE_CHOOSER_EUCJP");
		}
		public boolean accept(File path) {
		    return path.getName().toLowerCase().endsWith(".txt") ||
			path.isDirectory();
		}
	    };
	fileChooser.addChoosableFileFilter(utf8Filter);
	fileChooser.addChoosableFileFilter(sjisFilter);
	fileChooser.addChoosableFileFilter(eucjpFilter);
	fileChooser.setFileFilter(utf8Filter);

	int input = fileChooser.showOpenDialog(this);
	try {
	    if (input == JFileChooser.APPROVE_OPTION) {
		// The encoding depends on which filter object is active when the user approves. Any other
		// filter, such as the chooser's accept-all filter, falls back to UTF-8.
		FileFilter chosenFilter = fileChooser.getFileFilter();
		String encoding = "UTF-8";
		if (chosenFilter == utf8Filter) encoding = "UTF-8";
		else if (chosenFilter == sjisFilter) encoding = "Shift_JIS";
		else if (chosenFilter == eucjpFilter) encoding = "EUC-JP";
		// getCanonicalPath can throw IOException, and the catch below reports it with the same
		// message as a file that cannot be opened.
		String fileContent = InFile.readFileSafe(fileChooser.getSelectedFile().getCanonicalPath(), encoding);
		extractKanji(fileContent);
	    }
	} catch (IOException f) {
	    JOptionPane.showMessageDialog(this,
					  resources.getString("ERROR_CANNOT_OPEN_FILE_TEXT"),
					  resources.getString("ERROR_CANNOT_OPEN_FILE_TITLE"),
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Reads the system clipboard as plain text and hands it to extractKanji; clipboard contents
     * that are not text raise UnsupportedFlavorException and get their own error message.
     */
    public void doClipboardImport() {
	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	try {
	    String clipboardData = (String)(clipboard.getData(DataFlavor.stringFlavor));
	    extractKanji(clipboardData);
	} catch (IOException e) {
	    JOptionPane.showMessageDialog(this,
					  resources.getString("ERROR_CANNOT_READ_CLIPBOARD_IO_TEXT"),
					  resources.getString("ERROR_CANNOT_READ_CLIPBOARD_IO_TITLE"),
					  JOptionPane.ERROR_MESSAGE);
	} catch (UnsupportedFlavorException e) {
	    JOptionPane.showMessageDialog(this,
					  resources.getString("ERROR_CANNOT_READ_CLIPBOARD_FLAVOR_TEXT"),
					  resources.getString("ERROR_CANNOT_READ_CLIPBOARD_FLAVOR_TITLE"),
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Keeps each distinct character for which Japanese.charIsKanji is true, sorts them by char
     * value and replaces importedKanji with the result. Worked example: text that holds one kanji
     * three times and nothing else sets importedKanji to that single character, and the
     * confirmation reports 1 and "was".
     */
    public void extractKanji(String candidateKanjiText) {
	String candidateKanji = candidateKanjiText.trim();
	HashSet<Character> newKanji = new HashSet<Character>();
	for (int j = 0; j < candidateKanji.length(); j++) {
	    char c = candidateKanji.charAt(j);
	    if (Japanese.charIsKanji(c)) newKanji.add(c);
	}
	// When no character qualifies, importedKanji keeps its earlier value and only an error message
	// appears.
	if (newKanji.size() > 0) {
	    LinkedList<Character> newKanjiList = new LinkedList<Character>();
	    for (Character c : newKanji) newKanjiList.add(c);
	    Collections.sort(newKanjiList);
	    importedKanji = "";
	    for (Character c : newKanjiList) importedKanji += c;

	    // The confirmation format string receives the count first and then "was" or "were".
	    JOptionPane.showMessageDialog(this,
					  String.format(resources.getString("POOLSPEC_IMPORT_CONFIRM"),
							importedKanji.length(),
							importedKanji.length() == 1 ? "was" : "were"),
					  "Import",
					  JOptionPane.INFORMATION_MESSAGE);
	} else {
	    JOptionPane.showMessageDialog(this,
					  resources.getString("POOLSPEC_IMPORT_NONE_FOUND_TEXT"),
					  resources.getString("POOLSPEC_IMPORT_NONE_FOUND_TITLE"),
					  JOptionPane.ERROR_MESSAGE);
	}
    }
	
    /**
     * Sends events from the four checkboxes to shading and from the three import buttons to their
     * handlers; OK and Cancel never arrive here, because their buttons carry their own actions.
     */
    public void actionPerformed(ActionEvent event) {
	if (event.getSource()==useJoyo ||
	    event.getSource()==useJlpt ||
	    event.getSource()==useFreq|| 
	    event.getSource()==useImported) {
	    shadeCheckboxSiblingsAsNeeded((JCheckBox)event.getSource());
	} else if (event.getSource() == importChooseFile) { // if button FILE
	    doFileImport();
	} else if (event.getSource() == importView) {
	    viewImportedKanji();
	} else if (event.getSource() == importFromClipboard) { // if button CLIPBOARD
	    doClipboardImport();
	}
    }

    /**
     * Shows the dialog's working copy, so a fresh import can be viewed before OK saves it.
     */
    public void viewImportedKanji() {
	new ViewKanjiDialog(this, 
			    resources.getString("POOLSPEC_VIEW_IMPORTED"),
			    importedKanji, 
			    options.getFont(),
			    resources);
    }
}
