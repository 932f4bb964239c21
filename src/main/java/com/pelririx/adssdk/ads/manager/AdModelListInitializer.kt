/*
 * Builds an empty LiveData holder for a list of ad models, a new one on each call.
 */
package com.pelririx.adssdk.ads.manager

import androidx.lifecycle.MutableLiveData
import com.pelririx.adssdk.ads.model.ads.AdModel

internal object AdModelListInitializer : () -> MutableLiveData<List<AdModel>> {

    /**
     * Each call returns a new holder whose value stays null until something is set.
     */
    override fun invoke(): MutableLiveData<List<AdModel>> {
        return MutableLiveData()
    }
}
