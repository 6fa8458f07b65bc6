/*
 * Daemon worker that, while a runnable is pending, repeatedly sleeps for the current delay and
 * then posts that runnable to the event thread. setPending(null) stops the repetition, after which
 * the thread blocks until a new runnable is set. A slider attached as change listener sets the
 * delay, and both fields are accessed only through synchronized methods.
 */
package unnamed;

import java.awt.EventQueue;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DelayedRunnableThread
extends Thread
implements ChangeListener {
    private Runnable pending = null;
    private long delay = 1000L;

    public DelayedRunnableThread() {
        super("SimulationThread");
        this.setDaemon(true);
        this.start();
    }

    public final void run() {
        try {
            do {
                Runnable r;
                if (this.getPending() != null) {
                    DelayedRunnableThread.sleep(this.getDelay());
                }
                // Reread after the sleep so a runnable cleared during the sleep is not posted;
                // otherwise the same runnable stays pending and is posted again after the next
                // sleep.
                if ((r = this.getPending()) != null) {
                    EventQueue.invokeLater(r);
                    continue;
                }
                synchronized (this) {
                    // Woken by setPending, which calls notify; a runnable set since the check above
                    // is not waited for.
                    if (this.pending == null) {
                        this.wait();
                    }
                }
            } while (true);
        }
        catch (InterruptedException interruptedException) {
            return;
        }
    }

    public synchronized void setPending(Runnable r) {
        this.pending = r;
        this.notify();
    }

    public synchronized Runnable getPending() {
        return this.pending;
    }

    private synchronized void setDelay(long delay) {
        this.delay = delay;
    }

    private synchronized long getDelay() {
        return this.delay;
    }

    public final void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof JSlider) {
            // Slider value scaled to milliseconds: 60 gives 1000, 30 gives 500, and 1 gives 16
            // after integer division.
            this.setDelay(((JSlider)e.getSource()).getValue() * 1000 / 60);
        }
    }
}
