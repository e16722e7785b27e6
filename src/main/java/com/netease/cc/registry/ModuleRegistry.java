/*
 * Records the names of started modules in a set.
 */
package com.netease.cc.registry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The names of the modules that were started.
 */
public final class ModuleRegistry {

    /**
     * Copy-on-write set: a duplicate name is kept once, and adds from any thread need no outside
     * lock.
     */
    private static final Set<String> mModules = new CopyOnWriteArraySet<>();

    public static void register(String module) {
        mModules.add(module);
    }
}
