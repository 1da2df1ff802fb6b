package jp.co.obnonix.seven;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: records the lines the engine stand-in (and the other stand-ins) print on System.out. */
public final class Engine {
    private static final List<String> lines = new ArrayList<String>();
    private static boolean installed = false;

    private Engine() {}

    /** Starts recording afresh. */
    public static synchronized void capture() {
        lines.clear();
        if (!installed) {
            installed = true;
            System.setOut(new PrintStream(System.out, true) {
                @Override
                public void println(String line) {
                    synchronized (Engine.class) {
                        lines.add(line);
                    }
                    super.println(line);
                }
            });
        }
    }

    public static synchronized List<String> lines() {
        return new ArrayList<String>(lines);
    }

    public static synchronized boolean saw(String line) {
        return lines.contains(line);
    }

    /** Waits up to five seconds for a line that another thread (the render thread) prints. */
    public static boolean await(String line) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (saw(line)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
