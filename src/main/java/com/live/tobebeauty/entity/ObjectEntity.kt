/*
 * Holds one server response as a status string, a message and a single DataBean that merges the
 * fields of many different replies, such as like and follow state, article tag lists, payment
 * parameters and article or user details. The class implements the IModel interface from the
 * xdroidmvp library. Every field starts as an empty string or empty list, so each response fills
 * only the fields it carries and the rest stay empty.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel

class ObjectEntity : IModel{
    var result:String="" //获取状态
    var msg:String="" //返回信息内容
    /**
     * Starts as an empty DataBean, so reading fields before any data is assigned returns empty
     * strings instead of throwing.
     */
    var data:DataBean=DataBean() //应返回的数据

    /**
     * One shared shape for unrelated responses; which fields mean anything depends on the request
     * that produced it.
     */
    class DataBean {
        var is_like:String="" //是否已点赞
        var is_attention:String="" //是否已关注
        var content:String="" //推荐内容
        var code:String="" //支付结果码
        var admin_article_sort: ArrayList<AdminArticleSortBean> = ArrayList() //分类学标签
        var admin_article_theme: ArrayList<AdminArticleTheme> = ArrayList()// 最美标签
        // This group, through prepay_id, holds payment request parameters as plain strings, next
        // to the payment result code above.
        var nonce_str:String=""
        var appid:String=""
        var sign:String=""
        var web_id:String=""
        var web_url:String=""
        var web_type:String="" //跳转类型
        var web_type_name:String="" //跳转类型名称
        var trade_type:String=""
        var return_msg:String=""
        var result_code:String=""
        var mch_id:String=""
        var timestamp:String=""
        var partnerid:String=""
        var package_value:String =""
        var return_code:String=""
        var prepay_id:String=""
        var id:String="" //文章id
        var ad_web_content:String="" //富文本的内容
        var img_url:String="" //图片路径
        var jump_url:String=""
        var tag_id:String="" //要跳转到那个标签的id
        var user_id:String="" //用户id
        var create_time:String="" //申请时间
        var nickname:String="" //用户名称
        var head_img:String="" //头像图片
        var user_level:String="" //用户等级
        var title:String="" // 标题
        // Reuses the element type ShopIndexEntity.UserLikeListBean instead of declaring its own.
        var list:List<ShopIndexEntity.UserLikeListBean> = ArrayList() //点过赞用户的列表数据
        var tag_name:String="" //标签名称

        class AdminArticleSortBean {
            var admin_article_sort_id:String="" //分类文章类型表id
            var article_sort_name:String="" //分类文章类型表名称
            var related_to_tag:String="" //关联的二级标签
        }
        class AdminArticleTheme {
            var admin_article_theme_id:String="" //最美标签的id
            var theme_name:String="" //标签的名称
            var sort:String="" //标签的排序
            var is_delete:String="" //标签是否被删除
        }
    }
}
