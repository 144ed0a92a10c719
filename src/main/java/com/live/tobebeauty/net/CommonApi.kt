/*
 * Declares the app's backend calls as Retrofit method declarations, grouped under banner comments
 * by feature: login, hospitals, shop, cases and posts, profile and wallet, articles, search,
 * orders, cart, refunds, favourites, commission reports, applications and payments. Retrofit turns
 * each declaration into an HTTP request. GET methods put their arguments into the URL query, and
 * form-encoded POST methods put them into the request body. The declared Flowable type names the
 * entity class the response body is parsed into. Several methods share one path and differ only in
 * that class or in a fixed type value, so the method a caller picks decides how the same
 * endpoint's answer is read. With an RxJava Flowable, a request is sent only when it is subscribed
 * to, and the interface itself holds no state.
 */
package com.live.tobebeauty.net

import com.live.tobebeauty.entity.AssessEntity
import com.live.tobebeauty.entity.BenefitEntity
import com.live.tobebeauty.entity.CaseInfoEntity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.CommodityDetailEntity
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.entity.ConfirmOrderEntity
import com.live.tobebeauty.entity.DoctorDetailEntity
import com.live.tobebeauty.entity.DoctorListEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.FilterEntity
import com.live.tobebeauty.entity.FirstRedPackEntity
import com.live.tobebeauty.entity.GankDetailEntity
import com.live.tobebeauty.entity.GroupEntity
import com.live.tobebeauty.entity.HospitalDetailEntity
import com.live.tobebeauty.entity.HospitalListEntity
import com.live.tobebeauty.entity.HotFollowDetailCommentEntity
import com.live.tobebeauty.entity.HotFollowDetailEntity
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.entity.OrderCommodityEntity
import com.live.tobebeauty.entity.OrderListEntity
import com.live.tobebeauty.entity.OtherEntity
import com.live.tobebeauty.entity.ShopCarEntity
import com.live.tobebeauty.entity.ShopIndexEntity
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.util.Preferences

import io.reactivex.Flowable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit supplies the implementation at runtime. Every path here has no leading slash, so each
 * one is resolved relative to the base URL the Retrofit instance was built with. Kotlin default
 * arguments on these methods are filled in only for Kotlin callers; Java callers must pass every
 * argument. Retrofit checks each method's annotations the first time it is used, so a broken
 * declaration fails at that call rather than at startup.
 */
interface CommonApi {

    /*
    *******************************************************登录模块*******************************************************
    * */

    @FormUrlEncoded
    @POST("login_phone")
    fun login(@FieldMap param: Map<String, String>): Flowable<Entity>

    /**
     * Sends phone and then type as form fields. Both are non-null Kotlin Strings, and the type
     * string is forwarded unchanged, so the caller alone decides its value.
     */
    @FormUrlEncoded
    @POST("send_sms")
    fun getCode(@Field("phone") phone: String, @Field("type") type: String): Flowable<ObjectEntity>

    //手机号检验是否已注册、登录
    @GET("exist_account")
    fun phoneExist(@Query("telephone") telephone: String): Flowable<Entity>

    //昵称检验是否已存在
    @GET("exist_nickname")
    fun nickNameExist(@Query("nickname") nickname: String): Flowable<Entity>

    //注册
    @FormUrlEncoded
    @POST("user_register")
    fun register(@FieldMap param: Map<String, String>): Flowable<Entity>

    //第三方登录
    @FormUrlEncoded
    @POST("wx_weibo_qq_registered")
    fun thirdLogin(@FieldMap map: Map<String, String>): Flowable<Entity>

    /*
    *******************************************************医院模块*******************************************************
    * */

    @FormUrlEncoded
    @POST("get_hospital_index")
    fun getHospital(@FieldMap map: Map<String, String>): Flowable<HospitalListEntity>

    /**
     * Posts hospital_id and type to get_hospital_detail_type and parses the answer as
     * HospitalDetailEntity. The doctor, commodity, assess and case variants below use the same
     * path, and only the extra fields, the type value and the declared class separate them.
     * Nothing here checks that the type passed fits the class a method parses into, so the caller
     * must pair them. This method builds exactly the same request as getHospitalDetail.
     */
    @FormUrlEncoded
    @POST("get_hospital_detail_type")
    fun getHospitalDetailBrief(@Field("hospital_id") id: String, @Field("type") type: String): Flowable<HospitalDetailEntity>

    /**
     * Adds a page field, sent as a string, so page counting is done by the caller. The result is
     * parsed as DoctorListEntity.
     */
    @FormUrlEncoded
    @POST("get_hospital_detail_type")
    fun getHospitalDetailDoctor(@Field("hospital_id") id: String, @Field("page") page: String, @Field("type") type: String): Flowable<DoctorListEntity>

    /**
     * Sends hospital_id, page and type in that parameter order and parses the body as
     * CommodityEntity. The request has the same form as the doctor variant.
     */
    @FormUrlEncoded
    @POST("get_hospital_detail_type")
    fun getHospitalDetailCommodity(@Field("hospital_id") id: String, @Field("page") page: String, @Field("type") type: String): Flowable<CommodityEntity>

    /**
     * Same three fields as the commodity variant, but the body is parsed as AssessEntity.
     */
    @FormUrlEncoded
    @POST("get_hospital_detail_type")
    fun getHospitalDetailAssess(@Field("hospital_id") id: String, @Field("page") page: String, @Field("type") type: String): Flowable<AssessEntity>

