package store.q05.diag.diag

/**
 * File-private, so this tag is visible only within this file.
 */
private const val TAG = "Q05Diag"
