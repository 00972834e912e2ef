package store.q05.diag.diag

/**
 * Because this is private at top level, only code in this file can see it.
 */
private const val TAG = "Q05Diag"
