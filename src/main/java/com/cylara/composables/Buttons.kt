/*
 * Defines the app's shared Compose buttons and their previews. Most variants wrap a material3
 * Button, OutlinedButton or TextButton, fix a rectangular shape and colors, and pass the label
 * string to a content lambda, so callers can add icons while the default shows plain Text. The
 * provided text style usually has its color cleared to Color.Unspecified so the button's content
 * color wins, while SecondaryButton writes its animated color into the style instead.
 * PrimaryButton, SecondaryButton and the two sign-in buttons animate color or alpha over 300 ms
 * when enabled changes; the onboarding variants switch colors at once.
 */
package com.cylara.composables

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.composables.subscriptions.screens.images.apple
import com.cylara.composables.subscriptions.screens.images.blueCheckmark
import com.cylara.composables.subscriptions.screens.images.google
import com.cylara.ui.theme.SubscriptionTheme
import com.cylara.ui.theme.Blue40 as blue40

@Composable
@Preview(showBackground = true)
fun PrimaryButtonPreview() {
    // Shared toggle: the first button flips it and the second button's enabled follows it, so
    // clicking the first shows the second's enabled/disabled transition.
    val isButtonPressed = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .background(Color(0x1A9747FF))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        PrimaryButton(
            text = "Primary Subscribe Now!",
            onClick = remember(isButtonPressed) { { isButtonPressed.value = !isButtonPressed.value } },
            modifier = Modifier.fillMaxWidth(),
        )
        PrimaryButton(
            text = "Primary Subscribe Now!",
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = isButtonPressed.value,
        )
    }
}

@Composable
@Preview(showBackground = true)
fun SecondaryButtonPreview() {
    // Same toggle pattern as PrimaryButtonPreview, here exercising SecondaryButton's animated text
    // alpha.
    val isButtonPressed = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .background(Color(0x1A9747FF))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        SecondaryButton(
            text = "Secondary Subscribe Now!",
            onClick = remember(isButtonPressed) { { isButtonPressed.value = !isButtonPressed.value } },
            modifier = Modifier.fillMaxWidth()
        )
        SecondaryButton(
            text = "Secondary Subscribe Now!",
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = isButtonPressed.value,
        )
    }
}

@Composable
@Preview(showBackground = true)
fun SecondaryButtonWithIconPreview() {
    val isButtonPressed = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .background(Color(0x1A9747FF))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The trailing lambda receives the label string as it, so the icon can follow the text
        // here and come before it in the next button.
        SecondaryButton(
            text = "Secondary Subscribe Now!",
            onClick = remember(isButtonPressed) { { isButtonPressed.value = !isButtonPressed.value } },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(it)
            Spacer(modifier = Modifier.width(8.dp))
            Image(imageVector = blueCheckmark, contentDescription = null)
        }
        SecondaryButton(
            text = "Secondary Subscribe Now!",
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = isButtonPressed.value,
        ) {
            // Image does not follow the button's content color, so the disabled look is imitated
            // with a tint filter while the toggle is false.
            Image(
                imageVector = blueCheckmark,
                contentDescription = null,
                colorFilter = if (isButtonPressed.value) null else ColorFilter.tint(Color(0x33000000))
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(it)
        }
    }
}

/**
 * Thin wrapper over material3 TextButton with filled primary colors by default. text, textStyle
 * and overflow are read only by the default content lambda, and nothing here provides the text
 * style, so a caller passing its own content must style it. The default Text is one line with no
 * soft wrap, so a long label is cut using overflow, which is ellipsis unless changed.
 */
@Composable
fun BasicPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyles.primaryButton(),
    colors: ButtonColors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.primary_button_bg), contentColor = Color.White),
    border: BorderStroke? = null,
    shape: Shape = ButtonDefaults.textShape,
    contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    onClick: () -> Unit = {},
    content: @Composable RowScope.() -> Unit = {
        Text(
            text = text,
            style = textStyle.copy(color = Color.Unspecified),
            overflow = overflow,
            softWrap = false,
            maxLines = 1,
        )
    }
) {
    // Providing 1.dp removes the minimum touch-target size, so the button can be as small as its
    // content plus padding; without it the clickable area would be enlarged to the material
    // minimum.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 1.dp) {
        TextButton(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            colors = colors,
            border = border,
            contentPadding = contentPadding,
            content = content
        )
    }
}

@Composable
@Preview(showBackground = true)
fun BasicPrimaryButtonPreview() {
    Box(Modifier.padding(16.dp)) {
        BasicPrimaryButton(
            stringResource(id = R.string.config_full_app_name),
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
        )
    }
}

@Composable
@Preview(showBackground = true)
fun MoreButtonPreview() {
    Box(Modifier.padding(16.dp)) {
        MoreButton(
            text = stringResource(id = R.string.config_full_app_name),
            onClick = {},
        )
    }
}

