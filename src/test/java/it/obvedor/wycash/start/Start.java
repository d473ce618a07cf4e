package it.obvedor.wycash.start;

import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric as Android would (the Application, then the launcher activity)
 * and plays the user's part from a steps file (first argument) or standard input. See README.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        if (!Object.class.getModule().isOpen("java.io", Start.class.getModule())) {
            // Robolectric reaches into java.io's FileDescriptor when a view decodes an image file (the customer
            // display's adverts): the session runs in a JVM that opens it, with this one's options
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "--add-opens", "java.base/java.io=ALL-UNNAMED"));
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.addAll(List.of("-cp", System.getProperty("java.class.path"), Start.class.getName()));
            command.addAll(List.of(args));
            System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a spinner tells its selection once, after layout, as on a device
        if (args.length > 0) {
            System.setProperty("start.steps", args[0]);
        }
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
