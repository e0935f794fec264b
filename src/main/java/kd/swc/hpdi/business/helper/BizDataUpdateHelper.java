/*
 * Changes fields on saved business-data entries and returns how many entries were changed. The
 * public methods differ only in the key. changeDepemp keys one change by the old depemp, while the
 * by-id methods key each change by entry id, with either the whole input map or just its count.
 * The shared update loads the bills holding a matching entry, sets the fields and saves every
 * loaded bill back.
 */
package kd.swc.hpdi.business.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BizDataUpdateHelper {

    private static final String ENTRY = "hpdi_bizdatabillent.entryentity";

    public Map<String, Object> changeDepemp(Map<String, Object> param) {
        if (param == null || param.isEmpty())
            return new HashMap<>(1);
        Map<String, Object> fields = Collections.singletonMap("depemp", param.get("newDepempId"));
        // A missing oldDepempId throws NullPointerException when unboxed.
        return update("depemp", Collections.singletonMap(((Number) param.get("oldDepempId")).longValue(), fields));
    }

    public Map<String, Object> updateBizData(List<Map<String, Object>> params) {
        // The entry's own id is set back unchanged with the other keys.
        return updateById(params, UnaryOperator.identity());
    }

    public Map<String, Object> updateBizDataCount(List<Map<String, Object>> params) {
        // Other keys are dropped, so {id, count:4, value:7} changes only count.
        return updateById(params, bizData -> Collections.singletonMap("count", bizData.get("count")));
    }

    private Map<String, Object> updateById(List<Map<String, Object>> params, UnaryOperator<Map<String, Object>> fields) {
        if (params == null || params.isEmpty())
            return new HashMap<>(1);
        Map<Long, Map<String, Object>> changes = new HashMap<>(16);
        for (Map<String, Object> bizData : params) {
            // A repeated id keeps only its last map.
            changes.put(((Number) bizData.get("id")).longValue(), fields.apply(bizData));
        }
        return update("id", changes);
    }

    /** Sets on each entry the fields held under its property's value. */
    private Map<String, Object> update(String property, Map<Long, Map<String, Object>> changes) {
        QFilter[] filters = {new QFilter(ENTRY + "." + property, "in", changes.keySet())};
        DynamicObject[] bizDataBillArr = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query(ENTRY, filters);
        int count = 0;
        for (DynamicObject bizDataBill : bizDataBillArr) {
            for (DynamicObject entry : bizDataBill.getDynamicObjectCollection(ENTRY)) {
                // The long from getLong boxes to Long, so it matches the map's keys. An entry of a
                // loaded bill whose value is not a key is left unchanged.
                Map<String, Object> fields = changes.get(entry.getLong(property));
                if (fields != null) {
                    fields.forEach(entry::set);
                    count++;
                }
            }
        }
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.save(bizDataBillArr);
        return Collections.singletonMap("count", count);
    }
}
