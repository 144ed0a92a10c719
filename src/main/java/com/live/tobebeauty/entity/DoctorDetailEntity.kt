/*
 * Holds a doctor's detail data as plain mutable beans: the base type is typed with DataBean, which
 * carries user evaluations and their follow-up entries, while this class adds the doctor profile
 * list, the score breakdown and the order tags. Every field starts as an empty string or an empty
 * list, so a value that is never set reads as empty rather than null.
 */
package com.live.tobebeauty.entity

class DoctorDetailEntity : BaseEntity<DoctorDetailEntity.DataBean>(){
    var doctor_info:List<DoctorInfoBean> = ArrayList()
    /**
     * Starts as a non-null instance, so its score fields can be read without a null check even
     * when no breakdown is set.
     */
    var score = ScoreBean()
    var order_tag:List<OrderTagBean> = ArrayList()
    class DoctorInfoBean{
        var doctor_id =""/*医生ID*/
        var doctor_background_img =""/*医生背景图*/
        var doctor_head_img=""/*医生头像*/
        var doctor_name=""
        var hospital_name=""/*医院名称*/
        var ranks=""/*职位*/
        var aptitude =""/*资质*/
        var attestation=""/*认证*/
        var address=""/*地区*/
        var doctor_category=""/*医生科室*/
        // The overall score is a string, like every score and count in these beans, so numeric use
        // needs a conversion first.
        var doctor_score=""/*总体评分*/
        var doctor_order_num=""
        var doctor_brief=""/*医生简介*/
        var doctor_case_num=""
        var tag_list:List<TagListBean> = ArrayList()
        class TagListBean{
            var goods_id=""/*关联商品id*/
            var tag_id=""
            var tag_name=""
            var order_num=""
        }
    }
    class DataBean{
        var oeid=  ""
        var order_id= ""
        var user_id= ""
        var goods_id= ""/*商品id*/
        var evaluate_content= ""/*评价内容*/
        var evaluate_imgs=""/*评价图片*/
        var create_time=  ""
        var is_anonymous=  "" //: 是否匿名
        var evaluate_score=""
        var evaluate_surgery_time=""/*手术日期*/
        var nickname=""
        var head_img=""
        var evaluate_append_list:List<EvaluateAppendListBean> = ArrayList()
        class EvaluateAppendListBean{
            var id=""
            var oeid=""/*订单评价id*/
            var evaluate_append_content=""
            var create_time=""
            var evaluate_append_imgs=""
            var is_doctor=""/*是否是医生回复*/
            var append_name=""/*追评名称*/
        }
    }
    class ScoreBean{
        var doctor_score=""
        var doctor_score_envir=""
        var doctor_score_major=""
        var doctor_score_service =""
        var doctor_score_effect =""
    }
    class OrderTagBean{
        var order_tag_id=""
        var order_tag_name=""
        var order_tag_count=""
    }


}
