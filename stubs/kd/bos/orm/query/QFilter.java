// Stand-in for the platform's query filter: conditions =, != and in, joined by and.
package kd.bos.orm.query;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    /** Each condition holds for the value given for its path, or else for some value at its path. */
    public boolean test(DynamicObject object, String path, Object value) {
        return conditions.stream().allMatch(c -> (c[0].equals(path) ? Collections.singletonList(value) : object.getAll((String) c[0]))
                .stream().anyMatch(v -> holds(c, v)));
    }

    private static boolean holds(Object[] condition, Object value) {
        if ("in".equals(condition[1])) {
            Collection<?> in = condition[2] instanceof Object[] ? Arrays.asList((Object[]) condition[2]) : (Collection<?>) condition[2];
            return in.stream().anyMatch(item -> same(item, value));
        }
        return "=".equals(condition[1]) == same(condition[2], value);
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? ((Number) a).longValue() == ((Number) b).longValue() : Objects.equals(a, b);
    }
}
