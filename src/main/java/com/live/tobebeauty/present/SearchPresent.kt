/*
 * Wires up the search screen of SearchActivity: the cancel and back buttons, an Enter-key handler
 * that runs a search, and a text watcher that filters saved keywords as the user types. Past
 * queries live in a "records" table reached through NewSQLiteHelper. Enter stores a query only if
 * hasData finds no exact match. Every text change reruns a LIKE query and hands the result list to
 * searchStartFragment. init must run first, since it creates the helper that the database methods
 * use.
 */
package com.live.tobebeauty.present

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.droidlover.xdroidmvp.mvp.XPresent

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.util.NewSQLiteHelper

class SearchPresent : XPresent<SearchActivity>() {

    /**
     * Assigned in init; the database methods throw UninitializedPropertyAccessException if they
     * are called before init.
     */
    private lateinit var helper: NewSQLiteHelper

    fun init() {
        helper = NewSQLiteHelper(v)
        v.findViewById<TextView>(R.id.searchCancel).setOnClickListener {
            // With text present, cancel clears the box and calls changeFragment(false); with an
            // empty box it finishes the activity.
            if(v.findViewById<EditText>(R.id.search_edit).text.toString().isNotEmpty()){
                v.findViewById<EditText>(R.id.search_edit).setText("")
                v.changeFragment(false)
            }else{
               v.finish()
            }
        }
        v.findViewById<ImageView>(R.id.searchBack).setOnClickListener {
            v.onBackPressed()
        }
        // Only the ACTION_DOWN half of Enter is acted on, so one key press runs one search rather
        // than two (down and up).
        v.findViewById<EditText>(R.id.search_edit).setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                if (v.findViewById<EditText>(R.id.search_edit).text.toString().isNotEmpty()){
                    val tempName = v.findViewById<EditText>(R.id.search_edit).text.toString()
                    // The exact-name check keeps a repeated query from being stored twice.
                    if (!hasData(tempName))insertData(tempName)

                    v.changeFragment(true)
                    v.searchFragment.search(tempName)
                    // Hides the soft keyboard once the search has been started.
                    val imm = v.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(v.findViewById<EditText>(R.id.search_edit).applicationWindowToken, 0)
                    }
                }else{
                    ToastUtils.showShort("输入框为空，请输入")
                }
            }
            // Returning false leaves the key event for the EditText to process as usual.
            false
        })
        v.findViewById<EditText>(R.id.search_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, including the setText("") from cancel, so an empty box
                // queries "%%" and lists every stored name.
                queryData(s.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    fun search() {

    }

    fun insertData(tempName: String) {
        val db = helper.writableDatabase
        // The bound argument stores the text as given, quotes included.
        db.execSQL("insert into records(name) values(?)", arrayOf<Any>(tempName))
        db.close()
    }

    /**
     * Matches any stored name containing tempName, e.g. "ab" matches both "cab" and "abc"; % and _
     * typed by the user act as wildcards. There is no ordering clause, and the list is passed on
     * even when it is empty.
     */
    fun queryData(tempName: String) {
        val db = helper.writableDatabase
        val list = ArrayList<String>()
        // 查询获得游标
        val cursor = db.query("records", null, "name like ?", arrayOf("%$tempName%"), null, null, null)
        // 判断游标是否为空
        if (cursor.moveToFirst()) {
            // 遍历游标
            do {
                // 获得records表中的值
                val name = cursor.getString(cursor.getColumnIndex("name"))
                list.add(name)
            } while (cursor.moveToNext())
        }
        cursor.close()
        v.searchStartFragment.addKeywords(list)
    }

    fun deleteData() {
        val db = helper.writableDatabase
        // Removes every record; the following queryData("") then pushes an empty list to
        // searchStartFragment.
        db.execSQL("delete from records")
        queryData("")
        db.close()
    }

    fun hasData(tempName: String): Boolean {
        // 按名称查询记录是否已存在
        val cursor = helper.readableDatabase.rawQuery("select id as _id,name from records where name =?", arrayOf(tempName))
        // On a fresh cursor, moveToNext is true when at least one row matched; the cursor is
        // closed after that result is taken.
        return cursor.moveToNext().also { cursor.close() }
    }
}
