package kd.mmc.mrp.formplugin.ext;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.mmc.mrp.framework.IMRPEnvProvider;

/**
 * @Description 评估计划扩展插件
 * 
 */
public interface IAssessmentPlanExtPlugin {

    /**
     * @Description 计算之前校验
     * 
     */
    boolean verifyBeforeCalculate(IFormView formView, IDataModel model);

    /**
     * @Description 计算完成后处理逻辑
     * 
     */
    void afterRunAssPlan(IFormView formView, IDataModel model, IMRPEnvProvider envProvider);
}
