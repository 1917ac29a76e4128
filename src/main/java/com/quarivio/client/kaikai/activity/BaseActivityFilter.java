/*
 * Empty subclass of BaseActivity that adds no members or behavior of its own.
 */
package com.quarivio.client.kaikai.activity;

public class BaseActivityFilter extends BaseActivity
{
}
