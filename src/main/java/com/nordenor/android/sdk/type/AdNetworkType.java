/*
 * Names the network an adapter serves; the value appears in the adapter's error log.
 */
package com.nordenor.android.sdk.type;

public enum AdNetworkType {
    MO_PUB
}
