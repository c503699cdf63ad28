/*
 * Plain holder of two image views and a text view, read and written directly by callers.
 */
package com.qualazo.lockapp;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder
{
    public ImageView AppIcon;
    public TextView AppName;
    public ImageView IsLock;
}
