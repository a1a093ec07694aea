package com.telsavio.ws;

public interface WSCommand {

    /**
     * A WSCommand can be executed in two ways, via method overloading:
     * 1. execute() runs the command itself
     * 2. execute(String) works on a response string that is already available, e.g. from a cache
     */

    public void setParameter(String paramName, Object value);

    public boolean execute();

    public boolean execute(String result);

    public String status();

    /**
     * WSCacheDecorator reads "_save" and "_response" after a successful execute().
     */
    public Object getResult(String resultName);

}
