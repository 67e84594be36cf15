/*
 * Dialog that shows a book's name, author, format, file location and file size, with missing
 * values replaced by a localized placeholder. initViews looks the views up and onCreate fills them
 * from the BookInfo, so the book given to the constructor is read when the dialog is created. An
 * optional cover button group is set up by showCoverButtons, and its clicks go to the listener
 * given to setButtonListener.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.ui.base.BaseDialog;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;

public final class BookDetailDialog extends BaseDialog
{
  private TextView sizeView;
  /**
   * Placeholder text, read once from resources in the constructor.
   */
  private String unknownText;
  private TextView locationView;
  private TextView typeView;
  private GroupButtonUnSelected buttonGroup;
  private BookInfo book;
  private TextView authorView;
  private TextView nameView;
  private ImageView coverView;

  public BookDetailDialog(Context context, BookInfo bookInfo)
  {
    super(context, (byte) 0);
    this.unknownText = context.getResources().getString(R.string.book_detail_unknow_info);
    this.book = bookInfo;
    useDefaultAnimation();
    setGravity(Gravity.CENTER);
  }

  /**
   * Both null and the empty string map to unknownText.
   */
  private String valueOrUnknown(String value)
  {
    if ((value == null) || (value.equals("")))
      return this.unknownText;
    return value;
  }

  @Override
  public final void initViews()
  {
    this.coverView = ((ImageView)findViewById(R.id.bookdetaild_cover));
    this.nameView = ((TextView)findViewById(R.id.bookdetaild_name));
    this.authorView = ((TextView)findViewById(R.id.bookdetaild_author));
    this.typeView = ((TextView)findViewById(R.id.bookdetaild_type));
    this.locationView = ((TextView)findViewById(R.id.bookdetaild_location));
    this.sizeView = ((TextView)findViewById(R.id.bookdetaild_filelength));
    this.buttonGroup = ((GroupButtonUnSelected)findViewById(R.id.alert_group_btn_id));
  }

  /**
   * Needs coverView, so it only works once initViews has run.
   */
  public final void setCover(Drawable cover)
  {
    this.coverView.setBackgroundDrawable(cover);
  }

  public final void setButtonListener(CompoundChangeListener listener)
  {
    this.buttonGroup.setCompoundChangeListener(listener);
  }

  public final void showCoverButtons()
  {
    // Left and right selectors are set; the left selector is also passed as the third drawable.
    this.buttonGroup.setFontColor(R.color.alert_font_color);
    this.buttonGroup.setBackgroundID(R.drawable.common_buttons_l_selector, R.drawable.common_buttons_r_selector, R.drawable.common_buttons_l_selector);
    this.buttonGroup.show(R.array.book_cover_arry);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.nameView.setText(valueOrUnknown(this.book.name));
    this.authorView.setText(new StringBuilder(String.valueOf(getContext().getResources().getString(R.string.book_detail_author))).append("  ").append(valueOrUnknown(this.book.author)).toString());
    TextView typeTextView = this.typeView;
    StringBuilder typeBuilder = new StringBuilder(String.valueOf(getContext().getResources().getString(R.string.book_detail_type))).append("  ");
    String typeName = this.unknownText;
    // Maps the numeric format code to a label. Codes 9 and 10 both show EBK3, and 11 or any other
    // unlisted code keeps the placeholder.
    switch (this.book.type)
    {
      case 1:
        typeName = "TXT";
        break;
      case 2:
        typeName = "UMD";
        break;
      case 3:
        typeName = "CHM";
        break;
      case 4:
        typeName = "HTM";
        break;
      case 5:
        typeName = "EPUB";
        break;
      case 6:
        typeName = "IMG";
        break;
      case 7:
        typeName = "PDB";
        break;
      case 8:
        typeName = "EBK2";
        break;
      case 9:
        typeName = "EBK3";
        break;
      case 10:
        typeName = "EBK3";
        break;
      case 12:
        typeName = "PDF";
        break;
      default:
        break;
    }
    typeTextView.setText(typeBuilder.append(valueOrUnknown(typeName)).toString());
    // The label and the path are joined without a separator.
    String location = new StringBuilder(String.valueOf(AppContext.getString(R.string.book_detail_file_location))).append(this.book.path).toString();
    // Books in app-private storage are shown as internal phone memory
    if ((this.book.path != null) && (this.book.path.startsWith("/data/data/")))
      location = "手机内存";
    this.locationView.setText(location);
    // Writes the placeholder back into the shared BookInfo object, so other holders of that object
    // see it too.
    if (this.book.detailInfo == null)
      this.book.detailInfo = this.unknownText;
    int charsetNamesId = R.array.charset_array;
    int charsetValuesId = R.array.charset_value;
    // UMD books (type 2) use their own arrays of charset names and values.
    if (2 == this.book.type)
    {
      charsetNamesId = R.array.umd_charset_array;
      charsetValuesId = R.array.umd_charset_value;
    }
    String charsetName = this.book.charset;
    // The stored charset is looked up in the values array. If it is found, the display name at the
    // same index replaces it; otherwise the raw charset string is kept.
    int charsetIndex = DisplayUtil.indexOfArrayValue(getContext(), charsetValuesId, charsetName);
    if (charsetIndex >= 0)
      charsetName = DisplayUtil.getArrayItem(getContext(), charsetNamesId, charsetIndex);
    if (charsetName == null)
      charsetName = this.unknownText;
    String sizeLabel = new StringBuilder(String.valueOf(getContext().getResources().getString(R.string.book_detail_file_size))).append(" ").toString();
    File file = new File(this.book.path);
    String sizeText;
    if (file.exists())
    {
      // Sizes below 1024 KB are shown in KB and larger ones in MB, with two decimals. For example,
      // 512000 bytes gives 500.00KB, and 2097152 bytes is 2048 KB, so it shows 2.00MB.
      // String.format uses the default locale, so the decimal mark can differ.
      double kilobytes = file.length() / 1024.0D;
      sizeText = new StringBuilder(String.valueOf(sizeLabel)).append(kilobytes < 1024.0D ? String.format("%.2fKB", Double.valueOf(kilobytes)) : String.format("%.2fMB", Double.valueOf(kilobytes / 1024.0D))).toString();
    }
    else
    {
      // A missing file shows the placeholder instead of a size.
      sizeText = new StringBuilder(String.valueOf(sizeLabel)).append(getContext().getResources().getString(R.string.book_detail_unknow_info)).toString();
    }
    this.sizeView.setText(sizeText);
  }
}
