/*
 * Inherits UserSearch's users-list parsing unchanged and declares no members of its own.
 */
package com.quarivio.client.kaikai.biz;

public class UserFollower extends UserSearch {

}
