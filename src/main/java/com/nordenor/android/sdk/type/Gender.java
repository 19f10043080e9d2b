/*
 * Gender values for targeting; TargetingParams holds null until one is set.
 */
package com.nordenor.android.sdk.type;

public enum Gender {
    MALE, FEMALE
}
