package com.jalritra.plus.tv

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/** Creation-extras producer of a `by viewModels()` lazy: the activity's default extras. */
class ExtrasProducer(private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}
