/*
 * Binds a list of ItemPointData into RecyclerView rows inflated from item_point, each showing
 * points, added minutes, a yen price and a caption. A click on a row is passed by adapter position
 * to the one listener set through setOnItemClickListener. callKind is fixed for the whole adapter,
 * so every row gets the same video or voice caption.
 */
package com.renvalin.fateyandroid.twilio.screen.dialog

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio

class ListPointPriceAdapter(
    val callKind: Int,
    val listPoint: ArrayList<ItemPointData>
) : RecyclerView.Adapter<ListPointPriceAdapter.BuyPointViewHolder>() {
    /**
     * Null until setOnItemClickListener is called, so the safe call drops any clicks made before
     * then.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyPointViewHolder {
        return BuyPointViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_point, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listPoint.size
    }

    override fun onBindViewHolder(holder: BuyPointViewHolder, position: Int) {
        holder.bind(position, callKind)
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.onItemClickListener = itemClickListener
    }

    inner class BuyPointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvPoint: TextView? = itemView.findViewById(R.id.tv_number_point)
        private val tvTime: TextView? = itemView.findViewById(R.id.tv_number_minutes)
        private val tvPrice: TextView? = itemView.findViewById(R.id.btn_price_point)
        private val tvDef: TextView? = itemView.findViewById(R.id.tv_def)
        private val line: View = itemView.findViewById(R.id.view_line)

        init {
            itemView.setOnClickListener {
                // The position is read when the click happens, not when the row is bound, so it
                // follows later inserts and moves.
                onItemClickListener?.onItemClick(adapterPosition)
            }

        }

        fun bind(position: Int, callKind: Int) {
            tvPoint?.apply {
                // %,d groups thousands by the default locale; for example, 1500 points shows as
                // "1,500pts".
                text =
                    String.format("%,d", listPoint[position].point).plus("pts")
            }
            tvPrice?.apply {
                text = "¥" + String.format("%,d", listPoint[position].price)
            }
            val minutes: String = listPoint[position].minutes.toString()
            val spannableBuilder = SpannableStringBuilder("${minutes}分追加")
            // Bolds only the digits: for 30 minutes the text is "30分追加" and the span covers
            // indices 0 to 2.
            spannableBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                minutes.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvTime?.apply {
                text = spannableBuilder
            }
            // Hides the divider on the last row only; other rows reset it to visible because
            // recycled holders keep their previous visibility.
            if (position == listPoint.size - 1) {
                line.visibility = View.GONE
            } else {
                line.visibility = View.VISIBLE
            }
            // Any callKind other than the VIDEO value falls back to the voice caption.
            if (callKind == ConstantTwilio.CallKind.VIDEO.valueKind) {
                tvDef?.text = itemView.context.getString(R.string.itemPopUpWithVideo)
            } else {
                tvDef?.text = itemView.context.getString(R.string.itemPopUpWithVoice)
            }
        }
    }
}
