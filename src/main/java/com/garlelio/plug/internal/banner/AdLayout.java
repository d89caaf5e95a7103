package com.garlelio.plug.internal.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.render.AdUpdater;
import com.garlelio.plug.internal.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One template ad layout, built in code: a media area (picture placeholder under the media
 * container) above a row of icon, title, body and button, with a close view in the top corner that
 * runs callback. Pictures are not loaded from their URLs; the image views keep a placeholder colour.
 * The subclasses are the layout families; variant is the number express_layout gives within one.
 */
public class AdLayout extends FrameLayout {

    /**
     * The layout itself only stores variant; the subclasses pass it through unchanged.
     */
    public final int variant;
    public ViewGroup mediaContainer;
    /**
     * Read at click time, so it may be set after construction; while it is null a close click does
     * nothing.
     */
    public Runnable callback;
    @Nullable
    public AdUpdater updater;
    // click views and creative views, handed to BaseNativeAd.bindToView
    public List<View> primaryViews = new ArrayList<>();
    public List<View> secondaryViews = new ArrayList<>();
    public final TextView titleView;
    public final TextView bodyView;
    public final ImageView iconView;
    public final ImageView imageView;
    public final TextView buttonView;
    public final TextView closeView;

    public AdLayout(Context context, int variant, @Nullable ViewGroup mediaContainer) {
        super(context);
        this.variant = variant;
        int pad = ViewUtil.dpToPx(context, 8);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout media = new FrameLayout(context);
        // Height 0 with weight 1: the media area takes all the height the bottom row leaves.
        column.addView(media, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        imageView = placeholder(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        media.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A media container given by the caller is used as it is; it is only placed here when it
        // has no parent yet.
        this.mediaContainer = mediaContainer != null ? mediaContainer : new FrameLayout(context);
        if (this.mediaContainer.getParent() == null) {
            media.addView(this.mediaContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        column.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        iconView = placeholder(context);
        int iconSize = ViewUtil.dpToPx(context, 40);
        row.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1: the texts fill the space between the icon and the button.
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(titleView);
        bodyView = new TextView(context);
        bodyView.setTextSize(13);
        bodyView.setTextColor(Color.DKGRAY);
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(bodyView);
        buttonView = new TextView(context);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setBackgroundColor(0xFF1E88E5);
        buttonView.setPadding(2 * pad, pad, 2 * pad, pad);
        row.addView(buttonView);

        closeView = new TextView(context);
        // ApiExample closes template ads by tapping this exact text.
        closeView.setText("×");
        closeView.setTextSize(18);
        closeView.setTextColor(Color.WHITE);
        closeView.setBackgroundColor(0x80000000);
        closeView.setPadding(pad, 0, pad, 0);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        // Added after the column, so it is drawn above the media in the top end corner.
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        closeParams.setMargins(pad, pad, pad, pad);
        addView(closeView, closeParams);

        // The media, icon, title and body are click views; the button is the only secondary view.
        primaryViews.add(imageView);
        primaryViews.add(iconView);
        primaryViews.add(titleView);
        primaryViews.add(bodyView);
        secondaryViews.add(buttonView);
        // Only the title changes; the bitmap, orientation, background URL and aspect ratio are
        // ignored, and a null text leaves the title as it is.
        updater = new AdUpdater() {
            @Override
            public void update(String text, Bitmap bitmap, int orientation, String bgUrl, float aspectRatio) {
                if (text != null) {
                    titleView.setText(text);
                }
            }
        };
    }

    private static ImageView placeholder(Context context) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        return view;
    }

    /** Fills the texts; the URLs are not loaded. An empty button text shows "查看". */
    public void setContent(String title, String body, String iconUrl, String imageUrl, String buttonText) {
        // setContent may run again later and replace all three texts.
        titleView.setText(title);
        bodyView.setText(body);
        buttonView.setText(TextUtils.isEmpty(buttonText) ? "查看" : buttonText);
    }

    public void release() {
        // Dropping callback first means a close click that arrives after release runs nothing.
        callback = null;
        updater = null;
        primaryViews.clear();
        secondaryViews.clear();
        // Removes the column and close view; the final fields still point at the removed views.
        removeAllViews();
        // A layout shown inside the app's wrapper leaves it, so a later layout is not placed beside it
        ViewUtil.detachFromParent(this, null);
    }
}
