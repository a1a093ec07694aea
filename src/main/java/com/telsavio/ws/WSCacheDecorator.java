/*
 * Wraps another WSCommand so that, while the NetSenseService reports the device offline, the
 * newest response cached under a directory is replayed through the wrapped command's
 * execute(String). Online, it runs the wrapped command and stores its "_response" string when the
 * command's "_save" result is true. The save timestamp is kept locally and shadows wrapped results
 * of the same name.
 */
package com.telsavio.ws;

import android.util.Log;

import com.google.inject.Inject;
import com.telsavio.carstatuscheck.cache.CacheService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WSCacheDecorator implements WSCommand {

    private WSCommand decoratedCmd;
    private HashMap<String, Object> resultMap;
    private NetSenseService senseService;
    private CacheService cacheService;
    private String directory;

    @Inject
    public WSCacheDecorator(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    /**
     * Must run before any other method, since the result map, online check, wrapped command and
     * directory are assigned only here; calling it again clears earlier results.
     */
    public void init(NetSenseService service, WSCommand decoratedCmd, String directory) {
        this.resultMap = new HashMap<String, Object>();
        this.senseService = service;
        this.decoratedCmd = decoratedCmd;
        this.directory = directory;
    }

    @Override
    public void setParameter(String paramName, Object value) {
        decoratedCmd.setParameter(paramName, value);
    }

    @Override
    public boolean execute() {
        boolean success = false;
        if (!senseService.isDeviceOnline()) {
            success = tryFromCache();
        } else {
            success = decoratedCmd.execute();
            // The null check precedes the unboxing cast, so commands that never set "_save" are
            // not saved and do not fail here.
            if (success && (decoratedCmd.getResult("_save") != null && (Boolean) decoratedCmd.getResult("_save"))) {
                long timestamp = cacheService.saveString(directory, (String) decoratedCmd.getResult("_response"));
                resultMap.put("_timestamp", timestamp);
            }
        }
        return success;
    }

    private boolean tryFromCache() {
        Log.d(getClass().getName(), "Trying from cache");
        boolean success = true;
        // With no entries there is nothing to replay, so the wrapped command is never invoked.
        if (cacheService.getEntryCount(directory) < 1) {
            success = false;
        } else {
            // use the newest cached entry
            ArrayList<Long> timestamps = cacheService.getTimestamps(directory);
            Long[] timestampArr = new Long[timestamps.size()];
            timestamps.toArray(timestampArr);
            // The ascending sort leaves the newest entry last, e.g. [5, 12, 9] becomes [5, 9, 12]
            // and 12 is read.
            Arrays.sort(timestampArr);
            long timestamp = timestampArr[timestampArr.length - 1];
            String result = cacheService.getEntryAsString(directory, timestamp);
            success = decoratedCmd.execute(result);
        }
        return success;
    }

    @Override
    public String status() {
        return decoratedCmd.status();
    }

    @Override
    public Object getResult(String resultName) {
        // Local results such as "_timestamp" take priority over the wrapped command's results.
        return (resultMap.containsKey(resultName) ? resultMap.get(resultName) : decoratedCmd.getResult(resultName));
    }

    @Override
    public boolean execute(String result) {
        return decoratedCmd.execute(result);
    }
}
