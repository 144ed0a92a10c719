/*
 * Models a product response with two lists: tags, each carrying its own goods, and order goods.
 * The outer class and every nested class implement Serializable, which Java serialization needs
 * for the whole object tree. A nested class without it would cause a NotSerializableException.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel
import java.io.Serializable

class OrderCommodityEntity : Serializable,IModel{

    var result:String="" //结果
    var msg:String=""  //信息
    var tag_goods_list:List<TagGoodsListBean> = ArrayList() //标签列表
    var order_goods_list:List<OrderGoodsListBean> = ArrayList() //商品列表

    /**
     * Nested tag_goods ties products to their tag.
     */
    class TagGoodsListBean : Serializable {
        var tag_id:String="" //标签id
        var tag_name:String="" //标签名称
        var pid:String="" //标签的父类id
        var level:String="" //等级
        var cover_img:String="" //封面图
        // Shop visibility flag, stored as a string like the other fields.
        var is_show_in_shop:String=""
        var tag_goods:List<TagGoodsBean> = ArrayList()

        // Same fields as OrderGoodsListBean, but kept as a separate type.
        class TagGoodsBean : Serializable {
            var goods_name:String="" //商品名称
            var goods_id:String="" //商品id
            var hospital_name:String="" //医院名称
            // Prices are strings, so arithmetic needs parsing first.
            var online_price:String="" //线上已定价格
            var hospital_price:String="" //线下已定价格
            var goods_img:String="" //线上商户商品图片
        }
    }
    class OrderGoodsListBean : Serializable {
        var goods_name:String="" //商品名称
        var goods_id:String="" //商品id
        var online_price:String="" //线上已定价格
        var hospital_price:String="" //线下已定价格
        var hospital_name:String="" //医院名称
        var goods_img:String="" //线上商品图片
    }
}
