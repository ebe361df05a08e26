/*
 * Gives stat code wall-clock milliseconds through one static method.
 */
package com.mellador.stat.utils;

/**
 * 时间来源
 */
public class TimeProvider {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