@Preview
@Composable
fun SubscriptionOnboardingButtonPreview() {
    // Shows the enabled and disabled states of both onboarding variants, whose colors change
    // instantly rather than animating.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        SubscriptionOnboardingPrimaryButton(
            text = "Done",
            onClick = {},
            modifier = Modifier.fillMaxWidth()
        )
        SubscriptionOnboardingPrimaryButton(
            text = "Done",
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = false
        )
        SubscriptionOnboardingSecondaryButton(
            text = "Skip",
            onClick = {},
            modifier = Modifier.fillMaxWidth()
        )
        SubscriptionOnboardingSecondaryButton(
            text = "Skip",
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = false
        )
    }
}

/**
 * Outlined, square-cornered BasicPrimaryButton with wide 70.dp horizontal padding, the more_button
 * color for both border and text, and a top margin from section_spacing.
 */
@Composable
fun MoreButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val moreButtonTextMaxLength = 25
    // The label is cut before upper-casing: a 30-character name keeps its first 25 characters, and
    // a short name such as "abc" becomes "ABC".
    val textLimitedWithAllCapsStyle = text.take(moreButtonTextMaxLength).uppercase()
    // The section_spacing top padding comes before the caller's modifier, so it always sits
    // outside any size or background the caller adds.
    BasicPrimaryButton(
        text = textLimitedWithAllCapsStyle,
        modifier = Modifier
            .padding(top = dimensionResource(id = R.dimen.section_spacing))
            .then(modifier),
        textStyle = TextStyles.moreButton(),
        border = BorderStroke(width = 1.dp, color = colorResource(id = R.color.more_button)),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = colorResource(id = R.color.more_button)),
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(horizontal = 70.dp, vertical = 20.dp),
        onClick = onClick,
    )
}

/**
 * Filled blue40 button with fixed disabled colors; because nothing is animated, toggling enabled
 * swaps the colors on the next recomposition. content receives the label and runs inside the
 * provided text style.
 */
@Composable
fun SubscriptionOnboardingPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 12.dp),
    textStyle: TextStyle = TextStyles.button(),
    content: @Composable (RowScope.(String) -> Unit) = {
        Text(text = text)
    }
) {
    val colors =
        ButtonDefaults.buttonColors(
            containerColor = blue40,
            contentColor = Color.White,
            disabledContainerColor = Color.LightGray,
            disabledContentColor = Color.White
        )

    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        contentPadding = contentPadding
    ) {
        // Clearing the color lets Text fall back to the Button's content color; a color left in
        // textStyle would override the enabled and disabled colors above.
        ProvideTextStyle(textStyle.copy(color = Color.Unspecified)) {
            content(text)
        }
    }
}

/**
 * Main filled call-to-action button; its default style enlarges the shared button style to 18.sp
 * with matching line height and no letter spacing.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 18.dp),
    textStyle: TextStyle = TextStyles.button().copy(
        fontSize = 18.sp, letterSpacing = 0.sp, lineHeight = 18.sp
    ),
    content: @Composable (RowScope.(String) -> Unit) = {
        Text(text = text)
    }
) {
    // Both colors animate over 300 ms toward the enabled or disabled target, so flipping enabled
    // fades between states rather than jumping.
    val contentColor: Color by animateColorAsState(
        targetValue = if (enabled) Color.White else Color(0xFF555555),
        animationSpec = tween(300),
        label = "content-color"
    )
    val containerColor: Color by animateColorAsState(
        targetValue = if (enabled) blue40 else Color(0xFFE5E5E5),
        animationSpec = tween(300),
        label = "container-color"
    )

    // The same animated values fill the enabled and disabled slots, so the Button's own switch
    // between slots cannot snap; the animation alone decides what is drawn.
    val colors = ButtonDefaults.buttonColors(
        containerColor = containerColor,
        contentColor = contentColor,
        disabledContainerColor = containerColor,
        disabledContentColor = contentColor
    )

    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        contentPadding = contentPadding
    ) {
       // With the style color cleared, Text takes the animated content color that Button provides.
       ProvideTextStyle(textStyle.copy(color = Color.Unspecified)) {
            content(text)
       }
    }
}

/**
 * Outlined, transparent button whose text color comes from textStyle.color; the default style sets
 * it to black.
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 18.dp),
    textStyle: TextStyle = TextStyles.button().copy(
        color = Color.Black, fontSize = 18.sp, letterSpacing = 0.sp, lineHeight = 18.sp
    ),
    content: @Composable (RowScope.(String) -> Unit) = {
        Text(text = text)
    }
) {
    // Disabled keeps the style's color but at 20% alpha, so black becomes black with alpha 0.2,
    // reached over 300 ms.
    val contentColor: Color by animateColorAsState(
        targetValue = if (enabled) textStyle.color else textStyle.color.copy(alpha = 0.2F),
        animationSpec = tween(300),
        label = "content-color"
    )

    val colors = ButtonDefaults.outlinedButtonColors(
        containerColor = Color.Transparent,
        contentColor = contentColor,
        disabledContainerColor = Color.Transparent,
        disabledContentColor = contentColor
    )

    // The border is the same in both states; only the content fades.
    val border = BorderStroke(1.dp, Color(0xFFE5E5E5))

    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        border = border,
        contentPadding = contentPadding
    ) {
        // Unlike the other variants, the animated color is written into the provided style itself
        // rather than cleared, so the default Text takes the fading color directly from the style.
        ProvideTextStyle(textStyle.copy(color = contentColor)) {
            content(text)
        }
    }
}

/**
 * Filled variant for onboarding screens with a white container and blue40 label, padded 12.dp
 * vertically.
 */
