/*
 * Button with a custom font whose click listener is wrapped so that clicks in the second after
 * each click are ignored. setOnClickListener stores the caller's listener and installs the
 * debouncing wrapper. applyClickListener swaps the listener the view actually uses without
 * touching the stored one.
 */
package me.syvavik.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import app.util3.DialogHelper;

public final class RichButton extends Button {
  
  public OnClickListener clickListener;
  public static void applyClickListener(RichButton view,
                                         OnClickListener clickListener) {
    // Goes through the private method, so the overridden setOnClickListener is bypassed and
    // clickListener is left unchanged.
    view.setOnClickListenerInternal(clickListener);
  }
  
  public RichButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    DialogHelper.applyCustomFont(this, attrs);
  }
  
  private void setOnClickListenerInternal(OnClickListener onClickListener) {
    super.setOnClickListener(onClickListener);
  }

  // Ignores further clicks for one second after each click.
  public final OnClickListener debouncedClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // Detaching first means a second tap within the delay reaches no listener.
      applyClickListener(RichButton.this, null);

      if (clickListener != null)
        clickListener.onClick(v);
    
      postDelayed(new Runnable() {
        @Override
        public void run() {
          removeCallbacks(this);
          // If the listener was cleared during the delay, the button stays without a listener
          // after the delay ends.
          if (clickListener != null)
            applyClickListener(RichButton.this, debouncedClickListener);
        }
      }, 1000);
    }
  };
  
  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    setText(getText());
    super.setOnClickListener(debouncedClickListener);
  }
  
  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    clickListener = onClickListener;
    if (onClickListener != null)
      setOnClickListenerInternal(debouncedClickListener);
    else
      setOnClickListenerInternal(null);
  }
  
  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text, type);
  }
}
