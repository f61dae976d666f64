package com.jalritra.plus.tv

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/** ViewModel store producer of a `by viewModels()` lazy (TvChannelZappingActivity). */
class OwnerProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
