package com.quarivio.client.kaikai.biz;

/**
 * Reply of poi/checkin, parsed by PoiCheckin2 (the same endpoint).
 */
public class PoiCheckin extends PoiCheckin2 {

}
