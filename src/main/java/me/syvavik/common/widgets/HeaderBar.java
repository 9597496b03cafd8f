/*
 * Header bar view that inflates its own layout, reads title, colors and a button drawable from XML
 * attributes, and applies them to its child views. Attributes are read in the constructor into
 * public fields. onFinishInflate then looks up the children and applies those fields. The setters
 * that touch child views work only after that lookup has run, because the view fields stay null
 * before it.
 */
package me.syvavik.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util3.FileDialogAttrs;

import com.alsarex.adminhands.R;

public final class HeaderBar extends RelativeLayout {

  public String title;
  public int backgroundColor;
  public int separatorColor;
  public Drawable backDrawable;
  public Drawable actionDrawable;

  public ImageView backButton;
  public ImageView actionButton;
  public View separator;
  public View separator2;
  public TextView titleView;

  public HeaderBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(attrs);
  }

  public HeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(attrs);
  }

  public void readAttributes(AttributeSet attrs) {
    // The layout is inflated into this view before attributes are read, so the child views already
    // exist when onFinishInflate looks them up.
    inflate(getContext(), R.layout.header_bar, this);
    if (attrs != null) {
      // The indices below are positions in FileDialogAttrs.styleableAttrs: 0 is the button
      // drawable, 1 the background color, 2 the separator color and 3 the title.
      TypedArray a = getContext().obtainStyledAttributes(attrs, FileDialogAttrs.styleableAttrs, 0, 0);

      // The title stays null when the attribute is absent, and onFinishInflate then leaves the
      // title view's text as the layout set it.
      title = a.getString(3);
      backgroundColor = a.getColor(1,
              getResources().getColor(R.color.app_blue));
      separatorColor = a.getColor(2,
              getResources().getColor(R.color.app_blue2));
      // both buttons use the same drawable attribute
      backDrawable = a.getDrawable(0);
      actionDrawable = a.getDrawable(0);

      // All values are copied into fields first, because the TypedArray must not be read after
      // recycle.
      a.recycle();
    }
  }

  public void setActionButton(int drawableId, final OnClickListener listener) {
    // Tints the icon white, sets the click handler, and shows the button together with the second
    // separator.
    this.actionButton.setColorFilter(getResources().getColor(R.color.app_white));
    this.actionButton.setImageResource(drawableId);
    this.actionButton.setOnClickListener(listener);
    this.actionButton.setVisibility(VISIBLE);
    this.separator2.setVisibility(VISIBLE);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    this.backButton = (ImageView) findViewById(R.id.button_back);
    actionButton = (ImageView) findViewById(R.id.button_action);
    this.separator = findViewById(R.id.separator);
    this.separator2 = findViewById(R.id.separator2);
    this.titleView = (TextView) findViewById(R.id.title);

    // If no attributes were read, backgroundColor is still 0, which paints the bar fully
    // transparent.
    setBackgroundColor(backgroundColor);
    if ((backButton != null) && (backDrawable != null))
      backButton.setBackgroundDrawable(backDrawable);
    if ((backButton != null) && (actionDrawable != null))
      actionButton.setBackgroundDrawable(actionDrawable);
    if (separator != null)
      separator.setBackgroundColor(separatorColor);
    if (separator2 != null)
      separator2.setBackgroundColor(separatorColor);
    if ((titleView != null) && (title != null))
      titleView.setText(this.title);
  }

  public void setOnBackClickListener(final OnClickListener onBackClickListener) {
    // Showing the back button also shows the first separator.
    this.backButton.setOnClickListener(onBackClickListener);
    this.backButton.setVisibility(VISIBLE);
    this.separator.setVisibility(VISIBLE);
  }

  public void setOnBackDrawable(int backDrawableResource) {
    this.backButton.setColorFilter(getResources().getColor(R.color.app_white));
    this.backButton.setImageResource(backDrawableResource);
  }

  public void setTitle(String title) {
    this.titleView.setText(title);
  }
}
