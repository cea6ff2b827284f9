package com.google.zxing.client.android.zxingutils;

/** The source of the scan, from which the Android app launched the scan. */
enum IntentSource {

  /** From a native app. */
  NATIVE_APP_INTENT,

  /** From a product search link. */
  PRODUCT_SEARCH_LINK,

  /** From a ZXing link. */
  ZXING_LINK,

  /** None of the above. */
  NONE
}
