/*
 * Shows a comment as styled HTML: the commentor and reply target names in a highlight color,
 * joined by the reply word, then a colored colon and the content. e.g. ("A", "B", "hi") renders "A
 * 回复 B : hi" with A, B and the colon colored; with neither name only the content remains.
 */
package com.evmero.ihp.common.customview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class CommentTextView extends TextView{
    private static final String HIGH_LIGHT_PREFIX = "<font color='#479cf3'>";
    private static final String HIGH_LIGHT_SUFFIX = "</font>";
    private static final String REPLY = " 回复 ";
    private static final String REPLY_END = HIGH_LIGHT_PREFIX + " : " + HIGH_LIGHT_SUFFIX;
    
    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComment(String commentor, String replyTo, String content) {
        StringBuilder sb = new StringBuilder();
        boolean hasCommentor = commentor != null && commentor.length() > 0;
        if (hasCommentor) {
            sb.append(HIGH_LIGHT_PREFIX).append(commentor).append(HIGH_LIGHT_SUFFIX);
        }
        
        boolean hasReplyTo = replyTo != null && replyTo.length() > 0;
        if (hasReplyTo) {
            sb.append(REPLY).append(HIGH_LIGHT_PREFIX).append(replyTo).append(HIGH_LIGHT_SUFFIX);
        }

        // One name is enough for the colon; a reply target with no commentor gives " 回复 B :
        // content".
        if (hasCommentor || hasReplyTo) {
            sb.append(REPLY_END);
        }
        sb.append(content);
        // Html.fromHtml turns the font tags into color spans for the TextView.
        setText(Html.fromHtml(sb.toString()));
    }
}
