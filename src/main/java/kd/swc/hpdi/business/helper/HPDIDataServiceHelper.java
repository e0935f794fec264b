package kd.swc.hpdi.business.helper;

import kd.bos.orm.DataStore;

/**
 * Both helpers serve the business-data bill, hpdi_bizdatabill.
 */
public class HPDIDataServiceHelper {

    public static final DataStore HPDI_BIZDATABILL_HELPER = new DataStore();

    public static final DataStore HPDI_BIZDATABILLQUERY_HELPER = HPDI_BIZDATABILL_HELPER;
}
