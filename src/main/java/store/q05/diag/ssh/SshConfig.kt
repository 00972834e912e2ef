/*
 * Holds the mutable settings that the SSH side reads: the target host and credentials, time and
 * size limits, and one shell command or path per diagnostic. The no-argument @Inject constructor
 * lets the injector build it with these defaults. Any holder of the instance can change a field
 * before its next use.
 */
package store.q05.diag.ssh

import javax.inject.Inject
import net.schmizz.sshj.transport.verification.HostKeyVerifier
import net.schmizz.sshj.transport.verification.PromiscuousVerifier

/**
 * Settings of the Linux side: where its SSH server is, how long to wait, and the commands and paths
 * that each tab runs there. All are vars, so a run can point them elsewhere.
 */
class SshConfig @Inject constructor() {
    var host = "192.168.100.1"
    var port = 22
    var user = "root"
    var password = ""
    var connectTimeoutMs = 5_000
    var commandTimeoutMs = 15_000
    /**
     * 256 * 1024 = 262,144 bytes; AppTest expects a far longer output to be cut to exactly this
     * many characters.
     */
    var outputMaxBytes = 256 * 1024
    /** The head unit's host key is not known in advance, so any key is accepted. */
    var hostKeyVerifier: HostKeyVerifier = PromiscuousVerifier()

    var cmdUname = "uname -a"
    var cmdDf = "df -h"
    var cmdMount = "mount"
    var cmdUptime = "uptime"
    var cmdMeminfo = "cat /proc/meminfo"

    var cmdIpAddr = "ip addr show"
    var cmdSsTlnp = "ss -tlnp"
    var cmdResolv = "cat /etc/resolv.conf"
    var cmdPingGw = "ping -c 3 192.168.100.1"
    var cmdPingExt = "ping -c 3 8.8.8.8"

    var cmdLsTbox = "ls -la /tbox"
    var cmdLsVarUpdate = "ls -la /var/update"
    var cmdLsData = "ls -la /data"
    var cmdLsSystem = "ls -la /system"

    /** Buttons: the input device list, the folder of the eventN files and how one is read. */
    var cmdInputDevices = "cat /proc/bus/input/devices"
    var inputDir = "/dev/input"
    /**
     * A format string whose %s takes an event file's path, so with the default inputDir "cat %s"
     * becomes "cat /dev/input/event0".
     */
    var cmdReadInput = "cat %s"
    /** Pedal and battery telemetry: a log of key=value lines. */
    var telemetryLog = "/data/log/telemetry.log"

    /** Dev tools: the backlight folder (one sub-folder per backlight). */
    var backlightDir = "/sys/class/backlight"
}
