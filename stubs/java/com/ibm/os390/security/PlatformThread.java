/*
 * Stand-in for the z/OS host class com.ibm.os390.security.PlatformThread, which no registry
 * serves: only the member this project calls, answered from the process's user.
 */
package com.ibm.os390.security;

public class PlatformThread {

    private PlatformThread() {
    }

    /**
     * @return the user that the process runs as, upper-cased as z/OS user ids are
     */
    public static String getUserName() {
        return System.getProperty("user.name").toUpperCase();
    }
}
