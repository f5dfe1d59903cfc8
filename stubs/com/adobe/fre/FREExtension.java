/*
 * Stand-in for Adobe AIR's native-extension API (com.adobe.fre), not the real runtime.
 */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String extensionId);

    void dispose();
}
