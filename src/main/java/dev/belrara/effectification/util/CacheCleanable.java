/*
 * Implemented by the effect-instance mixin so its conversion cache can be reset through a plain
 * interface.
 */
package dev.belrara.effectification.util;

public interface CacheCleanable {
    void effectification$clearCache();
}
