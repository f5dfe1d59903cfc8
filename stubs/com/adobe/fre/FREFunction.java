/*
 * Stand-in for Adobe AIR's native-extension API (com.adobe.fre), not the real runtime.
 */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
