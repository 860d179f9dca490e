/*
 * Runs a text and sticker overlay on top of a StickerView, with two modes that setActive switches
 * between. In active mode the EditText, color selector and done button are shown, the sticker view
 * is hidden and the soft keyboard is forced up. Tapping done or the background leaves active mode
 * and turns the typed text into a single TextSticker, or clears all stickers when the text is
 * empty. Drawable stickers are tracked separately in mStickersList, and their count is pushed to
 * the listener after each change. saveBitmap writes the sticker view's rendering to a PNG file.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.UiUtil;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AddTextView extends RelativeLayout {
  //-----------
  // interfaces
  //-----------

  public interface Listener {
    /**
     * Is this view currently active? If it's in active state, it means
     * text input is currently in progress.
     */
    void onActiveChanged(final boolean active);

    /**
     * The count is mStickersList.size(), so it covers only drawable stickers from addSticker; the
     * text sticker is never counted.
     */
    void onStickersUpdated(int count);
  }

  //--------------------
  // instance properties
  //--------------------

  @BindView(R.id.add_text_background) View background;
  @BindView(R.id.text_overlay) EditText textOverlay;
  @BindView(R.id.done_button) TextView doneButton;
  @BindView(R.id.color_selector) ColorSelector colorSelector;
  @BindView(R.id.sticker_view) StickerView stickerView;
  /**
   * The one text sticker. It is null until the first non-empty confirm and again after the text is
   * emptied; when non-null, the next confirm replaces it instead of adding another.
   */
  private TextSticker sticker;

  private boolean mIsActive = false;
  private int mSelectedColor = Color.WHITE;

  /**
   * Holds only DrawableStickers added through addSticker, so clearStickers and the count never
   * touch the text sticker.
   */
  private ArrayList<Sticker> mStickersList = new ArrayList<>();

  private Listener mListener;

  //------------
  // constructor
  //------------

  public AddTextView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AddTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.view_add_text, this, true);
    ButterKnife.bind(this);

    // Runs before any listener can be set, so no onActiveChanged fires here; it starts the view
    // with the editing controls hidden and the stickers shown.
    setActive(false);

    MurgeFonts.setStyle(textOverlay, MurgeFonts.Style.BLACK);
    MurgeFonts.setStyle(doneButton, MurgeFonts.Style.SEMIBOLD);

    // ColorSelector calls this listener at once with its current color, so the overlay text takes
    // the selector's starting color here. The lambda parameter shadows the field, which is why the
    // assignment uses this.
    colorSelector.setOnColorSelectedListener(mSelectedColor -> {
      textOverlay.setTextColor(mSelectedColor);
      this.mSelectedColor = mSelectedColor;

      // Recolors an existing text sticker live, and invalidate makes the sticker view redraw with
      // the new color.
      if (sticker != null) {
        sticker.setTextColor(mSelectedColor);
        stickerView.invalidate();
      }
    });
  }

  //---------------
  // click handlers
  //---------------

  @OnClick({ R.id.done_button, R.id.add_text_background })
  protected void onBackgroundPressed() {
    //hide keyboard
    setActive(false);

    String newText = textOverlay.getText().toString();
    // Captured before sticker is reassigned below, so it records whether a text sticker existed
    // before this confirm.
    boolean replaceText = (sticker != null);

    if (newText.length() > 0) {
      // A new sticker is built on every confirm with the current text and color. It goes to
      // replace when one already existed, otherwise to addSticker.
      sticker = new TextSticker(getContext());
      sticker.setText(newText);
      sticker.setTextColor(mSelectedColor);
      sticker.setTypeface(MurgeFonts.black);
      sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
      sticker.setMinTextSize(20f);
      // Called after the text and the 20f minimum size are set, so the sizing works on the final
      // values.
      sticker.resizeText();

      if (replaceText) {
        stickerView.replace(sticker);
      } else {
        stickerView.addSticker(sticker);
      }
    } else {
      // Empty text removes every sticker from the view, drawable ones included, then empties the
      // list and reports a count of 0.
      stickerView.removeAllStickers();
      sticker = null;
      mStickersList.clear();
      onStickersUpdated();
    }
  }

  //---------------
  // public methods
  //---------------

  public void setActive(final boolean active) {
    if (active) {
      background.setVisibility(VISIBLE);
      textOverlay.setVisibility(VISIBLE);
      doneButton.setVisibility(VISIBLE);
      colorSelector.setVisibility(VISIBLE);

      // Request focus and show soft keyboard automatically
      textOverlay.requestFocus();
      // The stickers stay hidden while typing and reappear when the view leaves active mode.
      stickerView.setVisibility(GONE);

      InputMethodManager mgr = (InputMethodManager) getContext()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    } else {
      textOverlay.clearFocus();
      stickerView.setVisibility(VISIBLE);
      background.setVisibility(GONE);
      doneButton.setVisibility(GONE);
      textOverlay.setVisibility(GONE);
      colorSelector.setVisibility(GONE);

      //hide keyboard
      UiUtil.hideKeyboard(textOverlay);
    }

    // Stored after the views change and before the callback, so isActive() called from inside
    // onActiveChanged already returns the new state.
    mIsActive = active;

    if (mListener != null) {
      mListener.onActiveChanged(mIsActive);
    }
  }

  public boolean isActive() {
    return mIsActive;
  }

  public boolean saveBitmap(final String targetPath) {
    // Returns false without writing a file when there is no text and no drawable sticker.
    if (textOverlay.getText().length() == 0 && mStickersList.size() == 0) {
      return false;
    }
    textOverlay.clearFocus();

    // Renders the sticker view only, so the raw EditText is not captured. Any exception from
    // opening or writing the file is caught, and the method returns false.
    Bitmap bitmap = stickerView.createBitmap();
    try (OutputStream outStream = new FileOutputStream(new File(targetPath))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outStream);
      outStream.flush();
      return true;
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public void setOnActiveListener(final Listener listener) {
    mListener = listener;
  }

  /**
   * Nulls colorSelector, so setActive and any other method that uses the selector must not run
   * after destroy.
   */
  public void destroy() {
    colorSelector.destroy();
    mListener = null;
    colorSelector = null;
  }

  public String getText() {
    return textOverlay.getText().toString();
  }

  public void clearStickers() {
    // Removes only the tracked drawable stickers, so the text sticker stays on screen.
    for (Sticker sticker : mStickersList) {
      stickerView.remove(sticker);
    }
    mStickersList.clear();
    onStickersUpdated();
  }

  public void addSticker(Drawable drawable) {
    DrawableSticker sticker = new DrawableSticker(drawable);
    mStickersList.add(sticker);
    stickerView.setLocked(false);
    stickerView.addSticker(sticker);
    onStickersUpdated();
  }

  /**
   * Reports the drawable sticker count when a listener is set and does nothing otherwise.
   */
  private void onStickersUpdated() {
    if (mListener != null) {
      mListener.onStickersUpdated(mStickersList.size());
    }
  }
}