    /**
     * Unlike the other hospital detail calls, this one also sends user_id, between page and type.
     * The result is a CircleListEntity, the same class that the case lists elsewhere in this
     * interface use.
     */
    @FormUrlEncoded
    @POST("get_hospital_detail_type")
    fun getHospitalDetailCase(@Field("hospital_id") id: String, @Field("page") page: String, @Field("user_id") user_id: String, @Field("type") type: String): Flowable<CircleListEntity>

    /**
     * Same path, same two fields and same result class as getHospitalDetailBrief, so for any given
     * arguments the two produce the same request.
     */
    @FormUrlEncoded
    @POST("get_hospital_detail_type")
    fun getHospitalDetail(@Field("hospital_id") id: String, @Field("type") type: String): Flowable<HospitalDetailEntity>

    /*
     *******************************************************商城模块*******************************************************
     * */

    //商城首页
    @FormUrlEncoded
    @POST("get_shopping_index")
    fun getShopIndex(@Field("user_id") user_id: String, @Field("city") city: String): Flowable<ShopIndexEntity>

    //商城标签
    @POST("get_shop_tab")
    fun getShopTab(): Flowable<TagEntity>

    /**
     * Every map entry becomes one form field posted to get_goods_category_index.
     * getFamousDoctorList uses the same path and result class, so only the map contents tell the
     * two lists apart. An empty map posts an empty form body. A null key or value, which Java
     * callers could pass, makes Retrofit throw IllegalArgumentException when the request is built.
     */
    @FormUrlEncoded
    @POST("get_goods_category_index")
    fun getKoreaList(@FieldMap map: Map<String, String>): Flowable<CommodityEntity>

    /**
     * Builds the same request shape as getKoreaList. Which goods come back depends only on the
     * entries the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("get_goods_category_index")
    fun getFamousDoctorList(@FieldMap map: Map<String, String>): Flowable<CommodityEntity>

    /**
     * A GET request: each map entry is URL-encoded and appended as a query parameter. An empty map
     * requests the bare path.
     */
    @GET("get_all_goods")
    fun getAllCommodity(@QueryMap params: Map<String, String>): Flowable<CommodityEntity>

    /**
     * Retrofit ignores annotation order, so putting POST before FormUrlEncoded here works the same
     * as elsewhere. Only the type field is sent.
     */
    @POST("get_tag_structure")
    @FormUrlEncoded
    fun getTagStructure(@Field("type") type: String): Flowable<TagEntity>

    //获取所有的商品的搜索结果
    @GET("get_goods_like_name")
    fun searchAllCommodity(@Query("goods_name") keyWord: String, @Query("page") page: String): Flowable<Entity>

    /**
     * Form-posts the caller's map to get_goods_assess. No key is added here, so ids and paging
     * must all be in the map.
     */
    @FormUrlEncoded
    @POST("get_goods_assess")
    fun getCommodityAssess(@FieldMap params: Map<String, String>): Flowable<AssessEntity>

    /**
     * Map-driven form post for a goods' cases. The result is parsed as CircleListEntity, like the
     * other case lists.
     */
    @FormUrlEncoded
    @POST("get_goods_case")
    fun getCommodityCase(@FieldMap params: Map<String, String>): Flowable<CircleListEntity>

    /**
     * Detail of a single goods item. All request parameters come from the map and are sent as form
     * fields.
     */
    @FormUrlEncoded
    @POST("get_goods_detail_single")
    fun getCommodityDetail(@FieldMap params: Map<String, String>): Flowable<CommodityDetailEntity>

    /**
     * Sends only user_id. Any list selection beyond that value is made on the server.
     */
    @FormUrlEncoded
    @POST("what_you_like")
    fun getWhatYouLike(@Field("user_id") user_id: String): Flowable<CommodityEntity>

    /**
     * The Kotlin parameter isOnSale goes out under the form key type, so anything reading the
     * request sees type, not isOnSale. page and city are sent as given, as strings.
     */
    @FormUrlEncoded
    @POST("get_seckill_goods")
    fun getTodayCommodity(@Field("page") page: String, @Field("type") isOnSale: String, @Field("city") city: String): Flowable<CommodityEntity>

    /**
     * Same three fields in the same order as getTodayCommodity, but posted to get_group_goods.
     */
    @FormUrlEncoded
    @POST("get_group_goods")
    fun getWeekCommodity(@Field("page") page: String, @Field("type") isOnSale: String, @Field("city") city: String): Flowable<CommodityEntity>

    /**
     * Has no FormUrlEncoded because it sends no fields, and Retrofit rejects a form-encoded method
     * without any Field or FieldMap. Retrofit then sends this POST with an empty body. The same
     * applies to the other argument-free POST methods here. Adding FormUrlEncoded to any of them
     * would make the call fail.
     */
    @POST("get_case_tab_tag")
    fun getCaseTabTag(): Flowable<CircleListEntity>

    /*
    *******************************************************APP首页*******************************************************
    * */

    @POST("get_case_filter_data")
    fun getCaseFliterData(): Flowable<OtherEntity>

    /**
     * Posts the caller's filter map to get_filter_case_list and parses a CircleListEntity.
     */
    @FormUrlEncoded
    @POST("get_filter_case_list")
    fun getCaseFliterList(@FieldMap param: Map<String, String>): Flowable<CircleListEntity>

    /**
     * Same form and result class as getCaseFliterList; only the path differs.
     */
    @FormUrlEncoded
    @POST("get_case_list")
    fun getCaseList(@FieldMap param: Map<String, String>): Flowable<CircleListEntity>


