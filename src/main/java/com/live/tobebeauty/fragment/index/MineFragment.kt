/*
 * Builds the profile tab: `initData` fills three four-column icon grids and an empty vertical
 * list, attaches click handlers, then calls `p.getWhatYouLike()`. Nearly every handler checks
 * `Preferences.isLogin()` first and opens `LoginActivity` when it is false. Otherwise it opens the
 * screen for that row, and the broker and manager rows pick their screen from a stored status
 * string. Resuming, or being shown again after hiding, refreshes the header from `Preferences` and
 * repeats the `p` calls, but only while logged in.
 */
package com.live.tobebeauty.fragment.index

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.ShopCarActivity
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.activity.mine.CollectActivity
import com.live.tobebeauty.activity.mine.HistoryActivity
import com.live.tobebeauty.activity.mine.MyFollowerActivity
import com.live.tobebeauty.activity.mine.MyMessageActivity
import com.live.tobebeauty.activity.mine.broker.BrokerActivity
import com.live.tobebeauty.activity.mine.broker.BrokerDetailActivity
import com.live.tobebeauty.activity.mine.consultant.MyConsultantActivity
import com.live.tobebeauty.activity.mine.manager.ManagerActivity
import com.live.tobebeauty.activity.mine.manager.ManagerDetailActivity
import com.live.tobebeauty.activity.mine.order.MyOrderActivity
import com.live.tobebeauty.activity.mine.wallet.MyEarningsActivity
import com.live.tobebeauty.activity.mine.wallet.MyWalletActivity
import com.live.tobebeauty.activity.other.StatusActivity
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.activity.setting.ModifyUserActivity
import com.live.tobebeauty.activity.setting.SettingActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.adapter.buy.BuyCommodityAdapter
import com.live.tobebeauty.adapter.mine.MineGuideAdapter
import com.live.tobebeauty.entity.GuideEntity
import com.live.tobebeauty.present.MineFragmentPresent
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences

import kotlinx.android.synthetic.main.fragment_mine.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

// 我的
class MineFragment : XFragment<MineFragmentPresent>() {

    /**
     * Assigned in `initGuide`; any read before `initData` has run throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var guide1Adapter: MineGuideAdapter;
    lateinit var guide2Adapter: MineGuideAdapter;
    lateinit var guide3Adapter: MineGuideAdapter;
    /**
     * Bound to `myGuessRec` with no rows; `initGuide` never gives it data.
     */
    lateinit var guessAdapter: BuyCommodityAdapter;

    /**
     * `initGuide` must run before anything touches the four lateinit adapters. `setListener` then
     * attaches click handlers to views that already exist.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initGuide();
        setListener();
        p.getWhatYouLike();
    }

    /**
     * This runs on every resume, so the header also picks up a login or profile change made in
     * another activity. A logged-out user keeps whatever the header showed before.
     */
    override fun onResume() {
        super.onResume()
        if (Preferences.isLogin()) {
            updateUI();
            p.getCount();
            p.isApply("2");
            p.isApply("3");
        }
    }

    /**
     * When a fragment is hidden and shown inside the same activity, `onResume` is not called
     * again. This duplicate of the `onResume` refresh covers that case.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && Preferences.isLogin()) {
            updateUI();
            p.getCount();
            p.isApply("2");
            p.isApply("3");
        }
    }

    /**
     * The logged-in branch reads the avatar, name and level straight from `Preferences`, so the
     * header reflects the latest stored values rather than any cached copy.
     */
    fun updateUI() {
        if (Preferences.isLogin()) {
            ILFactory.getLoader().loadNet(myHead,Preferences.getUserHeadImg());
            myName.text = Preferences.getUserName();
            // `CommonUtil.judgeVIP` receives the stored level and the `myVip` view; the next line
            // then makes that view visible.
            CommonUtil.judgeVIP(requireContext(),Preferences.getUserLevel(),myVip);
            myVip.visibility = View.VISIBLE;
        } else {
            myName.text = "登录/注册";
            myVip.visibility = View.INVISIBLE;
        }
    }

