package com.quarivio.client.kaikai.biz;

/**
 * mark notification cleard
 * */
public class NotificationReadm extends NotificationsGet {

}
