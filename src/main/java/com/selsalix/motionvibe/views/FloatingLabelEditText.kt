/*
 * Builds its two children in code when inflated and forwards text and error calls to the inner
 * field; the label is child 0 and the EditText child 1.
 */
package com.selsalix.motionvibe.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** A text field with its label (android:hint) above it; android:inputType is handed to the field. */
class FloatingLabelEditText(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val editText = EditText(context)

    init {
        orientation = VERTICAL
        // The reads below index into this array: 0 is the hint, 1 the inputType.
        val attributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint, android.R.attr.inputType))
        addView(TextView(context).apply { text = attributes.getText(0) })
        // Without an inputType attribute the field falls back to plain text.
        editText.inputType = attributes.getInt(1, InputType.TYPE_CLASS_TEXT)
        // Recycle only after both reads, since the TypedArray can't be read afterwards.
        attributes.recycle()
        addView(editText)
    }

    fun getText(): String = editText.text.toString()

    fun setText(text: String) = editText.setText(text)

    fun setError(error: String) {
        editText.error = error
    }
}
