// Stand-in for the platform's data helper of one entity: its objects stay in memory for the run.
package kd.bos.orm;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {
    // 13 digits, so that JSON gives ids back as longs.
    private static long nextId = 1_000_000_000_000L;
    private final Map<Object, DynamicObject> objects = new LinkedHashMap<>();

    public static long genLongId() {
        return nextId++;
    }

    public void save(DynamicObject[] saved) {
        for (DynamicObject object : saved) {
            objects.put(object.get("id"), object);
        }
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return objects.values().stream().filter(object -> Arrays.stream(filters).allMatch(f -> f.test(object, null, null))).toArray(DynamicObject[]::new);
    }

    /** Rows keyed by the select path, one per value there that meets the filters. */
    public DynamicObjectCollection queryOriginalCollection(String selectPath, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject object : objects.values()) {
            for (Object value : object.getAll(selectPath)) {
                if (Arrays.stream(filters).allMatch(f -> f.test(object, selectPath, value))) {
                    DynamicObject row = new DynamicObject();
                    row.set(selectPath, value);
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
