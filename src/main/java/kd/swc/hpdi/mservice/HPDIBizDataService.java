/*
 * Implements the business-data service by looking up and editing business-data bills through the
 * shared HPDIDataServiceHelper query helpers. Two methods do their own work: one reports which
 * items of an item group are used by bill entries, and the other strips items from each bill's
 * multi-select item field and saves the bills. The remaining methods pass their parameters
 * straight to a fresh save or update helper. No state is shared between calls apart from the
 * logger.
 */
package kd.swc.hpdi.mservice;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.swc.hpdi.business.helper.BizDataSaveHelper;
import kd.swc.hpdi.business.helper.BizDataUpdateHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.mservice.api.IHPDIBizDataService;

public class HPDIBizDataService implements IHPDIBizDataService {

    private static final Log logger = LogFactory.getLog(HPDIBizDataService.class);

    /**
     * Property path to the business item on a bill entry; it is both the filter field and the only
     * selected column, so each query row holds one item id.
     */
    private static final String SELECT_PROPERTIES = "hpdi_bizdatabillent.entryentity.bizitem";

    /**
     * Returns an empty map on any invalid input or when no match is found, and otherwise returns
     * the echoed inputs plus the set of used item ids.
     */
    @Override
    public Map<String, Object> getUsedBizItemsFromBizItemGroup(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(5);
        if (params == null || params.isEmpty())
            return result;
        Object bizItemGroupIdObj = params.get("bizItemGroupId");
        Object bizItemIdsObj = params.get("bizItemIds");
        Object bizItemIdList = params.get("bizItemIdList");
        logger.info("HPDIBizDataService.getUsedBizItemsFromBizItemGroup bizItemGroupId：{}, toBeQueryBizItemIds: {}, bizItemIdList: {}", bizItemGroupIdObj, bizItemIdsObj, bizItemIdList);

        // The group id must be a non-zero Long, so an Integer 5 or a Long 0 returns the empty map.
        if (!(bizItemGroupIdObj instanceof Long) || (Long) bizItemGroupIdObj == 0) {
            return result;
        }
        Long bizItemGroupId = (Long) bizItemGroupIdObj;
        QFilter filter = new QFilter("bizitemgroup", "=", bizItemGroupId);
        // Bills whose billstatus is F are never counted as using an item.
        filter.and("billstatus", "!=", "F");
        if (bizItemIdsObj != null) {
            JSONArray bizItemIdsJson;
            try {
                // A value that is not a JSONArray throws ClassCastException here, which returns
                // the empty map instead of querying without this condition.
                bizItemIdsJson = (JSONArray) bizItemIdsObj;
            } catch (Exception exception) {
                return result;
            }
            filter.and(SELECT_PROPERTIES, "in", bizItemIdsJson.toArray());
        }
        // When both lists are given, the two in-conditions are joined with and, so ids [1,2] and
        // [2,3] only match item 2.
        if (bizItemIdList instanceof List) {
            filter.and(SELECT_PROPERTIES, "in", bizItemIdList);
        }
        DynamicObjectCollection bizDataBillQueryResult = HPDIDataServiceHelper.HPDI_BIZDATABILLQUERY_HELPER.queryOriginalCollection(SELECT_PROPERTIES, new QFilter[]{filter});
        if (CollectionUtils.isEmpty(bizDataBillQueryResult)) {
            return result;
        }
        // One row comes back per matching entry, so the set collapses an item used on several
        // bills into a single id.
        Set<Long> bizItemIdsUsed = new HashSet<>(16);
        for (DynamicObject bizDataBillObj : bizDataBillQueryResult) {
            bizItemIdsUsed.add(bizDataBillObj.getLong(SELECT_PROPERTIES));
        }
        // Inputs are echoed back unchanged so the caller can pair the answer with its request.
        result.put("bizItemGroupId", bizItemGroupIdObj);
        result.put("bizItemIds", bizItemIdsObj);
        result.put("bizItemIdList", bizItemIdList);
        result.put("bizItemIdsUsed", bizItemIdsUsed);
        return result;
    }

