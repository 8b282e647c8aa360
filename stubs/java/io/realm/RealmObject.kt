// Stand-in for Realm (io.realm), whose native library cannot load on a desktop JVM: the base
// class of the objects the app caches (see Realm.kt).
package io.realm

abstract class RealmObject
