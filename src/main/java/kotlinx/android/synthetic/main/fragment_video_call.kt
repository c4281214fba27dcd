/*
 * Stand-in for the view accessors the Kotlin Android Extensions plugin (kotlinx.android.synthetic,
 * no longer shipped) generated for layout fragment_video_call: each property finds its view by id
 * in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_video_call

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.renvalin.fateyandroid.R

val Fragment.btnPoint: ImageView
    get() = requireView().findViewById<ImageView>(R.id.btnPoint)!!

val Fragment.layoutCalling: ConstraintLayout
    get() = requireView().findViewById<ConstraintLayout>(R.id.layoutCalling)!!

val Fragment.mosaicView: FrameLayout
    get() = requireView().findViewById<FrameLayout>(R.id.mosaicView)!!

val Fragment.tv_size_value: TextView
    get() = requireView().findViewById<TextView>(R.id.tv_size_value)!!

val Fragment.seekBar_size: SeekBar
    get() = requireView().findViewById<SeekBar>(R.id.seekBar_size)!!
