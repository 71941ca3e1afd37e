/*
 * Serializable order request: new items, the items held before, a note and two staff ids; both
 * lists start empty rather than null.
 */
package com.quanevan.service.order.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 下一个订单的参数：购买的各项、原有的各项、说明和经办人。
 */
public class SOrderArgu implements Serializable {
    public List<SOrderInfo> orderInfos = new ArrayList<>();
    /**
     * Items the student held before this order.
     */
    public List<SOrderInfo> sourceOrderInfos = new ArrayList<>();
    public String desc;
    /** 经办人 */
    public String handlingUserId;
    /** 业绩归属人 */
    public String performanceUserId;
}
