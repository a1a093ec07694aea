/*
 * Static helpers that resolve a WSCommand bound under a name in a Guice injector, given directly
 * or taken from the RoboApplication behind a Context, optionally wrapped in a WSCacheDecorator.
 */
package com.telsavio.ws;

import android.content.Context;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import roboguice.application.RoboApplication;

public class WSFactory {

    public static WSCommand getCommand(Injector injector, String name) {
        WSCommand cmd = injector.getInstance(Key.get(WSCommand.class, Names.named(name)));
        return cmd;
    }

    public static WSCommand getCommand(Context context, String name) {
        // The cast requires the application object itself, not an Activity or other Context.
        RoboApplication app = (RoboApplication) context;
        WSCommand cmd = app.getInjector().getInstance(Key.get(WSCommand.class, Names.named(name)));
        return cmd;
    }

    public static WSCommand getCacheDecoratedCommand(Context context, String name, String synchronizerName) {
        RoboApplication app = (RoboApplication) context;
        WSCommand decoratedCmd = app.getInjector().getInstance(Key.get(WSCommand.class, Names.named(name)));
        WSCacheDecorator cacheDecorator = app.getInjector().getInstance(WSCacheDecorator.class);
        // The application must also implement NetSenseService; synchronizerName becomes the cache
        // directory.
        cacheDecorator.init((NetSenseService) app, decoratedCmd, synchronizerName);
        return cacheDecorator;
    }
}
