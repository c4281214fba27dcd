/*
 * Handles the point-purchase dialog's callbacks during a video call. Picking an entry starts a
 * purchase through the fragment's view model, then empties the list and dismisses and forgets the
 * dialog. Closing makes the point button clickable again and drops the dialog the same way.
 */
package com.renvalin.fateyandroid.twilio.screen.video

import android.widget.ImageView
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.twilio.screen.dialog.ItemPointData
import com.renvalin.fateyandroid.twilio.screen.dialog.OnDialogListener
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio

class BuyPointCreditCardListener(
    private val listPoint: ArrayList<ItemPointData>,
    private val fragment: VideoCallFragment
) : OnDialogListener {


    override fun onItemPoint(position: Int) {
        // An entry whose withoutTaxMoney is null starts no purchase, but the list is still cleared
        // and the dialog still dismissed below; the 2 fills callingPurchase's os parameter.
        listPoint[position].withoutTaxMoney
            ?.let {buyMoney ->
                fragment.context?.let {context ->
                    fragment.viewModel.callingPurchase(
                        context,
                        fragment.dataVideoCall?.webToken.toString(),
                        2,
                        ConstantTwilio.CallKind.VIDEO.valueKind,
                        buyMoney
                    )
                }
            }
        listPoint.clear()
        fragment.pointDialog?.dismiss()
        fragment.pointDialog = null
        fragment.viewModel.isLoading().value = true
    }

    override fun onClosePopup() {
        fragment.view?.findViewById<ImageView>(R.id.btnPoint)!!.isClickable = true
        fragment.pointDialog?.dismiss()
        fragment.pointDialog = null
    }
}
