package com.gui.mediapicker

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.provider.MediaStore
import android.widget.GridView
import android.widget.Spinner
import com.gui.mediapicker.activities.MediaPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaPickerActivityTest {

    /** Reads the picker's result the way the app's screens do. */
    class CallerActivity : Activity() {
        var picked: List<MediaItem>? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == 202 && resultCode == RESULT_OK) {
                picked = MediaPickerActivity.getMediaItemSelected(data)
            }
        }
    }

    /**
     * The device's media store, in memory: Robolectric's own (SQLite-backed) one needs a native
     * SQLite that this machine's platform lacks. Rows inserted into a collection come back from it
     * with the columns asked for, ordered as "column DESC" asks.
     */
    class InMemoryMediaProvider : ContentProvider() {
        private val collections = HashMap<Uri, MutableList<ContentValues>>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val rows = collections.getOrPut(uri) { ArrayList() }
            val row = ContentValues(values)
            val id = rows.size + 1L
            row.put(MediaStore.MediaColumns._ID, id)
            rows.add(row)
            return ContentUris.withAppendedId(uri, id)
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
            var rows: List<ContentValues> = collections[uri] ?: emptyList()
            val order = sortOrder?.split(" ")
            if (order != null && order.size == 2 && order[1] == "DESC") {
                rows = rows.sortedByDescending { it.getAsLong(order[0]) }
            }
            val cursor = MatrixCursor(projection)
            rows.forEach { row -> cursor.addRow(projection!!.map { row.get(it) }) }
            return cursor
        }

        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    private fun insertImage(folder: String, dateAdded: Long): Uri {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder)
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded)
        return RuntimeEnvironment.getApplication().contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    }

    @Test
    fun photoPickedInAFolderIsHandedBackToTheCaller() {
        Robolectric.setupContentProvider(InMemoryMediaProvider::class.java, MediaStore.AUTHORITY)
        insertImage("Pets", 1_700_000_000)
        val beach = insertImage("Trip", 1_700_000_100)
        insertImage("Pets", 1_700_000_200)

        val caller = Robolectric.buildActivity(CallerActivity::class.java).setup().get()
        val options = MediaOptions.Builder()
            .setIsCropped(false)
            .setFixAspectRatio(false)
            .selectPhoto()
            .build()
        MediaPickerActivity.open(caller, 202, options)
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(202, started.requestCode)

        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, started.intent).setup().get()
        val spinner = picker.findViewById<Spinner>(R.id.spinner_folder)
        val folders = (0 until spinner.count).map { spinner.getItemAtPosition(it) as Folder }
        assertEquals(listOf("Pets", "Trip"), folders.map { it.folderName })
        assertEquals(2, folders.first { it.folderName == "Pets" }.numImage)

        val grid = picker.findViewById<GridView>(R.id.grid_media)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, grid.count)

        spinner.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, grid.count)
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, grid.getItemIdAtPosition(0))

        assertTrue(picker.isFinishing)
        val shadowPicker = shadowOf(picker)
        // The result crosses to the caller in a parcel, as between activities.
        val parcel = Parcel.obtain()
        shadowPicker.resultIntent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val delivered = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        shadowOf(caller).receiveResult(started.intent, shadowPicker.resultCode, delivered)

        val picked = caller.picked!!
        assertEquals(1, picked.size)
        assertEquals(MediaItem.TYPE_PHOTO, picked[0].type)
        assertEquals(beach, picked[0].uriOrigin)
        assertNull(picked[0].uriCropped)
    }
}
