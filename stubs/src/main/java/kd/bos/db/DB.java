// Stand-in for the host platform's database access. Only the statements this project runs are understood:
// "update <table> set <column> = '<value>' where <column> = ?", applied to the store's records of the entity the
// table holds (table T_SCH_TASK: entity sch_task; a column fxxx: field xxx).
package kd.bos.db;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public class DB {
    private static final Pattern UPDATE = Pattern.compile(
        "update\\s+t_(\\w+)\\s+set\\s+f(\\w+)\\s*=\\s*'([^']*)'\\s+where\\s+f(\\w+)\\s*=\\s*\\?", Pattern.CASE_INSENSITIVE);

    public static int execute(DBRoute route, String sql, Object[] params) {
        Matcher m = UPDATE.matcher(sql.trim());
        if (!m.matches()) {
            throw new UnsupportedOperationException("statement not understood by the stand-in: " + sql);
        }
        String entity = m.group(1).toLowerCase();
        String where = m.group(4).toLowerCase();
        // A reference field's column is its name and "id" (fjobid: the field job).
        if (where.endsWith("id") && Store.newObject(entity).getDataEntityType().getRefEntity(where.substring(0, where.length() - 2)) != null) {
            where = where.substring(0, where.length() - 2);
        }
        int n = 0;
        for (DynamicObject row : Query.records(entity, new QFilter[] {new QFilter(where, "=", params[0])})) {
            row.set(m.group(2).toLowerCase(), m.group(3));
            Store.save(row);
            n++;
        }
        return n;
    }
}
