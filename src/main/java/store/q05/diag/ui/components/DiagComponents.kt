/*
 * Shared pieces for the tabs. DiagSection frames a group in a full-width card with a bold title
 * and lays out its content lambda in the card's column. Inside that column, KeyValueRow and
 * KeyMultiLineValue each place one labelled value. All three use the same 16 dp horizontal inset,
 * so titles, keys and values line up across sections.
 */
package store.q05.diag.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A titled card holding one section's rows. */
@Composable
fun DiagSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        Column(modifier = Modifier.padding(vertical = 8.dp)) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
            )
            // The lambda runs in the Column's scope, so callers may use ColumnScope modifiers such
            // as weight or align.
            content()
        }
    }
}

/** One line: the key on the left, its value beside it. */
@Composable
fun KeyValueRow(key: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp)) {
        // The fixed 160 dp key column keeps values aligned from row to row; a longer key wraps
        // inside it instead of pushing the value to the right.
        Text(text = key, modifier = Modifier.width(160.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Text(text = value, fontSize = 13.sp)
    }
}

/** A key above a block of command output, shown verbatim in a monospace font. */
@Composable
fun KeyMultiLineValue(key: String, value: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp)) {
        Text(text = key, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Text(text = value, fontFamily = FontFamily.Monospace, fontSize = 12.sp)
    }
}
