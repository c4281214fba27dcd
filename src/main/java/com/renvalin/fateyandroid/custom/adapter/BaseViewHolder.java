/*
 * Remembers the position given to onBind and then calls the subclass's clear to reset its views
 * before new data is shown.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int currentPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(int position) {
        currentPosition = position;
        clear();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    protected abstract void clear();
}
