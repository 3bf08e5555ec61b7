// Stand-in for the phone (the device and its home-screen launcher). It holds no app logic: it
// starts the Robolectric session that plays the phone's part (PhoneSession) and exits with its
// outcome.
package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Entry point: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=launcher.Phone}, commands on standard input (see {@link PhoneSession}).
 */
public final class Phone {
    private Phone() {
    }

    public static void main(String[] args) {
        // The same Robolectric setting as the tests' surefire argLine: the plain android-all jar,
        // instrumented here, rather than a pre-instrumented one.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // A spinner tells its listener of a selection after layout, as on a phone, and not at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println("phone: the session failed: " + failure.getMessage());
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