    /*
    *******************************************************获取主页********************************************************
    */
    //会员信息
    @GET("get_user_info")
    fun getUserInfo(@Query("user_id") user_id: String, @Query("self_user_id") selfUserId: String): Flowable<Entity>

    //账户余额
    @FormUrlEncoded
    @POST("get_user_wallet_info")
    fun getWalletInfo(@Field("user_id") user_id: String): Flowable<Entity>

    //余额明细
    @FormUrlEncoded
    @POST("get_user_wallet_log")
    fun getWalletLog(@FieldMap map: Map<String, String>): Flowable<CircleListEntity>

    //上传认证照片
    @FormUrlEncoded
    @POST("update_user_id_img")
    fun uploadVerified(@FieldMap map: Map<String, String>): Flowable<Entity>

    //银行卡列表
    @FormUrlEncoded
    @POST("get_user_bank_card")
    fun getUserBank(@Field("user_id") user_id: String): Flowable<CircleListEntity>

    //删除银行卡
    @FormUrlEncoded
    @POST("delete_user_bank_card")
    fun deleteUserBank(@Field("id") id: String): Flowable<Entity>

    //添加银行卡
    @FormUrlEncoded
    @POST("add_user_bank_card")
    fun addUserBank(@FieldMap map: Map<String, String>): Flowable<Entity>

    //收入列表
    @FormUrlEncoded
    @POST("get_user_packet")
    fun getUserRedpacket(@FieldMap map: Map<String, String>): Flowable<CircleListEntity>

    //提现
    @FormUrlEncoded
    @POST("pickup_money")
    fun pickUpMoney(@FieldMap map: Map<String, String>): Flowable<Entity>

    //查看金币
    @FormUrlEncoded
    @POST("get_user_icon_num")
    fun getUserCoin(@Field("user_id") user_id: String): Flowable<Entity>

    //订阅审批情况
    @FormUrlEncoded
    @POST("user_is_apply")
    fun getUserIsApply(@FieldMap map: Map<String, String>): Flowable<Entity>

    //查看订单
    @FormUrlEncoded
    @POST("get_user_order")
    fun getUserOrder(@FieldMap map: Map<String, String>): Flowable<OrderListEntity>


    /*
    *******************************************************热点(首页)*******************************************************
    * */

    //获取最热或最新帖子
    @FormUrlEncoded
    @POST("get_User_DynamicInfoClass")
    fun getHot(@FieldMap map: Map<String, String>): Flowable<CircleListEntity>

    //发布帖子
    @FormUrlEncoded
    @POST("add_user_dynamic")
    fun publishHot(@FieldMap map: Map<String, String>): Flowable<Entity>

    //获取热点帖子详情
    @GET("get_user_dynamic_detail")
    fun getHotFollowDetail(@Query("dynamic_id") id: String, @Query("user_id") user_id: String): Flowable<HotFollowDetailEntity>

    //获取帖子详情评论列表
    @GET("get_dynamic_comment_like")
    fun getHotFollowDetailComment(@QueryMap params: Map<String, String>): Flowable<HotFollowDetailCommentEntity>

    //评论帖子详情
    @FormUrlEncoded
    @POST("add_case_comment_detail")
    fun publishDynamicComment(@FieldMap map: Map<String, String>): Flowable<Entity>

    //点赞帖子
    @GET("add_user_dynamic_like_log")
    fun likeCircleGank(@QueryMap params: Map<String, String>): Flowable<ObjectEntity>

    //删除帖子
    @FormUrlEncoded
    @POST("delete_user_dynamic")
    fun deleteDynamic(@Field("dynamic_id") id: String): Flowable<Entity>

    //购买引导
    @POST("get_doctor_filter_data")
    fun getBuyGuide2Filter(): Flowable<FilterEntity>

    //全部筛选条件
    @POST("get_buy_all_filter")
    fun getBuyAllFilter(): Flowable<FilterEntity>

    //按标签筛选案例
    @FormUrlEncoded
    @POST("get_tag_index_down")
    fun getBuyAllCaseSelect(@FieldMap map: Map<String, String>): Flowable<CircleListEntity>

    //按标签筛选商品
    @FormUrlEncoded
    @POST("get_tag_index_down")
    fun getBuyAllGoodsSelect(@FieldMap map: Map<String, String>): Flowable<CommodityEntity>

    //获取医生信息
    @FormUrlEncoded
    @POST("get_doctor_index")
    fun getDoctorList(@FieldMap map: Map<String, String>): Flowable<DoctorListEntity>

    //获取医生详情
    @FormUrlEncoded
    @POST("get_doctor_detail_type")
    fun getDoctorDetail(@Field("doctor_id") id: String, @Field("type") type: String): Flowable<DoctorDetailEntity>

    //获取医生数据
    @FormUrlEncoded
    @POST("get_doctor_detail_type")
    fun getDoctorDetailBrief(@Field("doctor_id") id: String, @Field("type") type: String): Flowable<DoctorDetailEntity>

    /**
     * The doctor detail calls mirror the hospital ones: all post doctor_id and a type to
     * get_doctor_detail_type, and getDoctorDetail and getDoctorDetailBrief build identical
     * requests. This variant adds page and parses CommodityEntity.
     */
    @FormUrlEncoded
    @POST("get_doctor_detail_type")
    fun getDoctorDetailCommodity(@Field("doctor_id") id: String, @Field("page") page: String, @Field("type") type: String): Flowable<CommodityEntity>

