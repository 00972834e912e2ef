package store.q05.diag.dev

/**
 * One dev tool step: its [name] for the log, and [run], which does it and returns what it reports,
 * or throws when it fails.
 */
class DevAction(val name: String, val run: suspend () -> String)
