/*
 * A standalone test program that opens an empty frame and, when the user tries to close it, asks
 * for confirmation and ends the JVM only on Yes.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

class TestWindowClosing {
    public static void main (String[] argc) {
	JFrame topFrame = new JFrame("Test of window closing");
	topFrame.setSize(500,500);
	// DO_NOTHING_ON_CLOSE leaves closing to the listener, so answering No keeps the window open.
	topFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	topFrame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    checkAndExit();
		}
	    });
	topFrame.setVisible(true);
    }

    static void checkAndExit() {
	if (JOptionPane.showConfirmDialog(null,
					  "Close without saving changes?",
					  "Close without saving changes?",
					  JOptionPane.YES_NO_OPTION)
	    == JOptionPane.YES_OPTION)
	    System.exit(0);
    }
}
