package com.rentavo.m1.eai.adapter;

/**
 * A session opened by an L4 switch's health check; the loops don't log its close.
 */
public abstract class L4SocketListenerNio implements SocketHandlerNio {
}
