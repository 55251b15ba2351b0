package com.caldario.oaid;

/**
 * Stand-in for the OAID library's callback (the device OAID service is not part of this project).
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
