/*
 * App Startup initializer that sets up XLogger with the context it is given. It declares no
 * dependencies, so no other initializer has to run first.
 */
package com.fenlarix.tigoenglish.student.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Sets up XLogger through App Startup.
 */
public class XLogInitializer implements Initializer<Void> {

    @NonNull
    @Override
    public Void create(@NonNull Context context) {
        // XLogger.init can be called again with the same context without harm, since it returns
        // early when the log directory is unchanged.
        XLogger.init(context);
        // There is no result for other initializers to use.
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list means this initializer waits on no other initializer.
        return Collections.emptyList();
    }
}
