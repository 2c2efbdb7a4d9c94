package com.rentavo.m1.ipc;

/** Only declared as a field type by the MO classes; never used. */
public class NonstopQ {
}
