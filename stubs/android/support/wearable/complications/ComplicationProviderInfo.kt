// Stand-in for the Wear OS support library's ComplicationProviderInfo, which no registry serves: the
// provider that the host's chooser returns for a complication slot.
package android.support.wearable.complications

import android.graphics.drawable.Icon
import android.os.Parcel
import android.os.Parcelable

class ComplicationProviderInfo(val providerName: String?, val providerIcon: Icon?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(providerName)
        dest.writeParcelable(providerIcon, flags)
    }

    companion object CREATOR : Parcelable.Creator<ComplicationProviderInfo> {
        override fun createFromParcel(source: Parcel) = ComplicationProviderInfo(
            source.readString(), source.readParcelable(Icon::class.java.classLoader))

        override fun newArray(size: Int) = arrayOfNulls<ComplicationProviderInfo>(size)
    }
}
