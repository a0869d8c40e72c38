/*
 * Offers three lock styles (password, pattern and fingerprint) as a single-choice list and
 * remembers which one the user picked. The list order fixes each style's index: 0, 1 and 2 pick
 * both the label here and the icon in getLockIcon. A tap on a row stores its position in
 * mSelectedType and redraws, so getView moves the radio mark, and callers read the choice back
 * through getSelectedType.
 */
package com.jaldenor.safephn.frontedview.file_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldenor.safephn.R;

import java.util.ArrayList;

public class AdapterLockStyle extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Index of the chosen style. The constructor stores it with no range check, so a value outside
     * 0 to 2 leaves every row unselected.
     */
    private int mSelectedType;
    private ArrayList<String> mLockTypes = new ArrayList<>();

    public int getSelectedType() {
        return mSelectedType;
    }

    public AdapterLockStyle(Context context, int selectedType) {
        mLockTypes.add(context.getString(R.string.password));
        mLockTypes.add(context.getString(R.string.pattern));
        mLockTypes.add(context.getString(R.string.fingerprint));
        mInflater = LayoutInflater.from(context);
        mSelectedType = selectedType;
    }

    @Override
    public int getCount() {
        return mLockTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return mLockTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.view_item_lock_type, null);
            holder = new ViewHolder();
            holder.textviewLockType = view.findViewById(R.id.textview_locker);
            holder.imageviewlock = view.findViewById(R.id.imageview_lock_type);
            holder.imageselector = view.findViewById(R.id.imageview_selector);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The whole row takes the tap. The listener is set again on each bind, so a recycled row
        // selects its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 2) {
                    mSelectedType = position;
                    notifyDataSetChanged();
                } else {
                    mSelectedType = position;
                    notifyDataSetChanged();
                }
            }
        });
        holder.textviewLockType.setText(mLockTypes.get(position) + "");
        // Example: with mSelectedType 1, row 1 gets the active pattern icon and radio_butt_on,
        // while rows 0 and 2 get plain icons and radio_butt_off.
        if (position == mSelectedType) {
            holder.imageviewlock.setImageResource(getLockIcon(position, true));
            holder.imageselector.setImageResource(R.drawable.radio_butt_on);
        } else {
            holder.imageviewlock.setImageResource(getLockIcon(position, false));
            holder.imageselector.setImageResource(R.drawable.radio_butt_off);
        }

        return view;
    }

    /**
     * Maps a position to its active or plain icon. Any type other than 0 or 1 falls through to the
     * fingerprint icons.
     */
    private int getLockIcon(int type, boolean active) {
        switch (type) {
            case 0:
                return active ? R.drawable.icon_lock_password_active : R.drawable.icon_lock_password;
            case 1:
                return active ? R.drawable.icon_lock_pattern_active : R.drawable.icon_lock_pattern;
            default:
                return active ? R.drawable.icon_lock_fingerprint_active : R.drawable.icon_lock_fingerprint;
        }
    }

    private class ViewHolder {
        TextView textviewLockType;
        ImageView imageviewlock;
        ImageView imageselector;
    }
}
