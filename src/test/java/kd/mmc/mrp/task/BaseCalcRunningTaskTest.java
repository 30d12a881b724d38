package kd.mmc.mrp.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.mutex.MutexFactory;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.mmc.mrp.exception.MRPBizException;
import kd.mmc.mrp.framework.runner.AbstractMRPRunner;

/** J23: the planning dispatch task as the scheduler runs it; the stand-in engines finish at once unless told. */
class BaseCalcRunningTaskTest {
    private final BaseCalcRunningTask task = new BaseCalcRunningTask();
    private long org;

    @BeforeEach
    void reset() {
        Store.reset();
        MutexFactory.clear();
        Host.PARAMS.put("coderule.mrp_caculate_log", "MRP-");
        org = Store.insert("bos_org", "number", "PO1").getLong("id");
    }

    private DynamicObject dispatch(String number, Object... fields) {
        long plan = Store.insert("mrp_planprogram", "number", "PP1", "name", "Plan").getLong("id");
        DynamicObject d = Store.insert("mrp_plandispatch", "number", number, "status", "C", "enable", "1", "planorg", org, "plangram", plan);
        for (int i = 0; i < fields.length; i += 2) {
            d.set((String) fields[i], fields[i + 1]);
        }
        return Store.save(d);
    }

    private void run(String number) {
        Map<String, Object> param = new HashMap<>();
        param.put("number", number);
        param.put("version", "v1");
        task.execute(RequestContext.get(), param);
    }

    private DynamicObject reload(DynamicObject d) {
        return Store.load("mrp_plandispatch", d.getPkValue());
    }

    private static List<String> detailServices() {
        return Store.rows("mrp_dispatchdetail").stream().flatMap(d -> d.getDynamicObjectCollection("entryentity").stream())
            .map(r -> r.getString("servicename")).collect(Collectors.toList());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void runsTheChainOfStagesToTheEnd() {
        // marked running by an earlier run, seeded without the text fields it leaves unset
        DynamicObject d = dispatch("PD1", "runstatus", "A", "isrunning", true, "dataversion", 7L, "forecastids", "11,12", "reqplanid", "21",
            "bizplan", 6120L, "ecoplanorg", org, "ecoschemenumber", "ECO1", "ecoschemeid", "41");
        run("PD1");
        d = reload(d);
        for (String f : new String[] {"runstatus", "dataversionstatus", "forecastrunstatus", "reqplanrunstatus", "ecorunstatus", "mrprunstatus"}) {
            assertEquals("C", d.getString(f), f);
        }
        assertEquals(Arrays.asList("IMMCDataSyncService", "IMdsFNSetoffService", "IMdsCalculatingPlanService", "IECNEstimateService",
            "IMRPRunnerApi"), detailServices());
        List<DynamicObject> logs = Store.rows("mrp_caculate_log");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getString("number").startsWith("MRP-"));
        assertEquals(logs.get(0).getString("number"), d.getString("mrplog"));
        assertTrue(Host.LOG.stream().anyMatch(l -> l.contains("(business plan 6120)")), Host.LOG.toString());
    }

    @Test
    void unknownOrUnauditedNumberIsRefused() {
        dispatch("PD2", "status", "A");
        for (String number : new String[] {"NONE", "PD2"}) {
            KDException e = assertThrows(KDException.class, () -> run(number));
            assertTrue(e.getMessage().contains(number), e.getMessage());
        }
    }

    @Test
    void recordHeldByTheMutexIsRefused() {
        DynamicObject d = dispatch("PD3");
        RequestContext.set(2L, 100L);
        MutexFactory.createDataMutex().require(d.getString("id"), "mmc.mrp", "mrp_plandispatch", "edit", true);
        RequestContext.set(1L, 100L);
        MRPBizException e = assertThrows(MRPBizException.class, () -> run("PD3"));
        assertTrue(e.getMessage().contains("PD3"), e.getMessage());
        assertNotEquals("A", reload(d).getString("runstatus"));
    }

    @Test
    void failedStageEndsTheRunAndSkipsTheLaterStages() {
        Host.PARAMS.put("standin.IMdsDPSSiteService", "");
        DynamicObject d = dispatch("PD4", "dspnumber", "DPS01", "reqplanid", "21");
        run("PD4");
        d = reload(d);
        assertEquals("B", d.getString("runstatus"));
        assertEquals("B", d.getString("dpsrunstatus"));
        assertEquals("没有找到正确的DPS Site运算。", d.getString("mrpexp"));
        assertTrue(detailServices().isEmpty());
        assertTrue(Store.rows("mrp_caculate_log").isEmpty());
    }

    @Test
    void stopWrittenWhileAStageIsPolledIsNoticed() throws Exception {
        Host.PARAMS.put("standin.IMRPRunnerApi", "D");
        DynamicObject d = dispatch("PD5");
        KDException[] stopped = new KDException[1];
        Thread runner = new Thread(() -> {
            try {
                run("PD5");
            } catch (KDException e) {
                stopped[0] = e;
            }
        });
        runner.start();
        await(() -> detailServices().contains("IMRPRunnerApi"));
        assertTrue(MutexFactory.createDataMutex().getLockInfo(String.valueOf(org), "mmc.mrp", AbstractMRPRunner.MUTEX_ENTITY).size() > 0);
        DynamicObject stop = reload(d);
        stop.set("runstatus", "D");
        Store.save(stop);
        runner.join(20000);
        assertEquals("TASK_STOPED_BY_USER", stopped[0].getErrorCode().getCode());
        assertEquals("D", reload(d).getString("runstatus"));
        assertEquals("D", reload(d).getString("mrprunstatus"));
        assertTrue(MutexFactory.createDataMutex().getLockInfo(String.valueOf(org), "mmc.mrp", AbstractMRPRunner.MUTEX_ENTITY).isEmpty());
    }
}
