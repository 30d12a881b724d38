// Stand-in for the host platform's progress bar listener (the name has three s, as the host spells it).
package kd.bos.form.control.events;

public interface ProgresssListener {
    void onProgress(ProgressEvent e);
}
