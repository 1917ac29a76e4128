package com.quarivio.client.kaikai.biz;

/**
 * 操作的对象不存在
 * */
public class NoneObjectException extends Exception {
}
