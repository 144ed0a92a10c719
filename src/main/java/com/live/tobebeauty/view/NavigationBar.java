/*
 * Top title bar built in code rather than from a layout. The constructor copies the XML attributes
 * that are present into fields and falls back to a default back arrow. initView then creates the
 * children in order: back button, centered title, right image, right text, second right text,
 * collect check box and an optional bottom divider. Public setters and click-listener hooks adjust
 * those children afterwards. The back button's default click finishes the hosting Activity, so the
 * bar expects an Activity context.
 */
package com.live.tobebeauty.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.live.tobebeauty.R;

public class NavigationBar extends RelativeLayout {

 private String titleText = "";
 private String rightText = "";
 public String right2Text = "";


 /**
  * Field initializers run right after the superclass constructor and before the attribute loop, so
  * these are the values that absent attributes keep; the title size default is 16sp converted to
  * pixels.
  */
 private int titleColor = getResources().getColor(R.color.primary_text);
 private int titleTextSize = (int) TypedValue.applyDimension(
  TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
 private int backgroundColor = getResources().getColor(R.color.white);
 private boolean backArrowVisiable = true;
 public boolean bottomBorder = true;


 private Drawable backImage;
 private ImageView backImageView;
 public TextView titleTextView;

 private Drawable rightImage;
 private ImageView rightImageView;
 public TextView rightTextView;
 public TextView right2TextView;
 public CheckBox collectView;
 private Drawable collectResource;
 private LinearLayout back;
 private Context context;
 public NavigationBar(Context context, @Nullable AttributeSet attrs) {
  this(context, attrs, 0);
 }

 public NavigationBar(Context context) {
  this(context, null);
 }

 public NavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
  super(context, attrs, defStyleAttr);
  this.context = context;
  TypedArray a = context.getTheme().obtainStyledAttributes(
          attrs, R.styleable.NavigationBar, defStyleAttr, 0);
  // Only attributes actually set are visited, so the defaults passed to the getters below are
  // fallbacks, not the usual source of defaults.
  int n = a.getIndexCount();
  // Cases are indices into R.styleable.NavigationBar
  for (int i = 0; i < n; i++) {
   int attr = a.getIndex(i);
   switch (attr) {
    case R.styleable.NavigationBar_backArrowVisiable:
     backArrowVisiable = a.getBoolean(attr, true);
     break;
    case R.styleable.NavigationBar_backImage:
     backImage = a.getDrawable(attr);
     break;
    case R.styleable.NavigationBar_backgroundColor:
     backgroundColor = a.getColor(attr, 0xFFFFFFFF);
     break;
    case R.styleable.NavigationBar_bottomBorder:
     bottomBorder = a.getBoolean(attr, true);
     break;
    case R.styleable.NavigationBar_collectResource:
     collectResource = a.getDrawable(attr);
     break;
    case R.styleable.NavigationBar_right2Text:
     right2Text = a.getString(attr);
     break;
    case R.styleable.NavigationBar_rightImage:
     rightImage = a.getDrawable(attr);
     break;
    case R.styleable.NavigationBar_rightText:
     rightText = a.getString(attr);
     break;
    case R.styleable.NavigationBar_titleText:
     titleText = a.getString(attr);
     break;
    case R.styleable.NavigationBar_titleColor:
     titleColor = a.getColor(attr, 0xFF000000);
     break;
    case R.styleable.NavigationBar_titleTextSize:
     titleTextSize = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
     break;
   }
  }

  // Without a backImage attribute the black back arrow is used, so the back button is built
  // whenever backArrowVisiable is true.
  if (backImage == null) {
   backImage = getResources().getDrawable(R.drawable.arrow_back_black);
  }
  // The TypedArray is recycled before initView, which only reads the copied fields.
  a.recycle();
    initView(context);

 }