    /**
     * Same fields as the commodity variant, parsed as AssessEntity.
     */
    @FormUrlEncoded
    @POST("get_doctor_detail_type")
    fun getDoctorDetailAssess(@Field("doctor_id") id: String, @Field("page") page: String, @Field("type") type: String): Flowable<AssessEntity>

    /**
     * The only doctor detail call that also sends user_id, placed between page and type. The
     * result is a CircleListEntity.
     */
    @FormUrlEncoded
    @POST("get_doctor_detail_type")
    fun getDoctorDetailCase(@Field("doctor_id") id: String, @Field("page") page: String, @Field("user_id") user_id: String, @Field("type") type: String): Flowable<CircleListEntity>

/*
 *******************************************************圈子********************************************************************
 * */

    //添加关注
    @FormUrlEncoded
    @POST("follow_user")
    fun follow(@Field("from_user_id") user_id: String, @Field("to_user_id") toUserId: String): Flowable<ObjectEntity>

    /**
     * Sends user_id alone and parses the cases as CircleListEntity.
     */
    @FormUrlEncoded
    @POST("get_input_dynamic_case")
    fun getInputCase(@Field("user_id") user_id: String): Flowable<CircleListEntity>

/*
 *******************************************************我的*******************************************************
 * */

    //修改背景
    @FormUrlEncoded
    @POST("change_user_background_img")
    fun changeBackgroundImg(@Field("user_id") user_id: String, @Field("background_img") background_img: String): Flowable<Entity>

    //修改用户名称
    @FormUrlEncoded
    @POST("change_user_name")
    fun changeUserName(@Field("user_id") user_id: String, @Field("nickname") nickname: String): Flowable<Entity>

    //上传身份信息
    @FormUrlEncoded
    @POST("add_user_id_info")
    fun uploadIdInfo(@FieldMap map: Map<String, String>): Flowable<Entity>

    //查看关注
    @FormUrlEncoded
    @POST("get_user_attention_list")
    fun getUserFollowList(@Field("user_id") user_id: String, @Field("type") type: String, @Field("page") page: String, @Field("keyword") keyword: String): Flowable<Entity>

    //查看全部案例
    @FormUrlEncoded
    @POST("get_user_all_case")
    fun getUserAllCase(@Field("user_id") user_id: String): Flowable<CircleListEntity>


    //查看帖子
    @FormUrlEncoded
    @POST("get_user_dynamic_list")
    fun getUserdetailHot(@FieldMap params: Map<String, String>): Flowable<CircleListEntity>

    //查看案例
    @FormUrlEncoded
    @POST("get_user_all_case_info")
    fun getUserdetailCase(@FieldMap params: Map<String, String>): Flowable<CircleListEntity>

    //发布病例
    @FormUrlEncoded
    @POST("add_user_case")
    fun publishCase(@FieldMap params: Map<String, String>): Flowable<Entity>

    //修改病例
    @FormUrlEncoded
    @POST("modify_user_case")
    fun modifyCase(@FieldMap params: Map<String, String>): Flowable<Entity>

    //保存金币
    @FormUrlEncoded
    @POST("user_save_money")
    fun saveMoney(@Field("user_id") user_id: String, @Field("type") type: String, @Field("money_type") moneyType: String): Flowable<Entity>

    //查看浏览记录
    @FormUrlEncoded
    @POST("get_user_history")
    fun getUserHospitalHistory(@Field("user_id") user_id: String, @Field("page") page: String, @Field("type") type: String = "2"): Flowable<HospitalListEntity>
    //查看浏览记录
    @FormUrlEncoded
    @POST("get_user_history")
    fun getUserGoodsHistory(@Field("user_id") user_id: String, @Field("page") page: String, @Field("type") type: String = "0"): Flowable<CommodityEntity>
    //查看浏览记录
    @FormUrlEncoded
    @POST("get_user_history")
    fun getUserCaseHistory(@Field("user_id") user_id: String, @Field("page") page: String, @Field("type") type: String = "1"): Flowable<CircleListEntity>
    //查看浏览记录
    @FormUrlEncoded
    @POST("get_user_history")
    fun getUserDoctorHistory(@Field("user_id") user_id: String, @Field("page") page: String, @Field("type") type: String = "3"): Flowable<DoctorListEntity>

    //删除浏览记录
    @FormUrlEncoded
    @POST("delete_user_history")
    fun deleteUserHistory(@Field("user_id") user_id: String, @Field("type") type: String): Flowable<Entity>

/*
 *******************************************************消息*******************************************************
 * */

    //消息列表
    @FormUrlEncoded
    @POST("get_user_message")
    fun getUserMessage(@Field("user_id") user_id: String, @Field("type") type: String, @Field("page") page: String): Flowable<CircleListEntity>

    //获取用户顾问
    @FormUrlEncoded
    @POST("get_user_adviser")
    fun getUserAdviser(@Field("user_id") user_id: String): Flowable<Entity>

    //用户顾问投诉
    @FormUrlEncoded
    @POST("add_adviser_complain")
    fun addConsultantComplain(@FieldMap map: Map<String, String>): Flowable<Entity>

    //用户顾问评价
    @FormUrlEncoded
    @POST("add_adviser_assess")
    fun addConsultantAssess(@FieldMap map: Map<String, String>): Flowable<Entity>

/*
*******************************************************文章********************************************************
* */


    @FormUrlEncoded
    @POST("get_admin_article_detail")
    fun getGankDetail(@Field("admin_article_id") id: String, @Field("user_id") user_id: String): Flowable<GankDetailEntity>

