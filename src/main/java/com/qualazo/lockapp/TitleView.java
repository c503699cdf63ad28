/*
 * Compound title bar that inflates the titlebar layout into itself and exposes setters for the
 * left and right buttons and the title text. Both constructors end in the two-argument one, so the
 * child views are always looked up after inflation. Each button setter makes its button visible,
 * sets text and listener, and changes the background only for a non-zero resource id.
 */
package com.qualazo.lockapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleView extends RelativeLayout
{
    private Button btnLeft;
    private Button btnRight;
    private TextView tvTitle;

    /**
     * @param context
     */
    public TitleView(Context context)
    {
        // Passing null attributes lets instances made in code inflate the same layout as those
        // declared in XML.
        this(context, null);
    }

    /**
     * 识别xml定义的控件
     * @param context
     * @param attrs
     */
    public TitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.titlebar, this, true);
        btnLeft = (Button)findViewById(R.id.leftbutton);
        btnRight = (Button)findViewById(R.id.rightbutton);
        tvTitle = (TextView)findViewById(R.id.title);
    }

    /**
     * 左侧按钮
     * @param text
     * @param resId
     * @param onClickListener
     */
     public void setLeftButton(String text,int resId,OnClickListener onClickListener)
     {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setText(text);
        // Zero means no background resource, so the button keeps its current background.
        if (resId != 0)
           btnLeft.setBackgroundResource(resId);
        btnLeft.setOnClickListener(onClickListener);
     }

      /**
       * 左侧按钮
       * @param text
       * @param onClickListener
       */
      public void setLeftButton(String text,OnClickListener onClickListener)
      {
         // Passes 0 so the button's background is left unchanged.
         setLeftButton(text, 0, onClickListener);
      }

      /**
       * 左侧按钮是否可见
       * @param iVisibility
       */
      public void setLeftButtonVisibility(int iVisibility)
      {
         // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
         btnLeft.setVisibility(iVisibility);
      }

      /**
       * 右侧按钮
       * @param text
       * @param resId
       * @param onClickListener
       */
      public void setRightButton(String text,int resId,OnClickListener onClickListener)
      {
         btnRight.setVisibility(View.VISIBLE);
         btnRight.setText(text);
         // Same zero-means-unchanged rule as the left button.
         if (resId != 0)
            btnRight.setBackgroundResource(resId);
         btnRight.setOnClickListener(onClickListener);
      }

      /**
       * 右侧按钮
       * @param text
       * @param onClickListener
       */
      public void setRightButton(String text,OnClickListener onClickListener)
      {
         // Passes 0 so the button's background is left unchanged.
         setRightButton(text, 0, onClickListener);
      }

      /**
       * 标题
       * @param text
       */
      public void setTitle(String text)
      {
         tvTitle.setText(text);
      }
}
