/*
 * Reuses FollowingCreate's parsing, so the reply's user_concise becomes getUserConcise().
 */
package com.quarivio.client.kaikai.biz;

public class FollowingDestroy extends FollowingCreate {
    
}
