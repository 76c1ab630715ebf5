// Stand-in for Play services' Wearable data layer (com.google.android.gms.wearable), which can't be
// had here: the requests, items and events that carry a DataMap at a path.
package com.google.android.gms.wearable

import android.net.Uri

class PutDataMapRequest private constructor(private val uri: Uri) {
    val dataMap = DataMap()

    fun asPutDataRequest() = PutDataRequest(uri, DataMap().apply { putAll(dataMap) })

    companion object {
        fun create(path: String) = PutDataMapRequest(Uri.Builder().scheme("wear").path(path).build())
    }
}

class PutDataRequest internal constructor(val uri: Uri, internal val dataMap: DataMap)

class DataItem internal constructor(val uri: Uri, internal val dataMap: DataMap)

class DataMapItem private constructor(val uri: Uri, val dataMap: DataMap) {
    companion object {
        fun fromDataItem(dataItem: DataItem) = DataMapItem(dataItem.uri, dataItem.dataMap)
    }
}

class DataEvent internal constructor(val type: Int, val dataItem: DataItem) {
    companion object {
        const val TYPE_CHANGED = 1
    }
}

class DataEventBuffer internal constructor(private val events: List<DataEvent>) : Iterable<DataEvent> {
    override fun iterator() = events.iterator()
}
