import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

/**
 * Test helper: runs a program's main in this JVM, a child of the test, and answers its windows,
 * so that the test sees what the program prints and its exit status. Arguments: the main class,
 * then button texts to press in order; "close" closes the main window as a user does.
 */
class ChildDriver {
    public static void main(String[] args) throws Exception {
        TrainerTestSupport.echo = true;
        Thread main = new Thread(() -> {
            try {
                Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        main.setDaemon(true);
        main.start();
        try {
            for (String step : Arrays.copyOfRange(args, 1, args.length)) {
                if (step.equals("close")) {
                    main.join(30000);
                    for (Frame f : Frame.getFrames())
                        if (f.isShowing())
                            TrainerTestSupport.closeWindow((JFrame) f);
                }
                else
                    TrainerTestSupport.click(step);
            }
            Thread.sleep(20000);
        } finally {
            // Reached only when the program did not end by itself.
            System.exit(99);
        }
    }

    /** Runs the driver in a new JVM in the given folder and returns its exit status and output. */
    static Object[] run(File folder, String... args) throws Exception {
        String classpath = new File(KanjiTrainer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            + File.pathSeparator
            + new File(ChildDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-Duser.language=en", "-cp", classpath));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), "UTF-8");
        return new Object[] { p.waitFor(), output };
    }
}
