/*
 * Stand-in for the view accessors the Kotlin Android Extensions plugin (kotlinx.android.synthetic,
 * no longer shipped) generated for layout fragment_incoming: each property finds its view by id
 * in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_incoming

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvalin.fateyandroid.R

val Fragment.btnCallAccept: ImageView
    get() = requireView().findViewById<ImageView>(R.id.btnCallAccept)!!

val Fragment.btnCallReject: ImageView
    get() = requireView().findViewById<ImageView>(R.id.btnCallReject)!!

val Fragment.tv_number: TextView
    get() = requireView().findViewById<TextView>(R.id.tv_number)!!

val Fragment.tv_status: TextView
    get() = requireView().findViewById<TextView>(R.id.tv_status)!!