    //评论获取
    @GET("get_admin_articl_comment_like")
    fun getGankDetailComment(@QueryMap params: Map<String, String>): Flowable<HotFollowDetailCommentEntity>

    /**
     * A GET with no parameters, so every call requests the same URL. The body is parsed into
     * ObjectEntity.
     */
    @GET("get_gank_sort")
    fun getGankSort(): Flowable<ObjectEntity>

    /**
     * Article list. Paging and any filter keys come entirely from the map.
     */
    @FormUrlEncoded
    @POST("get_admin_article")
    fun getGank(@FieldMap params: Map<String, String>): Flowable<CircleListEntity>


    //发表文章评论
    @FormUrlEncoded
    @POST("add_admin_article_comment")
    fun publishGankComment(@FieldMap map: Map<String, String>): Flowable<Entity>

/*
*******************************************************搜索********************************************************
* */

    @GET("get_app_search_log")
    fun getPopularSearch(): Flowable<CircleListEntity>

    /**
     * First of seven methods that post to app_mix_search. They differ only in name and declared
     * result class: the map the caller builds decides what the server is asked for, and the chosen
     * method decides which class the answer is parsed into. This one parses CircleListEntity.
     */
    @FormUrlEncoded
    @POST("app_mix_search")
    fun searchGank(@FieldMap map: Map<String, String>): Flowable<CircleListEntity>

    /**
     * Same path and map-driven form as the other search calls, but the body is parsed into Entity.
     */
    @FormUrlEncoded
    @POST("app_mix_search")
    fun searchUser(@FieldMap map: Map<String, String>): Flowable<Entity>

    /**
     * Map-driven search parsed as DoctorListEntity, the class getDoctorList also returns.
     */
    @FormUrlEncoded
    @POST("app_mix_search")
    fun searchDoctor(@FieldMap map: Map<String, String>): Flowable<DoctorListEntity>

    /**
     * Map-driven search parsed as HospitalListEntity, the class getHospital also returns.
     */
    @FormUrlEncoded
    @POST("app_mix_search")
    fun searchHospital(@FieldMap map: Map<String, String>): Flowable<HospitalListEntity>

    /**
     * Map-driven search parsed as CommodityEntity.
     */
    @FormUrlEncoded
    @POST("app_mix_search")
    fun searchCommodity(@FieldMap map: Map<String, String>): Flowable<CommodityEntity>

    /**
     * searchCase and searchCircle build the same kind of request and both parse CircleListEntity,
     * so only their map contents can tell them apart.
     */
    @FormUrlEncoded
    @POST("app_mix_search")
    fun searchCase(@FieldMap map: Map<String, String>): Flowable<CircleListEntity>

    /**
     * Same form and result class as searchCase.
     */
    @FormUrlEncoded
    @POST("app_mix_search")
    fun searchCircle(@FieldMap map: Map<String, String>): Flowable<CircleListEntity>

    /*
*******************************************************案例详情********************************************************
* */


    //获取案例详情
    @FormUrlEncoded
    @POST("get_user_case")
    fun getCaseDetail(@Field("user_id") user_id: String, @Field("case_id") case_id: String): Flowable<CaseInfoEntity>

    //删除案例
    @FormUrlEncoded
    @POST("delete_user_case")
    fun deleteCase(@Field("case_id") id: String): Flowable<Entity>

    /**
     * Sends user_id and then case_id, the same two fields getCaseDetail sends, but posts them to
     * get_caseinfo_similarcase and parses a CircleListEntity.
     */
    @FormUrlEncoded
    @POST("get_caseinfo_similarcase")
    fun getSimilarCase(@Field("user_id") user_id: String, @Field("case_id") case_id: String): Flowable<CircleListEntity>


    /*
*******************************************************VIP专区***********************************************************
* */

    //确认充值
    @FormUrlEncoded
    @POST("account_money_callback")
    fun restPay(@FieldMap map: Map<String, String>): Flowable<ObjectEntity>

    /*
*******************************************************优惠券区***********************************************************
* */

    //查看优惠券信息
    @FormUrlEncoded
    @POST("get_user_coupon")
    fun getUserCoupon(@FieldMap map: Map<String, String>): Flowable<CircleListEntity>

    //领取优惠券
    @FormUrlEncoded
    @POST("get_user_coupon_admin")
    fun reciveCoupon(@Field("user_id") user_id: String, @Field("coupon_admin_id") coupon_admin_id: String): Flowable<Entity>

    //获取可用优惠券
    @FormUrlEncoded
    @POST("use_coupon_list")
    fun getUserCouponList(@Field("user_id") user_id: String, @Field("hospital_id") hospital_id: String): Flowable<Entity>


    /*
*******************************************************订单页***********************************************************
* */

    //获取订单及在售商品
    @FormUrlEncoded
    @POST("get_order_and_on_sell_goods")
    fun getCommodityStructure(@Field("user_id") user_id: String): Flowable<OrderCommodityEntity>

    //获取支付宝订单信息
    @FormUrlEncoded
    @POST("order_to_alipay")
    fun aliPay(@FieldMap map: Map<String, String>): Flowable<ObjectEntity>

    //获取微信订单信息
    @FormUrlEncoded
    @POST("order_to_wxpay")
    fun wxPay(@FieldMap map: Map<String, String>): Flowable<ObjectEntity>

