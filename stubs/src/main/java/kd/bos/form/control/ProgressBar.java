// Stand-in for the host platform's progress bar: started or stopped; the host calls its listeners on each tick.
package kd.bos.form.control;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private boolean running;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
