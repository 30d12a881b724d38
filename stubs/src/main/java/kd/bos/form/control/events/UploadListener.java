// Stand-in for the host platform's upload listener of an attachment panel.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface UploadListener {
    default void upload(EventObject evt) {
    }
}
