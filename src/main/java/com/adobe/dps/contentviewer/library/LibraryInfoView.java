/*
 * Renders two optional text views whose HTML resource strings hold links, and turns each link into
 * a tap that passes its URL to a listener instead of the default link handling. onFinishInflate
 * finds each child by id and sets a link movement method so that spans receive taps. It then hands
 * each string to setTextViewHTML, which swaps every URLSpan for a ClickableSpan. The listener may
 * be set before or after inflation, because each tap reads the field at the moment it happens.
 */
package com.adobe.dps.contentviewer.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.dps.contentviewer.R;

/**
 * Subclass of LinearLayout which contains TextViews.  The text of the TextViews should
 * contain links, and when clicked, the link's URL is passed to the OnLinkClickListener.
 */
public class LibraryInfoView extends LinearLayout {

	public LibraryInfoView(Context context) {
		super(context);
	}
	
	public LibraryInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LibraryInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
        _signInTextView = (TextView) findViewById(R.id.signInTextView);
        // Either child may be absent from the layout; a missing one is skipped.
        if(_signInTextView != null) {
	        _signInTextView.setMovementMethod(LinkMovementMethod.getInstance());
	        String signInString = getResources().getString(R.string.conf_loginInfoText);
	        setTextViewHTML(_signInTextView, signInString);
        }
        
        _learnMoreTextView = (TextView) findViewById(R.id.learnMoreTextView);
        if(_learnMoreTextView != null) {
	        _learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
	        String learnMoreString = getResources().getString(R.string.conf_learnMoreText);
	        setTextViewHTML(_learnMoreTextView, learnMoreString);
        }
        
	}
	
	protected void setTextViewHTML(TextView text, String html)
	{
	      CharSequence sequence = Html.fromHtml(html);
	      SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
	      // Collects every link the HTML parser produced. A string with no anchors gives an empty
	      // array and is set without changes.
	      URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);      
	      for(final URLSpan span : urls) {
	          makeLinkClickable(strBuilder, span);
	      }
	      text.setText(strBuilder);
	               
	}

	// Replaces the URLSpan with a clickable span that reports to the listener
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
	{
	      int start = strBuilder.getSpanStart(span);
	      int end = strBuilder.getSpanEnd(span);
	      // Start, end and flags are read before the span is removed, since a removed span no
	      // longer reports its positions. The replacement reuses them so it covers the same text.
	      int flags = strBuilder.getSpanFlags(span);
	      ClickableSpan clickable = new ClickableSpan() {
	          public void onClick(View view) {
	        	  // With no listener set, a tap does nothing.
	        	  if(_onLinkClickListener != null){
	        		  _onLinkClickListener.onClick(span.getURL());
	        	  }
	          }
	          
	          public void updateDrawState(TextPaint ds) {
	        	  super.updateDrawState(ds);
	        	  // Keeps the link colour applied by the parent call but drops its underline.
	        	  ds.setUnderlineText(false);
	          }
	      };     
	      strBuilder.setSpan(clickable, start, end, flags);
	      strBuilder.removeSpan(span);
	}
	
	private TextView _signInTextView;
	private TextView _learnMoreTextView;
	private OnLinkClickListener _onLinkClickListener;
	
	public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener){
		this._onLinkClickListener = onLinkClickListener;
	}
	
	public interface OnLinkClickListener {
		public void onClick(String href);
	}

}
