// Stand-in for the host platform's event when a confirm is answered.
package kd.bos.form.events;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent {
    private final String callBackId;
    private final MessageBoxResult result;

    public MessageBoxClosedEvent(String callBackId, MessageBoxResult result) {
        this.callBackId = callBackId;
        this.result = result;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }
}
