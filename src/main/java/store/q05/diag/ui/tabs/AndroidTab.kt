/*
 * Renders the Android diagnostics tab from a Result wrapper. The public entry point picks one of
 * three private views by the result's state: a centered spinner while loading, the throwable's
 * message in the theme's error color on failure, or a scrolling list once data arrives. The list
 * builds four sections from AndroidDiagData (system properties, build fields, package count and
 * storage sizes), each shown as key/value rows. Nothing is remembered here, so each call redraws
 * from the result it is given.
 */
package store.q05.diag.ui.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import store.q05.diag.diag.AndroidDiagData
import store.q05.diag.ui.components.DiagSection
import store.q05.diag.ui.components.KeyValueRow
import store.q05.diag.util.Result

@Composable
fun AndroidTab(result: Result<AndroidDiagData>) {
    // The branch is chosen only by the runtime type of result; the Error and Success branches read
    // the throwable or the data carried by that subtype.
    when (result) {
        is Result.Loading -> LoadingView()
        is Result.Error -> ErrorView(result.throwable)
        is Result.Success -> ContentView(result.data)
    }
}

@Composable
private fun LoadingView() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun ErrorView(throwable: Throwable) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Throwable.message is nullable, so a null message is interpolated as the text "null"
        // after the fixed prefix.
        Text(
            text = "Ошибка: ${throwable.message}",
            color = MaterialTheme.colorScheme.error,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ContentView(data: AndroidDiagData) {
    // Each section is a single lazy item, so a section is composed as a whole rather than row by
    // row; items are separated by 8 dp, with 8 dp of padding above and below the list.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            DiagSection(title = "System Properties") {
                // Rows follow the iteration order of props; an empty props still shows the section
                // title with no rows under it.
                data.props.forEach { (key, value) ->
                    KeyValueRow(key = key, value = value)
                }
            }
        }

        item {
            DiagSection(title = "Build Information") {
                // The SDK level is interpolated into a string because each row takes text values.
                KeyValueRow(key = "SDK", value = "${data.buildInfo.sdkInt}")
                KeyValueRow(key = "Release", value = data.buildInfo.release)
                KeyValueRow(key = "Incremental", value = data.buildInfo.incremental)
                KeyValueRow(key = "Manufacturer", value = data.buildInfo.manufacturer)
                KeyValueRow(key = "Brand", value = data.buildInfo.brand)
                KeyValueRow(key = "Model", value = data.buildInfo.model)
                KeyValueRow(key = "Device", value = data.buildInfo.device)
                KeyValueRow(key = "Product", value = data.buildInfo.product)
                KeyValueRow(key = "Board", value = data.buildInfo.board)
                KeyValueRow(key = "Hardware", value = data.buildInfo.hardware)
                KeyValueRow(key = "Fingerprint", value = data.buildInfo.fingerprint)
                KeyValueRow(key = "Build Type", value = data.buildInfo.buildType)
                KeyValueRow(key = "Tags", value = data.buildInfo.tags)
                KeyValueRow(key = "Bootloader", value = data.buildInfo.bootloader)
                KeyValueRow(key = "Radio Version", value = data.buildInfo.radioVersion)
            }
        }

        item {
            DiagSection(title = "Packages") {
                KeyValueRow(key = "Installed Packages", value = "${data.packageCount}")
            }
        }

        item {
            DiagSection(title = "Storage") {
                // Uses binary units with integer division, so fractions are dropped: 1,610,612,736
                // bytes is 1.5 × 1,073,741,824 and shows as "1 GB", and 1,500 bytes shows as "1
                // KB". Values below 1,024, including zero and negatives, fall to the plain "B"
                // form.
                fun formatBytes(bytes: Long): String {
                    return when {
                        bytes >= 1_073_741_824L -> "${bytes / 1_073_741_824L} GB"
                        bytes >= 1_048_576L -> "${bytes / 1_048_576L} MB"
                        bytes >= 1024L -> "${bytes / 1024L} KB"
                        else -> "$bytes B"
                    }
                }

                // Every storage figure goes through the same formatter, so totals and free space
                // share units chosen independently per value.
                KeyValueRow(key = "Data Total", value = formatBytes(data.storageInfo.dataTotal))
                KeyValueRow(key = "Data Free", value = formatBytes(data.storageInfo.dataFree))
                KeyValueRow(key = "System Total", value = formatBytes(data.storageInfo.systemTotal))
                KeyValueRow(key = "System Free", value = formatBytes(data.storageInfo.systemFree))
                KeyValueRow(key = "Cache Total", value = formatBytes(data.storageInfo.cacheTotal))
                KeyValueRow(key = "Cache Free", value = formatBytes(data.storageInfo.cacheFree))
            }
        }
    }
}
