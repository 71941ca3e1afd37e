package com.quanevan.tyty.common.provider.table;

/**
 * 书的附加信息（以 JSON 保存）：一个整数值和一个标志。
 */
public class ExtraJson {
    public int value;
    public boolean flag;
}
