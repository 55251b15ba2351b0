/*
 * Db.open must run first, since every call reads its lateinit db. Each class's table is created on
 * its first use after an open, from the fields found by reflection; values writes a model's fields
 * into a row and read builds a model back from one. The async variants queue work on one
 * background thread, so they run in call order, and they post results to the main thread.
 */
package com.example.litepal.crud

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.Executors

/**
 * A model saved as one row of the table named after its class: a column per field (String, Int,
 * Long, Boolean, Double), plus the row id.
 */
open class LitePalSupport {
    /**
     * 0 means not yet saved; an insert or read sets the row id, and a failed insert stores -1.
     */
    private var baseObjId = 0L

    /** Inserts the row, or updates it once saved. */
    fun save(): Boolean {
        val table = Db.table(javaClass)
        // Returns true only if the update changed a row, so a row deleted elsewhere makes save
        // fail rather than insert.
        if (baseObjId > 0) return Db.db.update(table, Db.values(this), "id = ?", arrayOf("$baseObjId")) > 0
        baseObjId = Db.db.insert(table, null, Db.values(this))
        return baseObjId > 0
    }

    /** Updates the rows the conditions (clause, then its values) match, else inserts; no conditions is save(). */
    fun saveOrUpdate(vararg conditions: String): Boolean {
        if (conditions.isEmpty()) return save()
        // Every matching row gets this model's values: saveOrUpdate("level = ?", "3") updates all
        // rows at level 3, and only when none match does it fall back to save().
        val rows = Db.db.update(Db.table(javaClass), Db.values(this), conditions[0], conditions.copyOfRange(1, conditions.size))
        return rows > 0 || save()
    }

    fun saveAsync() = AsyncResult { save() }

    fun saveOrUpdateAsync(vararg conditions: String) = AsyncResult { saveOrUpdate(*conditions) }

    internal fun loaded(id: Long) {
        baseObjId = id
    }
}

/** Work run on the database thread; listen gets its result on the main thread. */
class AsyncResult<T> internal constructor(work: () -> T) {
    private var listener: ((T) -> Unit)? = null
    private var done = false
    private var value: T? = null

    init {
        // value and done are set on the main thread before the listener runs, so a listen made on
        // the main thread either gets the value at once or is called later.
        Db.executor.execute {
            val result = work()
            Db.main.post {
                value = result
                done = true
                listener?.invoke(result)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun listen(callback: (T) -> Unit) {
        // Only one listener is kept; a second listen before completion replaces the first.
        if (done) callback(value as T) else listener = callback
    }
}

/** Rows of a model class matching conditions (clause, then its values). */
class FluentQuery internal constructor(private val conditions: Array<out String>) {
    /**
     * No conditions selects all rows; rows come back ordered by id.
     */
    fun <T : LitePalSupport> find(clazz: Class<T>): List<T> = Db.db.query(
        Db.table(clazz), null, conditions.firstOrNull(), conditions.drop(1).toTypedArray(), null, null, "id"
    ).use { cursor -> List(cursor.count) { cursor.moveToPosition(it); Db.read(cursor, clazz) } }

    fun <T : LitePalSupport> findAsync(clazz: Class<T>) = AsyncResult { find(clazz) }
}

internal object Db {
    lateinit var db: SQLiteDatabase
    val executor = Executors.newSingleThreadExecutor()
    val main = Handler(Looper.getMainLooper())
    private val tables = HashSet<String>()

    /**
     * Walks from the class up to, but not including, LitePalSupport, so baseObjId is never a
     * column; static fields, companions included, and transient fields are left out.
     */
    private fun fields(clazz: Class<*>): List<Field> = generateSequence<Class<*>>(clazz) { it.superclass }
        .takeWhile { it != LitePalSupport::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
        .onEach { it.isAccessible = true }.toList()

    /**
     * Primitive and boxed types both map to the boxed class, so int and Integer alike count as
     * INTEGER; Double and all others get TEXT.
     */
    private fun isInteger(field: Field) = field.type.kotlin.javaObjectType.let {
        it == Int::class.javaObjectType || it == Long::class.javaObjectType || it == Boolean::class.javaObjectType
    }

    /** Opens the database file, closing the one opened before (its tables are made again as used). */
    @Synchronized
    fun open(file: File) {
        if (::db.isInitialized) db.close()
        // Clearing the names makes table() issue CREATE again against the new file.
        tables.clear()
        db = SQLiteDatabase.openOrCreateDatabase(file, null)
    }

    @Synchronized
    fun table(clazz: Class<*>): String {
        val name = clazz.simpleName.lowercase()
        // A class UserInfo with name: String and level: Int makes table userinfo (id INTEGER
        // PRIMARY KEY AUTOINCREMENT, name TEXT, level INTEGER); a table that already exists is
        // left as it is.
        if (tables.add(name)) db.execSQL("CREATE TABLE IF NOT EXISTS $name (id INTEGER PRIMARY KEY AUTOINCREMENT" +
                fields(clazz).joinToString("") { ", ${it.name} ${if (isInteger(it)) "INTEGER" else "TEXT"}" } + ")")
        return name
    }

    fun values(model: Any) = ContentValues().apply {
        fields(model.javaClass).forEach { field ->
            when (val v = field.get(model)) {
                null -> putNull(field.name)
                is Int -> put(field.name, v)
                is Long -> put(field.name, v)
                is Boolean -> put(field.name, v)
                is Double -> put(field.name, v)
                else -> put(field.name, v.toString())
            }
        }
    }

    /**
     * Needs a no-argument constructor; the id column fills baseObjId, so a later save updates this
     * row.
     */
    fun <T : LitePalSupport> read(cursor: Cursor, clazz: Class<T>): T = clazz.getDeclaredConstructor().newInstance().apply {
        loaded(cursor.getLong(cursor.getColumnIndexOrThrow("id")))
        fields(clazz).forEach { field ->
            val i = cursor.getColumnIndex(field.name)
            // A missing or NULL column leaves the field at its constructed value.
            if (i < 0 || cursor.isNull(i)) return@forEach
            field.set(this, when (field.type.kotlin.javaObjectType) {
                Int::class.javaObjectType -> cursor.getInt(i)
                Long::class.javaObjectType -> cursor.getLong(i)
                // ContentValues stores booleans as 0 or 1, so any nonzero value reads as true.
                Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                Double::class.javaObjectType -> cursor.getDouble(i)
                else -> cursor.getString(i)
            })
        }
    }
}
