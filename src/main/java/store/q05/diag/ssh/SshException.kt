package store.q05.diag.ssh

/** A failed SSH connection, command or stream. */
class SshException(message: String, cause: Throwable? = null) : Exception(message, cause)
