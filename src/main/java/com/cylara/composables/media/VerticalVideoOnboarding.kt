/*
 * Shows a full-screen onboarding overlay that plays a Lottie swipe-hint animation once and asks
 * the caller to dismiss it, either when playback finishes or when the button is tapped. The
 * overlay renders only while the module-level flag is on.
 */
package com.cylara.composables.media

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.cylara.R

/**
 * Read on each composition; code outside this file cannot change it because the setter is private,
 * and while it is false the overlay emits nothing.
 */
var enableVerticalVideoOnboarding = false
    private set

@Composable
fun VerticalVideoOnboarding(
    modifier: Modifier = Modifier,
    onDismissOnboarding: () -> Unit
) {
    if (!enableVerticalVideoOnboarding) return

    val lottieComposition by rememberLottieComposition(
        spec = LottieCompositionSpec.Asset("vertical_video_onboarding.json")
    )
    // With one iteration, progress climbs from 0 to 1 a single time and then stays at 1.
    val progress by animateLottieCompositionAsState(
        composition = lottieComposition,
        iterations = 1,
    )

    // Close the onboarding once the animation has played through
    LaunchedEffect(progress) {
        // The effect restarts on every new progress value, so the callback fires when the value
        // first equals exactly 1.
        if (progress == 1f) onDismissOnboarding()
    }

    // A dark, 85% opaque backdrop covers the content underneath, with a 30 dp inset.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = .85f))
            .padding(30.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LottieAnimation(
                composition = lottieComposition,
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(id = R.dimen.vertical_video_onboarding_height))
                    .semantics {
                        // Screen readers announce the gesture hint in Spanish: swipe down for the
                        // previous video, up for the next.
                        contentDescription =
                            "Deslice hacia abajo para volver al video anterior. Deslice hacia arriba para ver el siguiente video."
                    },
            )
            Button(
                onClick = onDismissOnboarding,
                colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray),
            ) {
            }
        }
    }
}

@Preview
@Composable
fun VerticalVideoOnboardingPreview() {
    VerticalVideoOnboarding(
        onDismissOnboarding = {}
    )
}
