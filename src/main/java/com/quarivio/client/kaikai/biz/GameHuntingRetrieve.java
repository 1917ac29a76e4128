package com.quarivio.client.kaikai.biz;

/**
 * Inherits all parsing and results from UserSearch without changes.
 */
public class GameHuntingRetrieve extends UserSearch {

}
