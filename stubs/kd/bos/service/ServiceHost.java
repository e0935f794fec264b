// Stand-in for the platform's service host: one line "METHOD JSON" in, one JSON result out.
package kd.bos.service;

import com.alibaba.fastjson.JSON;

import java.util.*;

import kd.swc.hpdi.mservice.HPDIBizDataService;
import kd.swc.hpdi.mservice.api.IHPDIBizDataService;

public final class ServiceHost {
    public static void main(String[] args) throws Exception {
        IHPDIBizDataService service = new HPDIBizDataService();
        Scanner in = new Scanner(System.in, "UTF-8");
        while (in.hasNext()) {
            String method = in.next();
            Object params = JSON.parse(in.nextLine());
            Class<?> type = params instanceof List ? List.class : Map.class;
            System.out.println(JSON.toJSONString(IHPDIBizDataService.class.getMethod(method, type).invoke(service, params)));
        }
    }
}
