package com.quarivio.client.kaikai.biz;

/**
 * 删除系统通知
 * */
public class NotificationDestroy extends NotificationNew {

}
