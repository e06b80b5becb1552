package vng.com.sdk.internal

import android.content.Context
import android.content.pm.PackageManager

object MetaDataReader {
    /** A <meta-data> value of the application in the manifest, or null when absent. */
    @Suppress("DEPRECATION")
    fun getMetaData(context: Context, key: String): Any? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.get(key)
}
