/*
 * Abstract base for the settings list rows. Each holder keeps the context it was built with and a
 * key naming its setting. It also offers helpers the row types share: collapsing or restoring the
 * row, loading drawables, and reaching the application's regular and bold typefaces. Subclasses
 * look up their child views in field initializers, which run after this constructor has stored the
 * context and key.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;
import com.zenrarex.privacy.xkmanagerfree.legacy.HsRecyclerView;

/**
 * 목록 뷰의 아이템 홀더
 */
public abstract class SettingHolder extends HsRecyclerView.ItemViewHolder {

    Context context;
    String key;

    public SettingHolder(Context context, View itemView, String key) {
        super(itemView);
        this.context=context;
        this.key=key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Hiding sets GONE and shrinks the row's layout params to 0 by 0, so the RecyclerView gives it
     * no space. Showing restores WRAP_CONTENT height and MATCH_PARENT width. The cast needs params
     * that the RecyclerView has already set on the item view.
     */
    public void setVisible(boolean visible) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if(visible) {
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        }
        else {
            itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        itemView.setLayoutParams(params);
    }

    public Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    @Override
    protected Context getContext() {
        return context;
    }

    public XKManagerApplication getApplication() {
        return (XKManagerApplication)getContext().getApplicationContext();
    }

    public Typeface getRegularTypeface() {
        return getApplication().getRegularFont();
    }

    public Typeface getBoldTypeface() {
        return getApplication().getBoldFont();
    }
}
