/*
 * Stand-in for Adobe AIR's native-extension API (com.adobe.fre), not the real runtime: an
 * FREObject here holds a string value, the only kind that the extension passes.
 */
package com.adobe.fre;

public class FREObject {
    private final String value;

    protected FREObject(String value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public String getAsString() {
        return value;
    }
}
