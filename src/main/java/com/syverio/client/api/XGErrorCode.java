/*
 * Holds the code the framework passes to the game's callbacks on success.
 */
package com.syverio.client.api;

public class XGErrorCode {
    public static final int SUCCESS = 200;
}
