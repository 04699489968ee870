/*
 * Shows a list of message templates in a RecyclerView, where a row can be expanded to show its
 * content, send and reply stats and action buttons. ViewHolder.fillData binds each row and sets
 * its click listeners. Tapping a title changes expansion state inside the adapter. The edit,
 * delete, insert and fill buttons pass the template to the callBackTemplate listener. Callers fill
 * the list with appendList and change it through selectDefaultTemplate, deleteTemplate and
 * removeAllConverstation, and each of these redraws every row. Two timestamps throttle repeated
 * taps: one for the fill button, and one shared by edit and insert.
 */
package com.alvevel.ui.screens.template.adapter

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.template.model.response.Template
import java.util.Locale

/**
 * mStyle 0 shows the insert button on every row and any other value hides it. If calBackTemplate
 * is null, button taps only update the tap timestamps and reach no listener.
 */
class TemplateAdapter(
    var mContext: Context,
    var mStyle: Int = 1,
    var calBackTemplate: callBackTemplate?
) :
    RecyclerView.Adapter<TemplateAdapter.ViewHolder>() {
    private var listTemplate = ArrayList<Template>()
    /**
     * Time of the last accepted edit or insert tap. Because both buttons share it, a tap on either
     * is ignored within DELAY_TIME of an accepted tap on the other.
     */
    private var mLastClickTime: Long = 0

    private val DELAY_TIME = 200 // during the DELAY_TIME[ms];

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contactView = parent.inflate(R.layout.item_template)
        // Return a new holder instance
        return ViewHolder(contactView)
    }


    override fun getItemCount(): Int {
        return listTemplate.size
    }

    /**
     * The header colour follows the row's isExpanable flag, so a row looks expanded whenever
     * fillData also shows its llExpan section.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.fillData(listTemplate[position], position)
        if (listTemplate[position].isExpanable) {
            holder.itemView.findViewById<LinearLayout>(R.id.llHeader)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.item_template_background_color
                    )
                )
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.llHeader)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.background_template
                    )
                )
        }

    }

    /**
     * Items are added as given, without checking for duplicates, and all rows are rebound rather
     * than only the new ones.
     */
    internal fun appendList(listConversationNew: ArrayList<Template>) {
        listTemplate.addAll(listConversationNew)
        notifyDataSetChanged()
    }

    /**
     * Returns the same count as getItemCount.
     */
    fun getCountFromAdapter(): Int {
        return listTemplate.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The title listener captures position. This stays correct only because every change to
         * listTemplate in this class calls notifyDataSetChanged, which rebinds each row with its
         * current index.
         */
        fun fillData(template: Template?, position: Int) {
            if (template == null) return
            itemView.findViewById<TextView>(R.id.tv_title).text = template.tempTitle

            itemView.findViewById<TextView>(R.id.tv_title).setOnClickListener {
                selectExpandTemplate(position)
            }
            itemView.findViewById<LinearLayout>(R.id.llExpan).visibility =
                if (template.isExpanable) View.VISIBLE else View.GONE
            val senNumber = template.sendNumber
            val repNumber = template.replyNumber
            val percent = template.percent
            // The stats block is hidden only when all three strings match exactly. For example, a
            // percent of "0" rather than "0.0" still shows the block with zero counts.
            if (senNumber == "0" && repNumber == "0" && percent == "0.0") {
                itemView.findViewById<LinearLayout>(R.id.template_infor).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.template_infor).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.template_number_count).text = String.format(
                    Locale.ENGLISH,
                    mContext.getString(R.string.template_number_count),
                    senNumber
                )
                itemView.findViewById<TextView>(R.id.number_reply_count).text = String.format(
                    Locale.ENGLISH,
                    mContext.getString(R.string.number_reply_count),
                    repNumber
                )
                itemView.findViewById<TextView>(R.id.percent_reply).text =
                    String.format(
                        Locale.ENGLISH,
                        mContext.getString(R.string.percent_reply),
                        percent
                    ) + "%"
            }
            itemView.findViewById<TextView>(R.id.btn_delete).setOnClickListener {
                calBackTemplate?.deleteTemplate(template)
            }

            val verticalPadding = mContext.resources.getDimensionPixelSize(R.dimen.space_small)
            val horizontalPadding = mContext.resources.getDimensionPixelSize(R.dimen.space_largest)
            itemView.findViewById<TextView>(R.id.btn_fill).setPadding(
                horizontalPadding, verticalPadding,
                horizontalPadding, verticalPadding
            )
            // The fill button is hidden when the user's gender is 0
            if (UserPrefs.get().gender == 0) {
                itemView.findViewById<TextView>(R.id.btn_fill).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.btn_fill).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.btn_fill).setOnClickListener {
                // For example, with an accepted tap at 1000 ms, a tap at 1150 ms is dropped
                // because 150 < 200, while a tap at 1250 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastFillClickTime < DELAY_TIME) {
                    return@setOnClickListener
                }
                mLastFillClickTime = SystemClock.elapsedRealtime()
                // Works as a toggle request: a non-default template is offered as the new default,
                // and tapping the current default sends null. The flags themselves change only
                // when selectDefaultTemplate is called.
                if (!template.defaultTemplate) {
                    calBackTemplate?.updateDefaultTemplate(template)
                } else {
                    calBackTemplate?.updateDefaultTemplate(null)
                }
            }
            if (template.defaultTemplate) {
                itemView.findViewById<TextView>(R.id.btn_fill).setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.colorPrimary
                    )
                )
                itemView.findViewById<TextView>(R.id.btn_fill).background =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_btn_filled_template)
            } else {
                itemView.findViewById<TextView>(R.id.btn_fill).background =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_btn_fill_template)
                itemView.findViewById<TextView>(R.id.btn_fill).setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.text_hint_list_conversation
                    )
                )
            }
            if (mStyle == 0) {
                itemView.findViewById<RelativeLayout>(R.id.btn_insert).visibility = View.VISIBLE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.btn_insert).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.tv_content).text = template.tempContent
            itemView.findViewById<LinearLayout>(R.id.btn_edit).setOnClickListener {
                if (SystemClock.elapsedRealtime() - mLastClickTime < DELAY_TIME) {
                    return@setOnClickListener
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                calBackTemplate?.editTemplate(template)
            }

            itemView.findViewById<RelativeLayout>(R.id.btn_insert).setOnClickListener {
                if (SystemClock.elapsedRealtime() - mLastClickTime < DELAY_TIME) {
                    return@setOnClickListener
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                calBackTemplate?.insertToChatTemplate(template)
            }
        }
    }

    /**
     * Kept apart from mLastClickTime, so tapping fill does not block a quick edit or insert tap.
     */
    private var mLastFillClickTime: Long = 0


    /**
     * Each method takes a nullable Template. updateDefaultTemplate receives null when the user
     * taps the template that is already the default.
     */
    interface callBackTemplate {
        fun editTemplate(template: Template?)
        fun deleteTemplate(template: Template?)
        fun insertToChatTemplate(template: Template?)
        fun updateDefaultTemplate(template: Template?)
    }

    /**
     * Empties the list and redraws, leaving no rows.
     */
    fun removeAllConverstation() {
        listTemplate.clear()
        notifyDataSetChanged()
    }

    /**
     * Every template whose tempId equals idTemplate becomes default and all others are cleared. An
     * id with no match clears every default flag.
     */
    fun selectDefaultTemplate(idTemplate: String) {
        for (template in listTemplate) {
            template.defaultTemplate = template.tempId.equals(idTemplate)
        }

        notifyDataSetChanged()
    }

    /**
     * Tapping an expanded row only collapses it. Tapping a collapsed row expands it and collapses
     * all the others. For example, with row 0 expanded, tapping row 2 sets row 0 to false and row
     * 2 to true.
     */
    fun selectExpandTemplate(position: Int) {
        if (listTemplate[position].isExpanable) {
            listTemplate[position].isExpanable = false
        } else {
            for (i in listTemplate.indices) {
                listTemplate[i].isExpanable = position == i
            }
        }


        notifyDataSetChanged()
    }

    /**
     * Only the first template with this id is removed. An unknown id changes nothing and triggers
     * no redraw.
     */
    fun deleteTemplate(tempId: String) {
        val template = listTemplate.firstOrNull { it.tempId == tempId }
        template?.let {
            listTemplate.remove(it)
            notifyDataSetChanged()
        }
    }
}
