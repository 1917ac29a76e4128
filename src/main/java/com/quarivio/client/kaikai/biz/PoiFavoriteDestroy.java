/*
 * Parses its reply exactly as PoiFavoriteCreate does, inheriting handler and result.
 */
package com.quarivio.client.kaikai.biz;

public class PoiFavoriteDestroy extends PoiFavoriteCreate {

}
