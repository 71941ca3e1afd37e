/*
 * Response that holds the bill detail lines; each line is an SBillDetailItem.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 账单明细
 */
public class BillResponse extends ServiceResponse {
    public List<SBillDetailItem> billDetail;
}
