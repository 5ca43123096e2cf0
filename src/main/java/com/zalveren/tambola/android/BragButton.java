/*
 * A compound view that inflates its own bragbutton layout into itself and maps two XML attributes
 * onto child views: label text goes to the personname TextView and an image resource id goes to
 * the thumb1 ImageView. Every constructor runs the same initialisation. The setters both store the
 * value and push it to the child, so the child views must exist before any setter runs.
 */
package com.zalveren.tambola.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BragButton extends RelativeLayout {
	private String label;
	private int thumb1;


	public BragButton(Context context) {
	    super(context);
	    initAttributes(context, null);
	  }

	  public BragButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initAttributes(context, attrs);
	  }

	  public BragButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initAttributes(context, attrs);
	  }

	  @SuppressWarnings("deprecation")
	  private void initAttributes(Context context, AttributeSet attrs) {

	    try {
	      // Inflating with attachToRoot true makes this view the parent, which lets the
	      // findViewById calls below and in the setters find the children; this must happen before
	      // the attribute loop.
	      LayoutInflater.from(context).inflate(R.layout.bragbutton, this, true);
	      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BragButton);
	      // Only indices that carry a value are visited, so any attribute that is not set leaves
	      // the child view as it was inflated.
	      for (int i = 0, n = a.getIndexCount(); i < n; i++) {
	        int attr = a.getIndex(i);
	        switch (attr) {
	          case R.styleable.BragButton_label:
	            setLabel(a.getString(attr));
	            break;
	          case R.styleable.BragButton_thumb1:
	              setThumb1(a.getResourceId(attr, 0));
	              break;
	          case R.styleable.BragButton_largeText:
	        	  if(a.getBoolean(attr, false)) {
	        		  TextView personname = (TextView)findViewById(R.id.personname);
	        		  // largeText can only enlarge the name to 20dp; a false value keeps the
	        		  // layout's size.
	        		  personname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
	        	  }
	        	  break;
	        }
	      }
	      a.recycle();
	    } catch (Throwable e) {
	    }
	  }




	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		TextView personName = (TextView)findViewById(R.id.personname);
	    personName.setText(this.label);
	}

	/**
	 * @return the thumb1
	 */
	public int getThumb1() {
		return thumb1;
	}

	/**
	 * @param thumb1 the thumb1 to set
	 */
	public void setThumb1(int thumb1) {
		this.thumb1 = thumb1;
		ImageView head = (ImageView)findViewById(R.id.thumb1);
		head.setImageResource(thumb1);
    }



}