    /**
     * Always returns an empty map, even after bills are changed and saved.
     */
    @Override
    public Map<String, Object> syncBizItemGroupDeleteBizItems(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(5);
        if (params == null || params.isEmpty())
            return result;
        Object bizItemGroupIdObj = params.get("bizItemGroupId");
        Object bizItemIdsObj = params.get("bizItemIds");
        Object bizItemIdList = params.get("bizItemIdList");
        logger.info("HPDIBizDataService.syncBizItemGroupDeleteBizItems bizItemGroupId：{}, toBeQueryBizItemIds: {}, bizItemIdList: {}", bizItemGroupIdObj, bizItemIdsObj, bizItemIdList);
        if (!(bizItemGroupIdObj instanceof Long) || (Long) bizItemGroupIdObj == 0) {
            return result;
        }
        Long bizItemGroupId = (Long) bizItemGroupIdObj;
        QFilter filter = new QFilter("bizitemgroup", "=", bizItemGroupId);
        // Collects ids from both inputs for the removal test: the filter joins them with and, but
        // removal checks against their union.
        List<Long> bizItemIdsToRemove = new ArrayList<>(10);
        JSONArray bizItemIdsJson = null;
        if (bizItemIdsObj != null) {
            try {
                bizItemIdsJson = (JSONArray) bizItemIdsObj;
            } catch (Exception exception) {
                return result;
            }
            // Copies the JSON ids as Long values so that contains below can compare them with the
            // boxed ids read from each bill.
            bizItemIdsToRemove.addAll(Arrays.asList(bizItemIdsJson.toArray(new Long[0])));
            filter.and("mulbizitem.fbasedataid.id", "in", bizItemIdsJson.toArray());
        }
        if (bizItemIdList instanceof List) {
            bizItemIdsToRemove.addAll((List<Long>) bizItemIdList);
            filter.and("mulbizitem.fbasedataid.id", "in", bizItemIdList);
        }
        filter.and("billstatus", "!=", "F");
        DynamicObject[] bizDataBillArr = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("mulbizitem", new QFilter[]{filter});
        if (ArrayUtils.isEmpty(bizDataBillArr)) {
            return result;
        }
        // Removing through the iterator drops matching items from each bill's multi-select
        // collection while it is being walked.
        for (DynamicObject bizDataBill : bizDataBillArr) {
            MulBasedataDynamicObjectCollection mulbizitem = (MulBasedataDynamicObjectCollection) bizDataBill.getDynamicObjectCollection("mulbizitem");
            Iterator<DynamicObject> it = mulbizitem.iterator();
            while (it.hasNext()) {
                DynamicObject bizItem = it.next();
                if (bizItemIdsToRemove.contains(bizItem.getLong("fbasedataid.id"))) {
                    it.remove();
                }
            }
        }
        // Every fetched bill is saved in one batch, including any bill where no item was removed.
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.save(bizDataBillArr);
        logger.info("HPDIBizDataService.syncBizItemGroupDeleteBizItems bizDataBillArr.length：{}", bizDataBillArr.length);
        return result;
    }

    @Override
    public Map<String, Object> saveBizData(Map<String, Object> params) {
        // A new helper is built on every call, so this service keeps no state between calls.
        BizDataSaveHelper serviceHelper = new BizDataSaveHelper();
        return serviceHelper.saveBizData(params);
    }

    @Override
    public Map<String, Object> changeDepemp(Map<String, Object> param) {
        // Delegates unchanged to a new BizDataUpdateHelper, whose map becomes the result.
        BizDataUpdateHelper bizDataHelper = new BizDataUpdateHelper();
        return bizDataHelper.changeDepemp(param);
    }

    @Override
    public Map<String, Object> updateBizData(List<Map<String, Object>> params) {
        // Takes a list of parameter maps, unlike the single-map methods, and passes it unchanged.
        BizDataUpdateHelper bizDataHelper = new BizDataUpdateHelper();
        return bizDataHelper.updateBizData(params);
    }

    @Override
    public Map<String, Object> updateBizDataCount(List<Map<String, Object>> params) {
        // Also passes the list unchanged to a new update helper and returns its map.
        BizDataUpdateHelper bizDataHelper = new BizDataUpdateHelper();
        return bizDataHelper.updateBizDataCount(params);
    }

}
