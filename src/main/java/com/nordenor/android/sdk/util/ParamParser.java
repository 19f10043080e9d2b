/*
 * Holds one native ad's targeting params. The value is null until setTargetingParams is called,
 * and it is kept by reference, so later changes to the object are seen here.
 */
package com.nordenor.android.sdk.util;

import com.nordenor.android.sdk.type.TargetingParams;

/** The parameters of a native ad that are handed on to the networks. */
public class ParamParser {
    private TargetingParams targetingParams;

    public TargetingParams getTargetingParams() {
        return targetingParams;
    }

    public void setTargetingParams(TargetingParams targetingParams) {
        this.targetingParams = targetingParams;
    }
}
