/*
 * Stand-in for the head unit's Linux side (its SSH server on the car's network): a real SSH server
 * (Apache MINA sshd) on 127.0.0.1, password auth, each command run by /bin/sh on this machine, over a
 * folder tree that it makes under [root]: the four listed folders, an input device list naming two
 * devices with their event files (one of 24-byte, one of 16-byte records), a telemetry log and two
 * backlights.
 */
package store.q05.diag.stubs

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.command.CommandFactory
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory
import store.q05.diag.ssh.SshConfig

class LinuxSide(dir: File) : AutoCloseable {
    val root: File = dir.absoluteFile
    private val server = SshServer.setUpDefaultServer()

    init {
        root.deleteRecursively()
        listOf("tbox/modules", "var/update", "data/app", "system/bin").forEach { File(root, it).mkdirs() }
        write("tbox/tbox.conf", "broker.main=8883\nbroker.bigdata=8884\n")
        write("var/update/update.log", "no pending update\n")
        write("system/build.prop", "ro.product.model=B216\n")
        write("proc/bus/input/devices", """
            I: Bus=0019 Vendor=0001 Product=0001 Version=0100
            N: Name="wheel-keys"
            P: Phys=wheel/input0
            H: Handlers=kbd event0
            B: EV=3

            I: Bus=0018 Vendor=0002 Product=0002 Version=0100
            N: Name="pedal-adc"
            P: Phys=adc/input0
            H: Handlers=event1
            B: EV=9
        """.trimIndent() + "\n")
        // Wheel keys, 64-bit records: VOLUME_UP (115) press and release, each followed by EV_SYN.
        file("dev/input/event0").apply { parentFile.mkdirs() }.writeBytes(
            record(24, 1, 115, 1) + record(24, 0, 0, 0) + record(24, 1, 115, 0) + record(24, 0, 0, 0),
        )
        // Pedal ADC, 32-bit records: ABS_X (0) and ABS_Z (2).
        file("dev/input/event1").writeBytes(record(16, 3, 0, 512) + record(16, 3, 2, 37) + record(16, 0, 0, 0))
        write("log/telemetry.log", """
            2026-12-16 10:00:00 accPedal=10.5 brakePedal=0 shiftPosition=3 soc=80
            2026-12-16 10:00:01 accPedal=12.25 batteryVoltage=13.8 accel= totalVoltage=350 totalCurrent=-20
            2026-12-16 10:00:02 averageEnergyConsumption=15.4 remainedPowerMile=240
        """.trimIndent() + "\n")
        backlight("panel0", 120, 255)
        backlight("panel1", 60, 100)

        server.host = "127.0.0.1"
        server.port = 0
        server.keyPairProvider = SimpleGeneratorHostKeyProvider(File(root, "host.key").toPath())
        server.passwordAuthenticator = PasswordAuthenticator { user, password, _ -> user == USER && password == PASSWORD }
        server.commandFactory = CommandFactory { channel, command ->
            ProcessShellFactory(command, listOf("/bin/sh", "-c", command)).createShell(channel)
        }
        server.start()
    }

    val port: Int get() = server.port

    /** Points [config] at this server, its tree, and pings at 127.0.0.1. */
    fun pointAt(config: SshConfig) {
        config.host = "127.0.0.1"
        config.port = port
        config.user = USER
        config.password = PASSWORD
        config.cmdPingGw = "ping -c 2 -i 0.2 127.0.0.1"
        config.cmdPingExt = "ping -c 2 -i 0.2 127.0.0.1"
        // The listings and device reads point into root instead of the defaults' /tbox,
        // /var/update, /data, /system and /dev/input.
        config.cmdLsTbox = "ls -la $root/tbox"
        config.cmdLsVarUpdate = "ls -la $root/var/update"
        config.cmdLsData = "ls -la $root/data"
        config.cmdLsSystem = "ls -la $root/system"
        config.cmdInputDevices = "cat $root/proc/bus/input/devices"
        config.inputDir = "$root/dev/input"
        // A device file blocks for more; these files end, so follow them instead.
        config.cmdReadInput = "tail -c +1 -f %s"
        config.telemetryLog = "$root/log/telemetry.log"
        config.backlightDir = "$root/sys/class/backlight"
    }

    /** How many client connections the server holds open now. */
    val sessions: Int get() = server.activeSessions.size

    fun file(path: String) = File(root, path)

    override fun close() = server.stop(true)

    private fun write(path: String, text: String) = file(path).apply { parentFile.mkdirs() }.writeText(text)

    private fun backlight(name: String, brightness: Int, max: Int) {
        write("sys/class/backlight/$name/brightness", "$brightness\n")
        write("sys/class/backlight/$name/max_brightness", "$max\n")
    }

    companion object {
        const val USER = "root"
        const val PASSWORD = "stand-in"
        private const val SECONDS = 1_765_000_000L

        /** One struct input_event: 24 bytes (u64 time fields) or 16 bytes (u32 ones), little-endian. */
        fun record(size: Int, type: Int, code: Int, value: Int): ByteArray {
            val buf = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
            // Every record carries the same fixed time, unlike kernel input events, which are
            // stamped with when each event happened.
            if (size == 24) buf.putLong(SECONDS).putLong(250_000) else buf.putInt(SECONDS.toInt()).putInt(250_000)
            return buf.putShort(type.toShort()).putShort(code.toShort()).putInt(value).array()
        }
    }
}
