// Stand-in for Realm (io.realm), whose native library cannot load on a desktop JVM. Only the members
// the app calls: each class's objects are kept as a JSON list in the app's files dir (realm/),
// so they survive app starts.
package io.realm

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

class Realm private constructor(private val dir: File) {

    interface Transaction {
        fun execute(realm: Realm)
    }

    fun executeTransaction(transaction: Transaction) {
        synchronized(Realm::class.java) { transaction.execute(this) }
    }

    fun delete(clazz: Class<out RealmObject>) {
        file(clazz).delete()
    }

    fun <E : RealmObject> copyToRealm(objects: Iterable<E>): List<E> {
        val list = objects.toList()
        if (list.isNotEmpty()) {
            val stored = read(list[0].javaClass) + list
            file(list[0].javaClass).writeText(gson.toJson(stored))
        }
        return list
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(read(clazz))

    private fun file(clazz: Class<*>) = File(dir, clazz.name + ".json")

    private fun <E> read(clazz: Class<E>): List<E> {
        val file = file(clazz)
        if (!file.exists()) return emptyList()
        return gson.fromJson(file.readText(), TypeToken.getParameterized(List::class.java, clazz).type)
    }

    companion object {
        private val gson = Gson()
        private var dir: File? = null

        fun init(context: Context) {
            dir = File(context.filesDir, "realm").apply { mkdirs() }
        }

        fun getDefaultInstance(): Realm = Realm(dir ?: throw IllegalStateException("Call Realm.init(context) first"))
    }
}

class RealmQuery<E>(private val results: List<E>) {
    fun findAll(): List<E> = results
}
