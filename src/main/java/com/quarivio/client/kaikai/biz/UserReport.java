/*
 * Inherits all behavior from MessageBase unchanged and declares no members of its own.
 */
package com.quarivio.client.kaikai.biz;

public class UserReport extends MessageBase {

}
