package com.live.tobebeauty.view.dialog

import android.content.Context
import android.view.LayoutInflater

import com.live.tobebeauty.R

import kotlinx.android.synthetic.main.dialog_edit_sure_cancel.view.*

/**
 * Single-line edit dialog with a title; sure hands the typed text to the OnGoClick set by click(),
 * and either button closes it.
 */
class RxDialogEditSureCancel(context: Context) : RxDialog(context) {

    interface OnGoClick {
        fun onNext(input: String?)
    }

    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_sure_cancel, null)
    private var listener: OnGoClick? = null

    init {
        view.dialogEditCancel.setOnClickListener { dismiss() }
        view.dialogEditSure.setOnClickListener {
            listener?.onNext(view.dialogEditInput.text.toString())
            dismiss()
        }
        setContentView(view)
    }

    fun edit(text: String) = apply {
        view.dialogEditInput.setText(text)
        view.dialogEditInput.setSelection(text.length)
    }

    fun title(text: String) = apply { view.dialogEditTitle.text = text }

    fun click(listener: OnGoClick) = apply { this.listener = listener }
}
