// Stand-in for Play services' Wearable data layer (com.google.android.gms.wearable), which runs in
// Play services on the watch and can't be had here. This one does the layer's work inside this
// process: it keeps the item put at each path and, when an item changed, tells every listener on
// the main thread.
package com.google.android.gms.wearable

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Wearable {
    private val dataClient = DataClient()

    fun getDataClient(context: Context): DataClient = dataClient
}

class DataClient internal constructor() {
    interface OnDataChangedListener {
        fun onDataChanged(dataEvents: DataEventBuffer)
    }

    private val items = HashMap<String, DataItem>()
    private val listeners = ArrayList<OnDataChangedListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun putDataItem(request: PutDataRequest): Task<DataItem> {
        val item = DataItem(request.uri, request.dataMap)
        val changed = synchronized(items) { items.put(request.uri.path.orEmpty(), item)?.dataMap != item.dataMap }
        if (changed) {
            mainHandler.post {
                synchronized(listeners) { listeners.toList() }.forEach {
                    it.onDataChanged(DataEventBuffer(listOf(DataEvent(DataEvent.TYPE_CHANGED, item))))
                }
            }
        }
        return Tasks.forResult(item)
    }

    fun addListener(listener: OnDataChangedListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: OnDataChangedListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }
}
