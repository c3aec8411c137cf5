package com.norbelix.reader.ui.components

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelix.reader.R

class PostImageGridItemContent(
  private val items: List<String>,
  private val onImageClick: (Int) -> Unit,
  private val context: Context
) {
  @Composable
  public operator fun invoke(
    scope: LazyGridItemScope,
    index: Int
  ) {
    val imageUrl = items.get(index)
    // Modifier order matters here. Padding comes before clip, so the rounded corners sit inside
    // the 2dp gap. Clickable comes after clip, so touches and ripple stay within the rounded
    // square.
    Box(modifier = Modifier.aspectRatio(1.0f).padding(2.dp).clip(RoundedCornerShape(8.dp)).clickable{
      // This reports the position, not the URL.
      onImageClick(index)
    },
        contentAlignment = Alignment.TopStart)
    {
      val request = ImageRequest.Builder(context).data(imageUrl).crossfade(true).build()
      // The same drawable serves as both placeholder and error image. Crop fills the square by
      // trimming the overflow.
      AsyncImage(model = request, contentDescription = null,
          modifier = Modifier.fillMaxSize(), placeholder = painterResource(R.drawable.default_avatar),
          error = painterResource(R.drawable.default_avatar),
          contentScale = ContentScale.Crop)
    }
  }
}
