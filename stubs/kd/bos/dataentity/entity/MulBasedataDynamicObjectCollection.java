// Stand-in for the platform's multi-select field: one row per selected item.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
