/*
 * Builds a Compose screen with a text field, a two-option gender selector and a row whose contents
 * follow the view model's UI state, showing a download button, a progress spinner, a result label
 * with a play/stop toggle, or an error message with a one-time toast. Button clicks are forwarded
 * to the view model, and the screen redraws from the state it exposes. The view model must be
 * assigned in onCreate before setContent, because every composable here reads it.
 */
package lansatro.test_sound

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate. Any composable that runs before that assignment would throw.
     */
    private lateinit var viewModel: LongRunningTaskViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built directly with its constructor, so each onCreate call makes a new instance with its
        // own state.
        viewModel = LongRunningTaskViewModel(DefaultDispatcherProvider())
        setContent { DownloadAudioLayout() }
    }

    @Composable
    fun DownloadAudioLayout() {
        // Read once per composition of this function and used to disable both the text field and
        // the radio buttons while it is true.
        val disableInputs = viewModel.isLoading
        Column(
            modifier = Modifier
                .padding(6.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The typed text lives only in this composition and starts empty each time the screen
            // is first composed.
            var text by remember { mutableStateOf("") }
            TextField(
                value = text, onValueChange = { text = it },
                enabled = !disableInputs,
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                placeholder = { Text(text = "Place Your Voice") }
            )
            GenderSelector(enabled = !disableInputs)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // collectAsState without an initial value needs a StateFlow, so the flow's current
                // value is shown from the first frame.
                val uiState = viewModel.getUiState().collectAsState()

                // Init, Success and Error each show the same download button, so a new download
                // can be started from any of them; Loading shows only the spinner.
                when (val state = uiState.value) {
                    is UiState.Init -> {
                        DownloadButton(text = "Download")
                    }
                    is UiState.Loading -> CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                    )
                    is UiState.Success -> {
                        DownloadButton(text = "Download")
                        InfoLabel(text = state.data)
                        PlayButton()
                    }
                    is UiState.Error -> {
                        val context = LocalContext.current
                        // This flag is remembered inside the Error branch. It starts as true each
                        // time the branch enters composition, so the toast appears once per entry
                        // into Error, not on every recomposition.
                        var showToast by remember { mutableStateOf(true) }
                        // The effect restarts when the flag changes. After it sets the flag to
                        // false, the restarted run does nothing.
                        LaunchedEffect(showToast) {
                            if (showToast) {
                                Toast.makeText(
                                    context,
                                    "Error",
                                    Toast.LENGTH_SHORT
                                ).show()
                                showToast = false
                            }
                        }
                        DownloadButton(text = "Download")
                        InfoLabel(text = state.message)
                    }
                }
            }
        }
    }

    @Composable
    fun GenderSelector(enabled: Boolean) {
        // 0 selects the Male button and 1 selects Female. The choice is kept only in this
        // composition.
        var selectedGender by remember { mutableStateOf(0) }

        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                selected = selectedGender == 0,
                onClick = { selectedGender = 0 },
                enabled = enabled,
                colors = RadioButtonDefaults.colors(selectedColor = Color.Blue)
            )
            Text(
                text = "Male",
                modifier = Modifier.padding(start = 8.dp),
                style = MaterialTheme.typography.body1
            )

            Spacer(modifier = Modifier.width(16.dp))

            RadioButton(
                selected = selectedGender == 1,
                onClick = { selectedGender = 1 },
                enabled = enabled,
                colors = RadioButtonDefaults.colors(selectedColor = Color.Blue)
            )
            Text(
                text = "Female",
                modifier = Modifier.padding(start = 8.dp),
                style = MaterialTheme.typography.body1
            )
        }
    }

    @Composable
    private fun InfoLabel(text: String) {
        // The label is centred in its box and drawn in white.
        Box(contentAlignment = Alignment.Center) {
            Text(
                text,
                modifier = Modifier
                    .padding(10.dp)
                    .wrapContentHeight(Alignment.CenterVertically)
                    .fillMaxHeight(),
                color = Color.White,
                textAlign = TextAlign.Center,
            )
        }
    }

    @Composable
    private fun DownloadButton(text: String) {
        // This button starts a download in every state where it appears, as the view model handles
        // onDownloadClicked.
        Button(onClick = { viewModel.onDownloadClicked() }) {
            Text(text)
        }
    }

    @Composable
    private fun PlayButton() {
        // When this is true, the next click plays; when false, it stops. It is remembered inside
        // the Success branch, so it resets to Play whenever that branch is composed again, for
        // example after a new download.
        val stateT = remember { mutableStateOf(true) }
        // The flag is flipped only after the matching view model call, so the label always names
        // the action the next click will take.
        Button(onClick = {
            if (stateT.value) {
                viewModel.onPlayAudioClicked()
            } else {
                viewModel.onStopAudioClicked()
            }
            stateT.value = !stateT.value
        }) {
            Text(if (stateT.value) "Play" else "Stop")
        }
    }

}
