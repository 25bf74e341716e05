package com.qq.ads.constant;

/**
 * The result of the last ad load: none yet, filled, or not filled.
 */
public enum AdLastStatus {
    LAST_DEFAULT,
    LAST_LOADED,
    LAST_NO_FILL
}
