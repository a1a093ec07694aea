/*
 * A BaseWSCommand whose only override supplies a fixed request URL.
 */
package com.telsavio.ws.impl;

import com.telsavio.ws.BaseWSCommand;

public class DummyWSImpl extends BaseWSCommand {

    @Override
    protected String getURL() {
        return "http://google.com";
    }
}
