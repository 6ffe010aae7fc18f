/*
 * Stand-in for the legacy AdMob SDK, which no package registry serves: an ad, as the
 * listener's callbacks name it.
 */
package com.google.ads;

public interface Ad {
}
