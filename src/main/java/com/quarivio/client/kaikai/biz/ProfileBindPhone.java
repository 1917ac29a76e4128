package com.quarivio.client.kaikai.biz;

/**
 * Reply of profile/bindphone: only MessageBase's <message>.
 */
public class ProfileBindPhone extends MessageBase {

}
