/*
 * Shows a modal dialog with a study calendar built as HTML from the daily usage records of a
 * UseCalendar. The constructor renders makeHtml into a read-only editor pane, then wires the OK
 * button and the Escape and Enter keys to close it. makeHtml walks the record list and, at each
 * change of month, fills a 42-cell Sunday-first grid using getBlankDaysInMonth and getDaysInMonth.
 * Each grid goes into an inner template, is placed before the grids already built, and all of them
 * are wrapped in an outer template.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

class UseCalendarDialog extends JDialog implements ActionListener {
	JFrame frame;
	/**
	 * Source of the daily usage records that makeHtml reads.
	 */
	UseCalendar useCalendar;
	/**
	 * Supplies every label, message, template file name and encoding used here; getString throws
	 * for any missing key.
	 */
	ResourceBundle resources;


	public UseCalendarDialog(JFrame frame, ResourceBundle resources, UseCalendar useCalendar) {
		super(frame, "Study calendar", true);
		this.resources = resources;
		this.useCalendar = useCalendar;

		JPanel panel = new JPanel(new BorderLayout(2, 2));

		// Built before the pane exists, so the calendar is rendered once and is not refreshed
		// while the dialog is open.
		String calendarHTML = makeHtml();

		JEditorPane pane = new JEditorPane("text/html", calendarHTML);
		pane.setEditable(false);
		panel.add(new JScrollPane(pane), BorderLayout.CENTER);

		Action action = new AbstractAction(resources.getString("DIALOG_OK")) {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose(); // Make the current dialog window go away
			}
		};
		// Escape and Enter map to the same closing action, so either key dismisses the dialog from
		// anywhere in the window.
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
		.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
		.put(KeyStroke.getKeyStroke("ENTER"), "cancel");
		panel.getActionMap().put("cancel", action);
		// the Action named "cancel" will be invoked by the key bindings

		action.putValue(Action.ACCELERATOR_KEY, new Integer(KeyEvent.VK_ENTER));

		JButton button = new JButton(action);
		// A click fires both the action and this listener, so the hide and dispose steps run
		// twice.
		button.addActionListener(this);

		getRootPane().setDefaultButton(button);

		panel.add(button, BorderLayout.SOUTH);

		setContentPane(panel);
		pack();
		// This fixed size replaces the size that pack computed.
		setSize(565, 665);

		setLocationRelativeTo(frame); // Center according to parent frame

		pane.setCaretPosition(0); // Scroll to the top of the document

		UseCalendarDialog dpd = this;

		button.requestFocus();

		// Use dialog object
		button.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
			}

			// Hands focus back to the dialog whenever the button loses it.
			public void focusLost(FocusEvent e) {
				dpd.requestFocus ();
			}
		});

		// The dialog is modal, so this call blocks and the constructor returns only after the
		// dialog is closed.
		setVisible(true);
	}

	// Write out calendar into HTML
	String makeHtml() {
		LinkedList<UseCalendar.DailyUseInfo> ll = useCalendar.getDailyUsageInfoList();

		// With no records the pane shows a plain message instead of the templates.
		if (ll.size() == 0) return resources.getString("CALENDAR_NO_HISTORY");

		String templateTextOuter = JarInFile.readFileQuick(resources.getString("CALENDAR_TEMPLATE_OUTER_FILENAME"), resources.getString("CALENDAR_TEMPLATE_OUTER_FILE_ENCODING"));

		String templateTextInner = JarInFile.readFileQuick(resources.getString("CALENDAR_TEMPLATE_INNER_FILENAME"), resources.getString("CALENDAR_TEMPLATE_INNER_FILE_ENCODING"));

		// Have to escape % for later formatted print
		templateTextInner = templateTextInner.replace("%\"", "%%\"");

		String strOneCalendar = "", totalResult = "";
		int year = -1, month = -1;
		String str[] = null;

		String[] monthNames = resources.getString("MONTH_NAMES").split(";");

		GregorianCalendar gc = new GregorianCalendar();
		// Today's month, year and day are used to leave future days unmarked and to omit the
		// current year from month titles.
		int tm = gc.get(Calendar.MONTH)+1, ty = gc.get(Calendar.YEAR), td = gc.get(Calendar.DAY_OF_MONTH);
		// MONTH is 0..11
		// Date is 1..31

		for (UseCalendar.DailyUseInfo dui : ll) {
			// Save old
			int oldMonth = month, oldYear = year;

			month = dui.getMonth();
			year = dui.getYear();

			// Offset of day 1 in the grid; a month starting on Wednesday gives 3, so day 1 lands
			// in str[4].
			int sk = getBlankDaysInMonth(month, year);

			if (oldMonth != month || oldYear != year) {
				// Start a new the monthly calendar

				if (oldMonth > 0 && oldYear > 0) {
					// Closes the previous month's grid; its 43 strings fill the inner template's
					// format specifiers in order.
					strOneCalendar = String.format(templateTextInner, (Object[]) str);
					// Prepending puts each newly finished month above those already built.
					totalResult = strOneCalendar + (totalResult.length() == 0 ? "" : "<br><br>") + totalResult;
				}

				// Slot 0 holds the title and slots 1 to 42 hold six Sunday-first weeks.
				str = new String[6*7+1];

				str[0] = monthNames[month-1];
				if (year != ty) str[0] += " " + String.valueOf(year);

				for (int i=1; i<str.length; i++) {
					if (i <= sk) str[i] = "";
					else {
						int dd = i-sk;
						if (dd > getDaysInMonth(month, year)) {
							// Cells past the month's last day are padded so the grid keeps its
							// shape.
							str[i] = String.format("&nbsp;<br><big>&nbsp;</big><br> &nbsp;", dd);
						} else {
							// Check if current date is still within these days
							if (month == tm && year == ty && dd > td) {
								str[i] = String.format("%s<br><big>%s</big><br> &nbsp;", dd, resources.getString("CALENDAR_MARK_NOTHING"));
							} else {
								// Days up to today default to the wrong mark; the line below
								// overwrites each day that has a record.
								str[i] = String.format("%s<br><big>%s</big><br> &nbsp;", dd, resources.getString("CALENDAR_MARK_WRONG"));
							}
						}
					}
				}
			}

			int date = dui.getDate();
			int introduced = dui.getIntroduced();
			int reviewed = dui.getReviewed();

			// Replaces the day's default cell with the right mark plus the introduced and reviewed
			// counts.
			str[date+sk] = String.format("%s<br><big>%s</big><br>%d / %d", date, resources.getString("CALENDAR_MARK_RIGHT"), introduced, reviewed);
		}

		// Have to add in last month
		strOneCalendar = String.format(templateTextInner, (Object[]) str);
		// The month still open when the loop ends is added here.
		totalResult = strOneCalendar + "<br><br>" + totalResult;

		// The outer template takes all month grids as its single argument.
		totalResult = String.format(templateTextOuter, totalResult);

		return totalResult;
	}

	/**
	 * Maps the weekday of the 1st of a 1-based month to 0 for Sunday through 6 for Saturday; a
	 * month beginning on Friday gives 5.
	 */
	static int getBlankDaysInMonth(int month, int year) {
		// Return number of blank days at beginning of month

		GregorianCalendar c = new GregorianCalendar(year, month-1, 1);
		int firstDayOfMonth = c.get(Calendar.DAY_OF_WEEK);

		int n = -1;
		if (firstDayOfMonth == Calendar.SUNDAY) n=0;
		else if (firstDayOfMonth == Calendar.MONDAY) n=1;
		else if (firstDayOfMonth == Calendar.TUESDAY) n=2;
		else if (firstDayOfMonth == Calendar.WEDNESDAY) n=3;
		else if (firstDayOfMonth == Calendar.THURSDAY) n=4;
		else if (firstDayOfMonth == Calendar.FRIDAY) n=5;
		else if (firstDayOfMonth == Calendar.SATURDAY) n=6;

		assert n >= 0 && n <= 6; // Assumed days of week less than 7

		return n;
	}

	static int getDaysInMonth(int month, int year) {
		// Uses the calendar's actual maximum date, so February of a leap year gives 29.
		GregorianCalendar c = new GregorianCalendar(year, month-1, 1);
		// WARNING! MONTH possible values 0-11 but date 1-31
		return c.getActualMaximum(GregorianCalendar.DATE);
	}

	/**
	 * Runs on an OK click alongside the button's own action.
	 */
	public void actionPerformed(ActionEvent ae) {
		setVisible(false);
		dispose(); // Make the current dialog window go away
	}
}
