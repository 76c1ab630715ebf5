package ch.belvavio.core.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/**
 * Puts [dataMap] as the data item at [path] on the Wearable data layer, off the calling thread.
 */
class DataSender(private val path: String, private val dataMap: DataMap, private val context: Context) : Thread() {
    override fun run() {
        val request = PutDataMapRequest.create(path)
        request.dataMap.putAll(dataMap)
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest())
        Log.d("DataSender", "put $path $dataMap")
    }
}
