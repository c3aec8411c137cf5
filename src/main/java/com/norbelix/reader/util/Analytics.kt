/*
 * An injectable class whose constructor takes the preferences store but keeps no field.
 */
package com.norbelix.reader.util

import com.norbelix.reader.data.local.PreferencesDataStore
import javax.inject.Inject

class Analytics @Inject constructor(preferencesDataStore: PreferencesDataStore)
