/*
 * Turns message text into Android Spanned rich text. textToFace rewrites bracketed
 * one-to-three-digit numbers as inline images, bracketed 24-character word tokens as images set on
 * their own line, and line endings as <br>, then has Html.fromHtml parse the result with
 * faceGetter resolving each image source. formatHtml swaps those tokens and HTML img tags for the
 * FORMAT_FACE and FORMAT_IMAGE labels before parsing.
 */
package com.evmero.ihp.libs.android.richtext;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import com.evmero.ihp.libs.android.BaseApplication;
import com.evmero.ihp.libs.android.ResourcesUtil;
import com.evmero.ihp.libs.utils.StringUtil;

public final class FaceTextViewUtil {
  private static final String SOURCE_HTML_IMAGE = "<img src=(\\W|\\w)*>";
  private static final String SOURCE_IMAGE = "\\[(\\w{24})\\]";
  private static final String SOURCE_FACE = "\\[(\\d{1,3})\\]";

  private static final String FACE_HTML = "<img src=\"$1\" >";
  private static final String IMAGE_HTML = "<br><img src=\"$1\" ><br>";

  private static final String FORMAT_IMAGE = "[图片]";
  private static final String FORMAT_FACE = "[表情]";

  private static final String ENTER_HTML = "<br>";
  private static final String SOURCE_ENTER = "(\r\n|\r|\n|\n\r)";

  private FaceTextViewUtil() {

  }

  static Html.ImageGetter faceGetter = new Html.ImageGetter() {
    @Override
    public Drawable getDrawable(String source) {
      Drawable drawable = null;

      // Yields null for a source StringUtil rejects as empty or one of five or more characters, so
      // a 24-character image id gets no drawable; "[12]" becomes src "12", looked up as resource
      // "f_12".
      if (!StringUtil.isNotEmptyString(source) || source.length() >= 5) {
        return drawable;
      }
      drawable = ResourcesUtil.getResourceDrawable(
          BaseApplication.getApplication(),
          BaseApplication.getApplication().getPackageName(), "f_" + source);
      if (drawable == null) {
        return drawable;
      }
      // Html.fromHtml draws the image within these bounds, so using the intrinsic size keeps the
      // drawable at its own dimensions.
      drawable.setBounds(0, 0, drawable
          .getIntrinsicWidth(), drawable.getIntrinsicHeight());
      return drawable;
    }
  };

  public static Spanned textToFace(String tv) {
    return Html.fromHtml(getExplainedIn(tv), faceGetter, null);
  }

  public static Spanned formatHtml(String tv) {
    if (tv != null) {
      return Html.fromHtml(
          tv.replaceAll(SOURCE_FACE, FORMAT_FACE)
              .replaceAll(SOURCE_IMAGE, FORMAT_IMAGE)
              .replaceAll(SOURCE_ENTER, ENTER_HTML)
              .replaceAll(SOURCE_HTML_IMAGE, FORMAT_IMAGE),
          faceGetter, null);
    }
    return null;
  }

  /**
   * A null input gives an empty string, so textToFace never hands null to Html.fromHtml.
   */
  private static String getExplainedIn(String tv) {
    if (tv == null) {
      return "";
    }
    return tv.replaceAll(SOURCE_FACE, FACE_HTML)
        .replaceAll(SOURCE_IMAGE, IMAGE_HTML)
        .replaceAll(SOURCE_ENTER, ENTER_HTML);
  }
}
