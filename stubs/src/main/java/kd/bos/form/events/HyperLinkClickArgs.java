// Stand-in for the host platform's hyperlink click in a list; the plug-in may cancel the default opening.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final HyperLinkClickEvent event;
    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent event) {
        this.event = event;
    }

    public String getFieldName() {
        return event.getFieldName();
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return event;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
