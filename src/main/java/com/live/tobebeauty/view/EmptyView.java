/*
 * Overlay for loading, empty and error states, with a spinner, title, detail text, image and
 * action button. It starts hidden and clickable. Each show variant first decides which children
 * appear and then makes the whole view visible. hide resets every child so the next show starts
 * blank. Child visibility follows the setters: a null text hides its view and a non-null one shows
 * it.
 */
package com.live.tobebeauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.tobebeauty.R;
import com.wang.avi.AVLoadingIndicatorView;

public class EmptyView extends FrameLayout {


	private AVLoadingIndicatorView loadingView;
	private TextView titleTextView;
	private TextView detailTextView;
	protected Button button;
	private ImageView emptyImage;

	public EmptyView(Context context) {
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();

		// Runs after init, so this resource color replaces the white set there.
		setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void init() {

		setBackgroundColor(0xffffffff);

		LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, this, true);

		loadingView = (AVLoadingIndicatorView) findViewById(R.id.empty_progress);

		titleTextView = (TextView) findViewById(R.id.empty_titletext);
		detailTextView = (TextView) findViewById(R.id.empty_subtext);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		button = (Button) findViewById(R.id.empty_button);
		// While the overlay is visible, being clickable makes it take touches instead of letting
		// them reach the views beneath it.
		setClickable(true);
		setVisibility(GONE);
	}

	public void show(boolean isLoading, String title, String detail, String buttonText, OnClickListener listener) {
		setLoadingShowing(isLoading);
		setTitleText(title);
		setDetailText(detail);
		setButton(buttonText, listener);
		show();
	}

	/**
	 * Error state with a fixed title, detail and a retry button wired to the given listener; the
	 * spinner is off.
	 */
	public void showButton( OnClickListener listener) {
		setLoadingShowing(false);
		setTitleText("找不到想看的内容了 !");
		setDetailText("哎呀..服务器开小差了..");
		setButton("重试", listener);
		show();
	}

	public void show(boolean isLoading) {
		setLoadingShowing(isLoading);
		// Null texts hide the title, detail and button, leaving at most the spinner.
		setTitleText(null);
		setDetailText(null);
		setButton(null, null);
		show();
	}

	public void show(String title, String detail) {
		setLoadingShowing(false);
		setTitleText(title);
		setDetailText(detail);
		setButton(null, null);
		show();
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	/**
	 * Only this method, hiddImage and hide change the image's visibility, so the other show
	 * variants keep whatever image state was last set.
	 */
	public void showImage() {
		show();
		emptyImage.setVisibility(VISIBLE);
		detailTextView.setVisibility(VISIBLE);
		setLoadingShowing(false);
		setTitleText(null);
		setDetailText("抱歉,没有数据哦 !");
		setButton(null, null);
	}

	public void hiddImage() {
		emptyImage.setVisibility(GONE);
		detailTextView.setVisibility(GONE);
	}

	/**
	 * Hides the overlay and clears every child, including the image.
	 */
	public void hide() {
		setVisibility(GONE);
		hiddImage();
		setLoadingShowing(false);
		setTitleText(null);
		setDetailText(null);
		setButton(null, null);
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * Reflects only the spinner, not whether the overlay itself is visible.
	 */
	public boolean isLoading() {
		return loadingView.getVisibility() == VISIBLE;
	}

	public void setLoadingShowing(boolean isLoading) {
		loadingView.setVisibility(isLoading ? VISIBLE : GONE);
	}

	public void setTitleText(String text) {
		titleTextView.setText(text);
		titleTextView.setVisibility(text == null ? GONE : VISIBLE);
	}

	public void setDetailText(String text) {
		detailTextView.setText(text);
		detailTextView.setVisibility(text == null ? GONE : VISIBLE);
	}

	public void setTitleColor(int color) {
		titleTextView.setTextColor(color);
	}

	public void setDetailColor(int color) {
		detailTextView.setTextColor(color);
	}

	public void setEmptyImage(int image) {
		emptyImage.setImageResource(image);
	}


	public void setButton(String buttonText, OnClickListener listener) {
		button.setText(buttonText);
		button.setVisibility(buttonText == null ? GONE : VISIBLE);
		// The listener is replaced even when null, which removes any earlier one.
		button.setOnClickListener(listener);
	}
}
