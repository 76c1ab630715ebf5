// Stand-in for Play services' Wearable data layer (com.google.android.gms.wearable), which runs in
// Play services on the watch and can't be had here: a DataMap is a map of setting values.
package com.google.android.gms.wearable

class DataMap {
    private val values = HashMap<String, Any?>()

    fun putInt(key: String, value: Int) {
        values[key] = value
    }

    fun putString(key: String, value: String?) {
        values[key] = value
    }

    fun getInt(key: String): Int = values[key] as? Int ?: 0

    fun getString(key: String): String? = values[key] as? String

    fun putAll(dataMap: DataMap) {
        values.putAll(dataMap.values)
    }

    override fun equals(other: Any?) = other is DataMap && other.values == values

    override fun hashCode() = values.hashCode()

    override fun toString() = values.toString()
}
