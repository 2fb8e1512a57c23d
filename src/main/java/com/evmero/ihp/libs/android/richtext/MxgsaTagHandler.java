/*
 * Html.TagHandler whose handleTag leaves the output unchanged for every tag it receives.
 */
package com.evmero.ihp.libs.android.richtext;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class MxgsaTagHandler implements Html.TagHandler {

  @Override
  public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
  }

}