    //购物车下单
    @FormUrlEncoded
    @POST("cart_to_order")
    fun shopOrderToBuy(@FieldMap map: Map<String, String>): Flowable<ConfirmOrderEntity>

    //购物车确认订单
    @FormUrlEncoded
    @POST("cart_to_order_page")
    fun shopConfirmOrder(@Field("user_id") user_id: String, @Field("cart_ids") cart_ids: String): Flowable<ConfirmOrderEntity>

    //立即购买下单
    @FormUrlEncoded
    @POST("immediate_to_order")
    fun justBuyOrderToBuy(@FieldMap map: Map<String, String>): Flowable<ConfirmOrderEntity>

    //立即购买确认订单
    @FormUrlEncoded
    @POST("immediate_to_order_page")
    fun justBuyConfirmOrder(@FieldMap map: Map<String, String>): Flowable<ConfirmOrderEntity>

    /*
*******************************************************购物车***********************************************************
* */

    //获取购物车列表
    @FormUrlEncoded
    @POST("get_user_cart")
    fun getCartList(@Field("user_id") user_id: String): Flowable<ShopCarEntity>

    //添加购物车接口
    @FormUrlEncoded
    @POST("add_to_cart")
    fun addToCart(@FieldMap map: Map<String, String>): Flowable<Entity>

    //删除购物车
    @FormUrlEncoded
    @POST("delete_user_cart")
    fun deleteCart(@Field("user_id") user_id: String, @Field("cart_ids") cart_ids: String): Flowable<Entity>

    //购物车数量
    @FormUrlEncoded
    @POST("get_shop_cart_num")
    fun getCartNum(@Field("user_id") user_id: String): Flowable<Entity>

    //修改购物车商品数量
    @FormUrlEncoded
    @POST("edit_cart_goods_num")
    fun editCartGoodsNum(@Field("user_id") user_id: String, @Field("cart_ids") cart_ids: String, @Field("goods_nums") goods_nums: String): Flowable<Entity>

    /*
*******************************************************订单详情***********************************************************
* */

    @FormUrlEncoded
    @POST("get_user_order_detail")
    fun getUserOrderDetail(@FieldMap map: Map<String, String>): Flowable<OrderListEntity>

    //是否追单
    @FormUrlEncoded
    @POST("get_is_chase")
    fun isChase(@Field("order_id") order_id: String, @Field("user_id") user_id: String = Preferences.userID): Flowable<Entity>

    //获取广告详情
    @FormUrlEncoded
    @POST("get_ad_detail")
    fun getAdDetail(@Field("ad_id") ad_id: String): Flowable<ObjectEntity>

     /*
*******************************************************退货***********************************************************
* */

    //退款
    @FormUrlEncoded
    @POST("refund")
    fun refund(@FieldMap map: Map<String, String>): Flowable<Entity>

    /**
     * Kotlin callers who leave out type send "0" here and "1" through getAfterDetail, which uses
     * the same path. The method name alone then picks the value. Passing type explicitly overrides
     * the default and makes the two methods equivalent.
     */
    @FormUrlEncoded
    @POST("get_refund_after_detail")
    fun getRefundDetail(@Field("order_id") order_id: String, @Field("type") type: String = "0"): Flowable<OrderListEntity>

    /**
     * Form-posts the caller's map to aftermarket. Every field the server needs must be in the map.
     */
    @FormUrlEncoded
    @POST("aftermarket")
    fun aftermarket(@FieldMap map: Map<String, String>): Flowable<Entity>

    /**
     * Same path and fields as getRefundDetail; only the default type value, "1", differs.
     */
    @FormUrlEncoded
    @POST("get_refund_after_detail")
    fun getAfterDetail(@Field("order_id") order_id: String, @Field("type") type: String = "1"): Flowable<OrderListEntity>

    /**
     * Sends only order_id. No user id is added here.
     */
    @FormUrlEncoded
    @POST("cancel_refund")
    fun cancelRefund(@Field("order_id") order_id: String): Flowable<Entity>

    /**
     * Sends only order_id, to cancel_aftermarket.
     */
    @FormUrlEncoded
    @POST("cancel_aftermarket")
    fun cancelAftermarket(@Field("order_id") order_id: String): Flowable<Entity>

    /**
     * Form-posts the caller's map to add_feedback.
     */
    @FormUrlEncoded
    @POST("add_feedback")
    fun addFeedback(@FieldMap map: Map<String, String>): Flowable<Entity>
     /*
*******************************************************订单***********************************************************
* */

    @FormUrlEncoded
    @POST("finish_order")
    fun finishOrder(@Field("order_id") order_id: String): Flowable<Entity>

    /**
     * The evaluation content is sent entirely through the map, as form fields.
     */
    @FormUrlEncoded
    @POST("update_order_evaluate")
    fun orderAssess(@FieldMap map: Map<String, String>): Flowable<Entity>

    /**
     * Sends only order_id, posted to cancel_order.
     */
    @FormUrlEncoded
    @POST("cancel_order")
    fun cancelOrder(@Field("order_id") order_id: String): Flowable<Entity>

    /*
*******************************************************设置***********************************************************
* */

    //修改密码
    @FormUrlEncoded
    @POST("update_password")
    fun changePassword(@Field("new_password") newPassword: String, @Field("old_password") oldPassword: String, @Field("telephone") telephone: String, @Field("code") code: String = ""): Flowable<Entity>

