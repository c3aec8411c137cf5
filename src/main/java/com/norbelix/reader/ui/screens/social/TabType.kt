/*
 * Value of activeTab in SocialUiState.Success, which defaults to DISCOVER.
 */
package com.norbelix.reader.ui.screens.social

enum class TabType { DISCOVER, FOLLOWING }
