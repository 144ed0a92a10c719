/*
 * Holds a filter-options response as a tree of mutable plain objects: a result and message, five
 * nullable filter groups, and three non-null lists of sort or filter entries. Every class in the
 * tree implements Serializable, because java.io serialization needs this across the whole object
 * graph for it to be written as one unit. A nested type added without it would make writing fail
 * with NotSerializableException. Nothing here computes or validates; values are whatever the code
 * that fills the object sets.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel
import java.io.Serializable

class FilterEntity : IModel, Serializable {

    var result: String? = null
    var msg: String? = null
    /**
     * The group fields start as null and stay null unless set, so readers must null-check each one
     * before reaching its nested list.
     */
    var hospital_filter: HospitalFilterBean? = null
    var doctor_filter: DoctorFilterBean? = null
    var doctor_famous_filter: DoctorFamousFilterBean? = null
    var korea_filter: KoreaFilterBean? = null
    var common_filter: CommonFilterBean? = null
    /**
     * These three lists start as empty ArrayLists, so they can be iterated with no null check;
     * their non-null type keeps that true whatever List is assigned later.
     */
    var goods_intelligent_sort: List<GoodsIntelligentSortBean> = ArrayList()
    var goods_filter: List<GoodsFilterBean> = ArrayList()
    var case_filter: List<CaseFilterBean> = ArrayList()

    class GoodsIntelligentSortBean : Serializable {

        var goods_sort_id: String = ""
        var goods_sort_value: String = ""
        var goods_sort_name: String = ""
        // is_use is held as a String, not a Boolean, so any test on it compares text.
        var is_use: String = ""


    }

    class GoodsFilterBean : Serializable {

        var name: String = ""
        /**
         * Each named group holds its own option entries, giving a two-level structure of name,
         * then options.
         */
        var child: List<ChildBean> = ArrayList()

        class ChildBean : Serializable {

            var goods_filter_id: String = ""
            var goods_filter_value: String = ""
            var goods_filter_name: String = ""
            var is_use: String = ""
            var goods_filter_type: String = ""
            // is_select is the only Boolean field in the tree and starts false.
            var is_select: Boolean = false

        }
    }

    class CaseFilterBean :
            Serializable {

        var case_sort_id: String = ""
        var case_sort_value: String = ""
        var case_sort_name: String = ""
        var is_use: String = ""

    }

    class HospitalFilterBean : Serializable {
        var hospital_intelligent_sort: List<HospitalIntelligentSortBean>? = null

        class HospitalIntelligentSortBean : Serializable {

            var hospital_sort_id: String? = null
            var hospital_sort_value: String? = null
            var hospital_sort_name: String? = null
            var is_use: String? = null
        }
    }

    class DoctorFilterBean : Serializable {

        var doctor_intelligent_sort: List<DoctorIntelligentSortBean>? = null

        class DoctorIntelligentSortBean : Serializable {

            var doctor_sort_id: String? = null
            var doctor_sort_value: String? = null
            var doctor_sort_name: String? = null
            var is_use: String? = null
        }
    }

    class DoctorFamousFilterBean : Serializable {

        /**
         * These entries reuse the doctor_sort field names of DoctorIntelligentSortBean but are a
         * separate type, so the two lists cannot be mixed.
         */
        var doctor_famous_intelligent_sort: List<DoctorFamousIntelligentSortBean>? = null

        class DoctorFamousIntelligentSortBean : Serializable {

            var doctor_sort_id: String? = null
            var doctor_sort_value: String? = null
            var doctor_sort_name: String? = null
            var is_use: String? = null
        }
    }

    class KoreaFilterBean : Serializable {

        var hospital_korea_filter: List<HospitalKoreaFilterBean>? = null

        class HospitalKoreaFilterBean : Serializable {

            var hospital_korea_sort_id: String? = null
            var hospital_korea_sort_value: String? = null
            var hospital_korea_sort_name: String? = null
            var is_use: String? = null
        }
    }

    class CommonFilterBean : Serializable {

        var city_list: CityListBean? = null
        /**
         * Declared as ArrayList rather than List, so code holding it can add or remove tags
         * directly.
         */
        var tag_list: ArrayList<TagListBean>? = null

        class CityListBean : Serializable {

            var hot_city: List<HotCityBean>? = null

            class HotCityBean : Serializable {

                var city_id: String? = null
                var city_name: String? = null
            }
        }

        class TagListBean : Serializable {

            var tag_id: String? = null
            var tag_name: String? = null
            var pid: String? = null
            /**
             * Tags nest three deep: each TagListBean may hold Tag2Bean entries, and each of those
             * may hold Tag3Bean entries. Every level carries tag_id, tag_name and pid, and either
             * inner list can be null.
             */
            var tag_2: List<Tag2Bean>? = null

            class Tag2Bean : Serializable {

                var tag_id: String? = null
                var tag_name: String? = null
                var pid: String? = null
                var tag_3: List<Tag3Bean>? = null

                class Tag3Bean : Serializable {

                    var pid: String? = null
                    var tag_id: String? = null
                    var tag_name: String? = null
                }
            }
        }
    }
}