    /**
     * Sends user_id, telephone, telephone_prefix and code. Unlike changePassword, code has no
     * default here, so every caller must supply it. The Kotlin parameter prefix goes out under the
     * key telephone_prefix.
     */
    @FormUrlEncoded
    @POST("update_telephone")
    fun updateUserTel(@Field("user_id") user_id: String, @Field("telephone") telephone: String, @Field("telephone_prefix") prefix: String, @Field("code") code: String): Flowable<Entity>

    /**
     * Form-posts the caller's map. The keys sent are exactly the map's keys.
     */
    @FormUrlEncoded
    @POST("update_user_info")
    fun updateUserInfo(@FieldMap map: Map<String, String>): Flowable<Entity>

    /**
     * Form-posts the caller's map to update_pay_password. Nothing here adds or checks any field.
     */
    @FormUrlEncoded
    @POST("update_pay_password")
    fun updatePayPassword(@FieldMap map: Map<String, String>): Flowable<Entity>

    /**
     * Kotlin evaluates a default argument on every call, so omitting user_id reads
     * Preferences.userID at call time, not when the service was created. isChase uses its default
     * the same way.
     */
    @FormUrlEncoded
    @POST("user_coin_log")
    fun getUserCoinLog(@Field("user_id") user_id: String = Preferences.userID): Flowable<Entity>

    //获取用户标签
    @POST("get_user_tag_id_list")
    fun getUserTag(): Flowable<TagEntity>
    //用户统计数量
    @FormUrlEncoded
    @POST("user_total_count")
    fun getUserCount(@Field("user_id") user_id: String): Flowable<Entity>

     /*
*******************************************************收藏***********************************************************
* */

    @FormUrlEncoded
    @POST("add_collect_case")
    fun collectCase(@Field("user_id") user_id: String, @Field("case_id") case_id: String): Flowable<Entity>

    /**
     * Uses the same path, fields and result class as deleteCollectCase, so the two build the same
     * request.
     */
    @FormUrlEncoded
    @POST("delete_collect_case")
    fun cancelCollectCase(@Field("user_id") user_id: String, @Field("case_id") case_id: String): Flowable<Entity>

    /**
     * The argument is sent as "case_id".
     */
    @FormUrlEncoded
    @POST("is_collect_case")
    fun isCollectCase(@Field("user_id") user_id: String, @Field("case_id") case_id: String): Flowable<Entity>

    /**
     * The argument is sent as "case_id". It builds the same request as cancelCollectCase.
     */
    @FormUrlEncoded
    @POST("delete_collect_case")
    fun deleteCollectCase(@Field("user_id") user_id: String, @Field("case_id") case_id: String): Flowable<Entity>

    /**
     * Posts user_id and page and parses the collected cases as CircleListEntity.
     */
    @FormUrlEncoded
    @POST("get_collect_case_list")
    fun getCollectCase(@Field("user_id") user_id: String, @Field("page") page: String): Flowable<CircleListEntity>


    /**
     * The Kotlin parameter gankId is sent under the form key admin_article_id.
     */
    @FormUrlEncoded
    @POST("add_collect_admin_article")
    fun collectGank(@Field("user_id") user_id: String, @Field("admin_article_id") gankId: String): Flowable<Entity>

    /**
     * Builds the same request as deleteCollectGank: same path, keys and result class.
     */
    @FormUrlEncoded
    @POST("delete_collect_admin_article")
    fun cancelCollectGank(@Field("user_id") user_id: String, @Field("admin_article_id") gankId: String): Flowable<Entity>

    /**
     * Same request as cancelCollectGank. Only the Kotlin parameter name differs, and that name is
     * not sent.
     */
    @FormUrlEncoded
    @POST("delete_collect_admin_article")
    fun deleteCollectGank(@Field("user_id") user_id: String, @Field("admin_article_id") admin_article_id: String): Flowable<Entity>

    /**
     * Posts user_id and page and parses the collected articles as CircleListEntity.
     */
    @FormUrlEncoded
    @POST("get_collect_admin_article")
    fun getCollectGank(@Field("user_id") user_id: String, @Field("page") page: String): Flowable<CircleListEntity>


    /**
     * Sends the id under the key goods_ids, while cancelCollectCommodity, isCollectCommodity and
     * deleteCollectCommodity send goods_id. The Field annotation, not the Kotlin parameter name,
     * sets the form key.
     */
    @FormUrlEncoded
    @POST("add_collect_goods")
    fun collectCommodity(@Field("user_id") user_id: String, @Field("goods_ids") goods_id: String): Flowable<Entity>

    /**
     * Same path, keys and result class as deleteCollectCommodity, so the two build the same
     * request.
     */
    @FormUrlEncoded
    @POST("delete_collect_goods")
    fun cancelCollectCommodity(@Field("user_id") user_id: String, @Field("goods_id") goods_id: String): Flowable<Entity>

    /**
     * The argument is sent as "goods_id".
     */
    @FormUrlEncoded
    @POST("is_collect_goods")
    fun isCollectCommodity(@Field("user_id") user_id: String, @Field("goods_id") goods_id: String): Flowable<Entity>

    /**
     * Same request as cancelCollectCommodity.
     */
    @FormUrlEncoded
    @POST("delete_collect_goods")
    fun deleteCollectCommodity(@Field("user_id") user_id: String, @Field("goods_id") goods_id: String): Flowable<Entity>

    /**
     * Posts user_id and page and parses the collected goods as CommodityEntity.
     */
    @FormUrlEncoded
    @POST("get_collect_goods_list")
    fun getCollectCommodity(@Field("user_id") user_id: String, @Field("page") page: String): Flowable<CommodityEntity>