@Composable
fun SubscriptionOnboardingSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 12.dp),
    textStyle: TextStyle = TextStyles.button(),
    content: @Composable (RowScope.(String) -> Unit) = {
        Text(text = text)
    }
) {
    // The container is white in both states, so the only disabled cue is the label turning light
    // grey.
    val colors =
        ButtonDefaults.buttonColors(
            containerColor = Color.White,
            contentColor = blue40,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.LightGray
        )

    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        contentPadding = contentPadding
    ) {
        ProvideTextStyle(textStyle.copy(color = Color.Unspecified)) {
            content(text)
        }
    }
}

/**
 * Link-style wrapper over material3 TextButton. The inner call passes no text argument, so it
 * resolves to the imported material3 overload rather than to this function. textStyle is both
 * provided to the subtree and used by the default Text, so custom content inherits it too.
 */
@Composable
fun TextButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textStyle: TextStyle = TextStyles.textLink(),
    colors: ButtonColors = ButtonDefaults.textButtonColors(contentColor = blue40, disabledContentColor = Color(0xFF555555)),
    contentPadding: PaddingValues = PaddingValues(8.dp),
    onClick: () -> Unit = {},
    content: @Composable RowScope.() -> Unit = {
        Text(
            text = text,
            style = textStyle.copy(color = Color.Unspecified),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
) {
    CompositionLocalProvider(
        LocalMinimumInteractiveComponentSize provides 1.dp, // Disable the minimum interactive size constraint.
    ) {
        // The provided style keeps its own color, but the default Text clears it, so the link
        // takes blue40 or the disabled color from colors.
        ProvideTextStyle(textStyle) {
            TextButton(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                colors = colors,
                contentPadding = contentPadding,
                content = content
            )
        }
    }
}

/**
 * SecondaryButton with the apple image before the label; the image alpha matches SecondaryButton's
 * 0.2 disabled alpha and 300 ms timing, so icon and label fade together.
 */
@Composable
fun AppleSignInButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    val alpha: Float by animateFloatAsState(
        targetValue = if (enabled) 1F else 0.2F,
        animationSpec = tween(300),
        label = "apple-alpha"
    )
    SecondaryButton(
        text = stringResource(id = R.string.subscription_continue_with_apple),
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        content = {
            Image(
                imageVector = apple,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .graphicsLayer {
                        // Reading the animated alpha inside graphicsLayer applies it at the layer
                        // stage, so each animation frame updates the layer instead of recomposing
                        // the Image.
                        this.alpha = alpha
                    }
            )
            Spacer(modifier = Modifier.width(2.dp))
            Text(it)
        }
    )
}

/**
 * Same as AppleSignInButton, but with the google image, its own string resource and animation
 * label.
 */
@Composable
fun GoogleSignInButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    val alpha: Float by animateFloatAsState(
        targetValue = if (enabled) 1F else 0.2F,
        animationSpec = tween(300),
        label = "google-alpha"
    )
    SecondaryButton(
        text = stringResource(id = R.string.subscription_continue_with_google),
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        content = {
            Image(
                imageVector = google,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .graphicsLayer {
                        this.alpha = alpha
                    }
            )
            Spacer(modifier = Modifier.width(2.dp))
            Text(it)
        }
    )
}

@Composable
@Preview(showBackground = true)
fun SocialButtonsPreview() {
    // Separate toggles per button kind: each upper button flips the enabled state of the matching
    // button below it.
    val isAppleButtonPressed = remember { mutableStateOf(false) }
    val isGoogleButtonPressed = remember { mutableStateOf(false) }
    SubscriptionTheme {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            AppleSignInButton(
                onClick = remember(isAppleButtonPressed) { { isAppleButtonPressed.value = !isAppleButtonPressed.value } },
                modifier = Modifier.fillMaxWidth(),
            )
            // The white background is added through the modifier, so it is drawn behind the
            // button's transparent container.
            AppleSignInButton(
                onClick = {},
                modifier = Modifier.fillMaxWidth().background(Color.White),
                enabled = isAppleButtonPressed.value
            )
            GoogleSignInButton(
                onClick = remember(isGoogleButtonPressed) { { isGoogleButtonPressed.value = !isGoogleButtonPressed.value } },
                modifier = Modifier.fillMaxWidth(),
            )
            GoogleSignInButton(
                onClick = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = isGoogleButtonPressed.value
            )
        }
    }
}
