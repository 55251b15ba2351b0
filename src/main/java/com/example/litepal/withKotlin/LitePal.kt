package com.example.litepal.withKotlin

import com.example.litepal.AppGlobals
import com.example.litepal.crud.Db
import com.example.litepal.crud.FluentQuery

object LitePal {
    /** Opens the app's database (litepal.db); AppGlobals must hold the application. */
    @JvmStatic
    fun initialize() {
        val file = AppGlobals.getApplication().getDatabasePath("litepal.db")
        file.parentFile?.mkdirs()
        Db.open(file)
    }

    @JvmStatic
    fun where(vararg conditions: String) = FluentQuery(conditions)
}
