/*
 * Parses every string of R.array.countries into a model and a search token and sorts the list
 * once. On each change of the search text, it rebuilds shown from the full list. The adapter reads
 * only shown, so filter must be followed by notifyDataSetChanged, as the text watcher does. The
 * initial empty query shows every entry.
 */
package com.live.tobebeauty.view.country_view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R

import kotlinx.android.synthetic.main.activity_country.*
import kotlinx.android.synthetic.main.item_country.view.*

/**
 * Picks a country or region from R.array.countries, sorted by pinyin and searchable by name,
 * pinyin, initials or code. Returns RESULT_OK with the calling code (e.g. "+86") as "countryNumber".
 */
class CountryActivity : XActivity<DPresent>() {
    private val countries = ArrayList<Pair<CountryModel, CountrySortToken>>()
    private val shown = ArrayList<CountryModel>()

    override fun getLayoutId(): Int = R.layout.activity_country
    override fun newP(): DPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        resources.getStringArray(R.array.countries).forEach {
            // Each entry must split into at least three comma-separated parts: name,
            // space-separated pinyin and calling code; fewer parts throw.
            val (name, spell, number) = it.split(",")
            val token = CountrySortToken()
            token.chName = name
            token.wholeSpell = spell.replace(" ", "")
            // Initials take the first letter of each pinyin word, so "ab cd" gives "ac".
            token.simpleSpell = spell.split(" ").joinToString("") { s -> s.take(1) }
            countries.add(CountryModel(name, number, token.wholeSpell.toUpperCase()) to token)
        }
        // Sorted once; filter keeps this order in shown.
        countries.sortBy { it.first.countrySortKey }
        val adapter = object : BaseAdapter() {
            override fun getCount() = shown.size
            override fun getItem(position: Int) = shown[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: layoutInflater.inflate(R.layout.item_country, parent, false)
                view.itemCountryName.text = shown[position].countryName
                view.itemCountryNumber.text = shown[position].countryNumber
                return view
            }
        }
        countryList.adapter = adapter
        countryList.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("countryNumber", shown[position].countryNumber))
            finish()
        }
        countrySearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
                adapter.notifyDataSetChanged()
            }
        })
        filter("")
    }

    private fun filter(text: String) {
        // The key is trimmed and lower-cased. The name and code match anywhere in the text, while
        // the whole pinyin and the initials must match at the start.
        val key = text.trim().toLowerCase()
        shown.clear()
        // An empty key matches every entry, because contains("") is always true.
        countries.filter { (model, token) ->
            token.chName.contains(key) || token.wholeSpell.startsWith(key) || token.simpleSpell.startsWith(key)
                    || model.simpleCountryNumber.contains(key)
        }.mapTo(shown) { it.first }
    }
}
