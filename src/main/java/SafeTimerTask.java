import java.util.TimerTask;

/**
 * Exceptions from perform are swallowed, because one escaping run would end the java.util.Timer
 * thread and every task on it.
 */
public abstract class SafeTimerTask extends TimerTask {

    // implements run() of the Runnable interface
    public final void run() {try {
        perform();
    } catch(Throwable t) {/* ignored */}}

    // runs the final step and cancels the task
    public final synchronized void finish(long time) {
        try {
            try {
                perform(time);
            } finally {
                // The task is cancelled even if the final step throws.
                cancel();
            }
        } catch(Throwable t) {/* ignored */}
    }

    public abstract void perform() throws Exception;

    public void perform(long time) throws Exception {}

}
