/*
 * Follow toggle button for another user. A tap first checks login, and logged-out users are sent
 * to the login screen. If the user is already followed, a dialog asks for confirmation first; then
 * follow() sends a request with the current user ID and toUserID. Only a success result flips
 * isFollowed, restyles the button, shows a toast and reports the new state through the OnFollow
 * callback. Any other response leaves the state unchanged. Callers set toUserID and the initial
 * state with isFollowed before the user can tap.
 */
package com.live.tobebeauty.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import cn.droidlover.xdroidmvp.net.ApiSubscriber;
import cn.droidlover.xdroidmvp.net.NetError;

import com.blankj.utilcode.util.ToastUtils;
import com.live.tobebeauty.R;
import com.live.tobebeauty.activity.signin.LoginActivity;
import com.live.tobebeauty.entity.ObjectEntity;
import com.live.tobebeauty.net.Api;
import com.live.tobebeauty.util.Preferences;
import com.live.tobebeauty.view.dialog.NurseDialog;

import org.jetbrains.annotations.NotNull;

public class FollowTextView extends AppCompatTextView {


    /**
     * Local follow state; it changes only through isFollowed(...), which follow() calls after a
     * successful response.
     */
    private boolean isFollowed = false;
    private String unFollow = "+ 关注";
    private String followed = "已关注";
    /**
     * Target user sent with each follow request; it is "0" until setToUserID is called.
     */
    private String toUserID = "0";
    private OnFollow follow = null;

    public FollowTextView(Context context) {
        this(context, null);
    }

    public FollowTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setText(unFollow);
        setBackgroundResource(R.drawable.bg_radius_300_solid_red);
        // Text size here is in sp, while the padding is in raw pixels.
        setTextSize(12);
        setPadding(18, 7, 18, 7);
        setTextColor(getContext().getResources().getColor(R.color.defaultColor));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Preferences.INSTANCE.isLogin()) {
                    // Unfollowing needs confirmation; following goes straight to the request.
                    if (isFollowed) {
                        new NurseDialog.Builder(getContext())
                                .setTitle("确定要取消关注TA吗?")
                                .setConfirm("确定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        follow();
                                    }
                                }).setCancel("点错啦", null).create().show();
                    } else {
                        follow();
                    }
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

    }

    public String getToUserID() {
        return toUserID;
    }

    public void setToUserID(String userID) {
        toUserID = userID;
        // Hides the button on the user's own profile. With current user "42", setToUserID("42")
        // gives GONE, and any other ID gives VISIBLE.
        if(Preferences.INSTANCE.getUserID().equals(userID)) {
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

    public Boolean getIsFollowed() {
        return isFollowed;
    }

    public void isFollowed(Boolean followed) {
        isFollowed = followed;
        if (followed) {
            setText(this.followed);
            setTextColor(getContext().getResources().getColor(R.color.gray));
            setBackgroundResource(R.drawable.bg_radius_300_gray);
        } else {
            setText(unFollow);
            setTextColor(getContext().getResources().getColor(R.color.roseTextColor));
            setBackgroundResource(R.drawable.bg_radius_300_solid_red);
        }
    }

    /**
     * Only the exact string "1" counts as followed; null, "0" or any other value means not
     * followed.
     */
    public void isFollowed(String isFollowed) {
        if("1".equals(isFollowed)) {
            isFollowed(true);
        }else {
            isFollowed(false);
        }
    }

    public void setOnFollow(OnFollow follow) {
        this.follow = follow;
    }

    private void follow() {
        // The same request is sent to follow and to unfollow. The new state comes from flipping
        // the local flag, not from the response.
        Api.INSTANCE.<ObjectEntity>format(Api.INSTANCE.getCommonApi().follow(Preferences.INSTANCE.getUserID(), toUserID))
                .subscribe(new ApiSubscriber<ObjectEntity>() {
                    @Override
                    protected void onFail(@NotNull NetError error) {
                        ToastUtils.showShort(error.getException().getMessage());
                    }

                    @Override
                    public void onNext(ObjectEntity entity) {
                        // Any other result code changes nothing and shows no message.
                        if (Api.INSTANCE.getREQUEST_SUCCESS().equals(entity.getResult())) {
                            isFollowed(!isFollowed);
                            if (follow != null) {
                                // Reports the new state as "1" or "0", matching what
                                // isFollowed(String) accepts.
                                follow.follow(isFollowed ? "1" : "0", toUserID);
                            }
                            if (isFollowed) {
                                ToastUtils.showShort("已关注");
                            } else {
                                ToastUtils.showShort("已取消关注");
                            }
                        }
                    }
                });
    }

    /**
     * Called after each successful toggle with the new state and the target user ID.
     */
    public interface OnFollow {
        void follow(String isFollowed, String toUserID);
    }

}
