import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the programs as a user does and answers their windows from the test.
 */
class TrainerTestSupport {
    static final ResourceBundle R = ResourceBundle.getBundle("KanjiTrainer");
    /** DeckSpec and Options fields as the program writes them by default. */
    static final String DECK = "15\t2\t10\t2\t50\t20\ttrue\tfalse\tfalse\tfalse";
    static final String OPTIONS = "false\t5\tfalse\t5\tfalse";

    static File profile() {
        return new File(R.getString("PROFILE_FILENAME"));
    }

    /** A profile whose pool is the given imported kanji; the calendar and performance lines follow. */
    static void writeProfile(String imported, String deck, String options, String... rest) throws Exception {
        String text = R.getString("VERSION") + "\n"
            + "PoolSpec\tfalse\t3\t5\tfalse\t1\t2495\tfalse\t4\t1\ttrue\t" + imported + "\t2;\n"
            + "DeckSpec\t" + deck + "\nOptions\t" + options + "\tIPAGothic\n" + String.join("\n", rest) + "\n";
        Files.write(profile().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs KanjiTrainer.main as a user's start does, answering the given buttons on the way. */
    static KanjiTrainer start(String... answers) throws Exception {
        Thread main = launch();
        for (String text : answers)
            answer(text);
        main.join(30000);
        return trainer();
    }

    static Thread launch() {
        Thread main = new Thread(() -> KanjiTrainer.main(new String[0]));
        main.setDaemon(true);
        main.start();
        return main;
    }

    static KanjiTrainer trainer() {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f instanceof JFrame) {
                Component c = ((JFrame) f).getContentPane().getComponent(0);
                if (c instanceof KanjiTrainer)
                    return (KanjiTrainer) c;
            }
        throw new AssertionError("no trainer window");
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void closeAll() throws Exception {
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        profile().delete();
    }

    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    /** The newest showing window of the type, waited for. */
    static <T extends Window> T window(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            Window[] all = Window.getWindows();
            for (int j = all.length - 1; j >= 0; j--)
                if (all[j].isShowing() && type.isInstance(all[j]))
                    return type.cast(all[j]);
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    /** When set, click prints each message before it presses the button. */
    static boolean echo;

    static String click(String text) throws Exception {
        return press(text, false);
    }

    /** Answers the newest message or question window with the button of this text. */
    static String answer(String text) throws Exception {
        return press(text, true);
    }

    /**
     * Presses the enabled button with this text in the newest showing window that has one, waits
     * for the program to handle it, and returns that window's message, if it has one.
     */
    static String press(String text, boolean message) throws Exception {
        for (int i = 0; i < 200; i++) {
            Window[] all = Window.getWindows();
            for (int j = all.length - 1; j >= 0; j--) {
                if (!all[j].isShowing() || message && find(all[j], JOptionPane.class).isEmpty())
                    continue;
                for (AbstractButton b : find(all[j], AbstractButton.class))
                    if (text.equals(b.getText()) && b.isEnabled() && b.isShowing()) {
                        String shown = "";
                        for (JOptionPane p : find(all[j], JOptionPane.class))
                            shown = String.valueOf(p.getMessage());
                        if (echo)
                            System.out.println("MESSAGE " + shown);
                        // A user presses only after the window has appeared: a JOptionPane clears its
                        // value when its shown event arrives, which can follow isShowing by a moment.
                        Thread.sleep(100);
                        onEdt(() -> { });
                        SwingUtilities.invokeLater(b::doClick);
                        onEdt(() -> { });
                        Thread.sleep(100);
                        onEdt(() -> { });
                        return shown;
                    }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no button " + text);
    }

    /** Chooses a menu item of the trainer's menu bar, as a user does. */
    static void menu(KanjiTrainer k, String key) throws Exception {
        for (int m = 0; m < k.menuBar.getMenuCount(); m++) {
            JMenu menu = k.menuBar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item.getText().equals(R.getString(key))) {
                    SwingUtilities.invokeLater(item::doClick);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    static void closeWindow(JFrame frame) {
        Toolkit.getDefaultToolkit().getSystemEventQueue()
            .postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }
}