     /*
*******************************************************普通拼团参团***********************************************************
* */

    @FormUrlEncoded
    @POST("get_goods_activity_group_list")
    fun getGoodsGroups(@Field("goods_activity_id") goods_activity_id: String, @Field("page") page: String): Flowable<GroupEntity>

    /**
     * Sends group_id before user_id. Only the raw Entity is parsed back.
     */
    @FormUrlEncoded
    @POST("user_to_join_activity_group")
    fun joinGroup(@Field("group_id") group_id: String, @Field("user_id") user_id: String): Flowable<Entity>

    /**
     * Posts tag_id and page as form fields and parses the answer as CommodityEntity.
     */
    @FormUrlEncoded
    @POST("update_cart_spec_id")
    fun getGoodsByTag(@Field("tag_id") tag_id: String, @Field("page") page: String): Flowable<CommodityEntity>

 /*
*******************************************************我的业绩***********************************************************
* */
    //本月服务用户
    @POST("get_broker_case_benefit")
    @FormUrlEncoded
    fun getBrokerCaseBenefit(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //提成详情 get_broker_benefit_list
    @POST("get_broker_benefit_list")
    @FormUrlEncoded
    fun getBrokerCaseBenefitDetail(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String, @Field("client_user_id") client_user_id: String): Flowable<BenefitEntity>
    //用户提成 get_broker_client
    @POST("get_broker_client")
    @FormUrlEncoded
    fun getBrokerClient(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //推荐顾问提成 get_broker_cost_benefit
    @POST("get_broker_cost_benefit")
    @FormUrlEncoded
    fun getBrokerCostBenefit(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //顾问提成详情 get_broker_cost_benefit_detail
    @POST("get_broker_cost_benefit_detail")
    @FormUrlEncoded
    fun getBrokerCostBenefitDetail(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //全部服务用户 get_broker_all_client
    @POST("get_broker_all_client")
    @FormUrlEncoded
    fun getBrokerAllClient(@Field("user_id") user_id: String): Flowable<CircleListEntity>
    //本月服务用户 get_manager_all_client
    @POST("get_manager_all_client")
    @FormUrlEncoded
    fun getManagerAllClient(@Field("user_id") user_id: String): Flowable<CircleListEntity>
    //顾问提成 get_manager_broker
    @POST("get_manager_broker")
    @FormUrlEncoded
    fun getManagerBroker(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //提成比例 get_manager_case_benefit
    @POST("get_manager_case_benefit")
    @FormUrlEncoded
    fun getManagerCaseBenefit(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //提成详情 get_manager_case_benefit_detail
    @POST("get_manager_case_benefit_detail")
    @FormUrlEncoded
    fun getManagerCaseBenefitDetail(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String, @Field("client_user_id") client_user_id: String): Flowable<BenefitEntity>
    //用户提成 get_manager_client
    @POST("get_manager_client")
    @FormUrlEncoded
    fun getManagerClient(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //推荐顾问提成 get_manager_cost_benefit
    @POST("get_manager_cost_benefit")
    @FormUrlEncoded
    fun getManagerCostBenefit(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //顾问提成详情 get_manager_cost_benefit_detail
    @POST("get_manager_cost_benefit_detail")
    @FormUrlEncoded
    fun getManagerCostBenefitDetail(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //用户提成 user_case_benefit
    @POST("user_case_benefit")
    @FormUrlEncoded
    fun getUserCaseBenefit(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String): Flowable<BenefitEntity>
    //提成详情 get_user_case_benefit_detail
    @POST("get_user_case_benefit_detail")
    @FormUrlEncoded
    fun getUserCaseBenefitDetail(@Field("user_id") user_id: String, @Field("year") year: String, @Field("month") month: String, @Field("case_id") case_id: String): Flowable<BenefitEntity>
           /*
*******************************************************申请页***********************************************************
* */
//成为经纪人
    @POST("add_user_apply")
    @FormUrlEncoded
    fun becomeBroker(@FieldMap map: Map<String, String>): Flowable<Entity>

    /**
     * Form-posts the caller's map to add_user_apply_shop. The reversed annotation order has no
     * effect in Retrofit.
     */
    @POST("add_user_apply_shop")
    @FormUrlEncoded
    fun becomeManager(@FieldMap map: Map<String, String>): Flowable<Entity>

           /*
*******************************************************一元购/免费领页***********************************************************
* */
    //首单红包信息
    @POST("get_first_redpack_info")
    @FormUrlEncoded
    fun getFirstRedpack(@Field("user_id") user_id: String): Flowable<FirstRedPackEntity>

    //领取红包
    @POST("receive_first_redpack")
    @FormUrlEncoded
    fun receiveFirstRedpack(@Field("user_id") user_id: String, @Field("red_packet_admin_id") redpackId: String): Flowable<ObjectEntity>

    /**
     * Every map entry becomes a form field, and the answer is parsed into ObjectEntity.
     */
    @FormUrlEncoded
    @POST("get_webview_url")
    fun getWebViewUrl(@FieldMap map: Map<String, String>): Flowable<ObjectEntity>

    //退回至微信
    @FormUrlEncoded
    @POST("order_to_refund_wx")
    fun wxCharge(@FieldMap map: Map<String, String>): Flowable<ObjectEntity>

    //退回至支付宝
    @FormUrlEncoded
    @POST("order_to_refund_alipay")
    fun aliCharge(@FieldMap map: Map<String, String>): Flowable<ObjectEntity>



}
