/*
 * Binds UpdateInfo records to rows of the market download list, choosing which action button a row
 * shows from its download state and whether its delete area is expanded. Rows are recycled through
 * a ViewHolder kept as the view's tag. Each bind tags the icon view with the record's file path
 * and hands the path to AppIconHolder, so AppIconSetter can skip a late icon whose key no longer
 * matches the tag. Click listeners are rebuilt on every bind, so a recycled row acts on its
 * current record.
 */
package com.torbedor.iReader.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.update.UpdateInfo;

import java.util.ArrayList;
import java.util.Iterator;

public final class MarketAdapter extends BaseAdapter
{
    ArrayList items;
    /**
     * Expanded flags keyed by list position, so they must be rebuilt whenever the list changes, as
     * setItems does.
     */
    SparseBooleanArray checkedStates;
    /**
     * Holds only the bitmap from the latest bind and has no meaning outside getView.
     */
    Bitmap iconBitmap;
    Activity activity;
    /**
     * Bound to the looper of the thread that constructs the adapter.
     */
    Handler handler;

    private LayoutInflater inflater;

    /**
     * The constructor marks every row collapsed and ignores each record's checked flag, unlike
     * setItems.
     */
    public MarketAdapter(Activity activity, ArrayList list)
    {
        this.activity = activity;
        items = list;
        handler = new Handler();
        checkedStates = new SparseBooleanArray();
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (items != null)
        {
            int index = 0;
            Iterator itr = items.iterator();
            while (itr.hasNext())
            {
                itr.next();
                checkedStates.put(index++, false);
            }
        }
    }

    /**
     * Builds a two-button dialog with the install-error message; the user's choice is handled by
     * InstallErrorListener with the failed record.
     */
    public final void showInstallError(UpdateInfo info)
    {
        String msg = AppContext.getString(R.string.market_install_file_error);
        AlertDialog2 dialog = new AlertDialog2(activity, (byte) 0);
        dialog.setupButtons(R.array.alert_btn_d, new Boolean[]
                        {Boolean.valueOf(true), Boolean.valueOf(false)});
        dialog.showCentered(msg);
        dialog.setTitle(AppContext.getString(R.string.ask_tital));
        dialog.setCompoundListener(new InstallErrorListener(dialog, info));
    }

    /**
     * Copies each record's checked flag by position. Entries left over from a longer earlier list
     * stay in checkedStates, but getCount keeps positions below the new size. A null list keeps
     * the old flags and shows no rows.
     */
    public final void setItems(ArrayList arrayList)
    {
        items = arrayList;
        if (items != null)
        {
            int index = 0;
            Iterator itr = items.iterator();
            while (itr.hasNext())
            {
                UpdateInfo info = (UpdateInfo) itr.next();
                checkedStates.put(index++, info.checked);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        return items == null ? null : items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The position doubles as the id, so ids do not follow a record when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.market_item, null);
            holder = new ViewHolder((byte) 0);
            holder.appRecommendLayout = (RelativeLayout) convertView.findViewById(R.id.rlAppRecommend);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tvAppSize);
            holder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.llDownload);
            holder.pauseLayout = (LinearLayout) convertView.findViewById(R.id.llPause);
            holder.installLayout = (LinearLayout) convertView.findViewById(R.id.llInstall);
            holder.openLayout = (LinearLayout) convertView.findViewById(R.id.llOpen);
            holder.pauseText = (TextView) convertView.findViewById(R.id.tvPause);
            holder.deleteContainer = (RelativeLayout) convertView.findViewById(R.id.rlDelete);
            holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.llDelete);
            holder.arrowDownView = (ImageView) convertView.findViewById(R.id.ivArrowDown);
            holder.arrowUpView = (ImageView) convertView.findViewById(R.id.ivArrowUp);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // getView reads items without a null check, relying on getCount being 0 when there is no
        // list.
        UpdateInfo item = (UpdateInfo) items.get(position);
        holder.nameView.setText(item.softName);
        holder.sizeView.setText(new StringBuilder().append(item.fileSize).toString());
        // States 0 and 2 show the download button, 1 shows the pause area with the percentage, 4
        // shows install and 5 shows open.
        switch (item.downloadState)
        {
            case 0:
                holder.pauseLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.installLayout.setVisibility(View.GONE);
                holder.openLayout.setVisibility(View.GONE);
                break;
            case 1:
                holder.pauseLayout.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.installLayout.setVisibility(View.GONE);
                holder.openLayout.setVisibility(View.GONE);
                // A progress of 42 shows as "42%".
                holder.pauseText.setText(new StringBuilder().append(item.progress).append("%").toString());
                break;
            case 2:
                holder.pauseLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.installLayout.setVisibility(View.GONE);
                holder.openLayout.setVisibility(View.GONE);
                // The pause text is set even though the pause area is hidden in this state.
                holder.pauseText.setText(new StringBuilder().append(AppContext.getString(R.string.market_pause)).toString());
                break;
            case 4:
                holder.pauseLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.installLayout.setVisibility(View.VISIBLE);
                holder.openLayout.setVisibility(View.GONE);
                break;
            case 5:
                holder.pauseLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.installLayout.setVisibility(View.GONE);
                holder.openLayout.setVisibility(View.VISIBLE);
                break;
        }

        // An expanded row shows its delete area with the up arrow. INVISIBLE keeps the hidden
        // arrow's space, so the row does not shift when toggled.
        if (checkedStates.get(position))
        {
            holder.deleteContainer.setVisibility(View.VISIBLE);
            holder.arrowDownView.setVisibility(View.INVISIBLE);
            holder.arrowUpView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.deleteContainer.setVisibility(View.GONE);
            holder.arrowDownView.setVisibility(View.VISIBLE);
            holder.arrowUpView.setVisibility(View.INVISIBLE);
        }

        // The tag is set before the image request, so a later callback can tell whether this view
        // still shows the record.
        holder.iconView.setTag(item.filePathName);
        if (!TextUtils.isEmpty(item.imageIcon))
        {
            AppIconHolder iconHolder = new AppIconHolder(this, holder.iconView, item.filePathName);
            // A cached bitmap is shown at once; otherwise the default icon stays until the
            // asynchronous load completes.
            iconBitmap = ImageLoader.getInstance(activity.getApplicationContext()).getBitmap(item.imageIcon, iconHolder);
            if (iconBitmap != null)
            {
                holder.iconView.setImageBitmap(iconBitmap);
            }
            else
            {
                holder.iconView.setImageResource(R.drawable.market_icon_default);
            }
        }

        // New listeners carry the current item, replacing those bound to the item this recycled
        // view showed before.
        holder.downloadLayout.setOnClickListener(new InstallButtonListener(this, item));
        holder.pauseLayout.setOnClickListener(new PauseButtonListener(this, item));
        holder.appRecommendLayout.setOnClickListener(new ItemClickListener(this, position, item));
        holder.openLayout.setOnClickListener(new OpenButtonListener(this, item));
        holder.installLayout.setOnClickListener(new InstallClickListener(this, item));
        holder.deleteButton.setOnClickListener(new DeleteButtonListener(this, item));
        return convertView;
    }
}
