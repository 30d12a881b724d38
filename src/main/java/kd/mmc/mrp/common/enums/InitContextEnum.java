/*
 * Kinds of MRP init items (mrp_initdata.inittype holds the constant's name).
 */
package kd.mmc.mrp.common.enums;

public enum InitContextEnum {
    /** 算法模型：业务方案配置、算法注册配置 */
    AlgoModule,
    /** 齐套分析算法模型 */
    QTAlgoModule,
    /** 毛需求定义 */
    GrossDemand,
    /** 制造策略 */
    MTOStrategy,
    /** 计划方案-模型 */
    PlanProgramModule;

    /** The kind of that name (ignoring case), or null. */
    public static InitContextEnum fromName(String name) {
        for (InitContextEnum value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }
}
