/*
 * Keeps the case sort list and the tag category list on the outer entity itself rather than in its
 * DataBean, which declares no members, and both lists start out empty.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel
import java.io.Serializable

class OtherEntity : BaseEntity<OtherEntity.DataBean>(), IModel,Serializable {
    var case_sort_list// 案例分类
            : List<CaseSortListBean> = ArrayList()
    var tag_category_list// 标签分类
            : List<TagCategoryListBean> = ArrayList()

    class DataBean //其他分类
    class CaseSortListBean : Serializable {
        var case_sort_id: String = ""
        var case_sort_name: String = ""
    }

    /**
     * Each field is a String that defaults to "", so an absent value reads as empty text rather
     * than null.
     */
    class TagCategoryListBean : Serializable {
        var tag_id: String = ""
        var tag_name: String = ""
        var pid: String = ""
        var level: String = ""
        var cover_img: String = ""
        var is_show_in_shop: String = ""
    }
}
