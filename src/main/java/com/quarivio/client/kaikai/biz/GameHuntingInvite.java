package com.quarivio.client.kaikai.biz;

/**
 * Inherits all parsing and results from NotificationNew without changes.
 */
public class GameHuntingInvite extends NotificationNew {

}