    /**
     * Nearly every handler repeats the same gate: a logged-out tap opens `LoginActivity` and never
     * reaches the row's target screen.
     */
    fun setListener(){
        // 设置、消息
        myNav.setBackClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else{
                    startActivity<SettingActivity>()
                }
            }
        })
        myNav.setRightImgClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else{
                    startActivity<MyMessageActivity>()
                }
            }
        })

        // 我的订单
        myOrderLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else{
                    startActivity<MyOrderActivity>()
                }
            }
        })

        // 个人信息
        myLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else{
                    // The request code 1 is not checked by `onActivityResult`, which reacts to any
                    // returned result.
                    startActivityForResult<ModifyUserActivity>(1)
                }
            }
        })
        // 我的顾问
        myAdviserLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else{
                    startActivity<MyConsultantActivity>()
                }
            }
        })

        // 我的等级
        myVipLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                // With no else branch, a tap here from a logged-in user does nothing.
                if(!Preferences.isLogin())
                    startActivity<LoginActivity>()
            }
        })

        // 我的经纪人
        myBrokerLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else {
                    // The stored string decides the target. "0" opens `BrokerActivity`; "1", "2"
                    // and "3" open `StatusActivity` with a title, a message and an image; any
                    // other value opens `BrokerDetailActivity`. For example, "2" shows the
                    // expired-contract page.
                    if (Preferences.getBroker()=="0") {
                        startActivity<BrokerActivity>()
                    }else if(Preferences.getBroker()=="1"){// 待签约
                        startActivity<StatusActivity>(
                            "top" to "美丽经纪人",
                            "title" to "待签约",
                            "content" to "您的申请资料已提交, 待审核签约中",
                            "image" to R.drawable.img_dqy
                        )
                    }else if(Preferences.getBroker()=="2"){// 已到期
                        startActivity<StatusActivity>(
                            "top" to "美丽经纪人",
                            "title" to "已到期",
                            "content" to "您的合约已到期, 请申请续约或重新签约",
                            "image" to R.drawable.img_ytq
                        )
                    } else if(Preferences.getBroker()=="3"){// 已解约
                        startActivity<StatusActivity>(
                            "top" to "美丽经纪人",
                            "title" to "已解约",
                            "content" to "您的合约已解除, 如有疑问请提交申诉\n或致电客服: 4000000000",
                            "image" to R.drawable.img_yjy
                        )
                    } else {
                        // Reached for every value other than "0" to "3", including null, because
                        // each `==` test above simply fails.
                        startActivity<BrokerDetailActivity>()
                    }
                }
            }
        })

        // 我的店长
        myManagerLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else {
                    // Uses the same "0" to "3" mapping as the broker row, reading `getManager()`
                    // and showing the store-manager heading.
                    if (Preferences.getManager()=="0") {
                        startActivity<ManagerActivity>()
                    }else if(Preferences.getManager()=="1"){// 待签约
                        startActivity<StatusActivity>(
                            "top" to "美丽店长",
                            "title" to "待签约",
                            "content" to "您的申请资料已提交, 待审核签约中",
                            "image" to R.drawable.img_dqy
                        )
                    }else if(Preferences.getManager()=="2"){// 已到期
                        startActivity<StatusActivity>(
                            "top" to "美丽店长",
                            "title" to "已到期",
                            "content" to "您的合约已到期, 请申请续约或重新签约",
                            "image" to R.drawable.img_ytq
                        )
                    } else if(Preferences.getManager()=="3"){// 已解约
                        startActivity<StatusActivity>(
                            "top" to "美丽店长",
                            "title" to "已解约",
                            "content" to "您的合约已解除, 如有疑问请提交申诉\n或致电客服: 4000000000",
                            "image" to R.drawable.img_yjy
                        )
                    } else {
                        // Any other manager status, including null, falls through to here.
                        startActivity<ManagerDetailActivity>()
                    }
                }
            }
        })

        // 我的活动
        myActLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else {
                    // Passes the logged-in user's own id, so `UserDetailActivity` opens that
                    // user's page.
                    startActivity<UserDetailActivity>("userID" to Preferences.getUserID())
                }
            }
        })

        // 我关注的人
        myFollowLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else {
                    // `MyFollowerActivity` serves both lists, and the "type" extra chooses between
                    // them: "1" here for people the user follows, "0" for the fans row below.
                    startActivity<MyFollowerActivity>("type" to "1")
                }
            }
        })

        // 我的粉丝
        myFollowerLinear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }else {
                    startActivity<MyFollowerActivity>("type" to "0")
                }
            }})

        // 用户名
        myName.setOnClickListener(object : View.OnClickListener{
            // Tapping the name only matters when logged out; a logged-in tap does nothing.
            override fun onClick(it: View) {
                if(!Preferences.isLogin()){
                    startActivity<LoginActivity>()
                }
            }
        })
    }

    /**
     * Each list holds four entries to match the four grid columns, so a fifth entry would wrap
     * onto a second row.
     */
    fun initGuide(){
        var guide1list = arrayListOf<GuideEntity>(
            GuideEntity(R.drawable.mycase,"我的案例",UserDetailActivity::class.java),
            GuideEntity(R.drawable.exampleearnings,"案例收益",MyEarningsActivity::class.java),
            GuideEntity(R.drawable.mywallet,"我的钱包",MyWalletActivity::class.java),
            GuideEntity(R.drawable.invitefriends,"邀请好友",WebViewActivity::class.java)
        );
        // These entries pass only an icon and a label, unlike the other two lists, which also pass
        // an activity class.
        var guide2list = arrayListOf<GuideEntity>(
            GuideEntity(R.drawable.obligation,"待付款"),
            GuideEntity(R.drawable.tobeused,"待使用"),
            GuideEntity(R.drawable.remaintobeevaluated,"待评价"),
            GuideEntity(R.drawable.aftersale,"退款/售后")
        );
        var guide3list = arrayListOf<GuideEntity>(
            GuideEntity(R.drawable.aging,"分期",WebViewActivity::class.java),
            GuideEntity(R.drawable.enshrine,"收藏",CollectActivity::class.java),
            GuideEntity(R.drawable.browsinghistory,"浏览记录",HistoryActivity::class.java),
            GuideEntity(R.drawable.shoppingcar,"购物车",ShopCarActivity::class.java)
        );
        // Each grid gets its own adapter instance, so data set on one grid never shows in another.
        guide1Adapter = MineGuideAdapter(requireContext());
        guide2Adapter = MineGuideAdapter(requireContext());
        guide3Adapter = MineGuideAdapter(requireContext());
        // The column count of 4 matches the four entries in each list built above.
        myGuide1Rec.gridLayoutManager(context, 4);
        myGuide1Rec.adapter = XRecyclerAdapter<MineGuideAdapter.ViewHolder>(guide1Adapter);
        myGuide2Rec.gridLayoutManager(context, 4);
        myGuide2Rec.adapter = XRecyclerAdapter<MineGuideAdapter.ViewHolder>(guide2Adapter);
        myGuide3Rec.gridLayoutManager(context, 4);
        myGuide3Rec.adapter = XRecyclerAdapter<MineGuideAdapter.ViewHolder>(guide3Adapter);
        // `setData` is called after each adapter has been wrapped and attached to its recycler.
        guide1Adapter.setData(guide1list);
        guide2Adapter.setData(guide2list);
        guide3Adapter.setData(guide3list);

        // 猜你喜欢
        guessAdapter = BuyCommodityAdapter(requireContext());
        // The guess list scrolls vertically and uses the same `XRecyclerAdapter` wrapping as the
        // grids.
        myGuessRec.verticalLayoutManager(context);
        myGuessRec.adapter = XRecyclerAdapter<BuyCommodityAdapter.ViewHolder>(guessAdapter);
    }

    /**
     * Called by `XFragment` to create the object that the handlers above reach through `p`.
     */
    override fun newP(): IPresent? {
        return MineFragmentPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * This runs for any request code and result code, including a cancelled return from
     * `ModifyUserActivity`.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the avatar is reloaded here; the name and level refresh through `updateUI` when
        // `onResume` next runs while logged in.
        ILFactory.getLoader().loadNet(myHead,Preferences.getUserHeadImg());
        p.getWhatYouLike();
    }
}
