/*
 * Declares an empty public class that has no members or behaviour.
 */
package com.jalvitec.kt.rcs.thread;

public class RCSSenderThread {
}
