/*
 * One factory per creator kind: post and put send a form body or, in the raw variants, a JSON
 * body; getReq and download are GETs; delete is DELETE; upload and upLoadMulti send multipart.
 */
package com.example.game.network.fuel_helper.request

import com.example.game.network.fuel_helper.creator.FuelUpLoadMultiCreator
import com.example.game.network.fuel_helper.creator.FuelDeleteCreator
import com.example.game.network.fuel_helper.creator.FuelDownloadCreator
import com.example.game.network.fuel_helper.creator.FuelGetCreator
import com.example.game.network.fuel_helper.creator.FuelPostCreator
import com.example.game.network.fuel_helper.creator.FuelPostRawCreator
import com.example.game.network.fuel_helper.creator.FuelPutCreator
import com.example.game.network.fuel_helper.creator.FuelPutRawCreator
import com.example.game.network.fuel_helper.creator.FuelUpLoadCreator

interface FuelHelperIdeal {
    fun post(url: String): FuelPostCreator
    fun postRaw(url: String): FuelPostRawCreator
    fun getReq(url: String): FuelGetCreator
    fun put(url: String): FuelPutCreator
    fun putRaw(url: String): FuelPutRawCreator
    fun delete(url: String): FuelDeleteCreator
    fun download(url: String): FuelDownloadCreator
    fun upload(url: String): FuelUpLoadCreator
    /**
     * upLoadMulti's creator behaves like upload's.
     */
    fun upLoadMulti(url: String): FuelUpLoadMultiCreator
}
