// Stand-in for the host platform's form plug-in contract: the events the host fires on a plug-in.
package kd.bos.form.plugin;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public interface IFormPlugin {
    void confirmCallBack(MessageBoxClosedEvent e);

    void closedCallBack(ClosedCallBackEvent e);
}
