/*
 * Composes and posts a buzz made of text, an optional square-cropped image, or both. The image
 * comes from a horizontal strip of recent gallery photos, which has a camera tile first and a
 * picker tile last, or from the picker activity. A chosen image goes into imgeWillPost and is
 * shown in uCropViewBox. On posting, the image is cropped, uploaded through ImageUploader, and its
 * returned id is sent with the text through addBuzz. A text-only post skips the upload and needs
 * the review flag from ReviewPrefs. The post button is disabled while work is in flight and
 * re-enabled by every callback that stops the flow without finishing the activity.
 */
package com.alvevel.ui.screens.postbuzz

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.activities.BaseAppActivity
import com.base.api.ApiResponse
import com.base.api.uploader.ImageUploader
import com.base.utils.DialogUtil
import com.base.utils.DirtyWords
import com.base.utils.ImageUtil
import com.base.utils.Utilities
import com.gui.mediapicker.MediaItem
import com.gui.mediapicker.activities.IDataMediaPicker
import com.gui.mediapicker.activities.MediaPickerActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.alvevel.CircleImageRequest
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.models.UploadImageResponse
import com.alvevel.ui.screens.buzz.model.AddBuzzRequest
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.callback.BitmapCropCallback
import kotlinx.android.synthetic.main.activity_create_buzz.*

class CreateBuzzActivity : BaseAppActivity(), IDataMediaPicker {
    // Image chosen for the post; null selects the text-only path in postNewBuzz and lets the text
    // watcher control the post button.
    var imgeWillPost : Uri? = null

    private var mInputMethodManager: InputMethodManager? = null

    private var mProgressDialog: ProgressDialog? = null

    // Items shown in the image strip. After each rebuild it holds a camera tile at index 0, then
    // gallery images newest first, then a select tile last.
    var listImage: ArrayList<ObjectPostBuzz> = arrayListOf()

