/*
 * One bill line with service period, amount, payment date and payment status, where 0 means
 * unpaid.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 账单的一条：服务期、金额、支付状态（0 未支付）
 */
public class SBillDetailItem implements Serializable {
    /**
     * Field names match the server's snake_case keys, so they must not be renamed without changing
     * the parsing.
     */
    public String start_date;
    public String end_date;
    public String money;
    public int status;
    public String pay_date;
}
