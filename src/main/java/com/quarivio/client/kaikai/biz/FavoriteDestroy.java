/*
 * Adds nothing to StatusAction; all its behavior comes from there.
 */
package com.quarivio.client.kaikai.biz;

public class FavoriteDestroy extends StatusAction {

}
