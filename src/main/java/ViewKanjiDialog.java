/*
 * Shows a modal dialog listing the given text in a read-only, wrapping text area in the requested
 * font, with a character count and an OK button. Escape and Enter are bound to one close action,
 * and the constructor blocks until the dialog is closed.
 */
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

class ViewKanjiDialog extends JDialog {
	// Display a list
	public ViewKanjiDialog(JDialog owner, String title, String text, String fontname, ResourceBundle resources) {
		super(owner, title, true);
		JPanel contentPane = new JPanel();

		Action action = new AbstractAction(resources.getString("DIALOG_OK")) {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose(); // Make the current dialog window go away
			}
		};
		contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
	    	.put(KeyStroke.getKeyStroke("ESCAPE"), "close");
		contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
	    	.put(KeyStroke.getKeyStroke("ENTER"), "close");
		contentPane.getActionMap().put("close", action);
		// the Action named "close" will be invoked by the key bindings

		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

		// 20 rows by 60 columns set the preferred size that pack uses.
		JTextArea ta = new JTextArea(20,60);

		ta.setFont(new Font(fontname, Font.PLAIN, 14));
		ta.setEditable(false);
		ta.setLineWrap(true);
		// With word wrapping off, lines break at any character.
		ta.setWrapStyleWord(false);

		ta.setText(text);
		contentPane.add(new JScrollPane(ta));
		// Unlike the key-bound action, this button's label is fixed rather than taken from the
		// resources.
		JButton button = new JButton("OK");
		button.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setVisible(false);
					dispose(); // Make the current dialog window go away
				}
			}
		);
		JPanel panel;

		panel = new JPanel();
		// Counts the UTF-16 chars of text, so any spaces or line breaks are counted as kanji too.
		panel.add(new JLabel(String.format("%d total kanji", text.length())));
		contentPane.add(panel);

		panel = new JPanel();
		panel.add(button);
		contentPane.add(panel);

		setContentPane(contentPane);
		pack();
		setLocationRelativeTo(owner);
		// Modal, so this call blocks until the dialog is closed.
		setVisible(true);
	}
}
