// Stand-in for the host platform's upload listener of an attachment panel.
package kd.bos.form.control.events;

public interface UploadListener {
}
