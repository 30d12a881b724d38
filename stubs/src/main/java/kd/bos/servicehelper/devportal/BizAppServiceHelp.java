// Stand-in for the host platform's app registry: an app's id is the parameter "appid.<number>", or the number.
package kd.bos.servicehelper.devportal;

import kd.bos.standin.Host;

public class BizAppServiceHelp {
    public static String getAppIdByAppNumber(String number) {
        Object id = Host.PARAMS.get("appid." + number);
        return id == null ? number : id.toString();
    }
}
