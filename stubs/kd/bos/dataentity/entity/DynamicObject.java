// Stand-in for the platform's data object: named values, read through dotted paths.
package kd.bos.dataentity.entity;

import java.util.*;

public class DynamicObject {
    private final Map<String, Object> values = new HashMap<>();

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String path) {
        List<Object> found = getAll(path);
        return found.isEmpty() ? null : found.get(0);
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    /** Every value at the path, read through nested objects and each element of a collection. */
    public List<Object> getAll(String path) {
        int dot = path.indexOf('.');
        if (values.containsKey(path) || dot < 0) {
            return Collections.singletonList(values.get(path));
        }
        Object next = values.get(path.substring(0, dot));
        List<Object> found = new ArrayList<>();
        for (Object child : next instanceof DynamicObject ? Collections.singletonList(next) : (Collection<?>) next) {
            found.addAll(((DynamicObject) child).getAll(path.substring(dot + 1)));
        }
        return found;
    }
}
