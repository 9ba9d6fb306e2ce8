/*
 * Runnable selected by an action code; run returns at once for code 0 and for every other code.
 */
package app.listener;

public final class MainRunnable implements Runnable {
    public final int action;

    public MainRunnable(int action) {
        this.action = action;
    }

    public final void run() {
        switch (action) {
            case 0:
                return;
            default:
                return;
        }
    }
}
