// J16: purchase forecast entries published, then unpublished, through the operation helper; the caller saves.
package kd.mmc.mrp.example;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Store;
import kd.mmc.mrp.common.result.PurForecastOperationPram;
import kd.mmc.mrp.common.result.PurForecastOperationResult;
import kd.mmc.mrp.formplugin.forecast.operate.PurForecastOperate;

/**
 * Runs PurForecastOperate on three forecast entries in different states, then prints the operation
 * result and the entry fields after each run.
 */
public class PurForecastOperateExample {
    public static void run() {
        Store.reset();
        DynamicObject bill = Store.newObject("mrp_pur_fctdata");
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        // Each pair is ispublished then issplited. The three entries are unpublished and not
        // split, unpublished and split, and already published.
        String[][] states = {{"0", "N"}, {"0", "Y"}, {"1", "N"}};
        Map<Object, String> billnoMap = new HashMap<>();
        for (String[] s : states) {
            DynamicObject e = entries.addNew();
            e.set("ispublished", s[0]);
            e.set("issplited", s[1]);
            // billnoMap.size() is read before put, so the three entries are mapped in order to
            // M-0, M-1 and M-2.
            billnoMap.put(e.getPkValue(), "M-" + billnoMap.size());
        }
        Store.save(bill);
        // Takes the ids after the save, in entry order; both operations are run on the same three
        // ids.
        List<Object> ids = Arrays.asList(entries.get(0).getPkValue(), entries.get(1).getPkValue(), entries.get(2).getPkValue());

        // The release parameter passes 7L twice, and unrelease below passes null, null and 8L. The
        // printed publisher and lastmodifier ids show where each value ends up.
        PurForecastOperationResult released = PurForecastOperate.execute("release", billnoMap, ids,
                new PurForecastOperationPram(7L, new Date(), 7L, new Date(), "未发布", "发布"));
        print("release", released);
        // The caller saves the changed entries.
        bill.set("entryentity", released.getEntries());
        // Unrelease runs on the same ids, so the stored entries hold release's changes before it
        // starts.
        Store.save(bill);
        print("unrelease", PurForecastOperate.execute("unrelease", billnoMap, ids,
                new PurForecastOperationPram(null, null, 8L, new Date(), "已发布", "取消发布")));
    }

    /**
     * Prints the bill count and the successful pk ids, then each error message as a warning. After
     * that it prints each returned entry's pk, ispublished flag, publisher id and lastmodifier id.
     */
    private static void print(String opKey, PurForecastOperationResult result) {
        OperationResult r = result.getOperationResult();
        System.out.println("-- " + opKey + ": bills " + r.getBillCount() + ", success " + r.getSuccessPkIds());
        r.getAllErrorInfo().forEach(e -> System.out.println("warning       " + e.getMessage()));
        for (DynamicObject e : result.getEntries()) {
            System.out.println("entry         " + e.getPkValue() + " ispublished=" + e.getString("ispublished")
                    + " publisher=" + e.get("publisher.id") + " lastmodifier=" + e.get("lastmodifier.id"));
        }
    }
}
