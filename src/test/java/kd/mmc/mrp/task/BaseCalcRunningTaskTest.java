/*
 * Tests BaseCalcRunningTask.execute, which the scheduler calls with a dispatch number and a
 * version. Each test seeds an audited, enabled mrp_plandispatch with a plan program. The run goes
 * through up to five stages: data sync, forecast setoff, plan calculation, change estimate and
 * MRP. Each stage that starts adds a service entry to mrp_dispatchdetail. The stage statuses,
 * mrpexp and the calc log are written back to the dispatch. Host.PARAMS keys named standin plus a
 * service name set the status a remote run starts in, so a test can leave a run unfinished and end
 * it through standin_remoterun. MutexFactory and Store are cleared before each test, so locks and
 * rows never carry over.
 */
package kd.mmc.mrp.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

/** The planning dispatch task as the scheduler runs it; the stand-in engines finish at once unless told. */
class BaseCalcRunningTaskTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own task even though
     * the field is final.
     */
    private final BaseCalcRunningTask task = new BaseCalcRunningTask();
    private long org;

    @BeforeEach
    void reset() {
        Store.reset();
        MutexFactory.clear();
        // This code rule prefix numbers the calc logs, which is why the first test checks
        // startsWith("MRP-").
        Host.PARAMS.put("coderule.mrp_caculate_log", "MRP-");
        // The org id is the dispatch's planorg and the key of the MRP mutex checked in the stop
        // test.
        org = Store.insert("bos_org", "number", "PO1").getLong("id");
    }

    /**
     * Extra fields are name/value pairs applied over the defaults (status C, enable 1), so an odd
     * count throws ArrayIndexOutOfBoundsException; the saved record is returned.
     */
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

    /**
     * The task writes through Store, so a fresh load is needed to see its statuses.
     */
    private DynamicObject reload(DynamicObject d) {
        return Store.load("mrp_plandispatch", d.getPkValue());
    }

    private static List<String> detailServices() {
        // Entry rows of every detail record are flattened in insertion order, giving the order in
        // which stage services ran.
        return Store.rows("mrp_dispatchdetail").stream().flatMap(d -> d.getDynamicObjectCollection("entryentity").stream())
            .map(r -> r.getString("servicename")).collect(Collectors.toList());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled up to 600 times 50 ms, about 30 s, and then asserted, so a stuck
        // run fails instead of hanging.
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
        // Every stage status and the overall runstatus end as C, which shows the running mark
        // seeded above does not block a new run.
        for (String f : new String[] {"runstatus", "dataversionstatus", "forecastrunstatus", "reqplanrunstatus", "ecorunstatus", "mrprunstatus"}) {
            assertEquals("C", d.getString(f), f);
        }
        // One detail entry per stage, in this order, proves that no stage was skipped or repeated.
        assertEquals(Arrays.asList("IMMCDataSyncService", "IMdsFNSetoffService", "IMdsCalculatingPlanService", "IECNEstimateService",
            "IMRPRunnerApi"), detailServices());
        List<DynamicObject> logs = Store.rows("mrp_caculate_log");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getString("number").startsWith("MRP-"));
        // The single calc log's number is linked back to the dispatch through mrplog.
        assertEquals(logs.get(0).getString("number"), d.getString("mrplog"));
        assertTrue(Host.LOG.stream().anyMatch(l -> l.contains("(business plan 6120)")), Host.LOG.toString());
    }

    private static List<DynamicObject> runs(String service) {
        return Store.rows("standin_remoterun").stream().filter(r -> service.equals(r.getString("service"))).collect(Collectors.toList());
    }

    private static void finish(DynamicObject run, String status) {
        run.set("status", status);
        Store.save(run);
    }

    @Test
    void pollingWaitsUntilEveryPlanAndEstimateHasEnded() throws Exception {
        // Plan runs start in B and estimate runs in R, so neither finishes until the test changes
        // its status.
        Host.PARAMS.put("standin.IMdsCalculatingPlanService", "B");
        Host.PARAMS.put("standin.IECNEstimateService", "R");
        // Two plan ids and two scheme ids give two remote runs for each stage.
        DynamicObject d = dispatch("PD6", "reqplanid", "21,22", "ecoplanorg", org, "ecoschemenumber", "ECO1", "ecoschemeid", "41,42");
        // The task polls until its runs end, so it runs on a second thread while this thread
        // changes the statuses.
        Thread runner = new Thread(() -> run("PD6"));
        runner.start();
        // the first plan ends, the second still calculates
        await(() -> runs("IMdsCalculatingPlanService").size() == 2);
        finish(runs("IMdsCalculatingPlanService").get(0), "C");
        // Six seconds after only the first plan has ended, no estimate has started, so the
        // estimate stage waits for every plan.
        Thread.sleep(6000);
        assertTrue(runs("IECNEstimateService").isEmpty());
        finish(runs("IMdsCalculatingPlanService").get(1), "C");
        // the first estimate fails, the second still runs, then ends well
        await(() -> runs("IECNEstimateService").size() == 2);
        DynamicObject failed = runs("IECNEstimateService").get(0);
        finish(failed, "B");
        Thread.sleep(6000);
        // With one estimate failed and one still running, ecorunstatus stays A: the failure does
        // not end the stage while another run is still open.
        assertEquals("A", reload(d).getString("ecorunstatus"));
        finish(runs("IECNEstimateService").get(1), "A");
        // The join is bounded at 20 s so that a task which never ends cannot hang the test.
        runner.join(20000);
        d = reload(d);
        // Plan stage C, estimate stage B and overall B: the single failed estimate fails the whole
        // run.
        assertEquals(Arrays.asList("C", "B", "B"), Arrays.asList(d.getString("reqplanrunstatus"), d.getString("ecorunstatus"), d.getString("runstatus")));
        // mrpexp ends with the failed run's number.
        assertTrue(d.getString("mrpexp").endsWith(failed.getString("number")), d.getString("mrpexp"));
        // No calc log is written when a stage before MRP fails.
        assertTrue(Store.rows("mrp_caculate_log").isEmpty());
    }

    @Test
    void aStartIsSkippedWhileThePreviousRunStillCalculates() {
        // Scheduled job 9001 is enabled and has status BEGIN.
        Store.insert("sch_task", "job", 9001L, "status", "BEGIN", "enable", true);
        Store.insert("standin_remoterun", "number", "LOGF", "service", "IMdsForecastCalService", "status", "B");
        Store.insert("standin_remoterun", "number", "LOGR", "service", "IMdsCalculatingPlanService", "status", "A");
        // data sync checked, with or without a data version: its status is only asked
        DynamicObject[] previous = {
            dispatch("PD7", "runstatus", "A", "jobid", "9001", "isrunning", true, "forecastplanlogno", "LOGF"),
            dispatch("PD8", "runstatus", "A", "jobid", "9001", "isrunning", true, "dataversion", 7L, "reqplanlog", "LOGR")};
        for (DynamicObject d : previous) {
            // Neither start throws; each is skipped, and runstatus stays A.
            run(d.getString("number"));
            assertEquals("A", reload(d).getString("runstatus"));
        }
        assertTrue(Store.rows("mrp_dispatchdetail").isEmpty());
        // No stage detail is written and addDataVersion is never logged, so not even data sync
        // ran.
        assertTrue(Host.LOG.stream().noneMatch(l -> l.endsWith("addDataVersion")), Host.LOG.toString());
        // The skipped start leaves the schedule of job 9001 enabled.
        assertFalse(Host.LOG.contains("disableSchedule 9001"));
    }

    @Test
    void unknownOrUnauditedNumberIsRefused() {
        // Status A means the dispatch is not audited, so it is refused like an unknown number.
        dispatch("PD2", "status", "A");
        for (String number : new String[] {"NONE", "PD2"}) {
            KDException e = assertThrows(KDException.class, () -> run(number));
            // The exception message names the refused number in both cases.
            assertTrue(e.getMessage().contains(number), e.getMessage());
        }
    }

    @Test
    void recordHeldByTheMutexIsRefused() {
        DynamicObject d = dispatch("PD3");
        // User 2 takes the edit lock on the dispatch id and then user 1 becomes current again, so
        // the lock is held by another user.
        RequestContext.set(2L, 100L);
        MutexFactory.createDataMutex().require(d.getString("id"), "mmc.mrp", "mrp_plandispatch", "edit", true);
        RequestContext.set(1L, 100L);
        MRPBizException e = assertThrows(MRPBizException.class, () -> run("PD3"));
        assertTrue(e.getMessage().contains("PD3"), e.getMessage());
        // Refusal comes before the dispatch is marked running, so runstatus never becomes A.
        assertNotEquals("A", reload(d).getString("runstatus"));
    }

    @Test
    void failedStageEndsTheRunAndSkipsTheLaterStages() {
        // With an empty status set for the DPS site service, the DPS stage fails with the message
        // checked below.
        Host.PARAMS.put("standin.IMdsDPSSiteService", "");
        DynamicObject d = dispatch("PD4", "dspnumber", "DPS01", "reqplanid", "21");
        run("PD4");
        d = reload(d);
        assertEquals("B", d.getString("runstatus"));
        assertEquals("B", d.getString("dpsrunstatus"));
        // The failure text is copied into mrpexp, and no later stage writes a detail entry.
        assertEquals("没有找到正确的DPS Site运算。", d.getString("mrpexp"));
        assertTrue(detailServices().isEmpty());
        assertTrue(Store.rows("mrp_caculate_log").isEmpty());
    }

    @Test
    void stopWrittenWhileAStageIsPolledIsNoticed() throws Exception {
        // The MRP run starts in D, so the task keeps polling it until the test writes a stop.
        Host.PARAMS.put("standin.IMRPRunnerApi", "D");
        DynamicObject d = dispatch("PD5");
        // The one-element array carries the exception out of the lambda to this thread.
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
        // While the MRP stage is polled, a lock keyed by the org id exists in the group and entity
        // of AbstractMRPRunner.
        assertTrue(MutexFactory.createDataMutex().getLockInfo(String.valueOf(org), AbstractMRPRunner.MUTEX_GROUP, AbstractMRPRunner.MUTEX_ENTITY).size() > 0);
        DynamicObject stop = reload(d);
        // Setting runstatus to D in the stored dispatch is the stop that the polling loop reads.
        stop.set("runstatus", "D");
        Store.save(stop);
        runner.join(20000);
        // The task ends by throwing a KDException with code TASK_STOPED_BY_USER, spelled as the
        // code has it.
        assertEquals("TASK_STOPED_BY_USER", stopped[0].getErrorCode().getCode());
        assertEquals("D", reload(d).getString("runstatus"));
        assertEquals("D", reload(d).getString("mrprunstatus"));
        // The org's MRP lock is gone after the stop, so the stopped run releases it.
        assertTrue(MutexFactory.createDataMutex().getLockInfo(String.valueOf(org), AbstractMRPRunner.MUTEX_GROUP, AbstractMRPRunner.MUTEX_ENTITY).isEmpty());
    }
}
