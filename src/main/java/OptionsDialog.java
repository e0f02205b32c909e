/*
 * Shows a modal dialog that edits an Options object in place. The constructor builds rows from the
 * current values and registers itself on the checkboxes, so toggling one enables or disables its
 * spinner and trailing label; it then shows itself, and because the dialog is modal,
 * setVisible(true) blocks until it closes. OK, by button or Enter, copies every control back into
 * the same Options and calls optionsUpdated on the listener. Cancel, by button or Escape, closes
 * without touching Options.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

class OptionsDialog extends JDialog implements ActionListener {
	JPanel panel;
	KTUpdateListener ktUpdateListener;
	JFrame frame;
	ResourceBundle resources;
	Options options;
	JCheckBox delayToggle;
	JSpinner delaySeconds;
	JLabel delayLabel1;
	JLabel delayLabel2;
	JComboBox<String> fontBox;
	JSpinner exampleLimitSpinner;
	JLabel exampleLimitLabel1;
	JLabel exampleLimitLabel2;
	JCheckBox exampleLimitToggle;
	JCheckBox saveChangesToggle;
	JLabel saveChangesLabel;
	

	// Whether the labels next to the checkboxes are disabled along with their options.
	static final boolean DISABLE_LABELS_WITH_CHECKBOXES = false;
	

	
	// Enables the sub-option components only when their checkbox is selected.
	private void enableComponentsAsNeeded() {
		// Only each row's spinner and second label follow the checkbox; the labels next to the
		// checkboxes stay enabled.
		boolean delayEnabled = delayToggle.isSelected();
		boolean exampleLimitEnabled = exampleLimitToggle.isSelected(); 
		delaySeconds.setEnabled(delayEnabled);
		delayLabel2.setEnabled(delayEnabled);
		exampleLimitSpinner.setEnabled(exampleLimitEnabled);
		exampleLimitLabel2.setEnabled(exampleLimitEnabled);
		
	}
	
	
	public void actionPerformed(ActionEvent e) {
		// Every registered checkbox shares this handler, so each click re-evaluates both rows
		// rather than only the one that changed.
		enableComponentsAsNeeded();
	}
	
	OptionsDialog(
		JFrame frame,
		ResourceBundle resources,
		Options options,
		KTUpdateListener ktUpdateListener,
		String [] fonts)
	{
		// Passing true makes the dialog modal, blocking input to the owner frame while it is open.
		super(frame, resources.getString("OPTIONS_TITLE"), true);
		
		this.resources = resources;
		this.options = options;
		this.ktUpdateListener = ktUpdateListener;
		
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JPanel subPanel;
		JLabel label;
		
		subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		delayToggle = new JCheckBox();
		delayToggle.setSelected(options.delayIsEnabled());
		delayToggle.addActionListener(this);
		subPanel.add(delayToggle);
		label = new JLabel(resources.getString("OPTIONS_ABOUT_DELAY"));
		delayLabel1 = label;
		subPanel.add(label);
		panel.add(subPanel);
		
		subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subPanel.add(Box.createHorizontalStrut(30));
		// SpinnerNumberModel(Number value, Comparable minimum, Comparable maximum, Number stepSize);
		delaySeconds = new JSpinner(
			new SpinnerNumberModel(options.getDelaySeconds(), 1, 60, 1)
		);
		// SpinnerNumberModel throws IllegalArgumentException if the stored delay is outside 1 to
		// 60, so Options must hold a value in that range.
		subPanel.add(delaySeconds);
		label = new JLabel(resources.getString("OPTIONS_DELAY_SECONDS"));
		delayLabel2 = label;
		subPanel.add(label);
		panel.add(subPanel);
		
		panel.add(Box.createVerticalStrut(10));
		
		subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		exampleLimitToggle = new JCheckBox();
		exampleLimitToggle.setSelected(options.exampleLimitSet());
		exampleLimitToggle.addActionListener(this);
		subPanel.add(exampleLimitToggle);
		label = new JLabel(resources.getString("OPTIONS_EXAMPLE_LIMIT1"));
		exampleLimitLabel1 = label;
		subPanel.add(label);
		// SpinnerNumberModel(Number value, Comparable minimum, Comparable maximum, Number stepSize);
		exampleLimitSpinner = new JSpinner(
			new SpinnerNumberModel(options.getExampleLimit(), 1, 99, 1)
		);
		// The stored example limit must be within 1 to 99, or the model constructor throws.
		subPanel.add(exampleLimitSpinner);
		label = new JLabel(resources.getString("OPTIONS_EXAMPLE_LIMIT2"));
		exampleLimitLabel2 = label;
		subPanel.add(label);
		panel.add(subPanel);
		
		panel.add(Box.createVerticalStrut(10));
		
		subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		saveChangesToggle = new JCheckBox();
		saveChangesToggle.addActionListener(this);
		saveChangesToggle.setSelected(
			options.saveChangesWithoutAsking());
		subPanel.add(saveChangesToggle);
		label = new JLabel(resources.getString("OPTIONS_AUTOSAVE"));
		saveChangesLabel = label;
		subPanel.add(label);
		panel.add(subPanel);
		
		panel.add(Box.createVerticalStrut(10));
		
		subPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		subPanel.add(new JLabel(resources.getString("OPTIONS_FONT")));
		fontBox = new JComboBox<String>(fonts);
		// If no entry matches the saved font, the combo box keeps its first entry, and OK will
		// then save that one.
		for(int i = 0; i < fonts.length; i++) {
			if(fonts[i].equals(options.getFont())) {
				fontBox.setSelectedIndex(i);
				break;
			}
		}
		subPanel.add(fontBox);
		panel.add(subPanel);
		panel.add(Box.createVerticalStrut(10));
		
		AbstractAction cancelAction = new AbstractAction(resources.getString("DIALOG_CANCEL")) {
			public void actionPerformed(ActionEvent e) {
				OptionsDialog.this.setVisible(false);
				OptionsDialog.this.dispose();
			}
		};
		
		AbstractAction okAction = new AbstractAction(resources.getString("DIALOG_OK")) {
			public void actionPerformed(ActionEvent e) {
				OptionsDialog.this.updateOptions();
				OptionsDialog.this.setVisible(false);
				OptionsDialog.this.dispose();
			}
		};
		
		subPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton okButton = new JButton(okAction);
		okButton.setAction(okAction);
		subPanel.add(okButton); 
		// WHEN_IN_FOCUSED_WINDOW lets Enter trigger OK from whichever control has focus inside the
		// dialog.
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke("ENTER"), "ok" );
		panel.getActionMap().put("ok", okAction);
		
		JButton cancelButton = new JButton(cancelAction);
		cancelButton.setAction(cancelAction);
		subPanel.add(cancelButton);
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke("ESCAPE"), "cancel" );
		panel.getActionMap().put("cancel", cancelAction);
		
		panel.add(subPanel);
		
		// Called once before showing so the spinners start enabled or disabled to match the loaded
		// checkbox states.
		enableComponentsAsNeeded();
		
		setContentPane(panel);
		pack();
		setLocationRelativeTo(frame);
		// Must stay last: for a modal dialog this call does not return until OK or Cancel hides
		// it.
		setVisible(true);
	}
	
	void updateOptions() {
		// The spinner models were built from int values, so getValue returns Integer and these
		// casts hold.
		options.delaySeconds = (Integer)delaySeconds.getValue();
		options.delayToggle = delayToggle.isSelected();
		options.fontName = (String)fontBox.getSelectedItem();
		options.exampleLimitToggle = exampleLimitToggle.isSelected();
		options.exampleLimitCount = (Integer)exampleLimitSpinner.getValue();
		options.saveChangesWithoutAskingToggle = saveChangesToggle.isSelected();
		// The listener is notified only after all fields are written, so it sees the complete new
		// settings.
		ktUpdateListener.optionsUpdated();
	}
}
