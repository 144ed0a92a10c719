/*
 * Builds a two-button confirmation dialog from a fixed layout that can also show a nurse image.
 * Callers chain Builder setters for title, content, button labels, listeners and image visibility,
 * then call create. create inflates the layout and hides empty text views. It wraps each listener
 * so the dialog dismisses after the listener runs, and it can hide the nurse image together with
 * its spacer. The outer class only supplies the constructor that create uses.
 */
package com.live.tobebeauty.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.live.tobebeauty.R;

public class NurseDialog extends RxDialog {

    public NurseDialog(Context context) {
        super(context);
    }

    public static class Builder{
        private Context context;
        /**
         * Empty defaults make create hide the title and content views; setting null instead throws
         * at isEmpty in create.
         */
        private String title = "";
        private String content = "";
        private String cancel = "取消";
        private String confirm = "确定";
        private boolean showNurse = true;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;

        /**
         * These references are reassigned by each create call, so they point at the views of the
         * most recently built dialog.
         */
        private TextView titleView;
        private TextView contentView;
        private TextView cancelView;
        private TextView confirmView;
        private Space spaceView;
        private ImageView nurseView;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setContent(String content){
            this.content = content;
            return this;
        }

        /**
         * Either argument may be null; a null listener leaves the button only dismissing.
         */
        public Builder setConfirm(String confirm, View.OnClickListener listener){
            this.confirm = confirm;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancel(String cancel, View.OnClickListener listener){
            this.cancel = cancel;
            this.cancelListener = listener;
            return this;
        }
        
        public Builder isShowNurse(boolean isShow) {
            this.showNurse = isShow;
            return this;
        }

        /**
         * Each call inflates a fresh layout and returns a new dialog, so one Builder can produce
         * several dialogs.
         */
        public NurseDialog create(){

            final NurseDialog dialog = new NurseDialog(context);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_default_with_nurse,null);

            titleView = view.findViewById(R.id.dialogDefaultTitle);
            contentView = view.findViewById(R.id.dialogDefaultContent);
            cancelView = view.findViewById(R.id.dialogDefaultCancel);
            confirmView = view.findViewById(R.id.dialogDefaultConfirm);
            spaceView = view.findViewById(R.id.dialogDefaultSpace);
            nurseView = view.findViewById(R.id.dialogDefaultNurse);

            // An empty title collapses its view with GONE instead of showing a blank line.
            if(title.isEmpty()){
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setText(title);
            }

            if(content.isEmpty()){
                contentView.setVisibility(View.GONE);
            }else {
                contentView.setText(content);
            }

            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller's listener is optional; without it the tap only dismisses.
                    if(confirmListener!=null){
                        confirmListener.onClick(view);
                    }
                    // Dismiss runs after the listener, so the listener still sees the dialog
                    // showing.
                    dialog.dismiss();
                }
            });
            confirmView.setText(confirm);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(cancelListener!=null){
                        cancelListener.onClick(view);
                    }
                    dialog.dismiss();
                }
            });
            cancelView.setText(cancel);
            
            // The spacer and the image are both set GONE, so neither takes layout space.
            if (!showNurse){
                spaceView.setVisibility(View.GONE);
                nurseView.setVisibility(View.GONE);
            }

            dialog.setContentView(view);
            // Outside touches never dismiss; only the two buttons close it from here.
            dialog.setCanceledOnTouchOutside(false);


            return dialog;
        }
    }
}
