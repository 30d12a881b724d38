// J17: the advanced replacement form asks the licence service, which refuses here.
package kd.mmc.mrp.example;

import kd.bos.standin.FormView;
import kd.mmc.mrp.formplugin.license.LicenseAdvancedReplaceCheckPlugin;

public class LicenseAdvancedReplaceCheckPluginExample {
    public static void run() {
        kd.bos.standin.Store.reset();
        Example.show(FormView.open("mrp_advreplace", new LicenseAdvancedReplaceCheckPlugin()));
    }
}
