package com.cylara.composables

import androidx.compose.ui.tooling.preview.Preview

// Previews of your element on common devices. This allows you to
// quickly check how your element looks like on different devices.
@Preview(name = "Pixel 5", device = "id:pixel_5", showBackground = true, group = "Phone")
@Preview(name = "Pixel 6 Pro", device = "id:pixel_6_pro", showBackground = true, group = "Phone")

//Tablet
@Preview(
    group = "Tablet",
    device = "spec:width=1200dp,height=800dp,dpi=420,isRound=false,chinSize=0dp,orientation=landscape",
    showSystemUi = true,
    showBackground = true,
    name = "Tablet Portrait",
)

//Tablet Landscape
@Preview(
    group = "Tablet",
    device = "spec:width=1200dp,height=800dp,dpi=420,isRound=false,chinSize=0dp,orientation=portrait",
    showSystemUi = true,
    showBackground = true,
    name = "Tablet Landscape",
)

// You can add additional devices or even define your own device here.
annotation class DevicePreviews
