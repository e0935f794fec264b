/*
 * Declares the business-data service: finding and removing an item group's business items, saving
 * a bill, and three updates of saved entries, each returning a map.
 */
package kd.swc.hpdi.mservice.api;

import java.util.List;
import java.util.Map;

public interface IHPDIBizDataService {
    Map<String, Object> getUsedBizItemsFromBizItemGroup(Map<String, Object> params);

    Map<String, Object> syncBizItemGroupDeleteBizItems(Map<String, Object> params);

    Map<String, Object> saveBizData(Map<String, Object> params);

    Map<String, Object> changeDepemp(Map<String, Object> param);

    Map<String, Object> updateBizData(List<Map<String, Object>> params);

    Map<String, Object> updateBizDataCount(List<Map<String, Object>> params);
}
