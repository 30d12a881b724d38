// Stand-in for the host platform's transaction handle; the in-memory store has no transactions to end.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