    // Tag passed as the first argument of both addBuzz calls.
    private val ADD_BUZZ_REQUEST = "add.buzz.request"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_buzz)
        // Tapping the content area hides the keyboard; returning false leaves the touch
        // unconsumed, so views underneath still get it.
        containt_content.setOnTouchListener(View.OnTouchListener { view, _ ->
            hideSoftKey(etTextPost)

            return@OnTouchListener false
        })
        setUpUCrop()

        // Registers this activity, which implements IDataMediaPicker, in the inherited
        // mIDataMediaPicker field.
        mIDataMediaPicker = this

        // The button starts disabled and becomes enabled only by typing text (with the review
        // flag) or by choosing an image.
        setEnableButtonPost(false)

        etTextPost.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // text-only posts are allowed only without an image and with AlvevelPass review passed
                if ( imgeWillPost == null  &&  ReviewPrefs.get().isAlvevelPassReview()   ) {
                    setEnableButtonPost( !(s == null || s.isEmpty() ))
                }

            }

        })

        imgPost.setOnClickListener{
            // Disabling before the call blocks a second tap from sending a duplicate post while
            // the crop, upload or request runs.
            setEnableButtonPost(false)
            postNewBuzz(etTextPost.text.toString())
        }

        imgClose.setOnClickListener{
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // load avatar
        val avatarId: String? = UserPrefs.get().getAvatarId()
        if (avatarId != null) {
            val avatarRequest = CircleImageRequest(UserPrefs.get().getToken(), avatarId)
            ImageUtil.loadCircleAvatarImageCreateBuzz(
                this,
                avatarRequest.toURL(),
                imgAvatar
            )
        }

        // Each of the three outcomes rebuilds the strip with the camera and select tiles, but only
        // a grant adds gallery photos between them. Example: a denial gives the strip [camera,
        // select].
        Dexter.withContext(this)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    // The clear and the first setUpListImageQuickPost empty the visible strip
                    // before the gallery query, and the second call shows the refilled list.
                    // getImagesPath returns a new list, so the tiles must be added after the
                    // assignment.
                    listImage.clear()
                    setUpListImageQuickPost()
                    listImage = getImagesPath(this@CreateBuzzActivity)
                    listImage.add(0, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_CAMERA))
                    listImage.add(listImage.size, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_SELECT))
                    setUpListImageQuickPost()
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                    // Continues straight to the system prompt without showing a rationale, and
                    // meanwhile shows only the two tiles.
                    token?.continuePermissionRequest()
                    listImage.clear()
                    setUpListImageQuickPost()
                    listImage.add(0, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_CAMERA))
                    listImage.add(listImage.size, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_SELECT))
                    setUpListImageQuickPost()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    listImage.clear()
                    setUpListImageQuickPost()
                    listImage.add(0, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_CAMERA))
                    listImage.add(listImage.size, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_SELECT))
                    setUpListImageQuickPost()
                    if (response?.isPermanentlyDenied == true) {
                        showSettingsDialog()
                    }
                }
            }
            )
            .onSameThread()
            .check()

    }

    override fun onResume() {
        super.onResume()
        // Reloads the strip on every return to the screen while storage access is held, so photos
        // added while the activity was in the background appear.
        if (
            ActivityCompat.checkSelfPermission(
                this@CreateBuzzActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ){
            listImage.clear()
            setUpListImageQuickPost()
            listImage = getImagesPath(this)
            listImage.add(0, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_CAMERA))
            listImage.add(listImage.size, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_SELECT))
            setUpListImageQuickPost()
        }
    }


    private fun setEnableButtonPost(isEnable: Boolean){
        imgPost.isEnabled = isEnable
        // A disabled button is drawn at half opacity.
        imgPost.alpha = if (isEnable) 1f else 0.5f
    }

    private fun setUpUCrop() {
        // The crop view stays hidden until updateImagePreView shows it for a chosen image.
        uCropViewBox.visibility = View.GONE

        uCropViewBox.setOnInterceptTouch {
            hideSoftKey(etTextPost)

            // Keeps parent views from taking over the gesture, so drag and zoom stay with the crop
            // view.
            uCropViewBox.requestDisallowInterceptTouchEvent(true)

            return@setOnInterceptTouch false
        }

        uCropViewBox.bindToLifecycle(lifecycle)
        val option: UCrop.Options = UCrop.Options()
        // A 1:1 ratio means every uploaded image is square.
        option.withAspectRatio(1f, 1f)
        uCropViewBox.withOptions(option)
    }

    private fun postNewBuzz(buzzContent: String) {
        // Text with a banned word is neither posted nor uploaded; the only effect is that the post
        // button is re-enabled.
        val isContainDirtyWord = Utilities.isContainDirtyWord(
            DirtyWords.LIST_TIMELINE_BANNED,
            buzzContent,
            this@CreateBuzzActivity
        )
        if (!isContainDirtyWord) {

            if (imgeWillPost != null){
                // The upload works on the cropped file given to onBitmapCropped, not on the
                // originally chosen URI.
                uCropViewBox.cropAndSaveImage(
                    cropCallback = object : BitmapCropCallback {
                        override fun onBitmapCropped(
                            resultUri: Uri,
                            imageWidth: Int,
                            imageHeight: Int
                        ) {
                            uploadImageToServer(resultUri, buzzContent, this@CreateBuzzActivity)
                        }

                        override fun onCropFailure(t: Throwable) {
                            setEnableButtonPost(true)
                            Toast.makeText(this@CreateBuzzActivity, "Crop Fails", Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }else {

                // text-only buzz for AlvevelPass
                if (ReviewPrefs.get().isAlvevelPassReview() && buzzContent.isNotEmpty()) {
                    // Text-only request: the content goes in the first argument and the number 0
                    // in the second. The image path uses the image id and the number 1.
                    val request = AddBuzzRequest(buzzContent, 0)
                    // The first callback re-enables the button so the user can retry. The second
                    // sets RESULT_OK and finishes.
                    MyApplication.get().api.addBuzz(
                        ADD_BUZZ_REQUEST,
                        request,
                        { _, _ ->
                            setEnableButtonPost(true)
                        },
                        { _, _ ->
                            setResult(RESULT_OK)
                            finish()
                        }
                    )
                }


            }
        }else{
            setEnableButtonPost(true)
        }
    }

    // Builds a new adapter on every call and submits the current listImage, so callers must finish
    // changing listImage before calling. The camera tile asks for storage and camera together, and
    // the select tile asks for storage only. Each goes to its own listener class, which rebuilds
    // the strip and opens the camera or the picker.
    internal fun setUpListImageQuickPost() {
        val itemImagePreViewAdapter = listImagePost?.let {
            PostImageListAdapter(onCameraClick = {
                Dexter.withContext(this@CreateBuzzActivity)
                    .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    .withListener( CreateBuzzActivityMultiPermissionListener(this@CreateBuzzActivity) )
                    .onSameThread()
                    .check()

            },
                onSelectImageClick = {
                    Dexter.withContext(this@CreateBuzzActivity)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener( CreateBuzzActivityPermissionListener(this@CreateBuzzActivity))
                        .onSameThread()
                        .check()
                },
                onImageClick = {
                    imgeWillPost = it
                    updateImagePreView()
                }
            )
        }
        listImagePost?.apply {
            layoutManager = LinearLayoutManager(this@CreateBuzzActivity, RecyclerView.HORIZONTAL, false)
            // itemAnimator is null, so the frequent full resubmits do not animate.
            itemAnimator = null
            setItemViewCacheSize(5)
            adapter = itemImagePreViewAdapter
        }
        itemImagePreViewAdapter?.submitData(listImage)
    }

    private fun updateImagePreView() {
        // Does nothing when no image is set. Otherwise it enables posting and replaces the
        // timeline preview with the crop view.
        imgeWillPost?.let {
            setEnableButtonPost(true)
            imgPreviewTimeLine.visibility = View.GONE
            uCropViewBox.visibility = View.VISIBLE
            uCropViewBox.setImageUri(it)
        }
    }

    // Queries only the _ID column of MediaStore images, newest first, and turns each id into a
    // content URI with ContentUris.withAppendedId. Example: id 42 becomes EXTERNAL_CONTENT_URI
    // with /42 appended. A null cursor returns an empty list. use closes the cursor even if a read
    // throws.
    internal fun getImagesPath(activity: Activity): ArrayList<ObjectPostBuzz> {
        val listOfAllImages = ArrayList<ObjectPostBuzz>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Appends limit=10 as a query parameter on the collection URI.
        val option = uri.buildUpon().appendQueryParameter("limit", "10").build()
        val projection = arrayOf(MediaStore.Images.Media._ID)
        activity.contentResolver.query(
            option,
            projection,
            null,
            null,
            "${MediaStore.Audio.Media.DATE_ADDED} DESC"
        )?.use { cursor ->

            while (cursor.moveToNext()) {

                val columnIndexData = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                val imgIcon = cursor.getLong(columnIndexData)
                val contentUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imgIcon
                )
                val objectImage = ObjectPostBuzz(
                    imgIcon = contentUri
                )
                listOfAllImages.add(objectImage)
            }
        }
        return listOfAllImages
    }

    // ImageUploader gets three callbacks. The first shows the progress dialog. The second handles
    // a response: a non-zero code shows an alert, and non-null data proceeds to handleUploadImage.
    // The third handles an error code: it re-enables posting, shows the alert string for code 30,
    // and shows a long toast for any other code.
    private fun uploadImageToServer(croppedImage: Uri, buzzContent: String, context: Context) {
        val uploader = ImageUploader(
            { showProgressDialog() },
            { uploadImageResponse: ApiResponse<UploadImageResponse> ->
                if (uploadImageResponse.code != 0) {
                    DialogUtil.showAlert(
                        this@CreateBuzzActivity,
                        R.string.common_error,
                        uploadImageResponse.code
                    )
                }
                hideProgressDialog()
                val data = uploadImageResponse.data
                if (data != null) {
                    handleUploadImage(data.imgId, buzzContent)
                }
            },
            { errorCode: Int ->
                setEnableButtonPost(true)
                hideProgressDialog()
                if (errorCode == 30) {
                    val strError = context.resources.getString(R.string.upload_image_error_content)
                    DialogUtil.showAlertDialog(context, null, strError)
                } else {
                    val strError = context.resources.getString(R.string.upload_fail)
                    Toast.makeText(context, strError, Toast.LENGTH_LONG)
                        .show()
                }
            }
        )
        // The MD5 of the cropped image is sent alongside the file in the upload request.
        val md5EncryptedString = Utilities.getMD5EncryptedString(croppedImage)
        val token = UserPrefs.get().getToken()
        // With no saved token, execute receives null instead of a request.
        uploader.execute(
            if (token == null) null else
                UploadImageRequest(
                    token,
                    UploadImageRequest.UPLOAD_FILE,
                    croppedImage,
                    md5EncryptedString
                )
        )
    }

    private fun handleUploadImage(imageId: String, buzzContent: String) {
        // Text is attached only when non-empty. An image posted with blank text uses the
        // two-argument request.
        val request= if (buzzContent.isNotEmpty()) {
            AddBuzzRequest(imageId, 1, buzzContent)
        } else {
            AddBuzzRequest(imageId, 1)
        }
        MyApplication.get().api.addBuzz(
            ADD_BUZZ_REQUEST,
            request,
            { _, _ ->
                setEnableButtonPost(true)
            },
            { _, _ ->
                setResult(RESULT_OK)
                finish()
            }
        )

    }

    // Shown after a permanent denial in any of the three permission listeners. The positive button
    // closes the dialog and opens the app's system settings page; the negative button only closes
    // it.
    fun showSettingsDialog() {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this)
        builder.setTitle("権限必要")
        builder.setMessage("当機能を使うため、権限が必要ですので、アプリ内の設定画面で権限をご許可ください。")
        builder.setPositiveButton("設定へ") { dialog, which ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton(
            "キャンセル"
        ) { dialog, which -> dialog.cancel() }
        builder.show()
    }

    private fun openSettings() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package: URI with this app's package name targets its own details page in settings.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (
            resultCode == Activity.RESULT_OK
            && requestCode == UserConst.REQUEST_CODE_GET_IMAGE
        ){
            // image chosen from the gallery picker
            val listSelectedData = MediaPickerActivity.getMediaItemSelected(data)
            listSelectedData?.apply {
                // Each selected item overwrites imgeWillPost, so the last one wins. Example:
                // picking three images previews and posts only the third.
                this.forEach {
                    imgeWillPost = it.uriOrigin
                    updateImagePreView()
                }
            } ?: run { Toast.makeText(this, "", Toast.LENGTH_SHORT).show() }
            
        }
    }

    fun showProgressDialog() {
        // The dialog is created once and reused. It cannot be cancelled by the user and is closed
        // only through hideProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog?.setCancelable(false)
            mProgressDialog?.setMessage(getString(R.string.waiting))
            mProgressDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        mProgressDialog?.show()
    }

    fun hideProgressDialog() {
        // Dismisses only if showing, so calling it twice or before any show is harmless.
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
        }
    }

    override fun returnBackData(mediaSelectedList: MutableList<MediaItem>?) {
        mediaSelectedList?.let {
            // As in onActivityResult, with several items only the last one stays selected.
            it.forEach{
                imgeWillPost = it.uriOrigin
                updateImagePreView()
            }
        } ?: run { Toast.makeText(this, "", Toast.LENGTH_SHORT).show() }
    }

    private fun hideSoftKey(v: View) {
        // The InputMethodManager is looked up lazily and cached for hideSoftKey and showSoftKey.
        if (mInputMethodManager == null) {
            mInputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        }
        mInputMethodManager?.hideSoftInputFromWindow(
            v.windowToken,
            0
        )
    }

    private fun showSoftKey(v: View) {
        // The view takes focus first, because the keyboard is shown for the focused view.
        v.requestFocus()
        if (mInputMethodManager == null) {
            mInputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        }
        mInputMethodManager?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }


}
