/*
 * Inflates an image-buzz card and binds it to an OldBuzzContentImage: approval state, caption,
 * image and report icon. fillDataBuzzImage sets visibility in two stages, first by approval and
 * then by caption, and the caption stage overrides the first where both touch the same view. The
 * image is loaded through ImageUtil from a request string built from the stored token and the buzz
 * value. isEnableView is read when the report icon is clicked, not when data is bound.
 */
package com.alvevel.ui.screens.oldbuzz.model.buzzview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.utils.ImageUtil
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.base.views.SquareImageView
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzContentImage

class OldBuzzContentImageView : FrameLayout {

    /**
     * Read inside the report click listener, so changing it after binding takes effect without
     * binding again.
     */
    var isEnableView:Boolean = true

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.item_old_buzz_content_image, this)
        context?.let {
            // Replaces any layout params with full width and content height, and pads by the
            // divider dimension on the left, right and bottom but not the top.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            val divPixel = context.resources.getDimension(R.dimen.divider).toInt()
            setPadding(divPixel, 0, divPixel, divPixel)
        }
    }

    fun fillDataBuzzImage(buzzContentImage: OldBuzzContentImage,
                                  imgSize:Int,
                                  isBuzzDetail: Boolean = false,
                                  onReport: () -> Unit) {
        // With isApproved 0 and an empty caption, only the pending label with the not-approved
        // text is shown, plus the divider and spacer; with a caption, the caption and the status
        // label are shown instead.
        if (buzzContentImage.isApproved == 0) {
            // Buzz pending
            if (buzzContentImage.caption.isEmpty()) {
                findViewById<TextView>(R.id.buzzImagePending).visibility = View.VISIBLE
                findViewById<TextView>(R.id.buzzImageStatus).visibility = View.GONE
                findViewById<TextView>(R.id.buzzImageTextStatus).visibility = View.GONE
                findViewById<View>(R.id.viewDivider).visibility = View.VISIBLE
                findViewById<View>(R.id.viewSpace).visibility = View.VISIBLE
                findViewById<TextView>(R.id.buzzImagePending).text = context.getText(R.string.not_approved_buzz)
            } else {
                findViewById<TextView>(R.id.textBuzz).visibility = View.VISIBLE
                findViewById<View>(R.id.viewSpace).visibility = View.GONE
                findViewById<View>(R.id.viewDivider).visibility = View.GONE
                findViewById<TextView>(R.id.buzzImagePending).visibility = View.GONE
                findViewById<TextView>(R.id.buzzImageStatus).visibility = View.VISIBLE
            }
            // A pending card loses any click handler on the image container; the approved branch
            // does not set one here, so it keeps whatever listener it already has.
            findViewById<RelativeLayout>(R.id.llImageViewBuzz).setOnClickListener(null)
        } else {
            // Buzz approved
            findViewById<TextView>(R.id.buzzImageTextStatus).visibility = View.GONE
            findViewById<TextView>(R.id.buzzImagePending).visibility = View.GONE
            findViewById<TextView>(R.id.buzzImageStatus).visibility = View.GONE
            findViewById<View>(R.id.viewSpace).visibility = View.VISIBLE
            findViewById<View>(R.id.viewDivider).visibility = View.VISIBLE
        }

        val isCaptionEmpty = buzzContentImage.caption.isEmpty()
        // Runs for both approval states. With an empty caption, the caption text and the
        // caption-status label are hidden, and the pending label text is set again, which the
        // first stage only showed for pending cards.
        if (isCaptionEmpty) {
            findViewById<TextView>(R.id.textBuzz).visibility = View.GONE
            findViewById<TextView>(R.id.buzzImageTextStatus).visibility = View.GONE
            findViewById<TextView>(R.id.buzzImagePending).text = context.getText(R.string.not_approved_buzz)
        } else {
            // A non-empty caption clears the pending label text and hides the divider and spacer,
            // even on a pending card where the first stage showed them.
            findViewById<TextView>(R.id.buzzImagePending).text = ""
            findViewById<TextView>(R.id.textBuzz).visibility = View.VISIBLE
            findViewById<View>(R.id.viewSpace).visibility = View.GONE
            findViewById<View>(R.id.viewDivider).visibility = View.GONE
            // The caption-status label is shown only while the caption itself is unapproved
            // (flagApprovedCaption 0), independent of the buzz's own approval.
            if (buzzContentImage.flagApprovedCaption == 0) {
                findViewById<TextView>(R.id.buzzImageTextStatus).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.buzzImageTextStatus).visibility = View.GONE
            }
            findViewById<TextView>(R.id.textBuzz).text = buzzContentImage.caption
        }

        val buzzValue = buzzContentImage.buzzValue
        // The request object is converted to a string and passed, together with the gender, to
        // ImageUtil, which loads it into the square image view.
        val value = ImageRequest(UserPrefs.get().token
                ?: "", 2, buzzValue).toString()

        ImageUtil.loadBuzzImage(value, buzzContentImage.gender, findViewById<SquareImageView>(R.id.buzz_image))
        // The report icon is always hidden on the viewer's own buzz; on someone else's buzz it is
        // shown only when isBuzzDetail is true.
        findViewById<ImageView>(R.id.iv_buzz_detail_report).visibility = if (buzzContentImage.userId == UserPrefs.get().userId) View.GONE else
            if (isBuzzDetail)
                View.VISIBLE
            else
                View.GONE
        findViewById<ImageView>(R.id.iv_buzz_detail_report).setOnClickListener{
            if(isEnableView) onReport()
        }
    }
}
