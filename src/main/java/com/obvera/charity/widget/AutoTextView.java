/*
 * TextView that splits its text into lines itself, at newlines and wherever the measured width
 * passes the view width, and draws those lines one by one; with a line limit set, the last allowed
 * line ends in an ellipsis.
 */
package com.obvera.charity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class AutoTextView extends TextView {
    public AutoTextView(Context ctx) {
        super(ctx);
    }

    public AutoTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public AutoTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public static final String ELLIPSIS = "...";

    /**
     * Fraction of the width the last allowed line may fill before it is cut and given the
     * ellipsis.
     */
    private float mRatio = 1.0f;// 这个值可根据需要自行调整。
    /**
     * Zero or less means no line limit.
     */
    private int mMaxLines = -1;

    /**
     * 按宽度和换行符拆分文本
     * @param text
     * @param paint
     * @param width 文本框宽度
     * @return 拆分后的各行
     */
    private ArrayList<String> split(String text, Paint paint, float width) {
        ArrayList<String> strList = new ArrayList<String>();
        int length = text.length();
        float textWidth = paint.measureText(text);

          if( textWidth<= width) {
         strList.add(text);
       }
       else {
         int start = 0;

          // Estimated line count, used only to tell whether the limit can be reached: text 250
          // wide in a 100-wide view gives ceil(2.5) = 3.
          int lines = (int) Math.ceil(textWidth / width);

         float lastLineWidth = mRatio * width;
      int end = 1;

          while(start < length) {
              // Once all lines but the last are filled, the rest is cut at the first newline or at
              // the first character that pushes it past lastLineWidth, and that piece, cutting
              // character included, gets the ellipsis.
              if(mMaxLines>0&&lines>=mMaxLines&&strList.size()==mMaxLines -1) {
            	  if(text.substring(end-1,end).equals("\n")|| paint.measureText(text, start, end) > lastLineWidth) {
               strList.add(text.substring(start, end) + ELLIPSIS);
                             break;
          }  else  if(end == length) {
              strList.add(text.substring(start, end));
                           break;
        }
              }
              else {
                  if( text.substring(end-1,end).equals("\n")) {
                strList.add(text.substring(start, end-1));
                     start =  end;
                 } else if (paint.measureText(text, start, end) > width) {
                strList.add(text.substring(start, end-1));
                     start =  end - 1;
                 }

                 if( end == length) {
                    strList.add(text.substring(start, end));
                        break;
        }
              }

             end++;
          }
       }

            return strList;
     }


    @Override
   protected void onDraw(Canvas canvas) {
        ArrayList<String> strList = split(super.getText().toString(), super.getPaint(), super.getWidth());

     // Single-line text uses the normal TextView drawing.
     if (strList.size() <= 1) {
             super.onDraw(canvas);
   }
      else {
            Paint.FontMetrics fm = super.getPaint().getFontMetrics();

        // With ascent negative, descent minus ascent puts the first baseline one font height below
        // the top; each further line moves down by getLineHeight.
        float x = 0, y = fm.descent - fm.ascent;
    for(String str : strList) {
         canvas.drawText(str, x, y, super.getPaint());
                 y += getLineHeight();
      }
    }
   }

    @Override
  public int getMaxLines() {
        return mMaxLines;
  }

    @Override
   public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
       mMaxLines = maxlines;
   }

     public float getRatio() {
         return mRatio;
   }

     public void setRatio(float mRatio) {
         this.mRatio = mRatio;
    }
}
