package com.install4j.buildtools;

/**
 * The task's configuration cannot be turned into a command line.
 */
public class InvalidConfigException extends Exception {

    public InvalidConfigException(String message) {
        super(message);
    }
}
