/*
 * Stops this form from opening when the license check for the advanced replacement group fails.
 * preOpenForm asks the license service and, without a license, cancels the open using the message
 * and form parameter from the check result. Before that, the group code in the message is swapped
 * for a localized display name.
 */
package kd.mmc.mrp.formplugin.license;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 *高级替代许可检查，无许可时取消打开表单
 */
public class LicenseAdvancedReplaceCheckPlugin extends AbstractFormPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        LicenseCheckResult checkResult = getReplaceLicenseCheckResult();
        // The cancel message and the form shown in its place both come from the same check result.
        if (!checkResult.getHasLicense()) {
            e.setCancel(true);
            e.setCancelMessage(checkResult.getMsg());
            e.setCancelFormShowParameter(checkResult.getCancelFormShowParameter());
        }
    }


    private LicenseCheckResult getReplaceLicenseCheckResult() {
        String groupNumber = "PRO_MMC_AS";
        LicenseCheckResult checkResult = LicenseServiceHelper.checkPerformGroup(groupNumber);
        String msg = checkResult.getMsg();
        // The replacement runs only for a non-empty message and replaces every occurrence of the
        // group code.
        if (StringUtils.isNotEmpty(msg)) {
            String resMsg = msg.replace(groupNumber, ResManager.loadKDString("高级替代",
                    "LicenseAdvancedReplaceCheckPlugin_0", "mmc-mrp-formplugin", new Object[0]));
            checkResult.setMsg(resMsg);
        }
        return checkResult;
    }

}
