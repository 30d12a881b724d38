// Stand-in helper shared by the remote engine stand-ins of this package (not an engine itself, not rebuilt): a run
// one of them starts is a record in the store (standin_remoterun, or the engine's own log entity) with the service,
// its argument, a number and a status, and the engine answers the run's status from that record. Runs end at once
// with the engine's done status, unless the parameter "standin.<service>" gives another one ("" = start nothing);
// a test then finishes or fails a run by changing its record.
package kd.bos.standin.remote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

final class RemoteRuns {
    static final String ENTITY = "standin_remoterun";

    private RemoteRuns() {
    }

    /** The status a new run of the service gets. */
    static String newStatus(String service, String done) {
        return String.valueOf(Host.PARAMS.getOrDefault("standin." + service, done));
    }

    /** Records a run of the service for the argument; null when the engine starts nothing. */
    static DynamicObject start(String entity, String service, Object arg, String done) {
        String status = newStatus(service, done);
        if (status.isEmpty()) {
            Host.LOG.add(service + " started nothing for " + arg);
            return null;
        }
        long id = Store.genLongId();
        String line = service + " run LOG" + id + " for " + arg + ": status " + status;
        Host.LOG.add(line);
        return Store.insert(entity, "id", id, "number", "LOG" + id, "service", service, "arg", String.valueOf(arg),
            "status", status, "log", line);
    }

    /** The latest run of the service whose field holds the value, or null. */
    static DynamicObject find(String service, String field, Object value) {
        DynamicObject found = null;
        for (DynamicObject run : Store.rows(ENTITY)) {
            if (service.equals(run.getString("service")) && String.valueOf(value).equals(run.getString(field))) {
                found = run;
            }
        }
        return found;
    }

    /** The status of the service's run with that number, "" when there is none. */
    static String status(String service, String number) {
        DynamicObject run = find(service, "number", number);
        return run == null ? "" : run.getString("status");
    }

    static String number(DynamicObject run) {
        return run == null ? "" : run.getString("number");
    }
}
