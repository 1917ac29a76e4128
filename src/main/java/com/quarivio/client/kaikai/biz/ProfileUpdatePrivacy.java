/*
 * Adds nothing to FollowingCreate and reuses its behavior under this name.
 */
package com.quarivio.client.kaikai.biz;

public class ProfileUpdatePrivacy extends FollowingCreate {

}