 /**
  * When backArrowVisiable is false, back and backImageView stay null, so setBackClickListener and
  * setBackVisiable need the arrow to be enabled.
  */
 private void initView(Context context) {

  /*********************   back start ************************/
  if (backImage != null && backArrowVisiable) {
   // The arrow is 25dp wide; at density 2.0, dpToPxInt gives (int)(50 + 0.5) = 50 px.
   LayoutParams lp1 = new LayoutParams(dpToPxInt(context, 25), ViewGroup.LayoutParams.MATCH_PARENT);
   lp1.addRule(ALIGN_LEFT);
   lp1.addRule(CENTER_VERTICAL);
      /*
      back ImageView
       */
   backImageView = new ImageView(context);
   backImageView.setImageDrawable(backImage);
   backImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

   LayoutParams backParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
           ViewGroup.LayoutParams.MATCH_PARENT);
   backParams.addRule(ALIGN_LEFT);
   backParams.addRule(CENTER_VERTICAL);

   back = new LinearLayout(context);
   // Padding of 15dp on each side widens the tap area around the arrow.
   back.setPadding(dpToPxInt(context, 15), 0, dpToPxInt(context, 15), 0);
   // The default back action finishes the Activity, and the cast fails for a non-Activity context;
   // setBackClickListener replaces this listener.
   back.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     ((Activity) context).finish();
    }
   });
   back.addView(backImageView, lp1);
   addView(back, backParams);
  }


     /*
     title TextView
      */
  titleTextView = new TextView(context);
  titleTextView.setText(titleText);
  titleTextView.setTextColor(titleColor);
  // setTextSize takes sp, so the pixel size is divided by density. For example, 16sp gives 32 px
  // at density 2.0 with font scale 1, and 32 / 2.0 = 16.
  titleTextView.setTextSize(pxToDp(context, titleTextSize));
  titleTextView.getPaint().setFakeBoldText(true);
  titleTextView.setGravity(Gravity.CENTER);
  LayoutParams titlelp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
  titlelp.addRule(CENTER_IN_PARENT);
  addView(titleTextView, titlelp);



     /*
     right ImageView
      */
  rightImageView = new ImageView(context);
  rightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
  LayoutParams rightparams = new LayoutParams(dpToPxInt(context, 25), dpToPxInt(context, 25));
  rightparams.addRule(ALIGN_PARENT_RIGHT);
  // Margins here and below are raw pixels, not dp.
  rightparams.setMargins(0,0,45,0);
  rightparams.addRule(CENTER_VERTICAL);
  addView(rightImageView, rightparams);
  if (rightImage != null) {
   rightImageView.setImageDrawable(rightImage);
  }


  /*
  right text
   */
  rightTextView = new TextView(context);
  if (!rightText.isEmpty()) {
   rightTextView.setText(rightText);
  }
  rightTextView.setTextColor(getResources().getColor(R.color.defaultColor));
  LayoutParams righttextparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
  righttextparams.addRule(ALIGN_PARENT_RIGHT);
  righttextparams.setMargins(0,0,25,0);
  righttextparams.addRule(CENTER_VERTICAL);
  addView(rightTextView, righttextparams);


  /*
  right2 text
   */
  right2TextView = new TextView(context);
  if (!right2Text.isEmpty()) {
   right2TextView.setText(right2Text);
  }
  right2TextView.setTextColor(getResources().getColor(R.color.defaultColor));
  LayoutParams right2textparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
  right2textparams.addRule(ALIGN_PARENT_RIGHT);
  // The 155 px margin keeps the second right text left of the first, which sits 25 px from the
  // edge, as long as the first is narrower than about 130 px.
  right2textparams.setMargins(0,0,155,0);
  right2textparams.addRule(CENTER_VERTICAL);
  addView(right2TextView, right2textparams);



  /*
   * collect check box
   */
  collectView = new CheckBox(context);
  // The collectResource drawable itself is not applied; its presence only selects the select_star
  // background and shows the box.
  if (collectResource != null) {
   collectView.setButtonDrawable(null);
   collectView.setBackgroundResource(R.drawable.select_star);
  } else {
   collectView.setVisibility(View.GONE);
   collectView.setButtonDrawable(null);
  }
  LayoutParams collectparams = new LayoutParams(ConvertUtils.dp2px(22),
          ConvertUtils.dp2px(22));
  collectparams.addRule(ALIGN_PARENT_RIGHT);
  // Same right alignment and 45 px margin as the right image, so the check box sits in the right
  // image's slot.
  collectparams.setMargins(0,0,45,0);
  collectparams.addRule(CENTER_VERTICAL);
  addView(collectView, collectparams);


  /*********************** right end **************************/

  /*
  navigation Bar背景色
   */
  setBackgroundColor(backgroundColor);

  /*
  Bar的底部分割线
   */
  View divider = new View(context);
  divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
  // The divider is one pixel high and pinned to the bottom edge; it is added only when
  // bottomBorder is true.
  RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
  dividerParams.addRule(ALIGN_PARENT_BOTTOM);
  if (bottomBorder) {
   this.addView(divider,dividerParams);
  }



   }

 public void setCollectCheckChangeListener( CompoundButton.OnCheckedChangeListener listener) {
  collectView.setOnCheckedChangeListener(listener);
 }

 public void setCollectChecked(boolean collect) {
  collectView.setChecked(collect);
 }

 /**
  * Shows the check box even when no collectResource attribute was given.
  */
 public void setCollectResource(int resource) {
  collectView.setBackgroundResource(resource);
  collectView.setVisibility(VISIBLE);
 }

 public void setRightImageView(int image) {
  rightImageView.setImageResource(image);
 }

 public void setRightImgClickListener(OnClickListener listener) {
  rightImageView.setOnClickListener(listener);
 }

 public void setRightTextClickListener(OnClickListener listener) {
  rightTextView.setOnClickListener(listener);
 }

 public void setRight2TextClickListener(OnClickListener listener) {
  right2TextView.setOnClickListener(listener);
 }

 public void setBackClickListener(OnClickListener listener) {
  back.setOnClickListener(listener);
}

 public void setRightText(String rightText) {
  // Stores the text too, so getRightText returns it; setRight2Text only changes the view.
  this.rightText = rightText;
  rightTextView.setText(rightText);
 }

 public void setRightTextRightMargin(int value) {
  LayoutParams rightTextParams = (LayoutParams) rightTextView.getLayoutParams();
  // Takes dp; the changed params apply on the next layout pass.
  rightTextParams.rightMargin = ConvertUtils.dp2px(value);
 }

 public void setCollectRightMargin(int value) {
  LayoutParams collectParams = (LayoutParams) collectView.getLayoutParams();
  collectParams.rightMargin = ConvertUtils.dp2px(value);
 }

 public String getRightText() {
  return rightText;
 }

 public void setRight2Text(String rightText) {
  right2TextView.setText(rightText);
 }

 public void setBackVisiable(int visibility) {
  // Hides only the arrow image; the back container stays in place and clickable.
  backImageView.setVisibility(visibility);
}

 public void setTitleText(String titleText) {
  titleTextView.setText(titleText);
 }

 /**
  * The value is in sp, unlike the titleTextSize attribute, which is in pixels.
  */
 public void setTitleTextSize(float titleTextSize) {
  titleTextView.setTextSize(titleTextSize);
 }

 @Override
 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  // Keeps the size measured by RelativeLayout unchanged.
  setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
 }



 /**
  * dp转px
  */
 public int dpToPxInt(Context context, float dpValue) {
  return (int) (dpToPx(context, dpValue) + 0.5f);
 }

 /**
  * dp转px
  */
 public float dpToPx(Context context, float dpValue) {
  final float scale = context.getResources().getDisplayMetrics().density;
  return dpValue * scale;
 }

 /**
  * px转dp
  */
 public float pxToDp(Context context, float pxValue) {
  // Example: 32 px at density 2.0 gives 16.
  final float scale = context.getResources().getDisplayMetrics().density;
  return pxValue/scale;
 }



}
