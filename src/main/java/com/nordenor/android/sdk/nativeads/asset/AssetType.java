/*
 * Keys of the adapter's image and text maps; RATING is stored as text.
 */
package com.nordenor.android.sdk.nativeads.asset;

public enum AssetType {
    ICON_IMAGE, MAIN_IMAGE, TITLE_TEXT, DESCRIPTION_TEXT, CALL_TO_ACTION_TEXT, RATING, PRIVACY_ICON_IMAGE
}
