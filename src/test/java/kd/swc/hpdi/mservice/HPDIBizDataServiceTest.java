/*
 * Checks HPDIBizDataService end to end. Before each test, two bills are saved for a new item
 * group. The helpers turn compact JSON into parameter maps and read the group's bills and
 * first-bill entries back from HPDI_BIZDATABILL_HELPER.
 */
package kd.swc.hpdi.mservice;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import org.junit.Before;
import org.junit.Test;

public class HPDIBizDataServiceTest {
    final HPDIBizDataService service = new HPDIBizDataService();
    /**
     * The store is static and outlives each test, so filtering by this fresh group keeps each test
     * to its own two bills.
     */
    final long group = DataStore.genLongId();
    Object firstEntryId;

    // @ is this test's item group, #n the item 900000000n.
    Map<String, Object> p(String json) {
        // Example: "bizitem:#1" becomes bizitem:9000000001.
        return JSON.parseObject(json.replace("@", "" + group).replace("#", "900000000"));
    }

    Object used(Map<String, Object> params) {
        return service.getUsedBizItemsFromBizItemGroup(params).get("bizItemIdsUsed");
    }

    Set<?> ids(String list) {
        return new HashSet<>((List<?>) p("{a:[" + list + "]}").get("a"));
    }

    DynamicObject[] bills() {
        return HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("", new QFilter[]{new QFilter("bizitemgroup", "=", group)});
    }

    List<Object> entries(String field) {
        return bills()[0].getAll("hpdi_bizdatabillent.entryentity." + field);
    }

    @Before
    public void saveTwoBills() {
        Map<String, Object> saved = service.saveBizData(p("{bizItemGroupId:@,bizDatas:[{depemp:@,bizitem:#1,value:5},{depemp:1,bizitem:#4,value:6}]}"));
        // The entry for #1, with depemp @ and value 5.
        firstEntryId = ((List<?>) saved.get("bizDataIds")).get(0);
        service.saveBizData(p("{bizItemGroupId:@,bizDatas:[{bizitem:#2},{bizitem:#3}]}"));
    }

    @Test
    public void savedItemsAreUsedInBothLists() {
        assertEquals(ids("#1,#2,#3,#4"), used(p("{bizItemGroupId:@}")));
        // With both lists given, only #2, the item in both, is expected.
        assertEquals(ids("#2"), used(p("{bizItemGroupId:@,bizItemIds:[#1,#2],bizItemIdList:[#2,#3]}")));
    }

    @Test
    public void invalidParamsSaveAndFindNothing() {
        assertTrue(service.saveBizData(p("{bizItemGroupId:@,bizDatas:[]}")).isEmpty());
        assertEquals(2, bills().length);
        // A group without bills, a zero id and a non-list bizItemIds each leave bizItemIdsUsed
        // unset.
        assertNull(used(p("{bizItemGroupId:5}")));
        assertNull(used(Collections.singletonMap("bizItemGroupId", 0L)));
        assertNull(used(p("{bizItemGroupId:@,bizItemIds:'#1'}")));
    }

    @Test
    public void syncStripsItemsOfEitherListButNotFromBillsInF() {
        DynamicObject bill = bills()[0];
        // Status F takes the first bill's #1 and #4 out of the used items.
        bill.set("billstatus", "F");
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.save(new DynamicObject[]{bill});
        assertEquals(ids("#2,#3"), used(p("{bizItemGroupId:@}")));
        service.syncBizItemGroupDeleteBizItems(p("{bizItemGroupId:@,bizItemIds:[#1,#2],bizItemIdList:[#3,#4]}"));
        // The F bill keeps #1 and #4, while the other bill loses #2 and #3.
        assertEquals(ids("#1,#4"), new HashSet<>(bills()[0].getAll("mulbizitem.fbasedataid.id")));
        assertTrue(bills()[1].getAll("mulbizitem.fbasedataid.id").isEmpty());
    }

    @Test
    public void changeDepempMovesTheOldOnesEntries() {
        // Only the first entry has depemp @, so one entry moves and the second keeps 1.
        assertEquals(1, service.changeDepemp(p("{oldDepempId:@,newDepempId:9}")).get("count"));
        assertEquals(Arrays.asList(9, 1), entries("depemp"));
    }

    @Test
    public void updatesSetTheirFieldsById() {
        assertEquals(1, service.updateBizData((List) JSON.parseArray("[{id:" + firstEntryId + ",value:8}]")).get("count"));
        // Only count 4 applies and value 7 is ignored, so values stay 8 and 6.
        service.updateBizDataCount((List) JSON.parseArray("[{id:" + firstEntryId + ",count:4,value:7}]"));
        assertEquals(Arrays.asList(8, 6), entries("value"));
        assertEquals(Arrays.asList(4, 0), entries("count"));
    }
}
