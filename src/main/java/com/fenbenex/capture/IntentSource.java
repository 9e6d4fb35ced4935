package com.fenbenex.capture;

/**
 * Encapsulates the source of the barcode decoding activity.
 */
enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * NONE is the value for a decoding session from none of the three sources above.
   */
  NONE
}
