/*
 * Describes one entry of a doctor list: the base type is typed with DataBean, which holds the
 * doctor summary, a tag list and linked goods. Fields default to empty strings or lists, so unset
 * values read as empty.
 */
package com.live.tobebeauty.entity

class DoctorListEntity :BaseEntity<DoctorListEntity.DataBean>(){
    class DataBean{
        var doctor_id =""
        var doctor_head_img=""
        var doctor_name=""
        var ranks=""
        var hospital_name=""
        var doctor_score=""/*评分*/
        var attestation=""/*认证*/
        var doctor_order_num=""/*预约次数*/
        var doctor_case_num=""/*案例*/
        var goods_total=""/*关联商品总数*/
        var tag_list:List<TagListBean> = ArrayList()
        class TagListBean{
            var goods_id=""
            var tag_name=""
            var order_num=""
        }
        var goods_list:List<GoodsListBean> = ArrayList()
        class GoodsListBean{
            var goods_id=""/*商品id*/
            var goods_name=""/*商品名称*/
            var online_price =""/*线上价格*/
        }
    }
}
