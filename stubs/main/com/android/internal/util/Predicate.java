// Stand-in for the device's com.android.internal.util.Predicate: Android SDK 35 (the Robolectric host)
// no longer has it, while Fresco 1.8.1's memory caches and ImagePipeline are built on it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
