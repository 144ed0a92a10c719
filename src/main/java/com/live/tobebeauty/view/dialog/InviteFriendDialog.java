/*
 * Shows a cancelable invite dialog with a countdown, a message about how many people are still
 * needed, and three share buttons. The constructor takes an end time string and a people count and
 * starts the countdown from the value CommonUtil.countDown derives from the date. It builds one
 * web share payload that all buttons reuse. Each button sends that payload to a different platform
 * through the Umeng ShareAction and then dismisses the dialog.
 */
package com.live.tobebeauty.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.live.tobebeauty.R;
import com.live.tobebeauty.util.CommonUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class InviteFriendDialog extends RxDialog {

    /**
     * Kept so the share buttons can cast it to Activity; a context that is not an Activity throws
     * ClassCastException when a share button is tapped.
     */
    private Context context;

    public InviteFriendDialog(Context context, String date, String people) {
        super(context);
        
        this.context = context;

        initView(date,people);
    }

    private void initView(String date, String people) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_invite_friend,null);

        CountdownView counterView = view.findViewById(R.id.inviteFriendCount);
        TextView remain = view.findViewById(R.id.inviteFriendPeopleCount);
        ImageView wx = view.findViewById(R.id.inviteFriendWX);
        ImageView qq = view.findViewById(R.id.inviteFriendQQ);
        ImageView sina = view.findViewById(R.id.inviteFriendSina);

        // The countdown starts as soon as the dialog is built, not when it is shown.
        counterView.start(CommonUtil.INSTANCE.countDown(date));

        // people is concatenated as-is, so a null argument shows the text "null".
        remain.setText("还差" + people +"人, 赶快邀请好友来拼单吧:");

        // The same payload object is captured by all three click listeners.
        UMWeb web = new UMWeb("https://");
        web.setTitle("一起来拼团");
        web.setDescription("");
        web.setThumb(new UMImage(getContext(), R.mipmap.ic_launcher));
        // Every callback is empty, so share success, failure and cancel are all ignored.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };
        
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
                // Dismisses right after starting the share, without waiting for any listener
                // result.
                dismiss();
            }
        });

        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
                dismiss();
            }
        });

        sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
                dismiss();
            }
        });

        setContentView(view);
        // Unlike the group-buy dialog, back press can close this one.
        setCancelable(true);
    }
}
