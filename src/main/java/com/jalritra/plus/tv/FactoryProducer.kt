package com.jalritra.plus.tv

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Factory producer of a `by viewModels()` lazy: the activity's default factory. */
class FactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
