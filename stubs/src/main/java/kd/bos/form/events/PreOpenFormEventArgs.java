// Stand-in for the host platform's event before a form opens; a plug-in may stop the form from opening.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;
    private String cancelMessage;
    private FormShowParameter cancelFormShowParameter;

    public PreOpenFormEventArgs(FormShowParameter source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public FormShowParameter getCancelFormShowParameter() {
        return cancelFormShowParameter;
    }

    public void setCancelFormShowParameter(FormShowParameter cancelFormShowParameter) {
        this.cancelFormShowParameter = cancelFormShowParameter;
    }
}
