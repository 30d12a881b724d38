/*
 * Benchmark calculation helpers: createCaculateLog saves the calculation log of a benchmark run
 * (scheme, org, plan date and the key of the form that started it) and returns it with its id.
 */
package kd.mmc.mrp.benchmark.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class BenchMarkHelper {

    /**
     * 创建计算标识
     */
    public static DynamicObject createCaculateLog(DynamicObject scheme, DynamicObject org, Date planDate, String operatmodekey) {
        throw new UnsupportedOperationException("J10/J13");
    }
}
