/*
 * Collects diagnostics on the IO dispatcher from the local Android system (properties, build
 * fields, packages, storage, interfaces) and from a remote host, using the SSH executor and
 * command strings from the SSH config. Each remote query probes connectivity first. When the probe
 * fails it still returns Success carrying only the probe error in sshProbe, so callers must
 * inspect that field rather than the outer result. Exceptions thrown while assembling a result
 * become Result.Error.
 */
package store.q05.diag.diag

import android.app.Application
import android.os.Environment
import android.os.StatFs
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import store.q05.diag.device.DeviceDetector
import store.q05.diag.device.SystemPropertyReader
import store.q05.diag.ssh.ConnectivityResult
import store.q05.diag.ssh.SshConfig
import store.q05.diag.ssh.SshExecutor
import store.q05.diag.util.Result
import java.net.Inet4Address
import java.net.NetworkInterface

private const val TAG = "Q05Diag"

@Singleton
class DiagRepositoryImpl @Inject constructor(
    private val application: Application,
    private val sshExecutor: SshExecutor,
    private val config:      SshConfig,
    private val detector:    DeviceDetector,
    private val propReader:  SystemPropertyReader
) : DiagRepository {

    /**
     * All four parts are built inside one try, so an exception from any of them fails the whole
     * snapshot. The package count and storage helpers catch their own failures and fall back to -1
     * and zeros instead.
     */
    override suspend fun getAndroidInfo(): Result<AndroidDiagData> =
        withContext(Dispatchers.IO) {
            try {
                Result.Success(AndroidDiagData(
                    props        = getKeyProps(),
                    buildInfo    = BuildInfo(),
                    packageCount = getPackageCount(),
                    storageInfo  = getStorageInfo()
                ))
            } catch (e: Exception) {
                Log.e(TAG, "getAndroidInfo failed", e)
                Result.Error(e)
            }
        }

    override suspend fun getLinuxInfo(): Result<LinuxDiagData> =
        withContext(Dispatchers.IO) {
            try {
                val connectivity = sshExecutor.checkConnectivity()
                // Converts the probe outcome into a Result the data classes can carry; the failure
                // reason becomes an exception message while the outer Result stays Success.
                val conn: Result<Unit> = when (connectivity) {
                    is ConnectivityResult.Success -> Result.Success(Unit)
                    is ConnectivityResult.Failure -> Result.Error(Exception(connectivity.reason))
                }
                // Stops before any remote command when the host is unreachable; every command
                // field keeps its default and only the probe result is set.
                if (connectivity is ConnectivityResult.Failure)
                    return@withContext Result.Success(LinuxDiagData(
                        sshProbe = conn
                    ))
                // Commands run one after another in argument order. An exception from any exec
                // discards the outputs already gathered and the caught exception becomes
                // Result.Error without logging.
                Result.Success(LinuxDiagData(
                    uname       = sshExecutor.exec(config.cmdUname),
                    df          = sshExecutor.exec(config.cmdDf),
                    mount       = sshExecutor.exec(config.cmdMount),
                    uptime      = sshExecutor.exec(config.cmdUptime),
                    meminfo     = sshExecutor.exec(config.cmdMeminfo),
                    sshProbe    = conn
                ))
            } catch (e: Exception) { Result.Error(e) }
        }

    override suspend fun getNetworkInfo(): Result<NetworkDiagData> =
        withContext(Dispatchers.IO) {
            try {
                // Local addresses are read before probing, so they are reported even when the SSH
                // host is unreachable.
                val localIps = getLocalIpInfo()
                val connectivity = sshExecutor.checkConnectivity()
                val conn: Result<Unit> = when (connectivity) {
                    is ConnectivityResult.Success -> Result.Success(Unit)
                    is ConnectivityResult.Failure -> Result.Error(Exception(connectivity.reason))
                }
                if (connectivity is ConnectivityResult.Failure)
                    return@withContext Result.Success(
                        NetworkDiagData(localIps = localIps, sshProbe = conn))

                // The five remote commands run sequentially; only the two ping outputs are parsed,
                // and the rest are passed through raw.
                val ipAddr  = sshExecutor.exec(config.cmdIpAddr)
                val ssTlnp  = sshExecutor.exec(config.cmdSsTlnp)
                val resolv  = sshExecutor.exec(config.cmdResolv)
                val pingGw  = sshExecutor.exec(config.cmdPingGw)
                val pingExt = sshExecutor.exec(config.cmdPingExt)

                Result.Success(NetworkDiagData(
                    localIps        = localIps,
                    remoteIpAddr    = ipAddr,
                    remoteSsTlnp    = ssTlnp,
                    remoteResolv    = resolv,
                    pingGw          = parsePingResult(pingGw),
                    pingExt         = parsePingResult(pingExt),
                    sshProbe        = conn
                ))
            } catch (e: Exception) { Result.Error(e) }
        }

    /**
     * Same probe-then-run pattern as the Linux query, listing four remote directories in sequence.
     */
    override suspend fun getFoldersInfo(): Result<FoldersDiagData> =
        withContext(Dispatchers.IO) {
            try {
                val connectivity = sshExecutor.checkConnectivity()
                val conn: Result<Unit> = when (connectivity) {
                    is ConnectivityResult.Success -> Result.Success(Unit)
                    is ConnectivityResult.Failure -> Result.Error(Exception(connectivity.reason))
                }
                if (connectivity is ConnectivityResult.Failure)
                    return@withContext Result.Success(
                        FoldersDiagData(sshProbe = conn))
                Result.Success(FoldersDiagData(
                    tbox        = sshExecutor.exec(config.cmdLsTbox),
                    varUpdate   = sshExecutor.exec(config.cmdLsVarUpdate),
                    data        = sshExecutor.exec(config.cmdLsData),
                    system      = sshExecutor.exec(config.cmdLsSystem),
                    sshProbe    = conn
                ))
            } catch (e: Exception) { Result.Error(e) }
        }

    /**
     * Reads each listed key once through the shared reader, and buildMap keeps insertion order, so
     * the map iterates as listed. When a read fails, the key maps to whatever the reader returns,
     * which is an empty string for the runtime reader.
     */
    private fun getKeyProps(): Map<String, String> = buildMap {
        listOf(
            // Device model
            "ro.product.model",
            "ro.product.vendor.model",
            "ro.product.system.model",
            // Android version
            "ro.build.version.sdk",
            "ro.build.version.release",
            "ro.build.version.incremental",
            "ro.build.characteristics",
            "ro.kernel.qemu",
            "ro.boot.slot_suffix",
            "ro.hardware",
            "ro.serialno",
            "persist.sys.locale",
            "persist.sys.timezone"
        ).forEach { key -> put(key, propReader.get(key)) }
    }

    /**
     * Flags 0 requests no extra package details; -1 marks a failed query so it can't be mistaken
     * for a real count.
     */
    private fun getPackageCount(): Int = try {
        application.packageManager
            .getInstalledPackages(0).size
    } catch (_: Exception) { -1 }

    // Total and available bytes of the file system at the path, or zeros on failure
    private fun statFs(path: String): Pair<Long, Long> = try {
        val stat = StatFs(path)
        val blockSize = stat.blockSizeLong
        // Products are computed in Long. With 4096-byte blocks and 1,000,000 blocks, the total is
        // 4,096,000,000 bytes, which is above Int range.
        val total     = stat.blockCountLong * blockSize
        val available = stat.availableBlocksLong * blockSize
        Pair(total, available)
    } catch (_: Exception) { Pair(0L, 0L) }

    /**
     * Each path is measured independently, so a failing mount reports 0 total and 0 free without
     * affecting the other two.
     */
    private fun getStorageInfo(): StorageInfo {
        val (dataTotal, dataFree) = statFs(Environment.getDataDirectory().absolutePath)
        val (systemTotal, systemFree) = statFs("/system")
        val (cacheTotal, cacheFree) = statFs(Environment.getDownloadCacheDirectory().absolutePath)
        return StorageInfo(
            dataTotal   = dataTotal,
            dataFree    = dataFree,
            systemTotal = systemTotal,
            systemFree  = systemFree,
            cacheTotal  = cacheTotal,
            cacheFree   = cacheFree
        )
    }

    /**
     * Keeps only non-loopback IPv4 addresses per interface and skips interfaces left with none.
     * isUp is recorded, so a down interface that still holds an address is listed. An exception
     * partway through is logged, and the interfaces collected so far are returned.
     */
    private fun getLocalIpInfo(): List<LocalIpInfo> {
        val result = mutableListOf<LocalIpInfo>()
        try {
            NetworkInterface.getNetworkInterfaces()
                .asSequence()
                .forEach { iface ->
                    val addrs = iface.inetAddresses.asSequence()
                        .filter { !it.isLoopbackAddress && it is Inet4Address }
                        .mapNotNull { it.hostAddress }
                        .toList()
                    if (addrs.isNotEmpty())
                        result.add(LocalIpInfo(
                            interfaceName = iface.name,
                            ipAddresses   = addrs,
                            isUp          = iface.isUp))
                }
        } catch (e: Exception) {
            Log.e("DiagRepository", "getLocalIpInfo failed", e)
        }
        return result
    }

    /**
     * Finds the first line containing rtt or min/avg/max and takes the second slash-separated
     * field after the last equals sign. For example, 'rtt min/avg/max/mdev =
     * 0.045/0.052/0.060/0.007 ms' yields 0.052. With no such line or a non-numeric field, rttAvgMs
     * is null but the result is still Success with the raw output.
     */
    private fun parsePingResult(output: String): PingResult {
        return try {
            val rttLine = output.lines()
                .firstOrNull { "rtt" in it || "min/avg/max" in it }
            val avgMs = rttLine
                ?.split("=")?.last()
                ?.split("/")?.getOrNull(1)
                ?.replace(" ms", "")
                ?.toDoubleOrNull()
            PingResult.Success(output = output, rttAvgMs = avgMs)
        } catch (e: Exception) {
            PingResult.Failure(e.message ?: "Parse failed")
        }
    }
}
