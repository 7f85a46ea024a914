/*
 * Stand-in for JavaCPP's Pointer, as far as the JavaCV stand-in needs it: instead of an address in
 * native memory it holds the Java object (an org.bytedeco OpenCV object or plain values) that plays
 * that memory.
 */
package com.googlecode.javacpp;

public class Pointer {
    private final Object address;

    public Pointer(Object address) {
        this.address = address;
    }

    public Pointer(Pointer p) {
        this(p == null ? null : p.address);
    }

    public Object address() {
        return address;
    }

    public boolean isNull() {
        return address == null;
    }
}
