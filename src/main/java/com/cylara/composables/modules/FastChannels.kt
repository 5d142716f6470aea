/*
 * Renders a module of channel tiles. The public composable drops null entries and draws nothing
 * when none remain; otherwise it stacks an optional branded header above a horizontally scrolling
 * row of cards. Each card takes its badge text, headline and logo URL from its item, treating
 * blank strings as absent. It shows the logo or, failing that, the headline, with the badge drawn
 * over the top-left corner. A click on a card sends that card's item to the caller's callback.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cylara.R
import com.cylara.composables.BrandingHeader
import com.cylara.composables.HeaderType
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.model.modules.FastChannelsModule
import com.cylara.model.structures.FastChannelItem
import com.skydoves.landscapist.ImageOptions

/**
 * Fast Channels module: an optional primary header, then a horizontal row of channel tiles.
 * A tile shows the channel logo (dark, else light) when present, otherwise its headline,
 * with a live badge in its top-left.
 */
@Composable
fun FastChannelModuleItem(
  module: FastChannelsModule,
  onItemClick: (FastChannelItem) -> Unit = {},
) {
  // A null list, an empty list and a list of only nulls all end up empty here. In each case the
  // early return below emits no header, row or semantics node.
  val items = module.items.orEmpty().filterNotNull()
  if (items.isEmpty()) return

  Column(
    modifier = Modifier
      .fillMaxWidth()
      .semantics(mergeDescendants = true) {
        // With mergeDescendants, the child semantics fold into this one node. A null header falls
        // back to the fixed text. A blank but non-null header is still used here, although the
        // visible header below is skipped for it.
        contentDescription = module.header ?: "Noticias Telemundo Ahora"
        heading()
      },
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // The header is drawn only when it is non-blank. The blinking dot shows only when
    // showBlinkingDot is exactly true, so a null value counts as false.
    module.header
      ?.takeIf { it.isNotBlank() }
      ?.let {
        BrandingHeader(
          module.header,
          null,
          HeaderType.PRIMARY,
          Modifier.padding(horizontal = dimensionResource(R.dimen.gutter)),
          showBlinkingDot = module.showBlinkingDot == true,
        )
      }

    LazyRow(
      modifier = Modifier.padding(top = 10.dp, bottom = 10.dp),
      contentPadding = PaddingValues(horizontal = dimensionResource(R.dimen.gutter)),
      horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      // rememberUpdatedState refreshes the stored lambda on every recomposition, and the click
      // handler reads clickState.value only when tapped. As a result, a click always calls the
      // latest onItemClick with this card's item.
      items(items) { item ->
        val clickState = rememberUpdatedState(newValue = {
          onItemClick(item)
        })
        FastChannelCard(
          item = item,
          modifier = Modifier.clickable(
            onClick = { clickState.value() },
          ),
        )
      }
    }
  }
}

/** A single Fast Channel tile: logo (or headline fallback) with a live badge. */
@Composable
private fun FastChannelCard(item: FastChannelItem, modifier: Modifier = Modifier) {
  // A null or blank label falls back to the localized live string. The headline tries headline,
  // then accessibilityLabel, then the fixed text. For example, headline "" with accessibilityLabel
  // "X" gives "X".
  val liveLabel = item.label?.takeIf { it.isNotBlank() } ?: stringResource(R.string.live)
  val headline = item.headline?.takeIf { it.isNotBlank() }
    ?: item.accessibilityLabel?.takeIf { it.isNotBlank() }
    ?: "Noticias Telemundo Ahora"
  // The dark logo is preferred, and blank URLs count as missing. When both are missing, logoUrl is
  // null and the card shows the headline text instead.
  val logoUrl = item.darkLogoUrl?.takeIf { it.isNotBlank() }
    ?: item.lightLogoUrl?.takeIf { it.isNotBlank() }

  // Every card has a fixed 220 by 124 dp size. Its spoken description joins the badge and
  // headline, for example "EN VIVO Ultimas Noticias".
  Box(
    modifier = modifier
      .width(220.dp)
      .height(124.dp)
      .clip(RoundedCornerShape(4.dp))
      .background(colorResource(R.color.blue_60))
      .semantics { contentDescription = "$liveLabel $headline" },
    contentAlignment = Alignment.TopStart,
  ) {
    if (logoUrl != null) {
      // ContentScale.Fit keeps the logo's aspect ratio inside the area left by the 22 and 28 dp
      // padding.
      NewsImage(
        url = logoUrl,
        modifier = Modifier
          .align(Alignment.Center)
          .padding(horizontal = 22.dp, vertical = 28.dp)
          .fillMaxSize(),
        imageOptions = ImageOptions(
          contentScale = ContentScale.Fit,
          contentDescription = logoUrl,
        ),
      )
    } else {
      // The headline is capped at two lines and ends with an ellipsis when it is longer.
      Text(
        text = headline,
        modifier = Modifier
          .align(Alignment.Center)
          .padding(horizontal = 14.dp),
        style = TextStyles.headline3().copy(
          color = colorResource(android.R.color.white),
          fontSize = 20.sp,
          textAlign = TextAlign.Center,
          lineHeight = 21.sp,
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
      )
    }

    // The badge is emitted after the logo or text, so it is drawn on top of them.
    LiveBadge(
      text = liveLabel,
      modifier = Modifier
        .align(Alignment.TopStart)
        .padding(8.dp),
    )
  }
}

@Composable
private fun LiveBadge(text: String, modifier: Modifier = Modifier) {
  // Clip comes before background, and background before padding, so the red fill has rounded
  // corners and the padding sits inside it. The text is always shown uppercase.
  Text(
    text = text.uppercase(),
    modifier = modifier
      .clip(RoundedCornerShape(2.dp))
      .background(colorResource(R.color.red_50))
      .padding(horizontal = 7.dp, vertical = 3.dp),
    style = TextStyles.badgeLabel().copy(
      color = colorResource(android.R.color.white),
      fontSize = 12.sp,
      lineHeight = 12.sp,
    ),
  )
}

@Preview(showBackground = true)
@Composable
private fun FastChannelModuleItemPreview() {
  // Neither preview item has a logo URL, so both cards show the headline text branch with the "EN
  // VIVO" badge.
  val module = FastChannelsModule().apply {
    header = "Noticias Telemundo Ahora"
    items = listOf(
      FastChannelItem().apply { headline = "Noticias Telemundo Ahora"; label = "EN VIVO" },
      FastChannelItem().apply { headline = "Ultimas Noticias"; label = "EN VIVO" },
    )
  }
  FastChannelModuleItem(
    module = module,
  )
}
