// Stand-in for the host platform's attachment panel: the uploaded files (each a map with name and url).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }
}
