/*
 * Turns tag markup in strings into Android spans, strips that markup, puts an image in front of
 * text, and shortens large counts. spanTag does the work for both emphasis and link tags. It
 * fetches a cached regex, copies untagged text unchanged, and wraps each tagged run's content in a
 * span made by a SpanCreator.
 */
package com.evmero.ihp.common.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    
    private static final String TAG_EMPHASIZE = "em";
    private static final String TAG_URL = "ihplink";
    private static final String ATTR_URL = "url";
    
    /**
     * Regex cache keyed by the tag alone, or by the tag plus the attribute name when an attribute
     * is captured.
     */
    private static final HashMap<String, Pattern> sTagPatterns = new HashMap<String, Pattern>();
    private static Pattern getTagPattern(String tag, String attr) {
        Pattern pattern = sTagPatterns.get(attr == null ? tag : tag + attr);
        if (pattern == null) {
            if (attr == null) {
                pattern = Pattern.compile("<" + tag + ">(.*?)<\\/" + tag + ">");
                sTagPatterns.put(tag, pattern);
            } else {
                // Group 1 is the quoted attribute value and group 2 is the content, e.g. <ihplink
                // url="x">y</ihplink> gives "x" and "y". The lazy .*? stops adjacent tags from
                // merging into one match.
                pattern = Pattern.compile(
                        "<" + tag + "\\s*" + attr + "=\"(.*?)\">(.*?)<\\/" + tag + ">");
                sTagPatterns.put(tag + attr, pattern);
            }
        }

        return pattern;
    }
    
    public static CharSequence highlightEmphasize(String text) {    
        return spanTag(text, TAG_EMPHASIZE, null, new SpanCreator() {                
            @Override
            public Object createSpan(String attr) {
                // A span can mark only one run, so each emphasized run gets its own.
                return new ForegroundColorSpan(0xFF479CF3);
            }                
        });
    }
    
    public static interface SpanCreator {
        public Object createSpan(String attr);
    }
    
    public static CharSequence spanUrl(String text, SpanCreator spanCreator) {
        return spanTag(text, TAG_URL, ATTR_URL, spanCreator);
    }
    
    /**
     * Returns the original string untouched when the tag never occurs. Otherwise, e.g.
     * "a<em>b</em>c" becomes "a" plus a spanned "b" plus "c", with the tags dropped.
     */
    public static CharSequence spanTag(String text, String tag, String attr,
            SpanCreator spanCreator) {
        
        CharSequence newTxt = text;
        
        Pattern pattern = getTagPattern(tag, attr);
        Matcher matcher = pattern.matcher(text);
            
        if (matcher.find()) {
            SpannableStringBuilder spannableStr = new SpannableStringBuilder();

            int lastMatcherEnd = 0;                
            do {
                // append the plain text before tagged text
                spannableStr.append(text.substring(lastMatcherEnd, matcher.start()));

                int groups = matcher.groupCount();
                // More than one group means the pattern was built with an attribute, so group 1
                // goes to the creator. The content is always the last group.
                String attrStr = groups > 1? matcher.group(1) : null;
                String content = matcher.group(groups);
                
                SpannableString spannableTaggedStr = new SpannableString(content);
                spannableTaggedStr.setSpan(spanCreator.createSpan(attrStr), 0,
                                   spannableTaggedStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    
                spannableStr.append(spannableTaggedStr);
                lastMatcherEnd = matcher.end();
            } while (matcher.find());
                
            // append the text behind tagged text
            spannableStr.append(text.substring(lastMatcherEnd));
            newTxt = spannableStr;    
        }

        return newTxt;
    }
    
    public static String clearEmphsize(String text) {
        return clearTag(text, TAG_EMPHASIZE);
    }
    
    public static String clearUrl(String text) {
        return clearTag(text, TAG_URL);
    }
    
    public static String clearTag(String text, String tag) {
        return text.replaceAll("<" + tag + ".*?>", "").replaceAll("</" + tag + ">", "");
    }
    
    /**
     * A SpannableStringBuilder argument is modified in place and returned; other inputs are copied
     * first. Two spaces are inserted at the front, and only the first one carries the image span.
     */
    public static CharSequence insertDrawable(CharSequence charSequence, Drawable drawale) {
        SpannableStringBuilder sb = charSequence instanceof SpannableStringBuilder ?
                (SpannableStringBuilder) charSequence : new SpannableStringBuilder(charSequence);
        
        drawale.setBounds(0, 0, drawale.getIntrinsicWidth(), drawale.getIntrinsicHeight());
        sb = sb.insert(0, "  ");
        sb.setSpan(new AlignCenterImageSpan(drawale), 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        
        return sb;
    }
    
    public static String clipCountToTenThousand(int count) {
        // Counts of ten thousand or more use truncating division plus a suffix, e.g. 25000 gives
        // "2" plus the suffix.
        return count >= 10000 ? (count / 10000) + "万+" : String.valueOf(count);
    }

}
