// Stand-in for the host platform's transactions: the work inside runs outside any transaction.
package kd.bos.db.tx;

public class TX {
    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
