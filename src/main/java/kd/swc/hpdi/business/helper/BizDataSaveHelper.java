/*
 * Builds one business-data bill from a parameter map and saves it through HPDI_BIZDATABILL_HELPER,
 * returning the bill id and the generated entry ids. Each input map becomes an entry with a fresh
 * id and count 0. The distinct bizitem values of those entries fill the bill's multi-select item
 * list. The private builder turns alternating names and values into objects.
 */
package kd.swc.hpdi.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.DataStore;

public class BizDataSaveHelper {

    public Map<String, Object> saveBizData(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(2);
        if (params == null || params.isEmpty())
            return result;
        Object bizItemGroupIdObj = params.get("bizItemGroupId");
        Object bizDatasObj = params.get("bizDatas");
        // A missing, zero or non-Long group id (an Integer fails here too), or an empty or
        // non-list bizDatas, returns the empty map before anything is saved.
        if (!(bizItemGroupIdObj instanceof Long) || (Long) bizItemGroupIdObj == 0 || !(bizDatasObj instanceof List) || ((List<?>) bizDatasObj).isEmpty()) {
            return result;
        }
        DynamicObjectCollection entries = new DynamicObjectCollection();
        MulBasedataDynamicObjectCollection mulbizitem = new MulBasedataDynamicObjectCollection();
        for (Map<String, Object> bizData : (List<Map<String, Object>>) bizDatasObj) {
            entries.add(newObject("id", DataStore.genLongId(), "depemp", bizData.get("depemp"), "bizitem", bizData.get("bizitem"), "value", bizData.get("value"), "count", 0));
        }
        // distinct compares with equals, so items #1, #4, #1 give two rows.
        entries.stream().map(entry -> entry.get("bizitem")).distinct().forEach(bizItemId -> mulbizitem.add(newObject("fbasedataid", newObject("id", bizItemId))));
        // Entries sit under hpdi_bizdatabillent.entryentity, the path BizDataUpdateHelper reads
        // back.
        DynamicObject bizDataBill = newObject("id", DataStore.genLongId(), "billstatus", "A", "bizitemgroup", bizItemGroupIdObj,
                "mulbizitem", mulbizitem, "hpdi_bizdatabillent", newObject("entryentity", entries));
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.save(new DynamicObject[]{bizDataBill});
        result.put("billId", bizDataBill.get("id"));
        result.put("bizDataIds", entries.stream().map(entry -> entry.get("id")).collect(Collectors.toList()));
        return result;
    }

    private static DynamicObject newObject(Object... namesAndValues) {
        DynamicObject object = new DynamicObject();
        // An odd number of arguments throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }
}
