/*
 * Three display strategies: a normal one, more display and less display.
 */
package com.soldaren.common.advertisement;

public enum EAdDisplayStrategy {
    NORMAL,
    MORE_DISPLAY,
    LESS_DISPLAY,
}
