/*
 * Stand-in for com.meetup.memcached.Logger, which no registry serves: a named logger whose level
 * (0 debug, 1 info, 2 warn, 3 error, 4 fatal) is set on the matching java.util.logging logger.
 */
package com.meetup.memcached;

import java.util.logging.Level;

public class Logger {

    private static final Level[] LEVELS = {Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE, Level.SEVERE};

    private final java.util.logging.Logger logger;

    private Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void setLevel(int level) {
        logger.setLevel(LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))]);
    }
}
