// Stand-in for the Helmac scale library (it.brasabex.helmac): its pause between transmissions.
package it.brasabex.helmac;

public final class Common {
    private Common() {
    }

    public static void Sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
