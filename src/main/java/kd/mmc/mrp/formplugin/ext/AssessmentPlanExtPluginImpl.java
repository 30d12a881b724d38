/*
 * Default extension that never blocks a calculation and does nothing after an assessment plan run.
 */
package kd.mmc.mrp.formplugin.ext;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.mmc.mrp.framework.IMRPEnvProvider;

/**
 * @Description 评估计划扩展插件默认实现
 * 
 */
public class AssessmentPlanExtPluginImpl implements IAssessmentPlanExtPlugin {
    @Override
    public boolean verifyBeforeCalculate(IFormView formView, IDataModel model) {
        // Always true, so no pre-calculation check stops the run.
        return true;
    }

    @Override
    public void afterRunAssPlan(IFormView formView, IDataModel model, IMRPEnvProvider envProvider) {

    }
}
